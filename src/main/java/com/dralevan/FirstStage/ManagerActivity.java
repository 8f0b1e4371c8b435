/*
 * Shows a list of demo apps for an admin and lets this device register to receive their messages.
 * onPostCreate runs an AsyncTask that reads the DemoAppList and API url from the launching intent.
 * On the first launch only, that task registers every admin app, then builds the ManagerAdapter,
 * and onPostExecute attaches it and creates the AppAdminDialog on the main thread. The toolbar
 * title, colour and back icon are chosen from the running app id. The talk menu item, shown for
 * two manager app ids, opens the admin dialog once the task has created it.
 */
package com.dralevan.FirstStage;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import org.json.JSONObject;

import unnamed.AppAdminDialog;
import unnamed.DemoAppList;
import unnamed.R;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.JsonFetcher;
import unnamed.ManagerAdapter;

public class ManagerActivity extends BaseActivity {
    /**
     * setupToolbar picks between these two titles by the default locale: the English one when the
     * locale string contains "en", the Chinese one when it contains "zh", and English for every
     * other locale.
     */
    private static String adminTitleZh = "Nimbo 管理員";
    private static String adminTitleEn = "Nimbo Admin";
    public static String receiveHintZh = "使用此裝置接收以下應用程式用戶的Nimbo訊息提示";
    public static String receiveHintEn = "Use this device to receive Customer Nimbo message from below App.";
    public static String previewModeZh = "(預覽模式)";
    public static String previewModeEn = "(Preview Mode)";
    public static String adminModeZh = "(管理模式)";
    public static String adminModeEn = "(Admin Mode)";
    public static String onZh = "(已開啟)";
    public static String onEn = "(On)";
    public static String offZh = "(已關閉)";
    public static String offEn = "(Off)";
    public static String cleanModeZh = "(簡約模式)";
    public static String cleanModeEn = "(Clean Mode)";
    public String logoutPreviewLabel = "登出預覽模式";
    public String logoutAdminLabel = "登出管理員模式";
    /**
     * Base64-encoded image bytes for the talk menu icon, decoded and tinted in
     * onCreateOptionsMenu.
     */
    public String talkIconBase64 = "iVBORw0KGgoAAAANSUhEUgAAADgAAAA4CAYAAACohjseAAABuklEQVRo3u3aTyuEQRzA8e9KCYflNTiIk3BQrsrFWclLEEqNZKRfaRxMEuUdeAFKe6McRMmf4pUIsad12JHSavexjxnWby6/ZnqmZz47zzPzzMwWKpUKrZzaaPGkQAUqUIEKVOB/BrZnuVicnwEWgSGgI2I7X4FLYEesOcxSsdDop5o4vwfM/4JOcWLNWq5AcX4WOAjZe2AFOBFryuJ8U60Va+rduwOYALaAwVA8JdaU8nxE50K8A8bFmqdY3SXWlIGSOH8GXAADwBJQynOQGQ5xNSbuE/QBsCE7kvco+j6gnCZ+/45DLP7INCHWPKfUiTWPOg8qUIEKVKACFahABSpQgQpUoAIVmHlF73x30hW988WfApZDnEzcIe/3f8gbeBvipjjfk6j3eoHNkL1ptF6j+6L7wBjQD5yL88tUN35fIsA6qW78eqAvFG83Wj/L1v0usJCxfYUaZSPAVRPmDbFmPXdgQE5TPZ8YBrq+Afwu7pmPw5ejTL9ws/+T+eJsolID+Bk3ClzXO5v4K/NgTVyrTPTJcDGASXExgElxMd/BJLhYwGS4GMCkuFzmQV0PKlCBClSgAv9wegNiDnyhSoRLRAAAAABJRU5ErkJggg==";

    private RecyclerView listView;
    private ManagerAdapter adapter;

    private String apiUrl;
    /**
     * Assigned from the intent extras in the background task, then handed to the adapter and the
     * admin dialog; registerAdminDevice flips admin flags on it.
     */
    public DemoAppList demoListObject;
    private AppAdminDialog adminDialog;
    /**
     * Written by the registration worker thread and read by the caller after join(), which makes
     * that write visible to the calling thread.
     */
    private Boolean adminStatus;

    /**
     * Replaces the held list; refreshAdapter does not re-read this field, it only redraws the
     * existing adapter.
     */
    public void setDemoListObject(DemoAppList demoListObject) {
        this.demoListObject = demoListObject;
    }

    /**
     * Registers this device as a message receiver for the admin app at index, only when the
     * running app id is one of the two manager ids. The HTTP request runs on a new thread, but the
     * caller blocks in join(), so the method returns only after the reply arrives or the request
     * fails. A true "status" in the JSON marks that entry as admin in demoListObject. Example: for
     * index 0 the url is apiUrl followed by "?action=updateAdminDevice&appid=" plus the admin app
     * id at 0 and "&uuid=" plus the Android id.
     */
    private void registerAdminDevice(final int index) {

        if (AppUtils.getAppId(ManagerActivity.this).equals("com.zenbetix.appbuilder.manager") || AppUtils.getAppId(ManagerActivity.this).equals("com.appone.mobilebuilder.manager")) {
            // Reset before each request, so a failed request or a reply without "status" counts as
            // not admin.
            adminStatus = false;

            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String verifyAdminURL =
                                apiUrl +
                                "?action=updateAdminDevice&appid=:app_id&uuid=:device_uuid";

                        // The placeholders are filled by literal string replacement, device id
                        // first, then the admin app id for this index.
                        verifyAdminURL = verifyAdminURL.replace(":device_uuid", AppUtils.getAndroidId(ManagerActivity.this));
                        verifyAdminURL = verifyAdminURL.replace(":app_id", demoListObject.getAdminAppId(index));
                        AppUtils.trackEvent("updateAdminDevice", verifyAdminURL);

                        JSONObject json = JsonFetcher.fetchJson(verifyAdminURL);
                        // A missing or JSON-null status leaves adminStatus at false.
                        if (!json.isNull("status")) {
                            adminStatus = json.getBoolean("status");
                        }
                    } catch (Exception e) {
                        Log.e("e", e.getMessage());
                    }
                }
            });

            thread.start();

            try {
                // Waiting here keeps registration sequential: registerAllDevices calls this from
                // doInBackground, so each request ends before the next index starts and before the
                // adapter is built.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (adminStatus) {
                AppUtils.trackEvent("status", "true");
                // Only a true result changes the list; false leaves that entry's admin flag as it
                // was.
                demoListObject.setAdmin(index, true);
            } else {
                AppUtils.trackEvent("status", "false");
            }
        }
    }

    /**
     * Redraws every row of the adapter built in the background task; it needs onPostExecute to
     * have run first, since adapter is null until then, and like any RecyclerView adapter change
     * it must run on the main thread.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Asks the VM for a collection after leaving the screen; the VM may treat this only as a
        // hint.
        System.gc();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar, which looks up the toolbar and its title
        // view inside it.
        setContentView(R.layout.list_view);
        setupToolbar();
        listView = (RecyclerView) findViewById(R.id.list_view);
        listView.setBackgroundResource(android.R.color.white);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // For the two manager ids the talk item is made visible and true is returned; for any
        // other id false is returned, so Android shows no options menu at all.
        if (AppUtils.getAppId(ManagerActivity.this).equals("com.zenbetix.appbuilder.manager") || AppUtils.getAppId(ManagerActivity.this).equals("com.appone.mobilebuilder.manager")) {

            getMenuInflater().inflate(R.menu.main_single_icon, menu);
            // The embedded icon is decoded to a Bitmap, tinted white, then scaled by 1.8 in both
            // directions before being set on the talk item.
            byte[] decodedString = Base64.decode(talkIconBase64, Base64.DEFAULT);
            Bitmap talkIcon = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            talkIcon = AppUtils.tintBitmap(talkIcon, Color.parseColor("#FFFFFF"));

            menu.findItem(R.id.talk).setVisible(true);
            menu.findItem(R.id.talk).setIcon(AppUtils.bitmapToScaledDrawable(getResources(), talkIcon, 1.8f, 1.8f));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adminDialog != null) {
            adminDialog.cancelTasks();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home acts as back. Talk opens the admin dialog unless a fragment tagged "dialog" already
        // exists or the dialog is showing, so repeated taps never add a second copy. Before
        // onPostExecute, adminDialog is null and the tap is consumed without effect.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.talk) {
            if (adminDialog != null && getSupportFragmentManager().findFragmentByTag("dialog") == null) {
                if (!adminDialog.isShowing())
                    adminDialog.show(getSupportFragmentManager(), "dialog");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        //Generate Adapter inside background thread
        new AsyncTask() {
            LinearLayoutManager layoutManager;


            @Override
            protected Object doInBackground(Object[] params) {

                //get intent message
                final Bundle bundle = getIntent().getExtras();
                // Requires the intent extras "DemoListObject" (a parcelable DemoAppList) and
                // "apiUrl".
                demoListObject = bundle.getParcelable("DemoListObject");
                apiUrl = bundle.getString("apiUrl");

                SharedPreferences prefs = getSharedPreferences(getString(R.string.KEY), MODE_PRIVATE);
                // The flag defaults to true and is set to false with a synchronous commit before
                // registering, so registration happens once per install and later launches skip it
                // whatever the results were.
                if (prefs.getBoolean("DemofirstTimeOperation", true)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("DemofirstTimeOperation", false);
                    editor.commit();
                    registerAllDevices();
                }

                layoutManager = new LinearLayoutManager(ManagerActivity.this);

                // Built after registration so the adapter receives the list with the admin flags
                // already set.
                adapter = new ManagerAdapter(demoListObject, ManagerActivity.this, apiUrl);

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                listView.setLayoutManager(layoutManager);
                listView.setAdapter(adapter);

                // Created last; until this runs the talk item does nothing.
                adminDialog = AppAdminDialog.newInstance(ManagerActivity.this.demoListObject, ManagerActivity.this.apiUrl);
            }
        }.execute();
    }

    /**
     * Registers admin entries in order, index 0 to getAdminCount() - 1, one blocking request at a
     * time; with a count of 0 no request is sent.
     */
    private void registerAllDevices() {
        for (int i = 0; i<demoListObject.getAdminCount(); i++)
            registerAdminDevice(i);
    }

    /**
     * Installs the custom toolbar as the action bar and styles it by app id. One manager id gets
     * its own title text and a blue background. Another id gets the stat_back icon instead of the
     * left arrow. Every other id, including default, gets the locale-chosen title, the yellow
     * background and the left icon scaled to 0.6.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        mTitle.setTextColor(Color.WHITE);

        switch (AppUtils.getAppId(ManagerActivity.this)) {
            case "com.zenbetix.demo.appbuilder":
            case "com.zenbetix.appbuilder.manager":
                // Locale.toString() gives values such as "en_US" or "zh_TW"; the "en" test runs
                // first, and any locale matching neither falls back to English.
                mTitle.setText(Locale.getDefault().toString().contains("en") ? adminTitleEn : (Locale.getDefault().toString().contains("zh") ? adminTitleZh : adminTitleEn));
                break;
            case "com.appone.mobilebuilder.manager":
                mTitle.setText(Locale.getDefault().toString().contains("en") ? "Tessel Admin" : (Locale.getDefault().toString().contains("zh") ? "Tessel 管理員" : "Tessel Admin"));
                break;
            default:
                mTitle.setText(Locale.getDefault().toString().contains("en") ? adminTitleEn : (Locale.getDefault().toString().contains("zh") ? adminTitleZh : adminTitleEn));
                break;
        }


        switch (AppUtils.getAppId(ManagerActivity.this)) {
            case "com.zenbetix.demo.appbuilder":
            case "com.zenbetix.appbuilder.manager":
                toolbar.setBackgroundColor(Color.parseColor("#fde017"));
                break;
            case "com.zenbetix.sports.reformabit":
                toolbar.setBackgroundColor(Color.parseColor("#fde017"));
                break;
            case "com.appone.mobilebuilder.manager":
                toolbar.setBackgroundColor(Color.parseColor("#457E9E"));
                break;
            default:
                toolbar.setBackgroundColor(Color.parseColor("#fde017"));
                break;
        }


        ActionBar bar = getSupportActionBar();
        switch (AppUtils.getAppId(ManagerActivity.this)) {
            case "com.zenbetix.demo.appbuilder":
                bar.setHomeAsUpIndicator(AppUtils.resourceToScaledDrawable(ManagerActivity.this.getResources(), R.drawable.left, 0.6f, 0.6f));
                break;
            case "com.zenbetix.appbuilder.manager":
                bar.setHomeAsUpIndicator(AppUtils.resourceToScaledDrawable(ManagerActivity.this.getResources(), R.drawable.left, 0.6f, 0.6f));
                break;
            case "com.zenbetix.sports.reformabit":
                bar.setHomeAsUpIndicator(AppUtils.resourceToScaledDrawable(ManagerActivity.this.getResources(), R.drawable.stat_back, 0.6f, 0.6f));
                break;
            case "com.appone.mobilebuilder.manager":
                bar.setHomeAsUpIndicator(AppUtils.resourceToScaledDrawable(ManagerActivity.this.getResources(), R.drawable.left, 0.6f, 0.6f));
                break;
            default:
                bar.setHomeAsUpIndicator(AppUtils.resourceToScaledDrawable(ManagerActivity.this.getResources(), R.drawable.left, 0.6f, 0.6f));
                break;
        }

        // Hides the built-in title so only the toolbar_title view shows, and turns on the up arrow
        // that onOptionsItemSelected treats as back.
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(false);
    }
}
