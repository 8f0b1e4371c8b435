/*
 * Callback the drawer uses to hand the host a page to show.
 */
package unnamed;

public interface NavigationListener {
    void onNavigate(boolean stackPop, BaseFragment fragment, int position);
}
