/*
 * Shows video rows grouped under collapsible headers in a RecyclerView, all drawn from one flat
 * List of VideoEntry. Type 0 entries are headers and type 1 entries are videos that follow their
 * header. Tapping a header moves its videos out of the flat list into the header's children and
 * notifies the removal; tapping again puts them back. Video rows show the title, the expiry date,
 * the whole days left until it and a thumbnail loaded through App.imageManager, and a tap opens
 * MyVideoItemView with the entry's fields as extras.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;
import com.dralevan.view.video.myVideo.MyVideoItemView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The items list is kept by reference and edited in place by the header toggles, so the caller's
 * list changes with it.
 */
public class MyVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    Activity activity;
    //adapter var
    private List<VideoEntry> items;
    //theme color
    ThemeColors theme;
    // apps settings
    private SharedPreferences prefs;
    private String appId;

    public MyVideoListAdapter(Activity activity, List<VideoEntry> items, ThemeColors theme, String appId) {
        super();
        this.activity = activity;
        this.items = items;
        this.theme = theme;
        // The preferences supply screenHeight and screenWidth, which default to 1280 and 720, for
        // sizing the thumbnails.
        this.prefs = activity.getSharedPreferences(activity.getString(R.string.KEY), Context.MODE_PRIVATE);
        this.appId = appId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An entry's type is also its view type: 0 for a header, 1 for a video.
     */
    @Override
    public int getItemViewType(int position) { return items.get(position).type; }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case 0: {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_header, parent, false);
                return new HeaderViewHolder(view);
            }
            case 1: {
                //创建一个view，作为RecyclerView子项的实例
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_video_grid_item, parent, false);
                //设置高度
                ImageView imageView = view.findViewById(R.id.item_img);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // The image height is 38% of the stored screen height; with the 1280 default that
                // is (int) 486.4 = 486 pixels.
                params.height = (int) (prefs.getInt("screenHeight", 1280) * 0.38);
                imageView.requestLayout();
                return new MyVideoViewHolder(view);
            }
        }
        // Any view type other than 0 or 1 gets no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final VideoEntry currentItem = items.get(position);

        switch (currentItem.type) {
            case 0:
                // The holder is also stored in the adapter's headerHolder field, which every
                // header bind overwrites; the click handler uses the local copy so that it acts on
                // its own row.
                final HeaderViewHolder headerHolder = this.headerHolder = (HeaderViewHolder) holder;
                this.headerHolder.entry = currentItem;
                this.headerHolder.titleView.setText(currentItem.name);

                // A null children list means the header is expanded and its videos sit in items,
                // shown by the substract icon; a non-null list holds the hidden videos and the add
                // icon is shown.
                if (currentItem.children == null)
                    this.headerHolder.toggleView.setImageResource(R.drawable.substract);
                else
                    this.headerHolder.toggleView.setImageResource(R.drawable.add);

                this.headerHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collapsing moves the videos right after the header into children until
                        // the next header or the list end. With the header at 2 and videos at 3 to
                        // 5, three removals at index 3 leave the next header at 3, and the range
                        // (3, 3) is notified.
                        if (currentItem.children == null) {
                            currentItem.children = new ArrayList<VideoEntry>();

                            // indexOf compares with equals, which VideoEntry inherits from Object,
                            // so it finds this very header at its current position, even after
                            // earlier toggles have shifted it.
                            final int pos = items.indexOf(headerHolder.entry);

                            int i = pos;
                            int cnt = 0;

                            while (items.size() > i + 1 && items.get(i + 1).type == 1) {
                                currentItem.children.add(items.remove(i + 1));
                                cnt++;
                            }

                            notifyItemRangeRemoved(pos + 1, cnt);
                            headerHolder.toggleView.setImageResource(R.drawable.add);
                        } else {
                            // Expanding puts the stored children back in order right after the
                            // header; with the header at 2 and three children, index ends at 6 and
                            // the inserted range is (3, 6 - 2 - 1 = 3).
                            int pos = items.indexOf(headerHolder.entry);
                            int index = pos + 1;
                            for (VideoEntry i : currentItem.children) {
                                items.add(index, i);
                                index++;
                            }
                            notifyItemRangeInserted(pos + 1, index - pos - 1);
                            headerHolder.toggleView.setImageResource(R.drawable.substract);
                            // Clearing children returns the header to the expanded state that the
                            // check above tests for.
                            currentItem.children = null;
                        }
                    }
                });
                break;
            case 1:
                final MyVideoViewHolder videoView = (MyVideoViewHolder) holder;

                videoView.titleView.setText(items.get(position).getTitle());
                videoView.titleView.setTextColor(theme.getColor("Font_main"));
                videoView.titleView.setTypeface(App.appTypeface);

                // The label is a fixed expiry-date prefix followed by the entry's raw expiry
                // string.
                videoView.expiryDateView.setText("到期日: " + items.get(position).getExpiryDate());
                AppUtils.trackEvent("Expiery data: ", items.get(position).getExpiryDate());

                // Expiry strings are read in the yyyy-MM-dd HH:mm:ss pattern, in the device's
                // default time zone.
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date showingDate = null;
                try {
                    showingDate = parser.parse(items.get(position).getExpiryDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                AppUtils.trackEvent("theDate", showingDate.getYear() + " " + showingDate.getMonth() + " " + showingDate.getDay() + " " + showingDate.getDate());

                Date nowDate = Calendar.getInstance().getTime();

                AppUtils.trackEvent("hi date: ", showingDate.getTime() + "     " + nowDate.getTime());
                long diff = showingDate.getTime() - nowDate.getTime();

                // Integer division truncates toward zero: 36 hours left gives 1 day, and an expiry
                // 12 hours past gives 0, not -1.
                long daysLeft = diff / 1000 / 60 / 60 / 24;

                // The count is shown inside a fixed days-left label.
                videoView.expiryLeftView.setText("剩餘" + daysLeft + "天");

                ImageTarget target = new ImageTarget() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, ImageLoader.LoadSource from) {
                        // A bitmap from the memory cache is shown at once; any other source gets a
                        // 400 ms alpha fade-out and a 600 ms fade-in, started back to back.
                        if (ImageLoader.LoadSource.MEMORY == from) {
                            ((MyVideoViewHolder) holder).thumbView.setImageBitmap(bitmap);
                        } else {

                            final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(((MyVideoViewHolder) holder).thumbView,
                                    View.ALPHA, 1f, 0f);
                            fadeOut.setDuration(400);
                            fadeOut.start();

                            ((MyVideoViewHolder) holder).thumbView.setImageBitmap(bitmap);

                            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(((MyVideoViewHolder) holder).thumbView,
                                    View.ALPHA, 0f, 1f);
                            fadeIn.setDuration(600);
                            fadeIn.start();
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }

                    // Shows the loading drawable while the thumbnail request is pending.
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        ((MyVideoViewHolder) holder).thumbView.setImageResource(R.drawable.loading);
                    }
                };

                if (videoView.thumbView.getTag() != null) {
                    // the row is bound again: its earlier thumbnail must not land in it
                    App.imageManager.cancelRequest((ImageTarget) videoView.thumbView.getTag());
                }
                // The new target is stored in the tag so the next bind of this view can cancel its
                // request.
                videoView.thumbView.setTag(target);

                // Load the thumbnail sized to the screen into the target
                App.imageManager
                        .load(items.get(position).getThumbnails())
                        .noFade()
                        .resize(prefs.getInt("screenWidth", 720), (int)(prefs.getInt("screenHeight", 1280) * 0.38))
                        .centerCrop()
                        .onlyScaleDown()
                        .into(target);

                // The handler reads currentItem captured at bind time, so which video opens does
                // not depend on the row position when the tap happens.
                holder.itemView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View view) {
                        if (MyVideoListAdapter.this.activity == null) {
                            return;
                        }
                        Intent intent = new Intent(activity, MyVideoItemView.class);

                        Bundle bundle = new Bundle();
                        // The theme travels as a Parcelable in a bundle; the video fields are
                        // added as plain string extras.
                        bundle.putParcelable("ThemeObject", theme);

                        intent.putExtras(bundle);
                        intent.putExtra("appId", appId);
                        intent.putExtra("VideoId", currentItem.getVideoId());
                        intent.putExtra("VideoExpiryDate", currentItem.getExpiryDate());
                        intent.putExtra("VideoThumbnails", currentItem.getThumbnails());
                        intent.putExtra("VideoTitle", currentItem.getTitle());
                        intent.putExtra("VideoDescription", currentItem.getDescription());

                        activity.startActivity(intent);
                    }
                });
                break;
        }
    }
    /**
     * One row of the adapter: headers use type, name and children, and videos use type together
     * with the id, expiry, thumbnail, description and title set by the six-argument constructor.
     */
    public static class VideoEntry {
        private String title;
        public int type;
        public String name;
        public String videoId;
        public String expiryDate;
        private String description;
        private String thumbnails;
        /**
         * Non-null only while a header is collapsed, and then holds its hidden videos in their
         * list order.
         */
        public List<VideoEntry> children;

        public VideoEntry(){}

        public VideoEntry(int type, String name) {
            this.type = type;
            this.name = name;
        }

        public VideoEntry(int type, String id, String expiryDate, String thumbnails, String description, String title) {
            this.type = type;
            this.videoId = id;
            this.expiryDate = expiryDate;
            this.thumbnails = thumbnails;
            this.description = description;
            this.title = title;
        }

        public String getVideoId() { return videoId;}

        public String getExpiryDate() { return expiryDate;}

        public String getThumbnails() { return thumbnails;}

        public String getTitle() {return title;}

        public String getDescription() {return description;}
    }

    /**
     * Holds the header views and the entry last bound to the row; the click handler finds the
     * header's current position from that entry.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public VideoEntry entry;
        public LinearLayout headerLayout;
        public ImageView toggleView;

        public HeaderViewHolder(View holderView) {
            super(holderView);
            titleView = (TextView) holderView.findViewById(R.id.header_title);
            toggleView = (ImageView) holderView.findViewById(R.id.btn_expand_toggle);
            headerLayout = (LinearLayout) holderView.findViewById(R.id.header_layout);
        }
    }

    public class MyVideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView titleView;
        private TextView expiryDateView;
        private TextView expiryLeftView;

        public MyVideoViewHolder(View view) {
            super(view);
            thumbView = (ImageView) view.findViewById(R.id.item_img);
            titleView = (TextView) view.findViewById(R.id.item_textView);
            expiryDateView = (TextView) view.findViewById(R.id.item_expire_date);
            expiryLeftView = (TextView) view.findViewById(R.id.item_expire_left);
        }
    }

    private VideoEntry currentItem;
    /**
     * Set on each header bind; the click handlers work through their own local holder instead.
     */
    private HeaderViewHolder headerHolder;
}
