/*
 * Declares one method, loadNews, which takes a ResultCallback to report to.
 */
package unnamed;

public interface Loadable {
    public void loadNews(ResultCallback callback);
}
