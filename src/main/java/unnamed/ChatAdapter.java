/*
 * Feeds a RecyclerView from the shared App.chatMessages list, with a title row at position 0
 * followed by one row per message. getItemCount and getItemViewType both shift by one for that
 * title. getItemViewType sorts each message into one of six inbound or outbound image, voice or
 * text types, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * fills it from index position minus one. All voice rows share a single MediaPlayer field, so
 * starting one clip tears down the previous player, and releasePlayer frees it. refresh redraws
 * the list and then triggers a reload supplied by the caller.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;

import java.io.IOException;

public class ChatAdapter extends RecyclerView.Adapter {

    /**
     * A single player shared by every voice row; it is replaced on each voice click and set to
     * null only by releasePlayer.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Used for resources, colors, inflation and strings, and as the context for the audio data
     * source.
     */
    private Activity activity;
    /**
     * Text shown in the title row at position 0.
     */
    private String title;
    /**
     * Width and height in pixels given to the icon of image rows, which makes those icons square.
     */
    private int iconSize;

    public ChatAdapter(Activity activity, String fChatInput, String fSend, String title, int iconSize) {
        this.activity = activity;    // 要寫(把實體物件紀錄起來)
        this.title = title;
        this.iconSize = iconSize;
    }


    /**
     * Holds the header row's title text and divider, which onBindViewHolder styles in case 0.
     */
    public class TitleHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private LinearLayout menuTitle;
        private View divider;

        public TitleHolder(View v) {
            super(v);
            menuTitle = v.findViewById(R.id.menu_title);
            divider = v.findViewById(R.id.line);
            titleText = v.findViewById(R.id.row_title);
        }
    }

    /**
     * In an incoming text row, primaryText gets the message body and secondaryText the timestamp.
     */
    public class InboundTextHolder extends RecyclerView.ViewHolder {
        TextView primaryText;
        TextView secondaryText;

        public InboundTextHolder(View v) {
            super(v);
            primaryText = v.findViewById(R.id.TextView02);
            secondaryText = v.findViewById(R.id.TextView03);
        }
    }

    /**
     * Image row; the icon is resized to iconSize when the holder is built, before any image is
     * loaded into it.
     */
    public class InboundImageHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;

        public InboundImageHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.row_icon);
            icon.getLayoutParams().width = iconSize;
            icon.getLayoutParams().height = iconSize;
            text = v.findViewById(R.id.TextView03);
        }
    }


    /**
     * Voice row; the icon works as the play button and the text shows the creation date and time.
     */
    public class InboundVoiceHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        private TextView text;

        public InboundVoiceHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.row_icon);
            text = v.findViewById(R.id.TextView03);
        }
    }

    /**
     * Same views as the inbound text row, but onBindViewHolder colors and labels them differently.
     */
    public class OutboundTextHolder extends RecyclerView.ViewHolder {
        TextView primaryText;
        TextView secondaryText;

        public OutboundTextHolder(View v) {
            super(v);
            primaryText = v.findViewById(R.id.TextView02);
            secondaryText = v.findViewById(R.id.TextView03);
        }
    }

    /**
     * Outbound image row, with the same square iconSize sizing as the inbound one.
     */
    public class OutboundImageHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;

        public OutboundImageHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.row_icon);
            icon.getLayoutParams().width = iconSize;
            icon.getLayoutParams().height = iconSize;
            text = v.findViewById(R.id.TextView03);
        }
    }

    /**
     * Outbound voice row, whose icon starts playback like the inbound one.
     */
    public class OutboundVoiceHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        private TextView text;

        public OutboundVoiceHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.row_icon);
            text = v.findViewById(R.id.TextView03);
        }
    }

    // 通知recyclerView設定生成view，每次有生成新的holder都會來這邊找你要新的view
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        GradientDrawable gradientDrawable;
        // viewType comes from getItemViewType: 0 is the title, 1 to 3 are inbound image, voice and
        // text, and 4 to 6 are the outbound ones; any other value returns null.
        switch (viewType) {
            case 0:                                 //  標題列的viewType
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.menu_title, parent, false);
                // Padding is in pixels: 20 left and right, 10 top and 20 bottom.
                v.setPadding(20, 10, 20, 20);
                return new TitleHolder(v);
            case 1:
                // Inbound cases set the layout_bg drawable's fill and its 3-pixel stroke to white;
                // outbound cases 4 to 6 use gray.
                gradientDrawable = (GradientDrawable)activity.getResources().getDrawable(R.drawable.layout_bg);
                gradientDrawable.setColor(ColorUtils.getColor(activity, R.color.white));
                gradientDrawable.setStroke(3, ColorUtils.getColor(activity, R.color.white));
                v = activity.getLayoutInflater().inflate(R.layout.history_inbound_image_row, parent, false);
                return new InboundImageHolder(v);
            case 2:
                gradientDrawable = (GradientDrawable)activity.getResources().getDrawable(R.drawable.layout_bg);
                gradientDrawable.setColor(ColorUtils.getColor(activity, R.color.white));
                gradientDrawable.setStroke(3, ColorUtils.getColor(activity, R.color.white));
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.history_inbound_voice_row, parent, false);
                return new InboundVoiceHolder(v);
            case 3:
                gradientDrawable = (GradientDrawable)activity.getResources().getDrawable(R.drawable.layout_bg);
                gradientDrawable.setColor(ColorUtils.getColor(activity, R.color.white));
                gradientDrawable.setStroke(3, ColorUtils.getColor(activity, R.color.white));
                v = activity.getLayoutInflater().inflate(R.layout.history_inbound_text_row, parent, false);
                return new InboundTextHolder(v);
            case 4:
                gradientDrawable = (GradientDrawable)activity.getResources().getDrawable(R.drawable.layout_bg);
                gradientDrawable.setColor(ColorUtils.getColor(activity, R.color.gray));
                gradientDrawable.setStroke(3, ColorUtils.getColor(activity, R.color.gray));
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.history_outbound_image_row, parent, false);
                return new OutboundImageHolder(v);
            case 5:
                gradientDrawable = (GradientDrawable)activity.getResources().getDrawable(R.drawable.layout_bg);
                gradientDrawable.setColor(ColorUtils.getColor(activity, R.color.gray));
                gradientDrawable.setStroke(3, ColorUtils.getColor(activity, R.color.gray));
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.history_outbound_voice_row, parent, false);
                return new OutboundVoiceHolder(v);
            case 6:
                gradientDrawable = (GradientDrawable)activity.getResources().getDrawable(R.drawable.layout_bg);
                gradientDrawable.setColor(ColorUtils.getColor(activity, R.color.gray));
                gradientDrawable.setStroke(3, ColorUtils.getColor(activity, R.color.gray));
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.history_outbound_text_row, parent, false);
                return new OutboundTextHolder(v);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        AppUtils.trackEvent("TalkAdapter_position", "" + position);
        // With no messages only the title row exists, so every position maps to type 0; position 0
        // is the title in every case.
        if (App.chatMessages == null || App.chatMessages.size() == 0) {
            return 0;
        } else if (position == 0) {
            return 0;
        }
        // Messages sit one place after their position because of the title row, so position 3
        // reads index 2. An unknown msgType falls to default and is drawn as a title row.
        switch (App.chatMessages.get(position - 1).getMsgType()) {
            case "inbound":
                // A null body, or a body of [Audio] or [Image], marks a media message. It is an
                // image when imgSrc is null or the body is [Image], and voice otherwise. For
                // example, body [Audio] with an imgSrc URL gives 2, body [Image] gives 1, and body
                // hello gives 3.
                if (App.chatMessages.get(position - 1).getMsgContent() == null || App.chatMessages.get(position - 1).getMsgContent().equals("[Audio]") || App.chatMessages.get(position - 1).getMsgContent().equals("[Image]"))
                    if (App.chatMessages.get(position - 1).getImgSrc() == null || "[Image]".equals(App.chatMessages.get(position - 1).getMsgContent()))
                        return 1;
                    else                                                            //  inbound Voice
                        return 2;
                else {
                    return 3;
                }                           //  inbound Text
            case "outbound":
                // Same rules as the inbound branch, mapped to 4, 5 and 6.
                if (App.chatMessages.get(position - 1).getMsgContent() == null || App.chatMessages.get(position - 1).getMsgContent().equals("[Audio]") || App.chatMessages.get(position - 1).getMsgContent().equals("[Image]"))
                    if (App.chatMessages.get(position - 1).getImgSrc() == null || "[Image]".equals(App.chatMessages.get(position - 1).getMsgContent()))
                        return 4;
                    else                                                            //  outbound Voice
                        return 5;
                else {
                    return 6;
                }                           //  outbound Text
            default:
                return 0;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {     //  持續告知recyclerView貼上什麼內容(物件)
        int index = position - 1;                                                   // 藏一個作弊代碼：第0項是標題列
        // The switch uses the holder's own view type instead of recomputing it, so each cast
        // matches the holder that onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case 0:
                TitleHolder titleHolder = (TitleHolder) holder;
                titleHolder.titleText.setText(title);
                titleHolder.titleText.setTextColor(Color.BLACK);
                titleHolder.titleText.setTextSize(16f);
                titleHolder.divider.setBackgroundColor(Color.GRAY);
                break;
            // 第一步：取得對的holder ----> 取得對的元件 ----> 把資料貼到對的元件上 *持有同一個變數或表格才能換行
            case 1:
                final InboundImageHolder inboundImageHolder = (InboundImageHolder) holder;
                // Loads the imgSrc URL with the loading drawable as placeholder and as error
                // image, center-cropped to fit the icon. The fade-in and the click handler are
                // attached only in onSuccess, so they are set only after a load succeeds.
                App.imageManager.load(App.chatMessages.get(index).getImgSrc())
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading)
                        .centerCrop()
                        .fit()
                        .into(inboundImageHolder.icon, new ImageLoadCallback() {

                            @Override
                            public void onSuccess() {
                                // Fades the icon from fully transparent to opaque over 800 ms.
                                ObjectAnimator in = ObjectAnimator.ofFloat(inboundImageHolder.icon, View.ALPHA, 0, 1);
                                in.setDuration(800);
                                in.start();

                                inboundImageHolder.icon.setOnClickListener(new ThrottledClickListener() {
                                    @Override
                                    public void onThrottledClick(View v) {
                                        // Reads the list again at click time with the captured
                                        // index, so it shows whatever message sits at that index
                                        // when the click happens.
                                        AppUtils.showImageDialog(activity, App.chatMessages.get(index).getImgSrc());
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                // Image rows show the timestamp under the image.
                inboundImageHolder.text.setText(App.chatMessages.get(index).getTimestamp());
                inboundImageHolder.text.setTextColor(ColorUtils.getColor(activity, R.color.gray_light));
                break;
            case 2:
                final InboundVoiceHolder inboundVoiceHolder = (InboundVoiceHolder) holder;
                // Each click first stops, resets and releases any player left from an earlier
                // click on any voice row, so only one clip plays at a time, and then builds a new
                // player for this message.
                inboundVoiceHolder.icon.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying())
                                mediaPlayer.stop();

                            mediaPlayer.reset();
                            mediaPlayer.release();
                        }

                        mediaPlayer = new MediaPlayer();
                        Uri uri = null;

                        try {
                            // The audio URL is stored in imgSrc. prepareAsync returns at once and
                            // the prepared listener starts playback; an IOException from
                            // setDataSource is only printed, and the new unprepared player stays
                            // in the field.
                            uri = Uri.parse(App.chatMessages.get(index).getImgSrc());
                            AppUtils.trackEvent("url", "" + uri);
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource(activity, uri);
                            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                            mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Voice rows show getCreateDateTime, while image and text rows show the timestamp.
                inboundVoiceHolder.text.setText(App.chatMessages.get(index).getCreateDateTime());
                inboundVoiceHolder.text.setTextColor(ColorUtils.getColor(activity, R.color.gray_light));
                break;
            case 3:
                InboundTextHolder inboundTextHolder = (InboundTextHolder) holder;
                // The body is dark gray and the timestamp light gray.
                inboundTextHolder.primaryText.setText(App.chatMessages.get(index).getMsgContent());
                inboundTextHolder.primaryText.setTextColor(ColorUtils.getColor(activity, R.color.gray_dark));
                inboundTextHolder.secondaryText.setText(App.chatMessages.get(index).getTimestamp());
                inboundTextHolder.secondaryText.setTextColor(ColorUtils.getColor(activity, R.color.gray_light));
                break;
            case 4:
                final OutboundImageHolder outboundImageHolder = (OutboundImageHolder) holder;
                // Loads, fades in and handles clicks the same way as the inbound image case.
                App.imageManager.load(App.chatMessages.get(index).getImgSrc())
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading)
                        .centerCrop()
                        .fit()
                        .into(outboundImageHolder.icon, new ImageLoadCallback() {
                            @Override
                            public void onSuccess() {
                                ObjectAnimator in = ObjectAnimator.ofFloat(outboundImageHolder.icon, View.ALPHA, 0, 1);
                                in.setDuration(800);
                                in.start();

                                outboundImageHolder.icon.setOnClickListener(new ThrottledClickListener() {
                                    @Override
                                    public void onThrottledClick(View v) {
                                        AppUtils.showImageDialog(activity, App.chatMessages.get(index).getImgSrc());
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                outboundImageHolder.text.setText(App.chatMessages.get(index).getTimestamp());
                outboundImageHolder.text.setTextColor(ColorUtils.getColor(activity, R.color.gray_light));
                break;
            case 5:
                final OutboundVoiceHolder outboundVoiceHolder = (OutboundVoiceHolder) holder;
                // Uses the same single-player handling as the inbound voice case.
                outboundVoiceHolder.icon.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying())
                                mediaPlayer.stop();

                            mediaPlayer.reset();
                            mediaPlayer.release();
                        }

                        mediaPlayer = new MediaPlayer();
                        Uri uri = null;

                        try {
                            uri = Uri.parse(App.chatMessages.get(index).getImgSrc());

                            AppUtils.trackEvent("url", "" + uri);
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource(activity, uri);
                            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                            mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                outboundVoiceHolder.text.setText(App.chatMessages.get(index).getCreateDateTime());
                outboundVoiceHolder.text.setTextColor(ColorUtils.getColor(activity, R.color.gray_light));
                break;
            case 6:
                OutboundTextHolder outboundTextHolder = (OutboundTextHolder) holder;
                outboundTextHolder.primaryText.setTextColor(ColorUtils.getColor(activity, R.color.white));
                outboundTextHolder.secondaryText.setTextColor(ColorUtils.getColor(activity, R.color.gray_light));
                outboundTextHolder.primaryText.setText(App.chatMessages.get(index).getMsgContent());
                // Outbound text appends a dash and the app_name string after the timestamp, which
                // inbound text does not.
                outboundTextHolder.secondaryText.setText(App.chatMessages.get(index).getTimestamp() + " - " + activity.getString(R.string.app_name));
                break;
        }
    }


    // 為他服務的方法1
    @Override
    public int getItemCount() {
        // One extra item is counted for the title row: 3 messages give 4 items, and a null or
        // empty list gives 1, so the title still shows.
        if (App.chatMessages == null || App.chatMessages.size() == 0) {
            return 1;
        } else {                                                    //如果會用到標題列，陣列要+1(伺候標題列)
            AppUtils.trackEvent("App.mTalkHistory.size", "" + (App.chatMessages.size() + 1));
            return App.chatMessages.size() + 1;
        }
    }


    // 告訴recyclerView我的新觀點和資料，請重新整理
    public void refresh(Reloadable async) {
        // Redraws every row from App.chatMessages and then asks the given Reloadable to reload; a
        // null argument only redraws.
        notifyDataSetChanged();
        if (async != null)
            async.reload();
        AppUtils.trackEvent("App.mTalkHistory", "refreshed");
    }

    /**
     * Stops and frees the shared player and clears the field, so a later voice click starts with a
     * new instance; it does nothing when no player exists.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


}//  ChatAdapter
