/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.c;

/** Candle data. */
public class h extends k {
    public h(i... dataSets) {
        super(dataSets);
    }
}
