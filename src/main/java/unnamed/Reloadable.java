/*
 * Declares a single reload() method for components that can refresh.
 */
package unnamed;

public interface Reloadable {
    public void reload();
}
