/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.c;

import a.a.a.a.k.e;

import java.util.ArrayList;
import java.util.List;

/** The entries of one data set and how they are shown. */
public class DataSet {
    private List<? extends m> entries;
    private final String label;
    /**
     * Starts empty in this stub, unlike MPAndroidChart, whose data sets start with one default
     * colour.
     */
    private List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;
    private boolean drawIcons = true;
    private boolean highlightEnabled = true;
    private e iconsOffset = new e(0f, 0f);

    public DataSet(List<? extends m> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Replaces the entries. */
    public void b(List<? extends m> entries) {
        this.entries = entries;
    }

    public void a(int[] colors) {
        List<Integer> list = new ArrayList<>();
        for (int color : colors) {
            list.add(color);
        }
        this.colors = list;
    }

    public void a(List<Integer> colors) {
        this.colors = colors;
    }

    public void c(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void a(boolean drawIcons) {
        this.drawIcons = drawIcons;
    }

    public void b(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void a(e iconsOffset) {
        this.iconsOffset = iconsOffset;
    }

    public List<? extends m> getEntries() {
        return entries;
    }

    public List<Integer> getColors() {
        return colors;
    }
}
