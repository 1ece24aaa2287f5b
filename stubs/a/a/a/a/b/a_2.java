/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.b;

/** The y axis. */
public class a_2 extends AxisBase {
}
