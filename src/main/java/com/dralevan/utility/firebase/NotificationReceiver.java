/*
 * Handles a received broadcast only while the "notification" preference is on (default true). It
 * then re-sends NotificationReceiver.messageAction through LocalBroadcastManager, raises the
 * static badge count and shows that count on the launcher icon.
 * MyFirebaseMessagingService.clearNotificationState resets the count to 0.
 */
package com.dralevan.utility.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import me.leolin.shortcutbadger.ShortcutBadger;

import unnamed.R;
import unnamed.AppUtils;

public class NotificationReceiver extends BroadcastReceiver
{
    /**
     * Action name shared by the local broadcasts sent here and from MyFirebaseMessagingService.
     */
    public static String messageAction = "MyFMService";
    private boolean receiverEnabled = false;
    private static String logTag = "NotificationReceiver";

    /**
     * Kept in a static field, so it lasts only as long as the app process.
     */
    public static int badgeCount = 0;



    @Override
  public void onReceive(Context context, Intent intent)
  {

        AppUtils.trackEvent("NotificationReceiver", "receiving");

        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.KEY), 0);
        if(settings.getBoolean("notification", true))
        {
            AppUtils.trackEvent("notification_on", "true");

            Bundle extras = intent.getBundleExtra("data");
            if(extras != null)
            {
                Log.d(messageAction, extras.toString());
            }

            Intent in = new Intent(messageAction);

            LocalBroadcastManager.getInstance(context).sendBroadcast(in);

            // The count is raised first, then the badge is cleared and set again; after three
            // broadcasts since a reset it shows 3.
            badgeCount++;

            ShortcutBadger.removeCount(context);

            ShortcutBadger.applyCount(context, badgeCount);


        }
        else
        {
            // With notifications off, nothing is re-broadcast and the badge count stays unchanged.
            AppUtils.trackEvent("notification_off", "true");
        }

    }
}
