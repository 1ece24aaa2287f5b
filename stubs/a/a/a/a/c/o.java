/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.c;

import java.util.List;

/** A line data set. */
public class o extends DataSet {
    private boolean drawCircles = true;

    public o(List<m> entries, String label) {
        super(entries, label);
    }

    public void g(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }
}
