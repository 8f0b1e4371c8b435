/*
 * Shows the splash image of one app from a DemoAppList, runs a SplashTask for that app, and
 * cross-fades in the image the task reports before dismissing. onCreate reads the list, apiUrl and
 * AppIndex from the intent and calls loadSplashImage. That method shows a loading dialog and
 * starts the task once the splash image loads or fails, or at once when the app has no splash
 * path. startLoginTask chooses the task mode from the app's mode string, stores or clears
 * "admin_token" in shared preferences, and subscribes to the app id's messaging topic. loadTask is
 * shared by back handling and onDestroy, which cancel it.
 */
package com.dralevan.FirstStage;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zenbetix.como.library.App;
import com.dralevan.utility.firebase.MyFirebaseMessagingService;

import unnamed.DemoAppList;
import unnamed.R;
import unnamed.AppUtils;
import unnamed.ChoiceListener;
import unnamed.ColorUtils;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoader;
import unnamed.ImageTarget;
import unnamed.LoadingDialog;
import unnamed.SplashTask;

public class SecondSplashActivity extends Activity implements ChoiceListener {
    private DemoAppList demoItem;
    private SharedPreferences prefs;
    private int appIndex;
    private LoadingDialog loadingDialog;
    private String apiUrl;
    private ImageView splashImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getIntent().getExtras();
        demoItem = bundle.getParcelable("DemoListObject");
        apiUrl = bundle.getString("apiUrl");
        appIndex = bundle.getInt("AppIndex");
        prefs = getSharedPreferences(getString(R.string.KEY), MODE_PRIVATE);

        loadSplashImage();
    }

    @Override
    public void onBackPressed() {
        // With no task, back closes the activity as usual; a pending or running task is cancelled
        // first and the activity then closes.
        if (!hasNoTask()) {
            if (getTaskStatus() != AsyncTask.Status.PENDING && getTaskStatus() != AsyncTask.Status.RUNNING) {
                if (getTaskStatus() != AsyncTask.Status.FINISHED) {}
                // A finished task swallows the back press
                return;
            } else {
                cancelTask();
            }
        }
        super.onBackPressed();
    }

    /**
     * Stays null until startLoginTask runs, which happens only after the splash image attempt
     * ends.
     */
    private SplashTask loadTask = null;

    private AsyncTask.Status getTaskStatus() {
        // Callers check hasNoTask first, because loadTask may still be null.
        return loadTask.getStatus();
    }

    private boolean hasNoTask() {
        return loadTask == null;
    }

    private void cancelTask() {
        if (loadTask != null) {
            // cancel(true) also interrupts the task's worker thread if it is running.
            loadTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadSplashImage() {
        setContentView(R.layout.splashscreen);

        splashImage = (ImageView) findViewById(R.id.splashscreen);
        splashImage.setBackgroundColor(ColorUtils.getColor(this, R.color.white));

        loadingDialog = new LoadingDialog(this, ColorUtils.getColor(this, R.color.gray_white));
        loadingDialog.show();

        // With no splash path the task starts at once. Otherwise both image callbacks close the
        // loading dialog and start the task, so a failed image load still goes on.
        if(demoItem.getSplashPath(appIndex) == null){
            startLoginTask();
        } else {
            App.imageManager.load(demoItem.getSplashPath(appIndex))
                    .fit()
                    .asBitmap()
                    .into(splashImage, new ImageLoadCallback() {
                        @Override
                        public void onSuccess() {
                            if (loadingDialog.isShowing())
                                loadingDialog.cancel();
                            startLoginTask();
                        }

                        @Override
                        public void onError(Exception ex) {
                            if (loadingDialog.isShowing())
                                loadingDialog.cancel();
                            startLoginTask();
                        }
                    });
        }
    }

    private void startLoginTask() {

        // "admin" selects MODE_ADMIN and stores the list's token. "demo" selects MODE_DEMO, and
        // any other mode string selects MODE_PROMOTE. Both of these store an empty "admin_token",
        // so a token saved by an earlier admin session is replaced.
        if (demoItem.getApp(appIndex).getMode().equals("admin")) {
            loadTask = new SplashTask(this, apiUrl, demoItem.getAppId(appIndex), this, SplashTask.MODE_ADMIN);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("admin_token", demoItem.token);
            editor.commit();
        } else if (demoItem.getApp(appIndex).getMode().equals("demo")) {
            loadTask = new SplashTask(this, apiUrl, demoItem.getAppId(appIndex), this, SplashTask.MODE_DEMO);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("admin_token", "");
            editor.commit();
        } else {
            loadTask = new SplashTask(this, apiUrl, demoItem.getAppId(appIndex), this, SplashTask.MODE_PROMOTE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("admin_token", "");
            editor.commit();
        }
        loadTask.execute();

        // The topic subscription happens in every mode, right after the task is started.
        MyFirebaseMessagingService.subscribeToTopic(demoItem.getAppId(appIndex));
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending or running task when the activity is torn down.
        cancelTask();
        super.onDestroy();
    }

    @Override
    public void onChoice(final ChoiceListener listener, final String value, String extra) {
        if (value != null) {
            AppUtils.trackEvent("splash", value);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageTarget target = new ImageTarget() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, ImageLoader.LoadSource from) {
                            AppUtils.trackEvent("loading image","animation");

                            // Two 800 ms alpha animators, 1 to 0 and 0 to 1, are started one after
                            // the other on the same view, around the bitmap swap.
                            ObjectAnimator colorFade = ObjectAnimator.ofFloat(splashImage, View.ALPHA, 1f, 0f);
                            colorFade.setDuration(800);
                            colorFade.start();

                            splashImage.setImageBitmap(bitmap);

                            ObjectAnimator colorFade1 = ObjectAnimator.ofFloat(splashImage, View.ALPHA, 0f, 1f);
                            colorFade1.setDuration(800);
                            colorFade1.start();

                            finishLoading();
                        }

                        @Override
                        public void onPlaceholder(Drawable arg0) {

                        }

                        @Override
                        public void onError(Exception arg0, Drawable arg1) {
                            finishLoading();
                        }

                        private void finishLoading() {
                            AppUtils.trackEvent("loading()","load");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onDismiss();
                                    }
                                }
                            }, 2000);
                        }

                    };
                    // Keeps a strong reference to the target on the view for as long as the view
                    // lives.
                    splashImage.setTag(target);

                    // Loads with no placeholder and uses the screen width and height, truncated to
                    // int, as the resize bounds.
                    App.imageManager.load(value)
                            .noPlaceholder()
                            .resize((int) AppUtils.getScreenWidth(SecondSplashActivity.this),
                                    (int) AppUtils.getScreenHeight(SecondSplashActivity.this))// resize till screen-sized
                            .centerInside()
                            .asBitmap()
                            .into(target);
                }
            }, 2000);
        } else {
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    @Override
    public void onDismiss() {

    }
}
