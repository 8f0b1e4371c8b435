/*
 * Drawer row for MaterialDrawer that draws a single line which cannot be clicked, enabled or
 * reached by accessibility services. The line uses the color given to setDividerColor, or the
 * theme's divider color when none was set. getViewHolder wraps the inflated layout in a
 * DividerHolder, and bindView styles that holder.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.materialize.util.UIUtils;

import java.util.List;
import androidx.core.view.ViewCompat;

public class DividerItem extends AbstractDrawerItem {
    /**
     * -1 means no color was set; since -1 is also opaque white (0xFFFFFFFF), passing white falls
     * back to the theme color.
     */
    private int dividerColor = -1;

    public DividerHolder newHolder(View v) {
        return new DividerHolder(v);
    }

    @Override
    public int getType() {
        return R.id.menu_title_custom;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View v) {
        return newHolder(v);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.menu_title_custom;
    }

    public DividerItem setDividerColor(int color) {
        this.dividerColor = color;
        return this;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder viewHolder, List payloads) {
        // The cast holds because getViewHolder always creates a DividerHolder for this item.
        bindView((DividerHolder) viewHolder, payloads);
    }

    public void bindView(DividerHolder holder, List payloads) {
        super.bindView(holder, payloads);
        Context ctx = holder.root.getContext();
        holder.root.setId(hashCode());
        holder.root.setClickable(false);
        holder.root.setEnabled(false);
        holder.root.setMinimumHeight(1);
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so screen readers skip the line.
        ViewCompat.setImportantForAccessibility(holder.root, 2);
        if (this.dividerColor != -1) {
            holder.divider.setBackgroundColor(this.dividerColor);
        } else {
            holder.divider.setBackgroundColor(UIUtils.getThemeColorFromAttrOrRes(ctx, com.mikepenz.materialdrawer.R.attr.material_drawer_divider, com.mikepenz.materialdrawer.R.color.material_drawer_divider));
        }
        onPostBindView(this, holder.root);
    }

    public class DividerHolder extends RecyclerView.ViewHolder {
        private View divider;
        private View root;

        private DividerHolder(View view) {
            super(view);
            this.root = view;
            this.divider = view.findViewById(R.id.line);
        }
    }
}
