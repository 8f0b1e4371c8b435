/*
 * Shows a chat history as a RecyclerView list of inbound and outbound text, voice and image rows.
 * loadHistory fetches the whole history on a background thread into allItems. setFilterVideoId or
 * refreshHistory then narrow it into items, the list the adapter actually displays; items starts
 * null, so getItemCount reports zero until it is assigned. getItemViewType maps each message to
 * one of six view types, onCreateViewHolder inflates the matching row layout and holder, and
 * onBindViewHolder fills it. Voice rows share one MediaPlayer field, so starting a clip releases
 * the previous one, and releaseMediaPlayer frees it.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;
import com.dralevan.SecondStage.MainActivity;
import com.squareup.picasso.Callback;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class HistoryChatAdapter extends RecyclerView.Adapter {
    /**
     * Messages currently displayed, possibly null, which getItemCount treats as empty; the
     * positions given to getItemViewType and onBindViewHolder index into this list.
     */
    public MessageList items;
    private String accessToken;
    /**
     * Single player shared by every voice row; each click on a voice icon releases the old player
     * before creating a new one, so this adapter plays at most one clip at a time.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Full, unfiltered history. The load thread replaces it wholesale when a fetch succeeds; after
     * an IOException or JSONException it keeps its previous value, starting as an empty list.
     */
    private MessageList allItems = new MessageList();
    /**
     * Thread started by the latest loadHistory call; callers join it to wait until allItems has
     * been filled.
     */
    private Thread loadThread;
    private String fbUserId;
    private MainActivity activity;
    /**
     * Last id passed to setFilterVideoId; when it is non-null, refreshHistory reapplies it after
     * reloading.
     */
    private String filterVideoId;
    private String userId;
    private String appId;
    /**
     * Value given to both the width and the height of the image row views, making them square.
     */
    private int avatarSize;

    /**
     * Starts the history fetch at once. With isFilter true it blocks the calling thread until the
     * fetch ends, so a filter applied right afterwards sees loaded data; otherwise allItems may
     * still be empty when the constructor returns. Unboxing isFilter throws a NullPointerException
     * if it is null.
     */
    public HistoryChatAdapter(MainActivity activity, String userId, String appId,
                              String accessToken, String fbUserId, int avatarSize,
                              Boolean isFilter) throws InterruptedException {
        this.activity = activity;
        this.userId = userId;
        this.appId = appId;
        this.fbUserId = fbUserId;
        this.accessToken = accessToken;
        this.avatarSize = avatarSize;
        loadHistory(userId, fbUserId, accessToken);
        if (isFilter) {
            loadThread.join();
        }

    }

    // Keeps only the messages whose encoded video id matches the given one
    private MessageList filterHistory(MessageList mItems, String userId) {
        // Builds a new list instead of editing mItems, so allItems stays complete for later
        // filters. Each message's video id is encrypted with the key "FB" plus fbUserId and
        // compared to the userId argument, which must therefore already be in that encrypted form.
        MessageList tempHistory = new MessageList();
        for (int i = 0; i < mItems.size(); i++) {
            AppUtils.trackEvent("video Id", AppUtils.encrypt(mItems.get(i).getVideoId(), "FB" + fbUserId)+"    "+userId);
            if (AppUtils.encrypt(mItems.get(i).getVideoId(), "FB" + fbUserId).equals(userId)) {
                tempHistory.add(mItems.get(i));
            }
        }
        // Logs how many messages matched and then the text of each kept message.
        AppUtils.trackEvent("FilteredHistoryItemObject", "FILTERED");
        AppUtils.trackEvent("FilteredHistoryItemObject", "" + tempHistory.size());
        for (int i = 0; i < tempHistory.size(); i++) {
            AppUtils.trackEvent("message.getMessage", tempHistory.get(i).getMessage());
        }
        return tempHistory;
    }

    @Override
    public int getItemCount() {
        // Returns zero both for a null list and for an empty one, so the RecyclerView can be
        // attached before any load or filter has run.
        if (items != null && items.size() != 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 to 3 for inbound and 4 to 6 for outbound messages, in the order image, voice,
        // text. A non-null message that is neither "[Audio]" nor "[Image]" counts as text;
        // "[Audio]" counts as voice only if it has a file URL; anything else, including a null
        // message, falls to image. For example, an outbound "[Audio]" with a URL gives 5, while an
        // inbound "[Audio]" without one gives 1. Any other message type is shown as an inbound
        // image.
        switch (items.get(position).getMessageType()) {
            case "inbound":
                if (items.get(position).getMessage() != null && !items.get(position).getMessage().equals("[Audio]") && !items.get(position).getMessage().equals("[Image]")) {
                    return 3;
                } else if (items.get(position).getFileUrl() != null && "[Audio]".equals(items.get(position).getMessage())) {
                    return 2;
                } else {
                    return 1;
                }
            case "outbound":
                if (items.get(position).getMessage() != null && !items.get(position).getMessage().equals("[Audio]") && !items.get(position).getMessage().equals("[Image]")) {
                    return 6;
                } else if (items.get(position).getFileUrl() != null && "[Audio]".equals(items.get(position).getMessage())) {
                    return 5;
                } else {
                    return 4;
                }
            default:
                return 1;
        }
    }

    /**
     * Holder for an inbound text row, holding the message body and its time.
     */
    public class InboundTextHolder extends RecyclerView.ViewHolder {
        TextView bodyView;
        TextView timeView;

        public InboundTextHolder(View v) {
            super(v);
            bodyView = v.findViewById(R.id.TextView02);
            timeView = v.findViewById(R.id.TextView03);
        }

    }

    /**
     * Holder for an inbound voice row; the icon acts as the play button that onBindViewHolder
     * wires up.
     */
    public class InboundVoiceHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        private TextView timeView;

        public InboundVoiceHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.row_icon);
            timeView = v.findViewById(R.id.TextView03);
        }
    }

    /**
     * Holder for an inbound image row. The image view is sized to avatarSize on both sides as soon
     * as the holder is built, before any image loads.
     */
    public class InboundImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView timeView;

        public InboundImageHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.row_icon);
            imageView.getLayoutParams().width = avatarSize;
            imageView.getLayoutParams().height = avatarSize;
            timeView = v.findViewById(R.id.TextView03);
        }
    }

    /**
     * Holder for an outbound text row, holding the message body and its time.
     */
    public class OutboundTextHolder extends RecyclerView.ViewHolder {
        TextView bodyView;
        TextView timeView;

        public OutboundTextHolder(View v) {
            super(v);
            bodyView = v.findViewById(R.id.TextView02);
            timeView = v.findViewById(R.id.TextView03);
        }

    }

    /**
     * Holder for an outbound voice row; the icon acts as the play button that onBindViewHolder
     * wires up.
     */
    public class OutboundVoiceHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        private TextView timeView;

        public OutboundVoiceHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.row_icon);
            timeView = v.findViewById(R.id.TextView03);
        }
    }

    /**
     * Holder for an outbound image row, sized to avatarSize in the same way as the inbound one.
     */
    public class OutboundImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView timeView;

        public OutboundImageHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.row_icon);
            imageView.getLayoutParams().width = avatarSize;
            imageView.getLayoutParams().height = avatarSize;
            timeView = v.findViewById(R.id.TextView03);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        // Each case tints the layout_bg drawable with a fill and a 3-pixel stroke of the same
        // color, gray_white for inbound and gray_dark for outbound. It then inflates the row
        // without attaching it to the parent, as RecyclerView requires.
        switch (viewType) {
            case 1:
                // For an inbound image
                GradientDrawable inboundImageBg = (GradientDrawable) activity.getResources().getDrawable(R.drawable.layout_bg);
                inboundImageBg.setColor(ContextCompat.getColor(activity, R.color.gray_white));
                inboundImageBg.setStroke(3,ContextCompat.getColor(activity, R.color.gray_white));
                itemView = activity.getLayoutInflater().inflate(R.layout.history_inbound_image_row,
                        viewGroup, false);
                InboundImageHolder inboundImageHolder = new InboundImageHolder(itemView);
                return inboundImageHolder;
            case 2:
                // For an inbound voice message
                GradientDrawable inboundVoiceBg = (GradientDrawable) activity.getResources().getDrawable(R.drawable.layout_bg);
                inboundVoiceBg.setColor(ContextCompat.getColor(activity, R.color.gray_white));
                inboundVoiceBg.setStroke(3, ContextCompat.getColor(activity, R.color.gray_white));
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_inbound_voice_row,
                        viewGroup, false);
                InboundVoiceHolder inboundVoiceHolder = new InboundVoiceHolder(itemView);

                return inboundVoiceHolder;
            case 3:
                // For an inbound text message
                GradientDrawable inboundTextBg = (GradientDrawable) activity.getResources().getDrawable(R.drawable.layout_bg);
                inboundTextBg.setColor(ContextCompat.getColor(activity, R.color.gray_white));
                inboundTextBg.setStroke(3,  ContextCompat.getColor(activity, R.color.gray_white));
                itemView = activity.getLayoutInflater().inflate(R.layout.history_inbound_text_row,
                        viewGroup, false);
                InboundTextHolder inboundTextHolder = new InboundTextHolder(itemView);
                return inboundTextHolder;
            case 4:
                // For an outbound image
                GradientDrawable outboundImageBg = (GradientDrawable) activity.getResources().getDrawable(R.drawable.layout_bg);
                outboundImageBg.setColor(ContextCompat.getColor(activity, R.color.gray_dark));
                outboundImageBg.setStroke(3,ContextCompat.getColor(activity, R.color.gray_dark));
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_outbound_image_row,
                        viewGroup, false);
                return new OutboundImageHolder(itemView);
            case 5:
                // For an outbound voice message
                GradientDrawable outboundVoiceBg = (GradientDrawable) activity.getResources().getDrawable(R.drawable.layout_bg);
                outboundVoiceBg.setColor(ContextCompat.getColor(activity, R.color.gray_dark));
                outboundVoiceBg.setStroke(3, ContextCompat.getColor(activity, R.color.gray_dark));

                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_outbound_voice_row,
                        viewGroup, false);
                return new OutboundVoiceHolder(itemView);
            case 6:
                // For an outbound text message
                GradientDrawable outboundTextBg = (GradientDrawable) activity.getResources().getDrawable(R.drawable.layout_bg);
                outboundTextBg.setColor(ContextCompat.getColor(activity, R.color.gray_dark));
                outboundTextBg.setStroke(3,  ContextCompat.getColor(activity, R.color.gray_dark));
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_outbound_text_row,
                        viewGroup, false);
                return new OutboundTextHolder(itemView);
            // Only reached for values outside 1 to 6, which getItemViewType never returns.
            default:
                return null;
        }
    }

    public Reloadable refreshHistory(Reloadable history) {
        // Refetches the full history, then blocks the calling thread until the fetch ends before
        // reapplying the last video filter. Without a filter, items is left unchanged. Returns the
        // given object on success and null if the wait is interrupted. It does not call
        // notifyDataSetChanged itself.
        loadHistory(userId, fbUserId, accessToken);

        try {
            // Joining first makes sure allItems holds the new data before it is filtered.
            loadThread.join();
            if (filterVideoId != null) {
                items = filterHistory(allItems, filterVideoId);
            }
            AppUtils.trackEvent("mHistoryObjectFiltered", "refreshed");
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
        return history;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {    // What actually populates the list view
        switch (viewHolder.getItemViewType()) {   // Determine which kind of holder will be populated
            case 1:     // For an inbound image
                final InboundImageHolder inboundImageHolder = (InboundImageHolder) viewHolder;
                // Loads the image through App.imageManager. The loading drawable is shown while
                // waiting and also on error, and the image is fitted and center-cropped to the
                // holder's fixed size.
                App.imageManager.load(items.get(position).getFileUrl()).
                        placeholder(R.drawable.loading).error(R.drawable.loading).fit().centerCrop().into(inboundImageHolder.imageView,
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                // A successful load fades the image in over 800 ms and only then
                                // sets the click handler that opens the full image in a dialog;
                                // onError does nothing.
                                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(inboundImageHolder.imageView,
                                        View.ALPHA, 0f, 1f);
                                fadeIn.setDuration(800);
                                fadeIn.start();

                                inboundImageHolder.imageView.setOnClickListener(new ThrottledClickListener() {
                                    @Override
                                    public void onThrottledClick(View v) {
                                        AppUtils.showImageDialog(activity, items.get(position).getFileUrl());
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        });
                // Inbound times are drawn in black; outbound rows use white instead.
                inboundImageHolder.timeView.setText(items.get(position).getTimestamp());
                inboundImageHolder.timeView.setTextColor(Color.BLACK);
                break;
            case 2:     // For an inbound voice message
                InboundVoiceHolder voiceHolder = (InboundVoiceHolder) viewHolder;
                voiceHolder.iconView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        // Stops and releases any player left from an earlier click. A released
                        // MediaPlayer can't be reused, so a new one is created each time.
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        }

                        mediaPlayer = new MediaPlayer();
                        try {
                            AppUtils.trackEvent("url", "" + Uri.parse(items.get(position).getFileUrl()));
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource(activity, Uri.parse(items.get(position).getFileUrl()));
                            // prepareAsync prepares the URL without blocking the UI thread, and
                            // playback starts in the prepared callback. An IOException from
                            // setDataSource is only printed, and nothing plays.
                            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                            mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
                voiceHolder.timeView.setText(items.get(position).getTimestamp());
                voiceHolder.timeView.setTextColor(Color.BLACK);
                break;
            case 3:     // For an inbound text message
                InboundTextHolder textHolder = (InboundTextHolder) viewHolder;
                textHolder.bodyView.setText(items.get(position).getMessage());
                // Inbound body text uses gray_dark; outbound bodies use white.
                textHolder.bodyView.setTextColor(ContextCompat.getColor(activity, R.color.gray_dark));
                textHolder.timeView.setText(items.get(position).getTimestamp());
                textHolder.timeView.setTextColor(Color.BLACK);
                break;
            case 4:     // For an outbound image
                final OutboundImageHolder outboundImageHolder = (OutboundImageHolder) viewHolder;
                // Same loading, fade-in and click logic as the inbound image row; only the time
                // color differs.
                App.imageManager.load(items.get(position).getFileUrl()).
                        placeholder(R.drawable.loading).error(R.drawable.loading).fit().centerCrop().into(outboundImageHolder.imageView,
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(outboundImageHolder.imageView,
                                        View.ALPHA, 0f, 1f);
                                fadeIn.setDuration(800);
                                fadeIn.start();

                                outboundImageHolder.imageView.setOnClickListener(new ThrottledClickListener() {
                                    @Override
                                    public void onThrottledClick(View v) {
                                        AppUtils.showImageDialog(activity, items.get(position).getFileUrl());
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        });
                outboundImageHolder.timeView.setText(items.get(position).getTimestamp());
                outboundImageHolder.timeView.setTextColor(Color.WHITE);
                break;
            case 5:     // For an outbound voice message
                OutboundVoiceHolder voiceHolder2 = (OutboundVoiceHolder) viewHolder;
                // Same single-player logic as the inbound voice row, playing this row's file URL.
                voiceHolder2.iconView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        }

                        mediaPlayer = new MediaPlayer();
                        try {
                            AppUtils.trackEvent("url", "" + Uri.parse(items.get(position).getFileUrl()));
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource(activity, Uri.parse(items.get(position).getFileUrl()));
                            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                            mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
                voiceHolder2.timeView.setText(items.get(position).getTimestamp());
                voiceHolder2.timeView.setTextColor(Color.WHITE);
                break;
            case 6:     // For an outbound text message
                OutboundTextHolder voiceHolder1 = (OutboundTextHolder) viewHolder;
                voiceHolder1.bodyView.setTextColor(ContextCompat.getColor(activity, R.color.white));
                voiceHolder1.timeView.setTextColor(Color.WHITE);
                voiceHolder1.bodyView.setText(items.get(position).getMessage());
                // The outbound time line reads the timestamp, then " - ", then the app_name
                // string.
                voiceHolder1.timeView.setText(items.get(position).getTimestamp() + " - " + activity.getString(R.string.app_name));
                break;
            default:
                break;
        }
    }

    public void setFilterVideoId(String videoId) {
        // Remembers the id for later refreshes, rebuilds items from allItems and redraws the whole
        // list. If the fetch has not finished, allItems may still be the initial empty list, so
        // the result is empty. The id is compared in encrypted form, as filterHistory does.
        filterVideoId = videoId;
        AppUtils.trackEvent("mHistoryObject.size", "" + allItems.size());
        AppUtils.trackEvent("videoId", "" + videoId);
        items = filterHistory(allItems, videoId);
        notifyDataSetChanged();
    }

    public void loadHistory(String userId, String fbUserId, String accessToken) {
        // Starts a new thread that fetches the history and, on success, replaces allItems. It does
        // not touch items or notify the adapter, so callers join loadThread and then filter. Each
        // call overwrites loadThread, so only the latest thread can be joined.
        loadThread = new Thread() {
            public void run() {
                try {
                    String endpoint = "?action=getChat&appId=:app_id&loginType=:loginType&loginId=:loginId&accessToken=:accessToken";
                    // The placeholders in the query are replaced by appId, the fixed login type
                    // "FB", fbUserId and the access token, appended to App.serverHost.
                    String link = (App.serverHost + endpoint).replace(":app_id", appId).
                            replace(":loginType", "FB").
                            replace(":loginId", fbUserId).
                            replace(":accessToken", accessToken);
                    // The token is masked with "***" before the link is logged.
                    AppUtils.trackEvent("history_link", link.replace(accessToken, "***"));
                    // Expects a JSON object whose "data" field is an array. An IOException or
                    // JSONException is only printed, and allItems keeps its previous value.
                    JSONArray data = (JSONArray) JsonFetcher.fetchJson(link).get("data");
                    allItems = new MessageList(data);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        loadThread.start();
    }

    public void releaseMediaPlayer() {
        // Stops any playing clip and frees the shared player. Setting the field to null lets the
        // next voice click start cleanly without touching the released instance.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
