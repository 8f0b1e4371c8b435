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
    private int requestImageCode = 100;
    private int selectedPosition = -1;
    private String channelId = null;


    private void setRecording(boolean st) {

        if (st) {
            this.startRecording();
        } else {

            this.stopRecording();
        }

    }

    private int elapsedMinutes;
    private int elapsedSeconds;

    private void startRecording() {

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

        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(audioPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        recorder.setAudioEncodingBitRate(96000);
        recorder.setAudioSamplingRate(44100);
        recorder.setMaxDuration(maxRecordMillis);

        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e(logTag, "prepare() failed");
        }

        progressText.setVisibility(View.VISIBLE);

        feedButton.setVisibility(View.GONE);
        messageEdit.setVisibility(View.GONE);
        messageEdit.setText("");
        elapsedMinutes = 0;
        elapsedSeconds = 0;
        startElapsedTimer();
        try {
            recordButton.setImageResource(android.R.drawable.ic_delete);
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            this.stopRecording();
        }


    }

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
    private static String audioPath;
    private MediaRecorder recorder = null;
    private MediaPlayer player = null;
    private TextView progressText;


    @Override
    public View a(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        r().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        rootView = inflater.inflate(R.layout.talk_list, parent, false);
        this.relativeLayout = (LinearLayout) rootView.findViewById(R.id.RelativeLayout1);
        this.recycleList = (RecyclerView) rootView.findViewById(R.id.RecycleList);
        this.messageEdit = (EditText) rootView.findViewById(R.id.EditText);
        this.recordButton = (ImageButton) rootView.findViewById(R.id.recordImage);
        this.progressText = (TextView) rootView.findViewById(R.id.talkProgressBar);
        feedButton = (ImageButton) rootView.findViewById(R.id.feedImage);
        submitButton = (FButton) rootView.findViewById(R.id.submitButton);

        switch (AppUtil.getAppPackage(r())) {
            case ("com.zenbetix.retailcompany.hkshopcom"):
                break;
        }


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
                historyTask = new LoadChatTask(r(), AppUtil.getDeviceId(r()), App.talkId, this, null);
                historyTask.execute();
            }
        }


    }

    private byte[] imageBytes;

    // Uploads the photo taken by the camera as a chat message
    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestImageCode && resultCode == -1) {

            Bitmap myBitmap = AppUtil.decodeBitmap(r(), AppUtil.getImagePath(r(), imageUri));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            imageBytes = stream.toByteArray();

            if (AppUtil.isNetworkAvailable(r())) {


                AppUtil.log("Camera", "Camera");
                RequestParams params = new RequestParams();
                ByteArrayInputStream bs = null;
                if (this.prefs.getString("Member_id", null) != null) {
                    params.put("loginType", "FB");
                    params.put("OrderCurrency", "HKD");
                    params.put("videoId", App.navigation.getName(this.selectedPosition));
                    params.put("MessageEditText", "[Image]");
                    params.put("OrderEditText", "");
                    params.put("OrderAmountEditText", "");
                    params.put("PhoneEditText", "");
                    params.put("NameEditText", "");
                    params.put("uuid", AppUtil.getDeviceId(r()));
                    params.put("loginId", this.prefs.getString("Member_id", "000000"));
                    bs = new ByteArrayInputStream(imageBytes);
                } else {
                    params.put("OrderCurrency", "HKD");
                    params.put("NavigationName", App.navigation.getName(this.selectedPosition));
                    params.put("MessageEditText", "[Image]");
                    params.put("OrderEditText", "");
                    params.put("OrderAmountEditText", "");
                    params.put("PhoneEditText", "");
                    params.put("NameEditText", "");
                    params.put("uuid", AppUtil.getDeviceId(r()));
                    bs = new ByteArrayInputStream(imageBytes);
                }
                params.put("image", bs, "inbound.jpg");

                String requestUrl = App.apiUrl + "?action=addChat&appId=:app_id";
                requestUrl = requestUrl.replace(":app_id", App.appId);


                ApiClient client = new ApiClient();
                client.a(requestUrl, params, new ResponseHandler() {

                    LoadingDialog progressDialog;

                    @Override
                    public void a(int statusCode, Header[] headers, byte[] responseBody) {
                        Toast.makeText(TalkFragment.this.r(), App.localizer.getString(AppUtil.getLanguage(prefs), "@cs_toast_success"), Toast.LENGTH_LONG).show();
                        imageBytes = null;

                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }

                        if (recycleList.getAdapter() != null) {
                            if (App.chatAdapter != null) {
                                historyTask = new LoadChatTask(TalkFragment.this.r(), AppUtil.getDeviceId(TalkFragment.this.r()), App.talkId, TalkFragment.this, null);
                                historyTask.execute();
                            }
                        }

                    }


                    @Override
                    public void a(int statusCode) {

                    }

                    @Override
                    public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                        Toast.makeText(TalkFragment.this.r(), App.localizer.getString(AppUtil.getLanguage(prefs), "@cs_toast_fail"), Toast.LENGTH_LONG).show();
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }

                    }

                    @Override
                    public void c() {
                        progressDialog = new LoadingDialog(TalkFragment.this.r(), "talkdialog", App.theme);
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }
                });


            } else {
                NoNetworkDialog.showNoNetworkDialog(r());
            }
        }


    }


    @Override
    public void a(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 111: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
            }
        }
    }

    public void showInfoDialog(Activity mContext, int position) {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.KEY), Context.MODE_PRIVATE);
        String key = App.infoKeys.getKey(App.navigation.getItem(position));

        new AlertDialog.Builder(mContext).setTitle("Info").setMessage(App.localizer.getString(AppUtil.getLanguage(prefs), key)).show();

    }

    private void openCamera() {
        if (AppUtil.hasCamera(r())) {
            if (AppUtil.hasCameraPermission(r())) {
                if (AppUtil.isNetworkAvailable(r())) {
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    imageUri = AppUtil.createImageUri(r());
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    a(openCameraIntent, requestImageCode);
                } else {
                    AppUtil.showConnectionWarning(r());
                }
            } else {
                AppUtil.requestCameraPermission(this, r());
            }
        }
    }

    private boolean recordingActive;
    // True while a voice recording is waiting to be sent
    private boolean sendPending = false;


    @Override
    public void G() {
        super.G();
        AppUtil.log(screenTag, "onResume");
        if (MyFirebaseMessagingService.badgeCount != 0 || NotificationReceiver.badgeCount != 0) {
            MyFirebaseMessagingService.clearNotifications(r().getApplicationContext());
            MyFirebaseMessagingService.resetBadge(r());
        }
        if (App.chatAdapter != null) {
            App.setReloadListener(this);
        }


        if (layoutManager != null) {
            if (layoutManager.q() != recycleList.getAdapter().getItemCount() - 1) {
                recycleList.scrollToPosition(recycleList.getAdapter().getItemCount() - 1);
            }
        }


    }

    @Override
    public void H() {
        super.H();

        AppUtil.log(screenTag, "onPause");
        if (recorder != null) {
            recorder.stop();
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

        InputMethodManager imm = (InputMethodManager) r().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        if (App.chatAdapter != null) {
            App.chatAdapter.releasePlayer();
            App.setReloadListener(null);
        }

    }

    @Override
    public void I() {
        super.I();
        if (historyTask != null) {
            historyTask.cancel(true);
            historyTask = null;
        }
        App.getRefWatcher(r()).watch(this);
    }


    private java.util.Timer timer;

    // Updates the recording time label every second, stopping at one minute
    void startElapsedTimer() {

        timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {

                TalkFragment.this.r().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if (elapsedSeconds == 60) {
                                elapsedMinutes++;
                                elapsedSeconds = 0;
                                recorder.stop();
                                timer.cancel();

                            }
                            if (elapsedMinutes < 10) {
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

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    int maxRecordMillis = 60 * 1000;
    private SharedPreferences prefs;
    private LoadChatTask historyTask;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        this.prefs = r().getSharedPreferences(r().getString(R.string.KEY), Context.MODE_PRIVATE);
    }


    @Override
    public void onResult(Object a) {
        if (App.isReady() && a != null) {
            int screenWidth = this.prefs.getInt("screenWidth", 720);
            String welcomeMessage = App.localizer.getString(AppUtil.getLanguage(this.prefs), App.infoKeys.getKey(App.navigation.getItem(App.currentPosition)));
            if (App.chatAdapter == null) {
                App.chatAdapter = new ChatAdapter(r(), App.apiUrl, App.appId, welcomeMessage, (int) (screenWidth * 0.48));
            }
            if (App.chatAdapter != null) {
                App.setReloadListener(this);
                layoutManager = new LinearLayoutManager(r());
                this.recycleList.setLayoutManager(this.layoutManager);
                this.recycleList.setAdapter(App.chatAdapter);
                if (this.layoutManager != null) {
                    if (layoutManager.q() != recycleList.getAdapter().getItemCount() - 1) {
                        recycleList.scrollToPosition(recycleList.getAdapter().getItemCount() - 1);
                    }
                }
            }

        }

    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("mPos");
        }

        if (App.currentPosition == selectedPosition) {
            selectedPosition = App.currentPosition;
        }


        audioPath = r().getExternalCacheDir().getAbsolutePath();
        audioPath += "/audio.mp3";

        recordingActive = true;
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtil.isOnline(TalkFragment.this.r())) {
                    setRecording(recordingActive);
                    recordingActive = !recordingActive;
                    if (!recordingActive) {
                        sendPending = true;
                    } else {
                        sendPending = false;
                    }

                } else {
                    AppUtil.showConnectionWarning(TalkFragment.this.r());
                }

            }
        });

        sendPending = false;
        submitButton.setText(App.localizer.getString(AppUtil.getLanguage(this.prefs), "@cs_btn_send"));
        submitButton.setTypeface(App.typeface);
        submitButton.setTextColor(App.theme.getColor("Button_Pri_Font"));
        submitButton.setButtonColor(App.theme.getColor("Button_Pri"));
        submitButton.setShadowColor(App.theme.getColor("Button_Sdw"));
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
                if (sendPending) {
                    recordingActive = false;
                    setRecording(recordingActive);
                    recordingActive = true;
                    sendPending = !sendPending;
                    recordButton.setImageResource(R.drawable.recording);

                    try {

                        InputStream tt = TalkFragment.this.r().getContentResolver().openInputStream(Uri.fromFile(new File(audioPath)));
                        byte[] tt2 = new byte[tt.available()];
                        tt2 = AppUtil.readBytes(tt);
                        new VoiceMessageSender(TalkFragment.this.r(), TalkFragment.this, prefs, tt2, TalkFragment.this.selectedPosition, TalkFragment.this.channelId);
                        progressText.setVisibility(View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    if (!messageEdit.getText().toString().matches("")) {
                        String message = messageEdit.getText().toString();
                        new ChatMessageSender(TalkFragment.this.r(), TalkFragment.this, prefs, message, TalkFragment.this.selectedPosition, TalkFragment.this.channelId);

                    } else {
                        Toast.makeText(TalkFragment.this.r(), App.localizer.getString(AppUtil.getLanguage(TalkFragment.this.prefs), "@cs_toast_warn"), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        recycleList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) TalkFragment.this.r().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hide the soft keyboard
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                return false;
            }
        });

        if (App.talkHistory != null && App.chatAdapter != null) {
            onResult(App.chatAdapter);
        } else {
            historyTask = new LoadChatTask(r(), this, AppUtil.getDeviceId(r()), App.talkId);
            historyTask.execute();
            AppUtil.log("getReformabitTalkHistoryAdapter", "IS NULL");
        }


    }


    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putInt("mPos", selectedPosition);
    }

    @Override
    public void reload() {
        if (recycleList != null) {
            if (recycleList.getAdapter() != null) {
                recycleList.getAdapter().I_();
                recycleList.smoothScrollToPosition(recycleList.getAdapter().getItemCount() - 1);
            }
        }
    }

    @Override
    public void i() {
        super.i();
        AppUtil.log(screenTag, "onStart");
    }

    @Override
    public void k(Bundle savedInstanceState) {
        super.k(savedInstanceState);
        AppUtil.log(screenTag, "onViewStateRestored");
    }


}
