/*
 * Bottom-anchored chat dialog that shows the shared chat list and sends text, camera photos and
 * voice clips. The adapter lives in App.chatAdapter and outlives the dialog: onActivityCreated
 * attaches it if it exists, otherwise loadData builds it after a first LoadChatTask.
 * App.setPendingUser registers this dialog as the Reloadable while it is resumed. Text and voice
 * go out through ChatMessageSender and VoiceMessageSender with this dialog as SendCallback, and
 * photos go out as a direct multipart POST; on success the list is reloaded with a new
 * LoadChatTask. The record and send buttons share the isRecording and audioPending flags, and a
 * once-a-second Timer updates the clock and stops the recorder at one minute.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import androidx.core.app.ActivityCompat;
import com.loopj.android.http.RequestParams;

public class TalkViewDialog extends BaseDialogFragment implements SendCallback, Reloadable {

    private static String logTag = "AudioRecordTest";
    /**
     * Static, so every instance shares it. onActivityCreated sets it to a fixed file in the
     * external cache dir, so each recording overwrites the previous one, and the send button reads
     * it back.
     */
    private static String audioFilePath = null;
    private String talkUrl = null;
    private TextView timerText;
    private TextView titleText;
    private EditText messageInput;
    private FButton submitButton;
    private ImageButton feedImageButton, recordButton;
    private SharedPreferences preferences;
    private LinearLayout menuTitleLayout;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private Uri imageUri;
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private int cameraRequestCode = 100;
    /**
     * JPEG bytes of the last photo, cleared once a send succeeds.
     */
    private byte[] imageBytes;
    /**
     * -1 until onActivityCreated copies App.talkTabIndex.
     */
    private int talkId = -1;
    private LoadChatTask sendTask;
    private Timer timer;
    private MediaRecorder recorder = null;
    private MediaPlayer player = null;
    /**
     * Milliseconds: 60000 is one minute, matching the "/ 1:00" label the timer prints.
     */
    int maxRecordDuration = 60000;
    /**
     * isRecording true means the next tap on the record button starts a recording; audioPending is
     * true while a clip is being recorded and waits to be sent.
     */
    private boolean isRecording, audioPending = false;
    /**
     * Clock of the current recording, advanced by the timer task on the UI thread.
     */
    private int seconds;
    private int minutes;

    public TalkViewDialog() {

    }

    private void startRecording() {
        // A new Timer is made for each recording because stopRecording cancels the old one, and a
        // cancelled java.util.Timer cannot schedule again.
        timer = new Timer();
        // Playback and any recorder still held are stopped first, so only one recorder uses the
        // output file.
        if (player != null && player.isPlaying()) {
            player.stop();
            player.reset();
        }
        if (recorder != null) {
            recorder.stop();
            recorder.reset();
        }
        // start recording

        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then file and encoder, all
        // before prepare(); another order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(audioFilePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioEncodingBitRate(96000);
        recorder.setAudioSamplingRate(44100);
        // At 60000 ms the recorder stops writing on its own.
        recorder.setMaxDuration(maxRecordDuration);

        // A failed prepare is only logged; start() below then fails, and its catch resets the UI
        // through stopRecording.
        try {
            recorder.prepare();

        } catch (IOException e) {
            Log.e(logTag, "prepare() failed");
        }
        timerText.setVisibility(View.VISIBLE);
        feedImageButton.setVisibility(View.GONE);
        messageInput.setVisibility(View.GONE);
        messageInput.setText("");
        // The clock is reset, so the first tick shows 0:00.
        minutes = 0;
        seconds =  0;
        startTimer();
        try {
            // While recording, the button shows the delete icon; stopRecording puts the record
            // icon back.
            recordButton.setImageResource(android.R.drawable.ic_delete);
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopRecording();
        }
    }

    private void stopRecording() {
        // stop() throws if the recorder never started or the one-minute timer already stopped it,
        // and a null recorder throws here too; catching that lets release and the UI reset still
        // run.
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
        // The timer exists here because startRecording, which creates it, always runs before any
        // call to this method.
        timer.cancel();
        timerText.setVisibility(View.GONE);
        feedImageButton.setVisibility(View.VISIBLE);
        messageInput.setVisibility(View.VISIBLE);
    }

    private void toggleRecording(boolean recording) {
        if (recording) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a notification id or badge count is still set, all notifications and their stored
        // state are cleared, since the chat is now on screen.
        if(MyFirebaseMessagingService.notificationId != 0 || NotificationReceiver.badgeCount != 0){
            MyFirebaseMessagingService.cancelAllNotifications(getActivity().getApplicationContext());
            MyFirebaseMessagingService.clearNotificationState(getActivity());
        }
        // Registers again as the Reloadable; onPause unregisters.
        if (App.chatAdapter != null) {
            App.setPendingUser(this);
        }
        if (layoutManager != null) {
            // Scrolls only when the last message is not already visible: with 20 items and
            // position 15 the last visible one, it jumps to 19.
            if (layoutManager.findLastVisibleItemPosition() != recyclerView.getAdapter().getItemCount() - 1) {
                recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
            }

        }
        AppUtils.trackEvent("TalkViewDialog", "onResume");
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window takes 99% of the stored width and 70% of the stored height; with the defaults
        // 720x1280 that gives 712x896.
        params.width = (int) (preferences.getInt("screenWidth", 720) * 0.99);
        params.height = (int) (preferences.getInt("screenHeight", 1280) * 0.7);
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters so reloads do not reach a paused dialog.
        App.setPendingUser((Reloadable) null);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels a chat load still running when the dialog stops.
        if (sendTask != null) {
            sendTask.cancel(true);
            sendTask = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        preferences = getActivity().getSharedPreferences(getString(R.string.KEY), 0);
        // requestFeature must run before the dialog's content is set, which DialogFragment does
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.talk_list_dialog, container, false);
        // Clearing these flags lets the dialog window take focus and show the soft keyboard for
        // the message field.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
        getDialog().setCanceledOnTouchOutside(true);
        titleText = rootView.findViewById(R.id.title);
        recyclerView = rootView.findViewById(R.id.RecycleList);
        messageInput = rootView.findViewById(R.id.EditText);
        feedImageButton = rootView.findViewById(R.id.feedImage);
        submitButton = rootView.findViewById(R.id.submitButton);
        recordButton = rootView.findViewById(R.id.recordImage);
        timerText = rootView.findViewById(R.id.talkProgressBar);
        menuTitleLayout = rootView.findViewById(R.id.menu_title);
        AppUtils.requestStoragePermissions(getActivity());
        switch (AppUtils.getAppId(getActivity())) {
            case "com.example.retail.shopapp":
        }
        // The record button and timer start hidden; startRecording shows the timer.
        recordButton.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onSuccess() {
        // SendCallback success: clears the typed text and photo bytes, then reloads the chat only
        // when the list has an adapter and the shared adapter exists.
        this.messageInput.setText("");
        imageBytes = null;
        if (recyclerView.getAdapter() != null && App.chatAdapter != null) {
            sendTask = new LoadChatTask(
                    getActivity(), AppUtils.getAndroidId(getActivity()), App.themeName, null , this
            );
            sendTask.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera request with RESULT_OK is handled. The photo is read from the imageUri
        // stored before the camera was launched, oriented, re-encoded as JPEG at quality 100, and
        // posted as a multipart form.
        if (requestCode == cameraRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = AppUtils.loadOrientedBitmap(
                        getActivity(),
                        AppUtils.getRealPathFromUri(getActivity(), this.imageUri)
                );
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                this.imageBytes = bos.toByteArray();
                ByteArrayInputStream fis;
                RequestParams rp;

                if(AppUtils.isOnline(getActivity())){
                    AppUtils.trackEvent("Camera", "Camera");
                    rp = new RequestParams();

                    // With a stored member id the logged-in form goes out, with loginType, loginId
                    // and the talk name under videoId; otherwise a guest form with the talk name
                    // under NavigationName.
                    if (this.preferences.getString("Member_id", null) != null) {
                        rp.put("loginType", "FB");
                        rp.put("OrderCurrency", "HKD");
                        rp.put("videoId", App.preferenceStore.getName(talkId));
                        rp.put("MessageEditText", "[Image]");
                        rp.put("OrderEditText", "");
                        rp.put("OrderAmountEditText", "");
                        rp.put("PhoneEditText", "");
                        rp.put("NameEditText", "");
                        rp.put("uuid", AppUtils.getAndroidId(getActivity()));
                        rp.put("loginId", this.preferences.getString("Member_id", "000000"));
                        fis = new ByteArrayInputStream(this.imageBytes);
                    } else {
                        rp.put("OrderCurrency", "HKD");
                        rp.put("NavigationName", App.preferenceStore.getName(talkId));
                        rp.put("MessageEditText", "[Image]");
                        rp.put("OrderEditText", "");
                        rp.put("OrderAmountEditText", "");
                        rp.put("PhoneEditText", "");
                        rp.put("NameEditText", "");
                        rp.put("uuid", AppUtils.getAndroidId(getActivity()));
                        fis = new ByteArrayInputStream(this.imageBytes);
                    }
                    rp.put("image", fis, "inbound.jpg");
                    // The literal ":app_id" placeholder is replaced by App.appVersionName before
                    // the POST.
                    final String address = (App.serverHost + "?action=addChat&appId=:app_id").replace(":app_id", App.appVersionName);
                    AsyncHttpClient restClient = new AsyncHttpClient();
                    restClient.post(address, rp, new ResponseHandler() {
                        // Created in onStart and closed in both onSuccess and onFailure.
                        LoadingDialog progressDialog;

                        @Override
                        public void onStart() {
                            progressDialog = new LoadingDialog(getActivity(), "talkdialog", App.themeConfig);
                            if(!progressDialog.isShowing()){
                                progressDialog.show();
                            }
                        }

                        @Override
                        public void onRetry(int retryNo) {

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            Toast.makeText(
                                    getActivity(),
                                    App.sessionStore.getValue(AppUtils.getLanguage(preferences), "@cs_toast_success"),
                                    Toast.LENGTH_LONG
                            ).show();
                            imageBytes = null;
                            if (progressDialog.isShowing())
                                progressDialog.cancel();

                            // Same reload as onSuccess, but only the photo bytes are cleared here;
                            // the typed text is left as is.
                            if (recyclerView.getAdapter() != null && App.chatAdapter != null) {
                                sendTask = new LoadChatTask(
                                        getActivity(), AppUtils.getAndroidId(getActivity()), App.themeName, null , TalkViewDialog.this
                                );
                                sendTask.execute();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Toast.makeText(
                                    getActivity(),
                                    App.sessionStore.getValue(AppUtils.getLanguage(preferences), "@cs_toast_fail"),
                                    Toast.LENGTH_LONG
                            ).show();
                            if (progressDialog.isShowing())
                                progressDialog.cancel();
                        }
                    });
                }else{
                    NoNetworkDialog.showNoNetworkDialog(getActivity());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    void startTimer() {
        // Fires 1 ms after scheduling and then every 1000 ms on the timer's thread; the label work
        // is posted to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The label shows the value before the increment. Tick 1 shows 0:00
                            // and tick 60 shows 0:59; on tick 61 seconds is 60, so the clock
                            // becomes 1:00, the recorder is stopped and the timer cancelled.
                            if(seconds==60) {
                                minutes++;
                                seconds = 0;
                                recorder.stop();
                                timer.cancel();
                            }
                            // Pads single digits, so 5 seconds prints "0:05 / 1:00".
                            if(seconds<10) {
                                timerText.setText(minutes + ":0" + seconds  + " / 1:00");
                            }
                            else{
                                timerText.setText(minutes + ":" + seconds + " / 1:00");
                            }
                            seconds++;
                        }catch (Exception e){

                        }

                    }
                });
            }
        }, 1, 1000);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.titleText.setText(App.languageCode);

        this.talkId = App.talkTabIndex;

        // Fixed name in the app's external cache dir, so each recording overwrites the last clip.
        audioFilePath = getActivity().getExternalCacheDir().getAbsolutePath();
        audioFilePath += "/audio.mp3";
        // Idle state: the next tap on the record button starts recording.
        isRecording = true;


        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.hasAudioPermission(getActivity())) {
                    // First tap: isRecording is true, so recording starts, the flag flips to false
                    // and audioPending becomes true. A second tap stops it, flips back to true and
                    // clears audioPending, so that clip is not sent.
                    toggleRecording(isRecording);
                    isRecording = !isRecording;
                    if (!isRecording) {
                        audioPending = true;
                    } else {
                        audioPending = false;
                    }

                } else {
                    // Without audio permission the tap only requests permissions.
                    AppUtils.requestStoragePermissions(getActivity());
                }
            }
        });
        audioPending = false;

        submitButton.setText(App.sessionStore.getValue(AppUtils.getLanguage(preferences), "@cs_btn_send"));
        submitButton.setTypeface(App.appTypeface);
        submitButton.setTextColor(App.themeConfig.getColor("Button_Pri_Font"));
        submitButton.setButtonColor(App.themeConfig.getColor("Button_Pri"));
        submitButton.setShadowColor(App.themeConfig.getColor("Button_Sdw"));
        submitButton.setShadowEnabled(true);
        submitButton.setShadowHeight(2);
        submitButton.setCornerRadius(12);

        feedImageButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                captureImage();
            }

            private void captureImage() {
                // The camera opens only when the device has a camera, all permissions are granted
                // and it is online; each failed check ends in its own reply.
                if (AppUtils.hasCamera(getActivity())) {
                    if (AppUtils.hasAllPermissions(getActivity())) {
                        if (AppUtils.isOnline(getActivity())) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Kept in a field so onActivityResult can read the photo the camera
                            // writes to this URI.
                            imageUri = AppUtils.createImageUri(getActivity());
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, cameraRequestCode);
                        } else {
                            AppUtils.showNoNetworkDialog(getActivity());
                        }
                    } else {
                        // Check Permissions Now
                        AppUtils.trackEvent("no permission", "true");
                        // When the system would show a rationale for all three permissions they
                        // are asked for again; otherwise the user is offered the app's settings
                        // screen.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)
                                ) {
                            AppUtils.trackEvent("no permission", "request again");
                            AppUtils.requestStoragePermissionsOnly(getActivity());
                        } else {
                            AppUtils.trackEvent("no permission", "show explanation");
                            final LoadingDialog2 loadingDialog = new LoadingDialog2(getActivity(), 3);
                            loadingDialog.setCancelable(true);
                            loadingDialog.setTitle("Warning").setMessage("Please switch on Camera and Storage Permission to use Camera").setNegativeText("No").setPositiveText("Yes")
                                    .setChoiceListener(new LoadingDialog2.ChoiceListener() {
                                @Override
                                public void onChoice(LoadingDialog2 smartDialog) {
                                    smartDialog.cancel();
                                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    i.setData(uri);
                                    startActivity(i);
                                }
                            }).show();

                        }

                    }
                }
            }
        });

        this.submitButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // A clip is waiting. The recorder is stopped, the flags return to idle
                // (isRecording true, audioPending false), and the recorded file is read into bytes
                // and handed to VoiceMessageSender.
                if(audioPending){
                    isRecording = false;
                    toggleRecording(isRecording);
                    isRecording = true;
                    audioPending = !audioPending;
                    recordButton.setImageResource(R.drawable.recording);

                    try {
                        ContentResolver cr = getActivity().getContentResolver();
                        InputStream inputStream = cr.openInputStream(Uri.fromFile(new File(TalkViewDialog.audioFilePath)));

                        //Read till end of file
                        byte[] audioBytes = new byte[inputStream.available()];
                        // readAllBytes fills the array sent; the array sized by available() above
                        // is replaced.
                        audioBytes = AppUtils.readAllBytes(inputStream);
                        new VoiceMessageSender(getActivity(), TalkViewDialog.this, preferences, audioBytes, talkId, talkUrl);
                        timerText.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    // matches("") is true only for empty text, so whitespace-only messages are
                    // still sent.
                    if (!TalkViewDialog.this.messageInput.getText().toString().matches("")) {
                        String message = TalkViewDialog.this.messageInput.getText().toString();
                        new ChatMessageSender(getActivity(), TalkViewDialog.this, preferences, message, talkId, talkUrl);
                    } else {
                        Toast.makeText(
                                getActivity(),
                                App.sessionStore.getValue(AppUtils.getLanguage(preferences), "@cs_toast_warn"),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }

            }
        });
        titleText.setBackgroundColor(App.themeConfig.getColor("Header"));
        titleText.setTextColor(App.themeConfig.getColor("Header_Font"));
        // Touching the list hides the keyboard; returning false lets the RecyclerView still handle
        // the touch and scroll.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
        // If the shared adapter already exists it is attached at once; otherwise loadData builds
        // it after the first chat load.
        if (App.chatAdapter != null) {
            App.sessionStore.getValue(AppUtils.getLanguage(preferences), App.adConfig.getUploadReceiptText(App.preferenceStore.getContent(App.talkTabIndex)));
            App.setPendingUser(this);
            layoutManager = new LinearLayoutManager(getActivity());
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setAdapter(App.chatAdapter);
        } else {
            loadData();
            AppUtils.trackEvent("getReformabitTalkHistoryAdapter", "IS NULL");
        }
    }

    @Override
    public void reload() {
        // Reloadable callback: redraws the whole list and scrolls smoothly to the last message,
        // doing nothing until the list has an adapter.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        }
    }

    public boolean isShowing() {
        // False before the dialog object exists as well as when it is hidden.
        return getDialog() != null && getDialog().isShowing();
    }

    public void loadData() {
        // The callback builds the shared adapter only if none exists. The image width is 48% of
        // the stored screen width, so 720 gives 345.
        sendTask = new LoadChatTask(getActivity(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (App.chatAdapter == null) {
                    String header = App.sessionStore.getValue(AppUtils.getLanguage(preferences), App.adConfig.getUploadReceiptText(App.preferenceStore.getContent(App.talkTabIndex)));
                    App.chatAdapter = new ChatAdapter(getActivity(), App.serverHost, App.appVersionName, header, (int) (preferences.getInt("screenWidth", 720) * 0.48));
                }
                // Registers and attaches the adapter the same way onActivityCreated does when the
                // adapter already exists.
                App.setPendingUser(TalkViewDialog.this);
                layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(App.chatAdapter);
            }
        }, AppUtils.getAndroidId(getActivity()), App.themeName);
        sendTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases a recorder left running when the dialog is destroyed mid-recording.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace(); // stopped already by the one-minute timer
            }
            recorder.release();
            recorder = null;
        }
        // Cancels the clock timer so its ticks stop after the dialog is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling, such as a touch outside enabled in onCreateView, hides the dialog window.
        if (getDialog().isShowing()) {
            getDialog().hide();
        }
    }
}
