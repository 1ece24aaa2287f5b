/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.c;

import java.util.List;

/** A bar data set. */
public class b extends DataSet implements a.a.a.a.f.b.a_2 {
    private int highlightAlpha = 120;

    public b(List<c> entries, String label) {
        super(entries, label);
    }

    public void f(int highlightAlpha) {
        this.highlightAlpha = highlightAlpha;
    }
}
