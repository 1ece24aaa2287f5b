/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.b;

/** The legend. */
public class e extends Component {
    /** The shape drawn before a legend label. */
    public enum c { NONE, SQUARE, LINE }

    /** The legend's horizontal alignment. */
    public enum d { LEFT, CENTER, RIGHT }

    private d alignment = d.LEFT;
    private boolean drawInside;
    private f[] entries = new f[0];

    public void a(d alignment) {
        this.alignment = alignment;
    }

    public void b(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public void a(f[] entries) {
        this.entries = entries;
    }
}
