/*
 * Runs a chat screen tied to one video, where the user posts either typed text or a recorded voice
 * clip to the server's addChat action. Recording writes to one shared cache file, while a
 * one-second Timer drives the on-screen counter. The submit button sends that file or the typed
 * text. After a successful post, RefreshTask refreshes the shared App.historyChatAdapter off the
 * UI thread and then scrolls the list to the newest entry. setChatIds must run before any send,
 * onViewCreated sets the output path before any recording, and onActivityCreated binds the shared
 * adapter to the list.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;
import com.dralevan.SecondStage.MainActivity;

import info.hoang8f.widget.FButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import androidx.core.content.ContextCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 */
public class VideoTalkFragment extends BaseFragment implements Reloadable {
    /**
     * Both are set only through setChatIds. Before sending, videoId goes through AppUtils.decrypt,
     * keyed with "FB" plus the login id.
     */
    private String videoId;
    private String appId;

    public VideoTalkFragment() {
        // Required empty public constructor
    }

    private RecyclerView chatList;
    private EditText messageInput;
    private FButton submitButton;
    private ImageButton recordButton;
    private TextView timerText;

    private LoadingDialog2 progressDialog;
    private RefreshTask refreshTask;

    private static String TAG = "AudioRecordTest";
    /**
     * Static, so every instance shares it; onViewCreated sets it to the external cache directory
     * plus "/audio.mp3". Each recording overwrites the same file, so only one clip is pending at a
     * time.
     */
    private static String outputPath;
    private MediaRecorder recorder = null;
    private MediaPlayer player = null;

    /**
     * 60000 ms is the 60-second cap given to the recorder, which matches the "/ 1:00" shown by the
     * timer.
     */
    int maxDurationMs = 60000;
    /**
     * The value the next record click passes to toggleRecording: true means that click starts a
     * clip. onViewCreated sets it to true.
     */
    private boolean recording;
    /**
     * True only while a clip started by the record button has not been stopped by it; the submit
     * handler uses it to choose between the voice and text paths.
     */
    private boolean sendVoice;
    private Timer timer;
    /**
     * Counts timer ticks for the display; startRecording resets both counters to zero.
     */
    private int seconds;
    private int minutes;
    /**
     * Limits loadAdapterWithRetry to three extra attempts; onCreateView resets it to zero.
     */
    private int retryCount;

    private void toggleRecording(boolean status) {
        if (status) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * A recorder that was never started, or that the timer already stopped, makes stop() throw.
     * The exception is caught, so release and the UI reset still run. The timer field is created
     * in startRecording, so a start must come before this.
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
        timerText.setVisibility(View.GONE);
        messageInput.setVisibility(View.VISIBLE);
    }

    /**
     * Asks MainActivity to load the talk history, then checks whether the shared adapter now
     * exists. If it is still null, the method calls itself until retryCount reaches 3. Starting
     * from 0, that gives at most four loads in total. Any other host activity does nothing.
     */
    private void loadAdapterWithRetry() {
        try {
            if(getActivity() instanceof  MainActivity) {
                ((MainActivity) getActivity()).loadTalkHistory(true);
                if (App.historyChatAdapter != null) {
                    setupChatList();
                } else if (retryCount < 3) {
                    retryCount++;
                    loadAdapterWithRetry();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Narrows the shared adapter to this video and registers this fragment as the session user;
     * onDestroy clears that registration. stackFromEnd makes the list open at its bottom, where
     * the newest messages are. The adapter is attached only once it has items.
     */
    private void setupChatList() {
        App.historyChatAdapter.setFilterVideoId(videoId);
        App.setSessionUser(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setStackFromEnd(true);
        chatList.setLayoutManager(layoutManager);
        if (App.historyChatAdapter.items != null) {
            AppUtils.trackEvent("gv set", "gv set");
            chatList.setAdapter(App.historyChatAdapter);
        }
    }

    /**
     * Stops any playback and any earlier recorder, then builds a new recorder that writes AAC in
     * an MPEG-4 container at 96 kbps and 44.1 kHz to outputPath. MediaRecorder needs this order:
     * source, then format, then file and encoder, then prepare, then start. A failed prepare is
     * only logged; the start that follows then throws, and the catch calls stopRecording to
     * restore the UI.
     */
    private void startRecording() {
        timer = new Timer();
        if (player != null && player.isPlaying()) {
            player.stop();
            player.reset();
        }
        if (recorder != null) {
            recorder.stop();
            recorder.reset();
        }

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(outputPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioEncodingBitRate(96000);
        recorder.setAudioSamplingRate(44100);
        recorder.setMaxDuration(maxDurationMs);
        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
        }

        // The timer label takes the place of the text box during recording, and any typed text is
        // discarded.
        timerText.setVisibility(View.VISIBLE);
        messageInput.setVisibility(View.GONE);
        messageInput.setText("");

        minutes = 0;
        seconds = 0;
        startTimer();
        try {
            // The delete icon shows while recording; stopRecording puts the recording icon back.
            recordButton.setImageResource(android.R.drawable.ic_delete);
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopRecording();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Injection runs on every start, so injected members are set again each time the fragment
        // becomes visible.
        App.getAppComponent(getActivity()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.reformabit_fragment_talk, container, false);
        retryCount = 0;
        chatList = (RecyclerView) rootView.findViewById(R.id.RecycleList);
        // Touching the list hides the keyboard. Returning false lets the list still handle the
        // touch and scroll.
        chatList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
        messageInput = (EditText) rootView.findViewById(R.id.EditText);
        submitButton = (FButton) rootView.findViewById(R.id.submitButton);
        recordButton = (ImageButton) rootView.findViewById(R.id.recordImage);
        timerText = (TextView) rootView.findViewById(R.id.talkProgressBar);

        AppUtils.requestStoragePermissions(getActivity());
        return rootView;
    }

    /**
     * Ticks every 1000 ms after a 1 ms delay on the Timer thread, and posts each update to the UI
     * thread because views may only be changed there. Each tick shows the current count and then
     * adds one. For example, the first tick shows "0:00", the tenth shows "0:09" with zero
     * padding, and the eleventh shows "0:10". On the 61st tick, seconds is 60, so the display
     * becomes "1:00 / 1:00", and the recorder and timer stop.
     */
    void startTimer() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (seconds == 60) {
                                minutes++;
                                seconds = 0;
                                recorder.stop();
                                timer.cancel();
                            }
                            if (seconds < 10) {
                                timerText.setText(minutes + ":0" + seconds + " / 1:00");
                            } else {
                                timerText.setText(minutes + ":" + seconds + " / 1:00");
                            }
                            seconds++;
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }, 1, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Styles the submit button, fixes the clip path, and wires the record and submit buttons.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitButton.setText("傳送");
        submitButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        submitButton.setButtonColor(ContextCompat.getColor(getActivity(), R.color.text_reformabit));

        submitButton.setShadowEnabled(true);
        submitButton.setShadowHeight(2);
        submitButton.setCornerRadius(12);

        outputPath = getActivity().getExternalCacheDir().getAbsolutePath();
        outputPath += "/audio.mp3";

        recording = true;
        // Example trace: the first click starts a clip, so recording becomes false and sendVoice
        // becomes true. The second click stops it, so recording becomes true and sendVoice becomes
        // false. A clip stopped with the record button is therefore not sent. Only pressing submit
        // while recording sends it.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.hasAudioPermission(getActivity())) {
                    toggleRecording(recording);
                    recording = !recording;
                    if (!recording) {
                        sendVoice = true;
                    } else {
                        sendVoice = false;
                    }
                } else {
                    AppUtils.requestStoragePermissions(getActivity());
                }
            }
        });
        sendVoice = false;
        submitButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // A new dialog is made on each click. It is shown only when a send starts, and it
                // is cancelled on failure, when there is no session, or in RefreshTask's result.
                progressDialog = new LoadingDialog2(getActivity(), 5).setTitleText("Loading");
                // Only one particular app id gets the themed progress-bar colour.
                if (AppUtils.getAppId(getActivity()).equals("com.zenbetix.sports.reformabit")) {
                    progressDialog.getProgressHelper().setBarColor(ContextCompat.getColor(getActivity(), R.color.text_reformabit));
                }
                progressDialog.setCancelable(false);
                // Voice path: stops the clip and resets both flags, so the next record click
                // starts a new clip.
                if (sendVoice) {
                    recording = false;
                    toggleRecording(recording);
                    recording = true;
                    sendVoice = !sendVoice;
                    recordButton.setImageResource(R.drawable.recording);
                    progressDialog.show();

                    // b starts empty, so if reading the file fails, an empty audio part is still
                    // sent.
                    byte[] b = new byte[0];
                    try {
                        File file = new File(outputPath);
                        Uri uri = Uri.fromFile(file);
                        InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                        b = new byte[inputStream.available()];
                        // readStream reads the whole file, and its result replaces the array
                        // allocated on the line above.
                        b = readStream(inputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Both send paths need the current login session; without one, the dialog is
                    // cancelled and nothing is posted.
                    LoginSession loginSession = LoginSession.getCurrent();
                    if (loginSession != null) {
                        String loginId = loginSession.getLoginId();
                        loginSession.getProfileImgPath();
                        RequestParams requestParams = new RequestParams();
                        // The clip goes up as a file part named voice.mp3, with "[Audio]" as the
                        // message text.
                        requestParams.put("audio", new ByteArrayInputStream(b), "voice.mp3");
                        requestParams.put("loginType", "FB");
                        requestParams.put("loginId", loginId);
                        requestParams.put("videoId", AppUtils.decrypt(videoId, "FB" + loginId));
                        requestParams.put("MessageEditText", "[Audio]");
                        String server = App.serverHost;
                        String action = "?action=addChat&appId=:app_id";
                        // The placeholder is replaced with appId; for example, host "S" and appId
                        // "A" give "S?action=addChat&appId=A".
                        final String url = (server + action).replace(":app_id", appId);
                        AppUtils.trackEvent("encrypted", AppUtils.decrypt(videoId, "FB" + loginId));
                        new AsyncHttpClient().post(url, requestParams, new ResponseHandler() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                Toast.makeText(getActivity(), "SENT_VOICE", Toast.LENGTH_SHORT).show();
                                AppUtils.trackEvent("onSuccess", statusCode + "  " + Arrays.toString(headers) + "  " + new String(responseBody));
                                // A new task is made on each success because an AsyncTask instance
                                // can execute only once.
                                refreshTask = new RefreshTask();
                                refreshTask.execute();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                Toast.makeText(getActivity(), "FAIL", Toast.LENGTH_SHORT).show();
                                progressDialog.cancel();
                            }

                            @Override
                            public void onRetry(int progress) {

                            }
                        });
                    } else {
                        progressDialog.cancel();
                    }
                    // The timer label is hidden after a voice send attempt, whether or not a
                    // session existed.
                    timerText.setVisibility(View.GONE);
                } else {
                    // matches("") is true only for an empty string, so an empty box sends nothing
                    // and shows no dialog.
                    if (!messageInput.getText().toString().matches("")) {
                        progressDialog.show();
                        LoginSession loginSession = LoginSession.getCurrent();
                        if (loginSession != null) {
                            String loginId = loginSession.getLoginId();
                            loginSession.getProfileImgPath();

                            RequestParams requestParams = new RequestParams();
                            requestParams.put("loginType", "FB");
                            requestParams.put("loginId", loginId);
                            requestParams.put("videoId", AppUtils.decrypt(videoId, "FB" + loginId));
                            // The box is cleared only in RefreshTask's result, so the typed text
                            // stays if the post fails.
                            requestParams.put("MessageEditText", messageInput.getText().toString());
                            String server = App.serverHost;
                            String action = "?action=addChat&appId=:app_id";
                            final String url = (server + action).replace(":app_id", appId);
                            AppUtils.trackEvent("encrypted", AppUtils.decrypt(videoId, "FB" + loginId));
                            new AsyncHttpClient().post(url, requestParams, new ResponseHandler() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    Toast.makeText(getActivity(), "SENT", Toast.LENGTH_SHORT).show();
                                    AppUtils.trackEvent("onSuccess", statusCode + "  " + Arrays.toString(headers) + "  " + Arrays.toString(responseBody));
                                    refreshTask = new RefreshTask();
                                    refreshTask.execute();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    Toast.makeText(getActivity(), "FAIL", Toast.LENGTH_SHORT).show();
                                    progressDialog.cancel();
                                }

                                @Override
                                public void onRetry(int progress) {

                                }
                            });
                        } else {
                            progressDialog.cancel();
                        }
                    }
                }
            }
        });
    }

    /**
     * Must be called before either send path or setupChatList runs, since the request and the list
     * filter use these values.
     */
    public void setChatIds(String videoId, String appId) {
        this.videoId = videoId;
        this.appId = appId;
    }


    /**
     * Reads in 1024-byte chunks until read returns -1. For example, a 2500-byte file is read as
     * 1024, 1024 and 452 bytes, giving 2500 bytes.
     */
    public byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int i = 0;
        while (i != -1) {
            i = is.read(buffer);
            if (i != -1) {
                bo.write(buffer, 0, i);
            }
        }
        bo.close();
        return bo.toByteArray();
    }

    /**
     * Binds the list once the activity exists. If the shared adapter is still missing, the event
     * is tracked and loading is retried.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (App.historyChatAdapter != null) {
            setupChatList();
        } else {
            AppUtils.trackEvent("getReformabitTalkHistoryAdapter", "IS NULL");
            loadAdapterWithRetry();
        }
    }

    /**
     * Releases the recorder, player and timer, then clears the session user and releases the
     * history chat player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recorder != null) {
            try {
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
        App.setSessionUser(null);
        App.releaseHistoryChatPlayer();
    }

    /**
     * Refreshes the shared history in the background. The Reloadable it returns is called back on
     * the UI thread.
     */
    class RefreshTask extends AsyncTask<Object, Integer, Reloadable> {

        private RefreshTask() {}

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Reloadable doInBackground(Object... o) {
            return fetchHistory(o);
        }

        protected void onPostExecute(Reloadable reloadable) {
            handleResult(reloadable);
        }

        /**
         * Returns null when the shared adapter does not exist.
         */
        protected Reloadable fetchHistory(Object... o) {
            if (App.historyChatAdapter != null) {
                AppUtils.trackEvent("refresh", "refresh");
                return App.historyChatAdapter.refreshHistory(VideoTalkFragment.this);
            } else {
                return null;
            }
        }

        /**
         * Does nothing if the fragment is detached. When a result exists, it clears the input,
         * redraws the list and calls reload. The dialog is cancelled whenever the fragment is
         * attached.
         */
        protected void handleResult(Reloadable reloadable) {
            super.onPostExecute(reloadable);
            if (getActivity() != null) {
                if (reloadable != null) {
                    messageInput.setText("");
                    chatList.getAdapter().notifyDataSetChanged();
                    if (reloadable != null) {
                        reloadable.reload();
                    }
                }
                progressDialog.cancel();
            }
        }
    }

    @Override
    public void reload() {
        // The guard covers calls made before the view or adapter exists; the scroll goes to the
        // last item.
        if (chatList != null && chatList.getAdapter() != null) {
            chatList.smoothScrollToPosition(chatList.getAdapter().getItemCount() - 1);
        }
    }
}
