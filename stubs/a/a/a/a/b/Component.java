/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.b;

/** A chart part that can be switched off. */
public class Component {
    private boolean enabled = true;

    public void a(boolean enabled) {
        this.enabled = enabled;
    }
}
