/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.c;

import java.util.List;

/** Bar data. */
public class a_2 extends k {
    private float barWidth = 0.85f;

    public a_2(List<a.a.a.a.f.b.a_2> dataSets) {
        super((List) dataSets);
    }

    public void a(float barWidth) {
        this.barWidth = barWidth;
    }
}
