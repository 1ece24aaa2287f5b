/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.c;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What a chart shows: its data sets. */
public class k {
    private final List<DataSet> dataSets;

    public k(List<? extends DataSet> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    public k(DataSet... dataSets) {
        this(Arrays.asList(dataSets));
    }

    /** Draws the values of every data set, or of none. */
    public void a(boolean drawValues) {
        for (DataSet set : dataSets) {
            set.c(drawValues);
        }
    }

    public int b() {
        return dataSets.size();
    }

    public DataSet a(int index) {
        return dataSets.get(index);
    }

    /** Told that the entries changed. */
    public void i() {
    }
}
