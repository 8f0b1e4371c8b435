/*
 * Binds a YoutubeVideoList to a RecyclerView grid of rows with a title and a thumbnail, all of one
 * view type. onCreateViewHolder inflates a row whose image height is 38% of the stored screen
 * height, and onBindViewHolder fills it, loads the thumbnail through App.imageManager and sets a
 * click handler. The click opens GroupVideoItemView when the adapter was created for
 * VideoListFragment and VideoItemView otherwise, passing the video object and its position.
 * setItems swaps the data without notifying the view.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;
import com.dralevan.view.video.VideoItemView;
import com.dralevan.view.video.grouped.GroupVideoItemView;

public class VideoListAdapter extends RecyclerView.Adapter {
    Activity activity;
    //adapter data
    YoutubeVideoList items;
    //theme color
    ThemeColors theme;
    String callerName;
    // apps settings
    private SharedPreferences prefs;
    private ThemeColors extraTheme;

    public VideoListAdapter(Activity activity, YoutubeVideoList items, ThemeColors theme, String callerName, ThemeColors extraTheme) {
        super();
        this.activity = activity;
        this.items = items;
        this.theme = theme;
        this.callerName = callerName;
        this.prefs = activity.getSharedPreferences(activity.getString(R.string.KEY), Context.MODE_PRIVATE);
        this.extraTheme = extraTheme;
    }

    @Override
    public int getItemCount() {
        // The list's getCount decides how many rows the grid shows.
        return items.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGridViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createGridViewHolder.
        bindItem((VideoGridViewHolder) holder, position);
    }

    public void bindItem(VideoGridViewHolder holder, final int position)
    {
            holder.titleView.setText(items.getTitle(position).toString());
            holder.titleView.setTextColor(theme.getColor("Font_main"));
            holder.titleView.setTypeface(App.appTypeface);

        final VideoGridViewHolder finalHolder = holder;
        ImageTarget target = new ImageTarget() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, ImageLoader.LoadSource from) {
                if (ImageLoader.LoadSource.MEMORY == from) {
                    finalHolder.thumbView.setImageBitmap(bitmap);
                } else {

                    final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(finalHolder.thumbView,
                            View.ALPHA, 1f, 0f);
                    fadeOut.setDuration(400);
                    fadeOut.start();

                    finalHolder.thumbView.setImageBitmap(bitmap);

                    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(finalHolder.thumbView,
                            View.ALPHA, 0f, 1f);
                    fadeIn.setDuration(600);
                    fadeIn.start();
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                finalHolder.thumbView.setImageResource(R.drawable.loading);
            }
        };

        // Keeps the current target on the image view.
        holder.thumbView.setTag(target);

        // Load the thumbnail sized to the screen into the target
        App.imageManager
                .load(AppUtils.normalizeUrl(items.getThumbnailUrl(position)))
                .noFade()
                .resize(prefs.getInt("screenWidth", 720), (int)(prefs.getInt("screenHeight", 1280) * 0.38))
                .centerCrop()
                .onlyScaleDown()
                .into(target);

        holder.itemView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                if (activity == null) {
                    return;
                }
                Intent intent;
                // callerName is compared with the simple name of VideoListFragment; that caller
                // gets the grouped viewer with the theme inside the bundle, while any other caller
                // gets the single viewer with the theme as a separate extra.
                if (callerName.equals(VideoListFragment.class.getSimpleName())) {
                    intent = new Intent(activity, GroupVideoItemView.class);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("ThemeObject", theme);
                    // The video object is passed whole through putSerializable, and "Video Pos"
                    // carries the position it was bound at.
                    bundle.putSerializable("VideoObject", items.get(position));

                    intent.putExtras(bundle);
                    intent.putExtra("Video Pos", position);
                } else {
                    intent = new Intent(activity, VideoItemView.class);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("VideoObject", items.get(position));

                    intent.putExtras(bundle);
                    intent.putExtra("Video Pos", position);
                    intent.putExtra("ThemeObject", theme);
                }
                activity.startActivity(intent);
            }
        });

    }

    /**
     * Only the reference is replaced; the caller must call a notify method for the grid to redraw.
     */
    public void setItems(YoutubeVideoList newItems){
        this.items = newItems;
    }

    public VideoGridViewHolder createGridViewHolder(ViewGroup parent, int viewType) {
        //创建一个view，作为RecyclerView子项的实例
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_grid_item, parent, false);
        //设置高度
        ImageView imageView = view.findViewById(R.id.item_img);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // With the default height this is (int)(1280 * 0.38) = 486 pixels, the same height
        // bindItem resizes the thumbnail to.
        params.height = (int) (prefs.getInt("screenHeight", 1280) * 0.38);
        imageView.requestLayout();
        return new VideoGridViewHolder(view);
    }

    public class VideoGridViewHolder extends RecyclerView.ViewHolder {
        //adapter view
        ImageView thumbView;
        TextView titleView;

        public VideoGridViewHolder(View view) {
            super(view);
            thumbView = (ImageView) view.findViewById(R.id.item_img);
            titleView = (TextView) view.findViewById(R.id.item_textView);
        }
    }
}
