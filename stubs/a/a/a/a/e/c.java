/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.e;

/** A highlighted point of a chart. */
public class c {
}
