/*
 * Shows an album's thumbnails as a grid of square cells, each a third of the stored screen width,
 * and opens the image pager on the tapped image. createHolder computes the cell size into a field,
 * and bind later uses that field to size each thumbnail request, so a holder must be created
 * before any bind. Each bind cancels the load still tied to a reused cell through its view tag and
 * then starts a new one. It also wires a tap handler that fills the one shared Intent built in the
 * constructor with the tapped position and starts the pager.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;
import com.dralevan.view.album.ImagePagerActivity;

public class AlbumGridAdapter extends RecyclerView.Adapter {

    private String albumListId;
    private ImageList album;
    private Activity activity;
    private int albumPosition;
    private Intent intent;
    private SharedPreferences preferences;
    private ThemeColors theme;
    private int imageSize;
    private String fragmentTitle;
    private GridViewHolder boundHolder;

    public AlbumGridAdapter(Activity activity, String albumListId, ImageList album, int albumPosition, SharedPreferences preferences, String fragmentTitle, ThemeColors theme) {
        this.albumListId = albumListId;
        this.album = album;
        this.activity = activity;
        this.albumPosition = albumPosition;
        this.preferences = preferences;
        this.fragmentTitle = fragmentTitle;
        this.theme = theme;
        // One Intent is built here and reused for every tap. The album position, title, header
        // colours and list id stay fixed, while bind's click handler overwrites the per-tap extras
        // each time.
        intent = new Intent(activity, ImagePagerActivity.class);
        intent.putExtra("Album Pos", albumPosition);
        intent.putExtra("fragmentTitle", fragmentTitle);
        intent.putExtra("Header_Font", theme.getColor("Header_Font"));
        intent.putExtra("Header", theme.getColor("Header"));
        intent.putExtra("albumListId", albumListId);
    }

    @Override
    public int getItemCount() {
        // A null album yields an empty grid instead of a NullPointerException.
        if (album == null)
            return 0;
        return album.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((AlbumGridAdapter.GridViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

        recycle((GridViewHolder) holder);
    }

    public void recycle(final GridViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void bind(final GridViewHolder holder, int position) {

        boundHolder = holder;
        ImageTarget target = new ImageTarget() {
            @Override
            public void onPrepareLoad(Drawable drawable) {
                holder.image.setImageResource(R.drawable.loading);

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, final LoadSource loadSource) {

                holder.image.setImageBitmap(bitmap);
                // The flip-in (rotationX from 90 to 0 degrees over 300 ms) runs only for images
                // that did not come from the memory cache, so cells scrolled back into view from
                // cache appear without animation.
                if (LoadSource.MEMORY != loadSource) {
                    final ObjectAnimator oa = ObjectAnimator.ofFloat(holder.image, "rotationX", 90, 0);
                    oa.setDuration(300);
                    oa.setInterpolator(new AccelerateDecelerateInterpolator());
                    oa.start();

                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable drawable) {

            }
        };

        if (holder.image.getTag() != null) {
            // the cell is bound again: its earlier thumbnail must not land in it
            App.imageManager.cancelRequest((ImageTarget) holder.image.getTag());
        }
        // The tag keeps the target of the current request so the next bind of this cell can find
        // and cancel it.
        holder.image.setTag(target);
        // Each thumbnail is requested as an imageSize square and centre-cropped, so all cells come
        // out the same size whatever the source proportions.
        App.imageManager.load(album.getThumbnail(position)).noFade().resize(imageSize, imageSize).centerCrop().onlyScaleDown().into(target);

        holder.image.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                intent.putExtra(ImageViewerExtras.ExtraKeys.FRAGMENT_INDEX_KEY, 2);
                // The position is read at tap time instead of using the bound position, so it
                // follows the adapter's current order. Extras written by a previous tap are
                // replaced.
                intent.putExtra(ImageViewerExtras.ExtraKeys.IMAGE_POSITION_KEY, holder.getAdapterPosition());
                if (activity != null)
                    activity.startActivity(intent);

            }
        });
    }

    public GridViewHolder createHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image_edited, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // three images per row
        double itemSize = preferences.getInt("screenWidth", 720) * 0.333333;
        // imageSize is one field shared by every cell and read later in bind; each created holder
        // recomputes the same value from preferences.
        imageSize = (int) itemSize;
        image.getLayoutParams().width = imageSize;
        image.getLayoutParams().height = imageSize;
        image.requestLayout();
        GridViewHolder holder = new GridViewHolder(view);
        return holder;
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public GridViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.image);
        }

    }

}
