/*
 * Binds a list of store promotions to staff cards, showing each entry's image, name and title.
 * Images load asynchronously through App.imageManager into an ImageTarget that swaps the bitmap
 * and fades it in. Tapping a card's image asks the host activity to open that entry's detail in a
 * WebViewFragment, coloured with the "Header_Font" and "Header" values from ThemeColors. The host
 * activity must therefore implement NavigationListener.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;

import java.util.ArrayList;

public class StaffListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Indexed by adapter position, and its size is the item count.
     */
    private ArrayList<StoreInfoMap.Promotion> staffList;
    private ThemeColors localizer;

    public StaffListAdapter(ArrayList<StoreInfoMap.Promotion> staffList, Activity activity, ThemeColors localizer){
        this.staffList = staffList;
        this.activity = activity;
        this.localizer = localizer;
    }

    /**
     * Looks up the card's image, name and position views once per inflated card so binding does no
     * further lookups.
     */
    public static class StaffViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView positionText;
        ImageView image;

        public StaffViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.staff_image);
            nameText = (TextView) itemView.findViewById(R.id.staff_name);
            positionText = (TextView) itemView.findViewById(R.id.staff_position);
        }
    }

    @Override
    public int getItemCount() {
        return staffList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // There is one view type, and createStaffViewHolder does not read the viewType passed on
        // to it.
        return createStaffViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns StaffViewHolder.
        bindViewHolder((StaffViewHolder)viewHolder, position);
    }

    public void bindViewHolder(final StaffViewHolder holder, final int position) {
        ImageTarget target = new ImageTarget() {
            @Override
            public void onLoaded(Bitmap image, ImageLoader.LoadSource source) {
                // A bitmap from the memory cache is set and fades in from transparent over 600 ms.
                // For other sources, a 400 ms fade-out and a 600 ms fade-in are also started
                // around the swap.
                if (ImageLoader.LoadSource.MEMORY == source) {
                    holder.image.setImageBitmap(image);
                    ObjectAnimator.ofFloat(holder.image, View.ALPHA, 0f, 1f).setDuration(600).start();
                } else {
                    ObjectAnimator.ofFloat(holder.image, View.ALPHA, 1f, 0f).setDuration(400).start();
                    holder.image.setImageBitmap(image);
                    ObjectAnimator.ofFloat(holder.image, View.ALPHA, 0f, 1f).setDuration(600).start();
                }
            }

            @Override public void onLoading(Drawable drawable) {
                // The bundled loading drawable is shown in place of the drawable passed in.
                holder.image.setImageResource(R.drawable.loading);
            }

            // Load errors leave the image view as it is.
            @Override public void onError(Exception e, Drawable drawable) {
            }
        };
        // Stores the target on the view as its tag, so the view holds a reference to it while the
        // load is pending.
        holder.image.setTag(target);
        App.imageManager.load(staffList.get(position).getImage()).prepare().into(target);
        // Name and title come from the same list entry as the image at this position.
        holder.nameText.setText(staffList.get(position).getName());
        holder.positionText.setText(staffList.get(position).getTitle());

        holder.image.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (activity != null) {
                    // The cast throws ClassCastException if the host activity does not implement
                    // NavigationListener.
                    NavigationListener navigationListener = (NavigationListener) activity;
                    if (navigationListener != null) {
                        navigationListener.onNavigate(true, WebViewFragment.newInstance(staffList.get(position).getDetail(), localizer.getColor("Header_Font"), localizer.getColor("Header")), 0);
                    }
                }
            }
        });
    }

    public StaffViewHolder createStaffViewHolder(ViewGroup viewGroup, int position) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.staff_card, viewGroup, false);
        StaffViewHolder viewHolder = new StaffViewHolder(itemView);
        return viewHolder;
    }
}
