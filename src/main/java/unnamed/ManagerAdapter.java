/*
 * Shows a DemoAppList as RecyclerView rows: each row gets the app's icon, its name, a mode label
 * in English or Chinese and, for admin apps, an extra tinted icon. Tapping a row while online
 * opens SecondSplashActivity with the whole list, the API URL and the row index; offline it shows
 * the no-network dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;
import com.dralevan.FirstStage.ManagerActivity;
import com.dralevan.FirstStage.SecondSplashActivity;

import java.util.Locale;

public class ManagerAdapter extends RecyclerView.Adapter {

    private DemoAppList list;
    private Activity activity;
    private String apiUrl;

    public ManagerAdapter(DemoAppList list, Activity activity, String str) {
        this.list = list;
        this.activity = activity;
        this.apiUrl = str;
    }

    @Override
    public int getItemCount() {
        // One row per entry of the DemoAppList given to the constructor.
        return list.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createRow(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRow((RowHolder) viewHolder, position);
    }

    public void bindRow(RowHolder rowHolder, final int position) {
        // The loading drawable is shown both while the icon loads and when it fails; fit and
        // centerCrop scale the image to fill the ImageView.
        App.imageManager.load(list.getIconPath(position)).placeholder(R.drawable.loading).error(R.drawable.loading).fit().centerCrop().into(rowHolder.icon);
        // -16777216 is 0xFF000000, opaque black.
        rowHolder.title.setTextColor(-16777216);
        rowHolder.title.setText(list.getAppName(position));
        rowHolder.mode.setTextColor(Color.GRAY);
        // Mode "admin" picks the admin label, "demo" the preview label, and any other value the
        // clean label.
        if (list.getApp(position).getMode().equals("admin")) {
            TextView textView;
            // Matches on the locale string, so "en_US" gets English, "zh_TW" gets Chinese and
            // "fr_FR" falls back to English.
            if (Locale.getDefault().toString().contains("en")) {
                textView = rowHolder.mode;
                textView.setText(ManagerActivity.adminModeEn);
            } else if (Locale.getDefault().toString().contains("zh")) {
                textView = rowHolder.mode;
                textView.setText(ManagerActivity.adminModeZh);
            } else {
                textView = rowHolder.mode;
                textView.setText(ManagerActivity.adminModeEn);
            }
        } else if (list.getApp(position).getMode().equals("demo")) {
            TextView textView;
            if (Locale.getDefault().toString().contains("en")) {
                textView = rowHolder.mode;
                textView.setText(ManagerActivity.previewModeEn);
            } else if (Locale.getDefault().toString().contains("zh")) {
                textView = rowHolder.mode;
                textView.setText(ManagerActivity.previewModeZh);
            } else {
                textView = rowHolder.mode;
                textView.setText(ManagerActivity.previewModeEn);
            }
        } else if (Locale.getDefault().toString().contains("en")) {
            rowHolder.mode.setText(ManagerActivity.cleanModeEn);
        } else if (Locale.getDefault().toString().contains("zh")) {
            rowHolder.mode.setText(ManagerActivity.cleanModeZh);
        } else {
            rowHolder.mode.setText(ManagerActivity.cleanModeEn);
        }
        // The extra icon shows only for admin-mode apps that isAdminApp also accepts; both
        // branches set visibility, so a recycled row never keeps the previous row's icon state.
        if (list.getApp(position).getMode().equals("admin") && list.isAdminApp(list.getApp(position).getAppId())) {
            // The bitmap is decoded and tinted gray only when the host is a ManagerActivity, which
            // holds the icon as Base64 text; flag 0 is Base64.DEFAULT.
            if (activity instanceof ManagerActivity) {
                final byte[] imageByte = Base64.decode(((ManagerActivity) activity).talkIconBase64, 0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                bitmap = AppUtils.tintBitmap(bitmap, ColorUtils.getColor(activity, R.color.gray));
                rowHolder.managerIcon.setImageBitmap(bitmap);
            }
            rowHolder.managerIcon.setVisibility(View.VISIBLE);
        } else {
            rowHolder.managerIcon.setVisibility(View.GONE);
        }
        // position is captured at bind time, so the Intent carries the index the row had when last
        // bound.
        rowHolder.itemView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (AppUtils.isOnline((Context) activity)) {
                    Intent intent = new Intent(activity, SecondSplashActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole list is passed together with AppIndex, so the next screen picks
                    // the app out of it by index.
                    bundle.putParcelable("DemoListObject", list);
                    bundle.putString("apiUrl", apiUrl);
                    bundle.putInt("AppIndex", position);
                    AppUtils.trackEvent("apiUrl+apiUrl", apiUrl + " " + position);
                    intent.putExtras(bundle);
                    ManagerAdapter.this.activity.startActivity(intent);
                } else {
                    NoNetworkDialog.showNoNetworkDialog(activity);
                }
            }
        });
    }

    public RowHolder createRow(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.manager_row, viewGroup, false);
        return new RowHolder(view);
    }

    public class RowHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView mode;
        ImageView icon;
        ImageView managerIcon;

        public RowHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.row_title);
            this.mode = view.findViewById(R.id.row_mode);
            this.icon = view.findViewById(R.id.row_icon);
            this.managerIcon = view.findViewById(R.id.row_manager);
        }
    }
}
