/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.f.b;

/** A bar data set. */
public interface a_2 {
}
