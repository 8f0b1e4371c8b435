/*
 * Connects the app to Firebase Cloud Messaging. A new token is stored under "registration_id" and
 * sent to the app's backend on a worker thread, and the outcome is saved as "FM_register". Each
 * incoming message is broadcast locally under NotificationReceiver.messageAction. If the
 * "notification" preference is on (default true) and the message has a notification payload, it is
 * also posted as a system notification. The static notificationId gives each posted notification
 * its own id. clearNotificationState resets that id along with the launcher badge and
 * NotificationReceiver.badgeCount.
 */
package com.dralevan.utility.firebase;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dralevan.FirstStage.FirstSplashActivity;
import com.dralevan.SecondStage.MainActivity;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

import unnamed.R;
import unnamed.AppUtils;
import unnamed.JsonFetcher;
import androidx.core.app.NotificationCompat;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Used both as the id passed to notify and as the number shown on the notification; it rises
     * by one per posted notification, so earlier ones stay visible instead of being replaced.
     */
    public static int notificationId = 0;
    private static String logTag = "MyFMService";
    private static MainActivity boundActivity;

    public static void initialize(Context context) {
        FirebaseApp.initializeApp(context);
    }

    public static void bindActivity(MainActivity activity) {
        boundActivity = activity;
    }

    public static void registerFcmToken(final Application application, final String refreshedToken) {
        // The HTTP fetch runs on a new thread because Android forbids network access on the main
        // thread; callers get no result back, only the saved "FM_register" flag.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences settings = application.getSharedPreferences(application.getString(R.string.KEY), 0);
                    String sharedPreferenceApiUrl = settings.getString("apiUrlInUse", null);
                    // A backend URL saved under "apiUrlInUse" overrides the built-in
                    // AppUtils.apiUrl.
                    String apiUrl = (sharedPreferenceApiUrl == null) ? AppUtils.apiUrl : sharedPreferenceApiUrl;

                    String apiUrlRegFCM = apiUrl + "?action=regFCM&appId=:app_id&uuid=:device_uuid&token=:device_token";
                    String android_id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // String.replace throws NullPointerException for a null replacement, so a null
                    // id or token lands in the catch block and is recorded as a failed
                    // registration.
                    apiUrlRegFCM = apiUrlRegFCM.replace(":app_id", AppUtils.getAppId(application)).replace(":device_uuid", android_id).replace(":device_token", refreshedToken);

                    AppUtils.trackEvent("regFireBaseServer", apiUrlRegFCM);

                    JSONObject jResponse = JsonFetcher.fetchJson(apiUrlRegFCM);

                    // A response with no "status", or a JSON null one, saves nothing, so
                    // "FM_register" keeps its previous value; only the exact string "1" counts as
                    // success.
                    if (!jResponse.isNull("status")) {
                        if (jResponse.getString("status").equals("1")) {
                            AppUtils.trackEvent("sendRegistrationToServer", "done");
                            saveFcmRegisterState(application, true);

                            if (refreshedToken != null) {
                                Bundle params = new Bundle();
                                params.putString("statue", "true");
                                FirebaseAnalytics.getInstance(application).logEvent("sendRegistrationToServer", params);
                            }
                        } else {
                            AppUtils.trackEvent("sendRegistrationToServer", "Fail");
                            saveFcmRegisterState(application, false);
                            if (refreshedToken != null) {
                                Bundle params = new Bundle();
                                params.putString("statue", "false");
                                FirebaseAnalytics.getInstance(application).logEvent("sendRegistrationToServer", params);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, whether network, JSON parsing or a null value above, saves
                    // false and logs the failure event.
                    Log.e("e", String.valueOf(e.getMessage()));
                    saveFcmRegisterState(application, false);
                    if (refreshedToken != null) {
                        String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
                        Bundle params = new Bundle();
                        params.putString("statue", "false");
                        FirebaseAnalytics.getInstance(application).logEvent("sendRegistrationToServer", params);
                    }
                }
            }
        }).start();
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Removes every notification this app has posted; getSystemService may return null, which
        // is tolerated.
        if (notificationManager != null) notificationManager.cancelAll();
    }

    private static void saveFcmRegisterState(Application application, Boolean state) {
        SharedPreferences settings = application.getSharedPreferences(application.getString(R.string.KEY), 0);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putBoolean("FM_register", state);
        // commit writes synchronously, which is acceptable here because registration calls it from
        // the worker thread.
        prefEditor.commit();
    }

    /**
     * Clears the launcher badge and both counters, so the next posted notification gets id 0 and
     * the next received broadcast sets the badge to 1.
     */
    public static void clearNotificationState(Context context) {
        ShortcutBadger.removeCount(context);
        notificationId = 0;
        NotificationReceiver.badgeCount = 0;
    }

    private void showNotification(RemoteMessage remoteMessage) {
        if (remoteMessage.getNotification() == null) return; // a data-only message has nothing to show
        Intent intent = new Intent(this, FirstSplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent be sent only once; tapping opens
        // FirstSplashActivity, and CLEAR_TOP removes activities above an existing instance of it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // The channel id and its visible name are both the app name; creating a channel whose id
        // already exists does not create a second one.
        String channelId = getString(R.string.app_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //  Channel, where the notification is post, is added
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder;

        // Before Android O, builders take no channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder =
                    new NotificationCompat.Builder(this, channelId);
        } else {
            notificationBuilder =
                    new NotificationCompat.Builder(this);
        }

        notificationBuilder.setSmallIcon(getNotificationIcon());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
        }

        // The title falls back to the body when the message has no title, so a body-only message
        // shows its body in both places.
        String message = remoteMessage.getNotification().getTitle() == null ? remoteMessage.getNotification().getBody() : remoteMessage.getNotification().getTitle();

        notificationBuilder.setContentTitle(message)
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setNumber(notificationId);

        NotificationManagerCompat notificationManager = NotificationManagerCompat
                .from(this);

        // The current id is used before the increment, so the first notification after a reset
        // gets id 0.
        notificationManager.notify(notificationId, notificationBuilder.build());

        notificationId++;
    }

    private int getNotificationIcon() {
        // Lollipop and later get the transparent small icon; older versions get the default one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.icon_transparent;
        }
        return R.drawable.icon_default_firebase;
    }

    public static void subscribeToTopic(String topicName) {

        // A name such as "news" subscribes to "/topics/news.admin".
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + topicName + ".admin");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppUtils.trackEvent(logTag, "FCM Token: " + token);

        // The token is stored before the backend call so "registration_id" is set even if
        // registration fails.
        saveRegistrationId(token);

        registerFcmToken(this.getApplication(), token);


    }

    private void saveRegistrationId(String registrationId) {
        SharedPreferences settings = getSharedPreferences(getString(R.string.KEY), 0);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString("registration_id", registrationId);
        prefEditor.commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        AppUtils.trackEvent(logTag, "FCM Message Id: " + remoteMessage.getMessageId());
        AppUtils.trackEvent(logTag, "FCM Notification Message: " + remoteMessage.getNotification());
        AppUtils.trackEvent(logTag, "FCM Data Message: " + remoteMessage.getData());

        SharedPreferences settings = getSharedPreferences(getString(R.string.KEY), 0);

        String androidId = Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent in = new Intent(NotificationReceiver.messageAction);

        // The local broadcast goes out for every message, before the preference check, so in-app
        // listeners hear messages even when notifications are turned off.
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);

        Bundle params;

        if (settings.getBoolean("notification", true)) {
            AppUtils.trackEvent("notification_on", "true");
            // The notification is posted before the "registration_id" check, so it appears even
            // when no token has been stored.
            showNotification(remoteMessage);
            String registrationId = settings.getString("registration_id", null);
            // Without a stored token, the analytics event is skipped. The same rule applies in the
            // else branch.
            if (registrationId == null) {
                return;
            }

            // Firebase Analytic
            params = new Bundle();
            params.putString("message_id", remoteMessage.getMessageId());
            params.putString("notification_on", "true");
            FirebaseAnalytics.getInstance(this.getApplication()).logEvent("receive_notification", params);
        } else {
            AppUtils.trackEvent("notification_off", "true");

            String registrationId = settings.getString("registration_id", null);
            if (registrationId == null) {
                return;
            }

            // Firebase Analytic
            params = new Bundle();
            params.putString("message_id", remoteMessage.getMessageId());
            params.putString("notification_on", "false");
            FirebaseAnalytics.getInstance(this.getApplication()).logEvent("receive_notification", params);
        }

    }
}
