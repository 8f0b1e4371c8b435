/*
 * Lists purchased courses as rows of caption, footer text and a state icon, and opens the course's
 * video list when a row is tapped. The hosting activity also acts as the NavigationListener that
 * receives the new OrderVideoListFragment.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;

import java.util.ArrayList;

public class PurchasedCourseAdapter extends RecyclerView.Adapter {

    ArrayList<Card> items;
    ThemeColors theme;
    Activity activity;
    private NavigationListener navigationListener;
    private String title;

    public PurchasedCourseAdapter(Activity activity, ArrayList<Card> items, ThemeColors theme, String title) {
        this.activity = activity;
        this.items = items;
        this.theme = theme;
        // The activity must implement NavigationListener, or construction fails with
        // ClassCastException.
        navigationListener = (NavigationListener) activity;
        this.title = title;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((PurchasedCourseAdapter.ProductHolder) holder, position);
    }

    public void bind(final ProductHolder holder, int position) {

        holder.titleText.setText(items.get(position).getCaption());
        holder.titleText.setTextColor(theme.getColor("Font_main"));
        holder.titleText.setTypeface(App.appTypeface);

        // A fixed label is placed before the card's footer text.
        holder.dateText.setText("購買日期 " + items.get(position).getFooter());
        holder.dateText.setTextColor(theme.getColor("Font_main"));
        holder.dateText.setTypeface(App.appTypeface);

        // Expanded cards show the active check icon and all others the disabled one; both branches
        // set the image, so recycled rows never keep a stale icon.
        if (items.get(position).isExpanded()) {
            holder.iconView.setImageResource(R.drawable.myvideo_checked_active);
        } else {
            holder.iconView.setImageResource(R.drawable.myvideo_checked_disable);
        }


        holder.itemView.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View v) {
                OrderVideoListFragment orderFragment = new OrderVideoListFragment();

                // The card is read by its position at tap time, so the fragment gets the course
                // now at that row; its item groups and caption become the fragment's content and
                // title.
                orderFragment.setOrderGroups(PurchasedCourseAdapter.this.items.get(holder.getAdapterPosition()).getItems());
                orderFragment.setTitle(PurchasedCourseAdapter.this.items.get(holder.getAdapterPosition()).getCaption());
                if (navigationListener != null) {
                    navigationListener.onNavigate(true, orderFragment, 0);
                }

            }
        });
    }

    public ProductHolder createHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.m_my_video_list_row_item, parent, false);
        return new ProductHolder(view);
    }

    /**
     * Replaces the list without notifying the adapter, so the caller must trigger the redraw. The
     * raw list must hold Card objects, or bind fails with ClassCastException.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public class ProductHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleText;
        TextView dateText;

        public ProductHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.row_icon);
            titleText = (TextView) itemView.findViewById(R.id.row_title);
            dateText = (TextView) itemView.findViewById(R.id.row_body);
        }
    }


}
