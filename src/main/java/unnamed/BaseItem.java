package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.model.AbstractDrawerItem;

/** MaterialDrawer's AbstractDrawerItem under the app's name (base of DividerItem and SectionItem). */
public abstract class BaseItem<T, VH extends RecyclerView.ViewHolder> extends AbstractDrawerItem<T, VH> {
}
