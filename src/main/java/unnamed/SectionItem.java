/*
 * Drawer row for MaterialDrawer that shows a section heading: a large text label with an optional
 * divider line, neither selectable nor enabled. The with* setters store the text, typeface, color
 * and divider flag, and bindView applies them to a SectionHolder built from the library's section
 * layout.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.holder.ColorHolder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.materialize.util.UIUtils;

import java.util.List;

public class SectionItem extends AbstractDrawerItem {
    private ColorHolder icon;
    private StringHolder text;
    /**
     * The divider shows unless withDivider(false) is called.
     */
    private boolean showDivider = true;
    /**
     * null keeps the typeface set by the text appearance.
     */
    private Typeface typeface = null;

    public SectionHolder newHolder(View v) {
        return new SectionHolder(v);
    }

    @Override
    public int getType() {
        return com.mikepenz.materialdrawer.R.id.material_drawer_item_section;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View v) {
        return newHolder(v);
    }

    @Override
    public int getLayoutRes() {
        return com.mikepenz.materialdrawer.R.layout.material_drawer_item_section;
    }

    public SectionItem withIcon(int iconRes) {
        // The int is stored as a color, not a resource id, and bindView uses it as the text color.
        this.icon = ColorHolder.fromColor(iconRes);
        return this;
    }

    public SectionItem withTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public SectionItem withText(String text) {
        this.text = new StringHolder(text);
        return this;
    }

    public SectionItem withDivider(boolean divider) {
        this.showDivider = divider;
        return this;
    }

    public StringHolder getText() {
        return this.text;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }

    private boolean isDividerShown() {
        return this.showDivider;
    }

    private ColorHolder getIcon() {
        return this.icon;
    }

    /**
     * With isSelectable and isEnabled both false, the drawer neither selects this row nor reacts
     * to it.
     */
    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder viewHolder, List payloads) {
        bindView((SectionHolder) viewHolder, payloads);
    }

    public void bindView(SectionHolder holder, List payloads) {
        super.bindView(holder, payloads);
        Context ctx = holder.root.getContext();
        holder.root.setId(hashCode());
        holder.root.setClickable(false);
        holder.root.setEnabled(false);
        // Padding values are raw pixels, so the gap varies with screen density.
        holder.root.setPadding(10, 35, 10, 0);
        // setTextAppearance(int) exists only from API 23; older versions need the Context
        // overload.
        if (Build.VERSION.SDK_INT < 23) {
            holder.name.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
        } else {
            holder.name.setTextAppearance(android.R.style.TextAppearance_Medium);
        }
        // Size is set after the text appearance because the appearance would otherwise replace it;
        // 25 is in sp, the default unit of setTextSize.
        holder.name.setTextSize(25);
        // Uses the color from withIcon when set, or else the theme's secondary text attribute,
        // falling back to the library color resource.
        holder.name.setTextColor(
                ColorHolder.color(getIcon(), ctx, com.mikepenz.materialdrawer.R.attr.material_drawer_secondary_text, com.mikepenz.materialdrawer.R.color.material_drawer_secondary_text));
        StringHolder.applyTo(getText(), holder.name);
        if (getTypeface() != null) {
            holder.name.setTypeface(getTypeface());
        }
        holder.divider.setVisibility(isDividerShown() ? View.VISIBLE : View.GONE);
        // The divider always takes the theme divider color, even when hidden.
        holder.divider.setBackgroundColor(UIUtils.getThemeColorFromAttrOrRes(ctx, com.mikepenz.materialdrawer.R.attr.material_drawer_divider, com.mikepenz.materialdrawer.R.color.material_drawer_divider));
        onPostBindView(this, holder.root);
    }

    public class SectionHolder extends RecyclerView.ViewHolder {
        private View divider;
        private TextView name;
        private View root;

        private SectionHolder(View view) {
            super(view);
            this.root = view;
            this.divider = view.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_divider);
            this.name = view.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
        }
    }
}
