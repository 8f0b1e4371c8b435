/*
 * Shows a bottom-anchored dialog that lists the apps in a DemoAppList, labels each one as on or
 * off for admin mode, and lets the user flip one row's state on the server. newInstance packs the
 * list and the API base URL into the fragment arguments. onCreateView reads them back into fields,
 * sets a hint title that depends on the locale and the app id, and attaches MenuAdapter to the
 * list. Tapping a row calls toggleAdmin, which starts AddAdminTask or RemoveAdminTask for that
 * position and dismisses the dialog at once. On a true status, each task updates the shared
 * demoList and pushes it to a ManagerActivity host.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevan.FirstStage.ManagerActivity;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * demoList and apiUrl are filled in onCreateView, not at construction, so they are null until the
 * view is created. The inner adapter and both tasks read them straight from this enclosing
 * instance.
 */
public class AppAdminDialog extends BaseDialogFragment {
    /**
     * Read only in onStart for the stored screen width. It is assigned in onCreateView, which the
     * fragment lifecycle runs before onStart.
     */
    private SharedPreferences prefs;
    /**
     * Holds the latest started task so cancelTasks can reach it. Starting a new toggle replaces
     * the reference without cancelling the earlier task.
     */
    private AddAdminTask addTask;
    private RemoveAdminTask removeTask;
    private String apiUrl;
    private DemoAppList demoList;

    /**
     * Arguments travel in a Bundle so the fragment can be re-created with them. The keys
     * "DemoListObject" and "apiUrl" must match the reads in onCreateView.
     */
    public static AppAdminDialog newInstance(DemoAppList demoListData, String url) {
        AppAdminDialog dialog = new AppAdminDialog();
        Bundle args = new Bundle();
        args.putParcelable("DemoListObject", demoListData);
        args.putString("apiUrl", url);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Produces one row per admin entry of demoList. The row id is simply the position, which the
     * item-click listener passes on to toggleAdmin.
     */
    class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // With no list the count is 0, so the ListView shows no rows and no click can reach
            // toggleAdmin.
            if (demoList != null) {
                return demoList.getAdminCount();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View rowView = getActivity().getLayoutInflater().inflate(R.layout.menu_text, viewGroup, false);

            // Row text is filled in only for these two app ids. For any other app, the inflated
            // row is returned with its layout's own text.
            if ((AppUtils.getAppId(getActivity()).equals("com.zenbetix.appbuilder.manager"))
                    || (AppUtils.getAppId(getActivity()).equals("com.appone.mobilebuilder.manager"))) {
                TextView menuTitle = (TextView) rowView.findViewById(R.id.menu_text);
                if (demoList != null) {
                    if (demoList.isAdmin(position)) {
                        // Locale matching is a substring test on the locale string. For example,
                        // "en_US" takes this branch, "zh_TW" the next one, and a locale with
                        // neither falls back to the English suffix.
                        if (Locale.getDefault().toString().contains("en")) {
                            menuTitle.setText(demoList.getAdminAppName(position) + " " + ManagerActivity.onEn);
                        } else if (Locale.getDefault().toString().contains("zh")) {
                            menuTitle.setText(demoList.getAdminAppName(position) + " " + ManagerActivity.onZh);
                        } else {
                            menuTitle.setText(demoList.getAdminAppName(position) + " " + ManagerActivity.onEn);
                        }
                    } else {
                        if (Locale.getDefault().toString().contains("en")) {
                            menuTitle.setText(demoList.getAdminAppName(position) + " " + ManagerActivity.offEn);
                        } else if (Locale.getDefault().toString().contains("zh")) {
                            menuTitle.setText(demoList.getAdminAppName(position) + " " + ManagerActivity.offZh);
                        } else {
                            menuTitle.setText(demoList.getAdminAppName(position) + " " + ManagerActivity.offEn);
                        }


                    }
                }
            }

            return rowView;
        }
    }

    /**
     * Picks the request from the row's current state: a non-admin row starts AddAdminTask and an
     * admin row starts RemoveAdminTask. The local flag is not changed here; each task flips it
     * only after the server reports success. With no demoList, only the tracking event fires.
     */
    private void toggleAdmin(int position) {
        AppUtils.trackEvent("changeAppAdmin", "changeAppAdmin");

        if (demoList != null) {
            // Passively add the app in administration list
            if (!demoList.isAdmin(position)){
                this.addTask = new AddAdminTask(getActivity(), position);
                this.addTask.execute();
            } else {
                this.removeTask = new RemoveAdminTask(getActivity(), position);
                this.removeTask.execute();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Must be set here because onStart reads prefs without a null check.
        this.prefs = getActivity().getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE);

        // Restores exactly what newInstance stored.
        this.demoList = getArguments().getParcelable("DemoListObject");
        this.apiUrl = getArguments().getString("apiUrl");

        // Do not dismiss the dialog when touched outside the view.
        getDialog().setCanceledOnTouchOutside(false);

        if (getDialog().getWindow() != null) {
            // Drops the title bar so the inflated option menu layout is the whole dialog.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View view = inflater.inflate(R.layout.optionmenu, container, false);
        TextView menuTitle = (TextView) view.findViewById(R.id.menuTitle);
        menuTitle.setTextColor(ColorUtils.getColor(getActivity(), R.color.gray));
        // For the first two ids the title is the plain receive hint by locale. Every other id gets
        // the same hint, except the one id in the inner switch, which gets its own fixed sentence.
        switch (AppUtils.getAppId(getActivity())) {
            case "com.example.demo.appbuilder":
            case "com.example.appbuilder.manager":
                if (Locale.getDefault().toString().contains("en")) {
                    menuTitle.setText(ManagerActivity.receiveHintEn);
                } else if (Locale.getDefault().toString().contains("zh")) {
                    menuTitle.setText(ManagerActivity.receiveHintZh);
                } else {
                    menuTitle.setText(ManagerActivity.receiveHintEn);
                }
                break;
            default:
                boolean isEn = Locale.getDefault().toString().contains("en");
                // The Chinese hint is chosen only when the locale has no "en" but does have "zh".
                // For example, "zh_CN" gives receiveHintZh and "fr_FR" gives receiveHintEn.
                String message = !isEn && Locale.getDefault().toString().contains("zh") ?
                        ManagerActivity.receiveHintZh : ManagerActivity.receiveHintEn;
                switch (AppUtils.getAppId(getActivity())) {
                    case "com.example.mobilebuilder.manager":
                        if (isEn) {
                            message = "Use this device to receive Customer message from below App.";
                        } else {
                            if (Locale.getDefault().toString().contains("zh")) {
                                message = "使用此裝置接收以下應用程式用戶的訊息提示";
                            } else {
                                message = "Use this device to receive Customer message from below App.";
                            }
                        }
                        break;
                }
                menuTitle.setText(message);
        }

        ListView listView = (ListView) view.findViewById(R.id.menuListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {
                // The task is started before dismiss. It keeps its own reference to the activity,
                // so its result notice and list update still appear after this dialog is gone.
                toggleAdmin(position);
                dismiss();
            }
        });
        listView.setBackgroundColor(ColorUtils.getColor(getActivity(), R.color.white));
        listView.setAdapter(new MenuAdapter());

        return view;
    }

    /**
     * Returns false both before the dialog exists and when it exists but is hidden.
     */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * A cancelled AsyncTask does not run onPostExecute, so the list is not updated and no result
     * notice appears. Nulling the fields makes a second call do nothing.
     */
    public void cancelTasks() {
        if (this.addTask != null) {
            this.addTask.cancel(true);
            this.addTask = null;
        }
        if (this.removeTask != null) {
            this.removeTask.cancel(true);
            this.removeTask = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resize the dialog box.
        if (getDialog().getWindow() != null) {
            // The width is 99% of the stored screen width, truncated. With the default 720 this is
            // 712.8, so 712 pixels; the height wraps the content.
            getDialog().getWindow().setLayout((int) (prefs.getInt("screenWidth", 720) * 0.99), ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
        }

        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * A raw AsyncTask, so doInBackground and onPostExecute work with Object and forward to the
     * typed helpers below. The activity and row position are fixed when the task is created.
     */
    class RemoveAdminTask extends AsyncTask {
        private final Activity activity;
        private final int position;

        public RemoveAdminTask(Activity activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        /**
         * Returns the server's boolean status, or false when status is absent or null. It returns
         * null on an I/O or JSON error, or when demoList is missing. The device id is substituted
         * first, then the app id: app id "a1" and device id "d9" give apiUrl +
         * "?action=removeAdminDevice&appid=a1&uuid=d9".
         */
        protected Boolean requestRemoval(Object... params) {
            String homeUrl = apiUrl + "?action=removeAdminDevice&appid=:app_id&uuid=:device_uuid";

            if (demoList != null) {
                homeUrl = homeUrl.replace(":device_uuid", AppUtils.getAndroidId(this.activity));
                homeUrl = homeUrl.replace(":app_id", demoList.getAdminAppId(this.position));
                AppUtils.trackEvent("removeAdminDevice", homeUrl);
                try {
                    JSONObject updateAdminResult = JsonFetcher.fetchJson(homeUrl);
                    if (!updateAdminResult.isNull("status")) {
                        return updateAdminResult.getBoolean("status");
                    }
                    return false;
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * A null result (request error) or a missing activity shows nothing. True shows the OFF
         * notice, clears the admin flag at this position and passes the updated list to a
         * ManagerActivity host. False shows a retry notice and leaves the list as it was.
         */
        protected void showRemoveResult(Boolean testing) {
            super.onPostExecute(testing);

            if (testing != null && this.activity != null) {
                if (testing) {
                    new LoadingDialog2(this.activity, 1)
                            .setMessage("Admin mode is OFF")
                            .show();
                    if (demoList != null) {
                        demoList.setAdmin(this.position, false);

                        if (this.activity instanceof ManagerActivity) {
                            ((ManagerActivity)this.activity).setDemoListObject(demoList);
                        }

                        // Asks the host to rebuild its options menu now that the list has changed.
                        this.activity.invalidateOptionsMenu();

                        if (this.activity instanceof ManagerActivity) {
                            ((ManagerActivity)this.activity).refreshAdapter();
                        }
                    }
                } else {
                    new LoadingDialog2(this.activity, 3)
                            .setMessage("Please Retry")
                            .show();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            return this.requestRemoval(voids);
        }

        @Override
        protected void onPostExecute(Object testing) {
            // The cast matches requestRemoval, which yields only a Boolean or null.
            this.showRemoveResult((Boolean) testing);
        }
    }

    /**
     * Mirrors RemoveAdminTask, but uses the updateAdminDevice action and sets the admin flag to
     * true on success.
     */
    class AddAdminTask extends AsyncTask {
        Activity activity;
        int position;

        public AddAdminTask(Activity activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        /**
         * Follows the same status rules as requestRemoval: the server's true or false, false when
         * status is absent, and null on error or with no demoList.
         */
        protected Boolean requestAdd(Object... voids) {
            String homeUrl = apiUrl + "?action=updateAdminDevice&appid=:app_id&uuid=:device_uuid";

            if (demoList != null) {
                homeUrl = homeUrl.replace(":device_uuid", AppUtils.getAndroidId(this.activity));
                homeUrl = homeUrl.replace(":app_id", demoList.getAdminAppId(this.position));
                AppUtils.trackEvent("updateAdminDevice", homeUrl);
                try {
                    JSONObject updateAdminResult = JsonFetcher.fetchJson(homeUrl);
                    if (!updateAdminResult.isNull("status")) {
                        return updateAdminResult.getBoolean("status");
                    }
                    return false;
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Only a true status marks the row as admin and pushes the list to the host. False asks
         * the user to retry, and null leaves everything unchanged.
         */
        protected void showAddResult(Boolean success) {
            super.onPostExecute(success);

            if (success != null && this.activity != null) {
                if (success) {
                    new LoadingDialog2(this.activity, 2)
                            .setMessage("Admin mode is ON")
                            .show();
                    if (demoList != null) {
                        // Passively add the app in administration list
                        demoList.setAdmin(this.position, true);

                        if (this.activity instanceof ManagerActivity) {
                            ((ManagerActivity)this.activity).setDemoListObject(demoList);
                        }
                        this.activity.invalidateOptionsMenu();

                        if (this.activity instanceof ManagerActivity) {
                            ((ManagerActivity)this.activity).refreshAdapter();
                        }
                    }
                } else {
                    new LoadingDialog2(this.activity, 3)
                            .setMessage("Please Retry")
                            .show();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            return this.requestAdd(voids);
        }

        @Override
        protected void onPostExecute(Object success) {
            this.showAddResult((Boolean) success);
        }
    }
}
