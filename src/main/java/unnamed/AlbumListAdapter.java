/*
 * Lists albums as rows of thumbnail, name and photo count, and opens a tapped album in a grid
 * screen. A tap starts a LoadAlbumTask, which shows a loading dialog and takes the album's photos
 * from local storage or fetches them as JSON. Back on the main thread, the task stores the result
 * and asks the hosting activity, in its NavigationListener role, to show an AlbumGridFragment. The
 * latest task is kept in a field so cancelLoading can stop it.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListAdapter extends RecyclerView.Adapter {

    /**
     * Holds only the most recently started task; each tap replaces it.
     */
    LoadAlbumTask task;
    private MediaList albums;
    private NestedSettings settings;
    private Activity activity;
    private String language;

    private AlbumListFragment listFragment;
    private ThemeColors theme;
    private String baseUrl;
    private String appId;
    private NavigationListener navigationListener;

    public AlbumListAdapter(Activity activity, AlbumListFragment listFragment, String baseUrl, String appId,
                            MediaList albums, ThemeColors theme, NestedSettings settings, String language) {
        this.activity = activity;
        this.listFragment = listFragment;
        this.baseUrl = baseUrl;
        this.appId = appId;
        this.albums = albums;
        this.theme = theme;
        this.settings = settings;
        this.language = language;
        // The activity must implement NavigationListener, otherwise this cast throws
        // ClassCastException during construction.
        navigationListener = (NavigationListener) activity;
    }

    @Override
    public int getItemCount() {
        return albums.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((AlbumListAdapter.AlbumRowHolder) holder, position);
    }

    public void bind(final AlbumRowHolder holder, int position) {

        final MediaList.MediaItem item = albums.get(position);

        // The placeholder and the error image are both the loading drawable, so a failed thumbnail
        // keeps showing it; only a successful load plays the 300 ms flip from 90 to 0 degrees.
        App.imageManager.load(AppUtils.normalizeUrl(item.getThumbnail()))
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading)
                .into(holder.rowIcon, new ImageLoadCallback() {
                    @Override
                    public void onSuccess() {
                        final ObjectAnimator oa = ObjectAnimator.ofFloat(holder.rowIcon, "rotationX", 90, 0);
                        oa.setDuration(300);
                        oa.setInterpolator(new AccelerateDecelerateInterpolator());
                        oa.start();
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
        holder.titleText.setText(albums.get(position).getName());
        holder.titleText.setTextColor(theme.getColor("Font_main"));
        holder.titleText.setTypeface(App.appTypeface);

        // The count is wrapped in parentheses, so an album of 12 photos shows as (12).
        holder.countText.setText("(" + albums.get(position).getCount() + ")");
        holder.countText.setTextColor(Color.parseColor("#6b6b6b"));
        holder.countText.setTypeface(App.appTypeface);

        holder.rowLayout.setOnClickListener(new ThrottledClickListener() {


            @Override
            public void onThrottledClick(View v) {
                // The item is looked up by its position at tap time, so it stays correct if rows
                // moved since this holder was bound.
                MediaList.MediaItem mediaItem = albums.get(holder.getAdapterPosition());
                task = new LoadAlbumTask(mediaItem);
                task.execute(null, null);
            }
        });

    }

    /**
     * Swaps the data only; the caller must notify the adapter for the list to redraw.
     */
    public void setAlbums(MediaList albums) {
        this.albums = albums;
    }

    public AlbumRowHolder createHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_row, parent, false);
        AlbumRowHolder holder = new AlbumRowHolder(view);
        return holder;
    }

    /**
     * Cancels the latest task with interruption allowed; a cancelled AsyncTask does not run
     * onPostExecute, so no navigation follows.
     */
    public void cancelLoading() {

        if (task != null) {
            task.cancel(true);
            task = null;
        }

    }

    public class AlbumRowHolder extends RecyclerView.ViewHolder {
        LinearLayout rowLayout;
        ImageView rowIcon;
        TextView titleText;
        TextView countText;

        AlbumRowHolder(View itemView) {
            super(itemView);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.LinearLayout);
            rowIcon = (ImageView) itemView.findViewById(R.id.row_icon);
            titleText = (TextView) itemView.findViewById(R.id.row_title);
            countText = (TextView) itemView.findViewById(R.id.row_count);
        }
    }

    class LoadAlbumTask extends AsyncTask {

        MediaList.MediaItem mediaItem;
        LoadingDialog dialog;
        ImageList images;

        public LoadAlbumTask(MediaList.MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activity != null) {
                // The dialog is created only when an activity is present, and onPostExecute makes
                // the same check before touching it.
                dialog = new LoadingDialog(activity, "album", theme);

                if (!dialog.isShowing())
                    dialog.show();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            if (activity != null) {
                // use the cached album when available, otherwise fetch it
                if (App.initNewsStorage() && App.newsStorage.getAlbumPhotos(mediaItem.getId()) != null) {
                    images = App.newsStorage.getAlbumPhotos(mediaItem.getId());
                } else if (AppUtils.isOnline(activity)) {

                    try {
                        String id = mediaItem.getId();
                        // The placeholders are filled by plain text replacement: album id "42"
                        // with app id "7" gives baseUrl followed by
                        // ?action=getAlbumPhoto&appId=7&albumId=42&fullList=true.
                        String url = baseUrl + "?action=getAlbumPhoto&appId=:app_id&albumId=:album_id&fullList=true";
                        String urlStr = url.replace(":album_id", id).replace(":app_id", appId);
                        JSONObject object = JsonFetcher.fetchJson(urlStr);
                        images = new ImageList(object);
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        return null;
                    }

                }
            }
            // This is also null when the album is not stored and the device is offline, since
            // neither branch then sets images.
            return images;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (activity != null && dialog.isShowing()) {
                dialog.cancel();

                // Even an album taken from local storage opens only while the device reports being
                // online.
                if (o != null && AppUtils.isOnline(activity)) {

                    AlbumGridFragment t = new AlbumGridFragment();

                    t.setTabIndex(0);
                    t.setTitle(mediaItem.getName());
                    t.setAlbumListId(mediaItem.getId());

                    if (App.initNewsStorage()) {
                        // The list is stored under the album id before navigating, so later taps
                        // on the same album read it from storage. When storage cannot be
                        // initialised, no screen is opened.
                        App.newsStorage.addAlbumPhotos(mediaItem.getId(), images);
                        if (navigationListener != null) {
                            navigationListener.onNavigate(true, t, 0);
                        }
                    }
                }
            }
        }
    }
}
