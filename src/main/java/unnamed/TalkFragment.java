/*
 * A chat screen that shows the conversation in a RecyclerView backed by an adapter shared through
 * App, and sends typed text, camera photos and voice clips of up to one minute to the server.
 * onCreate loads the preferences, onCreateView binds the views, and onActivityCreated wires the
 * buttons and either attaches the cached adapter through onResult or starts a LoadChatTask. The
 * record and submit buttons share the recordingActive and sendPending flags, so the submit button
 * can tell whether to send the recorded audio file or the typed text. After a send succeeds, the
 * history is reloaded. onPause releases the recorder, player and timer that startRecording
 * creates.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;
import com.dralevan.utility.firebase.MyFirebaseMessagingService;
import com.dralevan.utility.firebase.NotificationReceiver;

import info.hoang8f.widget.FButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * The fragment is handed as the callback to LoadChatTask, ChatMessageSender and
 * VoiceMessageSender, and App.setPendingUser holds it while the fragment is resumed.
 */
public class TalkFragment extends TrackedFragment implements ResultCallback, SendCallback, Reloadable {

    private String screenTag = "TalkView";
    private LinearLayout relativeLayout;
    private RecyclerView recycleList;
    private EditText messageEdit;
    private ImageButton feedButton;
    private FButton submitButton;
    private ImageButton recordButton;
    private View rootView;
    private LinearLayoutManager layoutManager;
    private Uri imageUri;
    /**
     * Request code for the camera intent; onActivityResult only handles results that carry this
     * code.
     */
    private int requestImageCode = 100;
    /**
     * Stays -1 until setSelectedPosition is called or a saved "mPos" is restored; it is the index
     * used with App.preferenceStore and is passed to both senders.
     */
    private int selectedPosition = -1;
    private String channelId = null;


    /**
     * Called with the value of recordingActive before the click handlers flip it, so true starts a
     * recording and false stops it.
     */
    private void setRecording(boolean st) {

        if (st) {
            this.startRecording();
        } else {

            this.stopRecording();
        }

    }

    /**
     * Minutes and seconds shown in the progress label; startRecording resets both to zero and the
     * timer task advances them.
     */
    private int elapsedMinutes;
    private int elapsedSeconds;

    /**
     * Stops any audio that is playing and any earlier recorder, then builds a new MediaRecorder
     * that writes AAC in an MPEG-4 container to audioPath, capped at maxRecordMillis.
     */
    private void startRecording() {

        // A new Timer is needed on every start because stopRecording cancels the old one, and a
        // cancelled java.util.Timer rejects new tasks.
        timer = new java.util.Timer();

        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                player.reset();
            }
        }
        if (recorder != null) {
            recorder.stop();
            recorder.reset();
        }
        recorder = new MediaRecorder();

        // MediaRecorder requires this order: source, then output format, then output file and
        // encoder. prepare must come after all of them.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(audioPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // 96 kbps at 44.1 kHz.
        recorder.setAudioEncodingBitRate(96000);
        recorder.setAudioSamplingRate(44100);
        recorder.setMaxDuration(maxRecordMillis);

        // A failed prepare is only logged. The later start then throws, and the catch below
        // handles that by calling stopRecording.
        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e(logTag, "prepare() failed");
        }

        // While recording, the camera button and text field are hidden and the text is cleared,
        // which leaves voice as the only thing to send.
        progressText.setVisibility(View.VISIBLE);

        feedButton.setVisibility(View.GONE);
        messageEdit.setVisibility(View.GONE);
        messageEdit.setText("");
        elapsedMinutes = 0;
        elapsedSeconds = 0;
        startElapsedTimer();
        try {
            // The record icon switches to a delete icon, since the next click on it stops the
            // recording.
            recordButton.setImageResource(android.R.drawable.ic_delete);
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            this.stopRecording();
        }


    }

    /**
     * stop throws if the recorder never started or the timer already stopped it. That exception is
     * swallowed, so release and the reset to null still run, and the next start builds a new
     * recorder.
     */
    private void stopRecording() {

        try {
            recordButton.setImageResource(R.drawable.recording);
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (recorder != null) {
            recorder.release();
        }
        recorder = null;
        timer.cancel();
        progressText.setVisibility(View.GONE);
        feedButton.setVisibility(View.VISIBLE);
        messageEdit.setVisibility(View.VISIBLE);

    }

    private static String logTag = "AudioRecordTest";
    /**
     * Static path set in onActivityCreated to the external cache directory plus "/audio.mp3". The
     * recorder writes to it and the submit button reads the same file back.
     */
    private static String audioPath;
    private MediaRecorder recorder = null;
    private MediaPlayer player = null;
    private TextView progressText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // With adjust-pan, the window shifts rather than resizes when the keyboard opens, which
        // keeps the input row visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        rootView = inflater.inflate(R.layout.talk_list, parent, false);
        this.relativeLayout = (LinearLayout) rootView.findViewById(R.id.RelativeLayout1);
        this.recycleList = (RecyclerView) rootView.findViewById(R.id.RecycleList);
        this.messageEdit = (EditText) rootView.findViewById(R.id.EditText);
        this.recordButton = (ImageButton) rootView.findViewById(R.id.recordImage);
        this.progressText = (TextView) rootView.findViewById(R.id.talkProgressBar);
        feedButton = (ImageButton) rootView.findViewById(R.id.feedImage);
        submitButton = (FButton) rootView.findViewById(R.id.submitButton);

        switch (AppUtils.getAppId(getActivity())) {
            case ("com.zenbetix.retailcompany.hkshopcom"):
                break;
        }


        // The record button and progress label start hidden; startRecording makes the label
        // visible again.
        recordButton.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onSuccess() {
        messageEdit.setText("");
        imageBytes = null;
        if (recycleList.getAdapter() != null) {
            if (App.chatAdapter != null) {
                historyTask = new LoadChatTask(getActivity(), AppUtils.getAndroidId(getActivity()), App.themeName, this, null);
                historyTask.execute();
            }
        }


    }

    /**
     * JPEG bytes of the most recent photo. They are cleared only when an upload succeeds, so they
     * remain after a failure or when offline.
     */
    private byte[] imageBytes;

    // Uploads the photo taken by the camera as a chat message
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so cancelled captures are ignored.
        if (requestCode == requestImageCode && resultCode == -1) {

            // The photo is read from the file at imageUri with its orientation corrected, then
            // re-encoded as a JPEG at quality 100.
            Bitmap myBitmap = AppUtils.loadOrientedBitmap(getActivity(), AppUtils.getRealPathFromUri(getActivity(), imageUri));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            imageBytes = stream.toByteArray();

            if (AppUtils.isOnline(getActivity())) {


                AppUtils.trackEvent("Camera", "Camera");
                RequestParams params = new RequestParams();
                ByteArrayInputStream bs = null;
                // Both branches send "[Image]" as the text and empty order fields. With a stored
                // "Member_id", the request adds loginType, loginId and the selected name as
                // videoId; without one, the name goes in NavigationName.
                if (this.prefs.getString("Member_id", null) != null) {
                    params.put("loginType", "FB");
                    params.put("OrderCurrency", "HKD");
                    params.put("videoId", App.preferenceStore.getName(this.selectedPosition));
                    params.put("MessageEditText", "[Image]");
                    params.put("OrderEditText", "");
                    params.put("OrderAmountEditText", "");
                    params.put("PhoneEditText", "");
                    params.put("NameEditText", "");
                    params.put("uuid", AppUtils.getAndroidId(getActivity()));
                    params.put("loginId", this.prefs.getString("Member_id", "000000"));
                    bs = new ByteArrayInputStream(imageBytes);
                } else {
                    params.put("OrderCurrency", "HKD");
                    params.put("NavigationName", App.preferenceStore.getName(this.selectedPosition));
                    params.put("MessageEditText", "[Image]");
                    params.put("OrderEditText", "");
                    params.put("OrderAmountEditText", "");
                    params.put("PhoneEditText", "");
                    params.put("NameEditText", "");
                    params.put("uuid", AppUtils.getAndroidId(getActivity()));
                    bs = new ByteArrayInputStream(imageBytes);
                }
                params.put("image", bs, "inbound.jpg");

                // The placeholder is swapped for App.appVersionName, so a host "h" with version
                // "v" gives "h?action=addChat&appId=v".
                String requestUrl = App.serverHost + "?action=addChat&appId=:app_id";
                requestUrl = requestUrl.replace(":app_id", App.appVersionName);


                AsyncHttpClient client = new AsyncHttpClient();
                client.post(requestUrl, params, new ResponseHandler() {

                    // Set in onStart, which the client runs before it reports success or failure,
                    // so both handlers can close the dialog.
                    LoadingDialog progressDialog;

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Toast text is looked up in sessionStore by the saved language and the
                        // "@cs_toast_success" key.
                        Toast.makeText(TalkFragment.this.getActivity(), App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@cs_toast_success"), Toast.LENGTH_LONG).show();
                        imageBytes = null;

                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }

                        // Same history refresh as onSuccess, guarded the same way.
                        if (recycleList.getAdapter() != null) {
                            if (App.chatAdapter != null) {
                                historyTask = new LoadChatTask(TalkFragment.this.getActivity(), AppUtils.getAndroidId(TalkFragment.this.getActivity()), App.themeName, TalkFragment.this, null);
                                historyTask.execute();
                            }
                        }

                    }


                    @Override
                    public void onRetry(int statusCode) {

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                        // On failure the dialog closes but imageBytes is kept.
                        Toast.makeText(TalkFragment.this.getActivity(), App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@cs_toast_fail"), Toast.LENGTH_LONG).show();
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }

                    }

                    @Override
                    public void onStart() {
                        progressDialog = new LoadingDialog(TalkFragment.this.getActivity(), "talkdialog", App.themeConfig);
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }
                });


            } else {
                NoNetworkDialog.showNoNetworkDialog(getActivity());
            }
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 111 is the permission request this handler reacts to. Only the first result is
        // checked, and a grant reopens the camera flow.
        switch (requestCode) {
            case 111: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
            }
        }
    }

    /**
     * Builds the message key from the content at the given position, translates it for the saved
     * language and shows it in an alert titled "Info".
     */
    public void showInfoDialog(Activity mContext, int position) {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.KEY), Context.MODE_PRIVATE);
        String key = App.adConfig.getUploadReceiptText(App.preferenceStore.getContent(position));

        new AlertDialog.Builder(mContext).setTitle("Info").setMessage(App.sessionStore.getValue(AppUtils.getLanguage(prefs), key)).show();

    }

    /**
     * Every gate must pass: camera present, all permissions held, device online. Missing
     * permissions trigger a request, offline shows the no-network dialog, and without a camera
     * nothing happens.
     */
    private void openCamera() {
        if (AppUtils.hasCamera(getActivity())) {
            if (AppUtils.hasAllPermissions(getActivity())) {
                if (AppUtils.isOnline(getActivity())) {
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A fresh URI is created for each capture and kept in imageUri, because
                    // onActivityResult reads the photo from it.
                    imageUri = AppUtils.createImageUri(getActivity());
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(openCameraIntent, requestImageCode);
                } else {
                    AppUtils.showNoNetworkDialog(getActivity());
                }
            } else {
                AppUtils.requestStoragePermissions(getActivity());
            }
        }
    }

    /**
     * The value given to setRecording on the next record click. It is true when idle, so the next
     * click starts recording.
     */
    private boolean recordingActive;
    // True while a voice recording is waiting to be sent
    private boolean sendPending = false;


    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackEvent(screenTag, "onResume");
        // Pending notification state is cleared whenever either counter is non-zero, because the
        // user is now looking at the chat.
        if (MyFirebaseMessagingService.notificationId != 0 || NotificationReceiver.badgeCount != 0) {
            MyFirebaseMessagingService.cancelAllNotifications(getActivity().getApplicationContext());
            MyFirebaseMessagingService.clearNotificationState(getActivity());
        }
        if (App.chatAdapter != null) {
            App.setPendingUser(this);
        }


        if (layoutManager != null) {
            // layoutManager is only set by onResult after the adapter is attached. With 10 items
            // and item 7 last visible, the list jumps to item 9.
            if (layoutManager.findLastVisibleItemPosition() != recycleList.getAdapter().getItemCount() - 1) {
                recycleList.scrollToPosition(recycleList.getAdapter().getItemCount() - 1);
            }
        }


    }

    @Override
    public void onPause() {
        super.onPause();

        AppUtils.trackEvent(screenTag, "onPause");
        if (recorder != null) {
            try {
                // stop throws when the recorder is not in the recording state.
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace(); // stopped already by the one-minute timer
            }
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;

        }
        if (timer != null) {
            timer.cancel();

        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        if (App.chatAdapter != null) {
            App.chatAdapter.releasePlayer();
            App.setPendingUser(null);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (historyTask != null) {
            historyTask.cancel(true);
            historyTask = null;
        }
        App.getAppComponent(getActivity()).inject(this);
    }


    /**
     * Created in startRecording and cancelled by stopRecording, onPause, or the timer task itself
     * when the minute is up.
     */
    private java.util.Timer timer;

    // Updates the recording time label every second, stopping at one minute
    void startElapsedTimer() {

        // First run after 1 ms, then every 1000 ms. TimerTask runs on the timer thread, so label
        // changes are posted to the UI thread.
        timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {

                TalkFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // The first tick shows "0:00 / 1:00". After 60 increments
                            // elapsedSeconds is 60, so it rolls to 1:00, the recorder and timer
                            // stop, and "1:00 / 1:00" is shown. Any exception on a tick is
                            // swallowed.
                            if (elapsedSeconds == 60) {
                                elapsedMinutes++;
                                elapsedSeconds = 0;
                                recorder.stop();
                                timer.cancel();

                            }
                            // Pads single-digit seconds, so 5 seconds reads "0:05".
                            if (elapsedSeconds < 10) {
                                progressText.setText(elapsedMinutes + ":0" + elapsedSeconds + " / " + "1:00");
                            } else {
                                progressText.setText(elapsedMinutes + ":" + elapsedSeconds + " / " + "1:00");
                            }
                            elapsedSeconds++;
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }, 1, 1000);
    }

    /**
     * A restored "mPos" in onActivityCreated overrides this value.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * 60 000 ms, which matches the "1:00" limit shown in the label and the 60-second stop in the
     * timer task.
     */
    int maxRecordMillis = 60 * 1000;
    private SharedPreferences prefs;
    private LoadChatTask historyTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onActivityCreated and onResult, which both read prefs.
        this.prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
    }


    @Override
    public void onResult(Object a) {
        if (App.initNewsStorage() && a != null) {
            int screenWidth = this.prefs.getInt("screenWidth", 720);
            String welcomeMessage = App.sessionStore.getValue(AppUtils.getLanguage(this.prefs), App.adConfig.getUploadReceiptText(App.preferenceStore.getContent(App.talkTabIndex)));
            if (App.chatAdapter == null) {
                // Chat bubbles get 48% of the saved screen width, so the 720 default gives (int)
                // 345.6 = 345.
                App.chatAdapter = new ChatAdapter(getActivity(), App.serverHost, App.appVersionName, welcomeMessage, (int) (screenWidth * 0.48));
            }
            if (App.chatAdapter != null) {
                App.setPendingUser(this);
                layoutManager = new LinearLayoutManager(getActivity());
                this.recycleList.setLayoutManager(this.layoutManager);
                this.recycleList.setAdapter(App.chatAdapter);
                if (this.layoutManager != null) {
                    if (layoutManager.findLastVisibleItemPosition() != recycleList.getAdapter().getItemCount() - 1) {
                        recycleList.scrollToPosition(recycleList.getAdapter().getItemCount() - 1);
                    }
                }
            }

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("mPos");
        }

        if (App.talkTabIndex == selectedPosition) {
            selectedPosition = App.talkTabIndex;
        }


        audioPath = getActivity().getExternalCacheDir().getAbsolutePath();
        audioPath += "/audio.mp3";

        recordingActive = true;
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When online, the current flag is passed in and then flipped. The first click
                // starts recording and sets sendPending. A second click stops recording and clears
                // sendPending, so the clip is not sent. When offline, neither flag changes.
                if (AppUtils.isOnline(TalkFragment.this.getActivity())) {
                    setRecording(recordingActive);
                    recordingActive = !recordingActive;
                    if (!recordingActive) {
                        sendPending = true;
                    } else {
                        sendPending = false;
                    }

                } else {
                    AppUtils.showNoNetworkDialog(TalkFragment.this.getActivity());
                }

            }
        });

        sendPending = false;
        // The button label comes from sessionStore and its colours from themeConfig.
        submitButton.setText(App.sessionStore.getValue(AppUtils.getLanguage(this.prefs), "@cs_btn_send"));
        submitButton.setTypeface(App.appTypeface);
        submitButton.setTextColor(App.themeConfig.getColor("Button_Pri_Font"));
        submitButton.setButtonColor(App.themeConfig.getColor("Button_Pri"));
        submitButton.setShadowColor(App.themeConfig.getColor("Button_Sdw"));
        submitButton.setShadowEnabled(true);
        submitButton.setShadowHeight(2);
        submitButton.setCornerRadius(12);

        feedButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                openCamera();

            }
        });


        submitButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // If a clip is pending, setRecording(false) stops it. The flags go back to idle
                // (recordingActive true, sendPending false), and the file at audioPath is read
                // fully and passed to VoiceMessageSender.
                if (sendPending) {
                    recordingActive = false;
                    setRecording(recordingActive);
                    recordingActive = true;
                    sendPending = !sendPending;
                    recordButton.setImageResource(R.drawable.recording);

                    try {

                        InputStream tt = TalkFragment.this.getActivity().getContentResolver().openInputStream(Uri.fromFile(new File(audioPath)));
                        byte[] tt2 = new byte[tt.available()];
                        tt2 = AppUtils.readAllBytes(tt);
                        // The sender is given the clip bytes and this fragment as callback; no
                        // reference to it is kept here.
                        new VoiceMessageSender(TalkFragment.this.getActivity(), TalkFragment.this, prefs, tt2, TalkFragment.this.selectedPosition, TalkFragment.this.channelId);
                        progressText.setVisibility(View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // matches("") is true only for an empty string, so text made only of spaces is
                    // still sent. The input is cleared later, in onSuccess.
                    if (!messageEdit.getText().toString().matches("")) {
                        String message = messageEdit.getText().toString();
                        new ChatMessageSender(TalkFragment.this.getActivity(), TalkFragment.this, prefs, message, TalkFragment.this.selectedPosition, TalkFragment.this.channelId);

                    } else {
                        Toast.makeText(TalkFragment.this.getActivity(), App.sessionStore.getValue(AppUtils.getLanguage(TalkFragment.this.prefs), "@cs_toast_warn"), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        recycleList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) TalkFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hide the soft keyboard
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Returning false lets the list still handle the touch for scrolling after the
                // keyboard is hidden.
                return false;
            }
        });

        // When messages and the adapter are both cached, the adapter itself is passed to onResult
        // as a non-null result. Otherwise a LoadChatTask is started, and it calls back into this
        // fragment.
        if (App.chatMessages != null && App.chatAdapter != null) {
            onResult(App.chatAdapter);
        } else {
            historyTask = new LoadChatTask(getActivity(), this, AppUtils.getAndroidId(getActivity()), App.themeName);
            historyTask.execute();
            AppUtils.trackEvent("getReformabitTalkHistoryAdapter", "IS NULL");
        }


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "mPos", the key onActivityCreated restores it from.
        outState.putInt("mPos", selectedPosition);
    }

    @Override
    public void reload() {
        if (recycleList != null) {
            if (recycleList.getAdapter() != null) {
                recycleList.getAdapter().notifyDataSetChanged();
                recycleList.smoothScrollToPosition(recycleList.getAdapter().getItemCount() - 1);
            }
        }
    }

    @Override
    public void onStart() {
        // Logs the start of the screen under screenTag; onResume and onPause also log under the
        // same tag.
        super.onStart();
        AppUtils.trackEvent(screenTag, "onStart");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Logs the view-state restore under the same screen tag.
        AppUtils.trackEvent(screenTag, "onViewStateRestored");
    }


}
