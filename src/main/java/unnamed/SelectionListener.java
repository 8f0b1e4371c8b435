/*
 * Callback that reports which position was selected, as an int index.
 */
package unnamed;

public interface SelectionListener {
    void onSelected(int position);
}
