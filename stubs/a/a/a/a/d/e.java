/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.d;

/** Turns an axis value into its label. */
public abstract class e {
    public abstract String a(float value);
}
