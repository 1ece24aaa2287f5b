/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.c;

/** Line data. */
public class n extends k {
    public n(o... dataSets) {
        super(dataSets);
    }
}
