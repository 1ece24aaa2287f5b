/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.b;

/** What the x and y axes share. */
public class AxisBase extends Component {
    private boolean drawGridLines = true;
    private Float axisMinimum;

    public void b(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void a(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }
}
