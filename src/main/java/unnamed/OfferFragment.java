/*
 * Shows one coupon offer with its picture, text, issued and used counts and a status button, and
 * runs the redeem and use steps against the server. A tap on the button sets status to "active"
 * and runs RedeemTask, which reads the stored coupon status, may call the redeemCoupon endpoint,
 * and then shows either the code entry dialog or a toast. Confirming a code runs UseTask against
 * the useCoupon endpoint. Both tasks write the shared status and action fields on the worker
 * thread, then call offerApi.loadNews with this fragment as the ResultCallback, and onResult uses
 * those fields to update the screen from the returned CouponList. setDependencies must supply the
 * offer and status map before onActivityCreated builds the view state from them.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.zenbetix.como.library.App;

import info.hoang8f.widget.FButton;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferFragment extends ToolbarFragment implements ResultCallback{

    /**
     * Given by setDependencies; both tasks pass this fragment to its loadNews so that results come
     * back through onResult.
     */
    private Loadable offerApi;
    /**
     * Offer on screen; set by setDependencies, restored from saved state, and replaced in onResult
     * by the entry at tabIndex in the returned list.
     */
    private CouponList.Coupon offer;
    /**
     * Maps an offer id to a status text such as "null", "ACTIVE" or "USED"; RedeemTask and
     * onActivityCreated choose their branch from it.
     */
    private CouponStatusMap couponStore;

    /**
     * Rebuilt by buildRedeemDialog on every tap of the code entry dialog's redeem button.
     */
    private AlertDialog.Builder redeemBuilder;
    private AlertDialog redeemAlertDialog;

    /**
     * Each task's onPreExecute replaces this with a new dialog, so the cancel calls act on the one
     * shown by the latest task.
     */
    private LoadingDialog loadingDialog;
    private ThemeColors mTheme;
    private View fragmentView;

    private ImageView picture;
    private TextView feedText;
    private TextView remainNum;
    private TextView useText;
    /**
     * Code field of the latest code entry dialog; buildRedeemDialog's confirm button reads it, so
     * that dialog must have been built first.
     */
    private EditText dEnterField;
    private TextView left;
    private TextView taken;
    private FButton more;
    private View buttonShadow;
    private View separationLine;
    private FButton redeemButton;
    private ImageView statusImage;

    /**
     * Code entry dialog; onResult dismisses it once a use request reports the coupon as used.
     */
    private Dialog redeem_coupon;
    /**
     * Progress flag shared between the UI thread and the tasks: the button tap sets "active", the
     * confirm button sets "ready to use", tasks set "redeemed", "ready to use" or "used", and null
     * when a request fails.
     */
    private String status;
    /**
     * Set to "redeem" or "use" by the running task's doInBackground; onResult branches on it.
     */
    private String action;

    /**
     * Built per request from serverHost with its placeholders replaced.
     */
    private String redeemURL;
    private String useURL;

    private String appVersionName;
    private String serverHost;
    /**
     * Handles to the latest tasks, kept so onStart can cancel them.
     */
    private RedeemTask rTask;
    private UseTask uTask;
    private NestedSettings languageDB;
    private NavigationListener fragInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView= inflater.inflate(R.layout.news_feed_item_q, container, false);
        fragmentView.setBackgroundColor(ColorUtils.resolveColor(getActivity(), R.color.white));

        statusImage = (ImageView) fragmentView .findViewById(R.id.offerStatus);
        redeemButton = (FButton) fragmentView .findViewById(R.id.get_redeem_use_Fbutton);

        picture = (ImageView) fragmentView.findViewById(R.id.feedImage);
        feedText = (TextView) fragmentView.findViewById(R.id.feedText);
        // Lets links inside the offer text respond to taps.
        feedText.setMovementMethod(LinkMovementMethod.getInstance());
        left = (TextView) fragmentView.findViewById(R.id.qRemainText);
        taken = (TextView) fragmentView.findViewById(R.id.qUseText);
        remainNum = (TextView) fragmentView.findViewById(R.id.qRemainNum);
        useText = (TextView) fragmentView.findViewById(R.id.qUseNum);
        more = (FButton) fragmentView.findViewById(R.id.moreButton);
        // INVISIBLE keeps the button's space in the layout, unlike GONE below; it is made visible
        // only when the offer has a button URL.
        more.setVisibility(View.INVISIBLE);
        buttonShadow =  fragmentView.findViewById(R.id.buttonShadow);
        buttonShadow.setVisibility(View.INVISIBLE);
        separationLine = fragmentView.findViewById(R.id.line);

        // Hidden until the picture request ends, on success or error, so the text, counts and
        // button appear together with the image.
        feedText.setVisibility(View.GONE);
        statusImage.setVisibility(View.GONE);
        redeemButton.setVisibility(View.GONE);
        left.setVisibility(View.GONE);
        taken.setVisibility(View.GONE);
        remainNum.setVisibility(View.GONE);
        useText.setVisibility(View.GONE);
        separationLine.setVisibility(View.GONE);

        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        // Mode 0 is private mode; these preferences give the language for every languageDB lookup.
        prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), 0);
    }

    /**
     * Must run before onActivityCreated, which reads offer and couponStore; the navigation
     * listener given here is replaced by the hosting activity when the more button is tapped.
     */
    public void setDependencies(CouponList.Coupon post, CouponStatusMap couponStore, Loadable couponApi, NavigationListener navigationController){
        this.offer = post;
        this.couponStore = couponStore;
        this.offerApi = couponApi;
        this.fragInterface = navigationController;

    }

    /**
     * Called with the list from offerApi.loadNews after a task's request; it first refreshes the
     * offer and status map, then acts on action and status as that task left them.
     */
    @Override
    public void onResult(Object result) {
        // The latest task's loading dialog is taken down first, whether or not the result is
        // usable.
        if (loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        try {
            CouponList couponResponse = (CouponList) result;

            // When storage is not ready or the result is null, nothing on screen changes and offer
            // and couponStore keep their old values.
            if( ! App.initNewsStorage() || couponResponse == null){
                return;
            }

            // Refreshes the offer and status map from the new list, so the branches below show the
            // server's counts.
            offer = couponResponse.get(tabIndex);
            couponStore = couponResponse.getStatusMap();

            if (action.equals("redeem")) {

                if (status != null) {
                    int eventID;
                    // Maps the status text to a branch: "ready to use" 0, "redeemed" 1, "active"
                    // 2, "used" 3; anything else is -1 and does nothing.
                    switch (status) {
                        case "ready to use":
                            eventID = 0;
                            break;
                        case "redeemed":
                            eventID = 1;
                            break;
                        case "active":
                            eventID = 2;
                            break;
                        case "used":
                            eventID = 3;
                            break;
                        default:
                            eventID = -1;
                    }

                    switch(eventID){

                        case 0:
                            // Same code entry dialog as RedeemTask.onPostExecute builds; a new
                            // Dialog each time, so dEnterField points at this one's field.
                            redeem_coupon = new Dialog(getActivity());
                            redeem_coupon.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            redeem_coupon.setContentView(R.layout.dialog_redeem);

                            TextView coupon_heading= (TextView) redeem_coupon.findViewById(R.id.dialogTitleText);
                            TextView terms = (TextView) redeem_coupon.findViewById(R.id.dialogSubTitleText);
                            TextView enterCode = (TextView) redeem_coupon.findViewById(R.id.dialogEnterTextView);
                            TextView promo_terms = (TextView) redeem_coupon.findViewById(R.id.dialogText);
                            dEnterField =(EditText) redeem_coupon.findViewById(R.id.dialogEnterEditText);
                            FButton dRedeemButton = (FButton) redeem_coupon.findViewById(R.id.dialogRedeemButton);
                            FButton dCancelButton = (FButton) redeem_coupon.findViewById(R.id.dialogCancelButton);

                            coupon_heading.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@redeempage_title"));
                            terms.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@redeempage_subtitle"));
                            enterCode.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@redeempage_enter_code"));
                            // Each literal backslash followed by n in the terms text becomes a
                            // real line break, and two more line breaks pad the end.
                            promo_terms.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@redeempage_tnc").replace("\\n","\n")+"\n\n");
                            dRedeemButton.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@redeempage_redeembtn"));
                            dCancelButton.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@redeempage_cancel"));

                            dRedeemButton.setTextColor(mTheme.getColor("Button_Pri_Font"));
                            dRedeemButton.setButtonColor(mTheme.getColor("Button_Pri"));
                            dRedeemButton.setShadowColor(mTheme.getColor("Button_Sdw"));
                            dRedeemButton.setShadowEnabled(true);
                            dRedeemButton.setShadowHeight(2);
                            dRedeemButton.setCornerRadius(12);


                            dCancelButton.setTextColor(mTheme.getColor("Button_Sec_Font"));
                            dCancelButton.setButtonColor(mTheme.getColor("Button_Sec"));
                            dCancelButton.setShadowColor(mTheme.getColor("Button_Sdw"));
                            dCancelButton.setShadowEnabled(true);
                            dCancelButton.setShadowHeight(2);
                            dCancelButton.setCornerRadius(12);




                            // Confirming opens the non-cancelable popup from buildRedeemDialog,
                            // whose OK button starts UseTask.
                            dRedeemButton.setOnClickListener(new ThrottledClickListener(){

                                @Override
                                public void onThrottledClick(View view) {
                                    redeemBuilder = buildRedeemDialog();
                                    redeemAlertDialog = redeemBuilder.create();
                                    redeemAlertDialog.show();
                                }
                            });

                            dCancelButton.setOnClickListener(new ThrottledClickListener(){

                                @Override
                                public void onThrottledClick(View view) {
                                    redeem_coupon.dismiss();
                                }
                            });
                            redeem_coupon.show();

                            // Widens the dialog to the full screen width while its height wraps
                            // the content.
                            redeem_coupon.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                    WindowManager.LayoutParams.WRAP_CONTENT);
                            break;

                        case 1:
                            // After a successful redeem, the counts come from the refreshed offer
                            // and the button switches to its redeem-now text and image.
                            remainNum.setText(offer.getCouponIssued());
                            useText.setText(offer.getCouponUsed());
                            redeemButton.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@offer_button_redeem"));
                            statusImage.setImageResource(R.drawable.offer_redeemnow);
                            Toast.makeText(getActivity(), "Coupon Redeemed", Toast.LENGTH_LONG).show();
                            break;


                        case 2:
                            // Status still "active" means the server did not report the coupon as
                            // redeemed; only the exact expiry text "true" gives the expired
                            // message, any other value asks for a retry.
                            if("true".equals(offer.getCouponIsExpired())) {
                                Toast.makeText(getActivity(), "Coupon Expired", Toast.LENGTH_LONG).show();
                            }
                            else {
                                Toast.makeText(getActivity(), "Please retry", Toast.LENGTH_LONG).show();
                            }
                            break;

                        case 3:
                            Toast.makeText(getActivity(), "Offer Used", Toast.LENGTH_LONG).show();
                            break;

                        default:
                    }

                }
                // Logged for every redeem result that got past the checks above, whatever the
                // status.
                AppUtils.trackEvent("redeem end", "redeem end");
            }else if (action.equals("use")) {

                if (status != null) {
                    try {
                        // The confirm button set status to "ready to use" and only UseTask's
                        // "used" replaces it, so any other value means the server did not confirm
                        // the use.
                        if ("used".equals(status)) {
                            redeemButton.setText(languageDB.getValue(AppUtils.getLanguage(prefs),"@offer_button_used"));
                            statusImage.setImageResource(R.drawable.offer_used);
                            // The code entry dialog closes only on success, so after a failure it
                            // stays open for another try.
                            redeem_coupon.dismiss();

                        }else {
                            Toast.makeText(getActivity(), "Use Fail", Toast.LENGTH_LONG).show();

                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch(Exception ex){
            // Any error, including a failed cast of the result to CouponList, is only printed, and
            // the screen keeps its current state.
            ex.printStackTrace();
        }
    }

    /**
     * Each time the fragment starts, leftover tasks are cancelled; with cancel(true) the worker
     * thread is interrupted and AsyncTask calls onCancelled instead of onPostExecute, so a
     * cancelled task shows no dialog or toast.
     */
    @Override
    public void onStart(){
        super.onStart();
        if(rTask !=null){
            rTask.cancel(true);
            rTask =null;
        }
        if(uTask !=null){
            uTask.cancel(true);
            uTask =null;
        }
    }

    /**
     * Sends the entered code to the useCoupon URL it is given; status is already "ready to use"
     * from the confirm button, so a reply without used true leaves it unchanged and onResult
     * reports the failure.
     */
    class UseTask extends AsyncTask<Void, Void, Void> {
        String url;
        public UseTask(String url){
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh loading dialog per run; it is cancelled in onResult, or in onPostExecute
            // when the request fails.
            loadingDialog= new LoadingDialog(getActivity(),"webview",mTheme);
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Written on the worker thread before the request, so onResult takes the use branch.
            action = "use";

            try {

                JSONObject data = JsonFetcher.fetchJson(url);

                // getBoolean throws JSONException when the key is missing or not a boolean, which
                // takes the catch path below.
                if(data.getBoolean("used")){
                    status = "used";
                }
                // Only reached when the request and parse succeed.
                offerApi.loadNews(OfferFragment.this);

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Replaces the "ready to use" value from the confirm button, so onPostExecute can
                // tell a failure from a pending result.
                status = null;
            }

            return null;
        }

        /**
         * Only the failure case acts here; on success the loading dialog stays up until onResult
         * cancels it.
         */
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // the request failed: no result comes, so take the loading dialog down here
            if (status == null && getActivity() != null) {
                loadingDialog.cancel();
                Toast.makeText(getActivity(), "Use Fail", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Decides what a tap on the main button does from the stored coupon status; only the "null"
     * status leads to a server call.
     */
    class RedeemTask extends AsyncTask<Void, Void, Void> {

        private RedeemTask() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog= new LoadingDialog(getActivity(),"webview",mTheme);
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            action = "redeem";
            String cStatus;
            // Read from the status map as it stood when the task started; onResult replaces that
            // map after a reload.
            cStatus = couponStore.getStatus(offer.getId());

            int eventID;
            // "null" is matched as literal text, not a null reference: "null" 0, "ACTIVE" 1,
            // "USED" 2; anything else is -1 and leaves status at "active" from the tap.
            switch (cStatus) {
                case "null":
                    eventID = 0;
                    break;
                case "ACTIVE":
                    eventID = 1;
                    break;
                case "USED":
                    eventID = 2;
                    break;
                default:
                    eventID = -1;
            }

            switch(eventID){
                case 0:
                    // Placeholders are replaced one at a time; for a post id of 42 the query ends
                    // in postId=42, with the device's Android id and appVersionName filled in the
                    // same way.
                    redeemURL = serverHost + "?action=redeemCoupon&appId=:app_id&uuid=:device_uuid&postId=:post_id";
                    redeemURL = redeemURL.replace(":post_id", offer.getId())
                            .replace(":device_uuid", AppUtils.getAndroidId(getActivity()))
                            .replace(":app_id", appVersionName);
                    try {
                        JSONObject data = JsonFetcher.fetchJson(redeemURL);
                        // Only a true redeemed flag changes status; false leaves "active", which
                        // onPostExecute and onResult report as expired or retry.
                        if(data.getBoolean("redeemed")){
                            status = "redeemed";
                        }
                        // Called only after a successful request; on IOException or JSONException
                        // status becomes null and this call is skipped.
                        offerApi.loadNews(OfferFragment.this);
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        status = null;
                    }
                    break;
                case 1:
                    // An active coupon skips the server and goes straight to the code entry dialog
                    // through "ready to use" in onPostExecute.
                    AppUtils.trackEvent("ACTIVE", "ACTIVE");
                    status = "ready to use";
                    break;
                case 2:
                    // A used coupon also skips the server; onPostExecute shows the used toast.
                    AppUtils.trackEvent("USED", "USED");
                    status = "used";
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Skips all UI work once the fragment is detached, when getActivity returns null.
            if(getActivity() == null){
                return;
            }
            // Both this and onResult cancel only if the dialog is showing, so it comes down
            // whichever of them runs first.
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            if (status != null) {

                int eventID;
                // Here "ready to use" is 0, "active" 1 and "used" 2; "redeemed" falls to -1
                // because onResult handles it, and a null status after a failed request skips the
                // block, so that failure only removes the loading dialog.
                switch (status) {
                    case "ready to use":
                        eventID = 0;
                        break;
                    case "active":
                        eventID = 1;
                        break;
                    case "used":
                        eventID = 2;
                        break;
                    default:
                        eventID = -1;
                }

                switch (eventID) {

                    case 0:
                        // Same code entry dialog as the one built in onResult.
                        redeem_coupon = new Dialog(getActivity());
                        redeem_coupon.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        redeem_coupon.setContentView(R.layout.dialog_redeem);

                        TextView coupon_heading = (TextView)redeem_coupon. findViewById(R.id.dialogTitleText);
                        TextView terms = (TextView) redeem_coupon.findViewById(R.id.dialogSubTitleText);
                        TextView enterCode = (TextView) redeem_coupon.findViewById(R.id.dialogEnterTextView);
                        TextView promo_terms = (TextView) redeem_coupon.findViewById(R.id.dialogText);
                        dEnterField = (EditText) redeem_coupon.findViewById(R.id.dialogEnterEditText);
                        FButton dRedeemButton = (FButton) redeem_coupon.findViewById(R.id.dialogRedeemButton);
                        FButton dCancelButton = (FButton) redeem_coupon.findViewById(R.id.dialogCancelButton);

                        coupon_heading.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@redeempage_title"));
                        terms.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@redeempage_subtitle"));
                        enterCode.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@redeempage_enter_code"));
                        promo_terms.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@redeempage_tnc").replace("\\n","\n")+"\n\n");
                        dRedeemButton.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@redeempage_redeembtn"));
                        dCancelButton.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@redeempage_cancel"));

                        dRedeemButton.setTextColor(mTheme.getColor("Button_Pri_Font"));
                        dRedeemButton.setButtonColor(mTheme.getColor("Button_Pri"));
                        dRedeemButton.setShadowColor(mTheme.getColor("Button_Sdw"));
                        dRedeemButton.setShadowEnabled(true);
                        dRedeemButton.setShadowHeight(2);
                        dRedeemButton.setCornerRadius(12);


                        dCancelButton.setTextColor(mTheme.getColor("Button_Sec_Font"));
                        dCancelButton.setButtonColor(mTheme.getColor("Button_Sec"));
                        dCancelButton.setShadowColor(mTheme.getColor("Button_Sdw"));
                        dCancelButton.setShadowEnabled(true);
                        dCancelButton.setShadowHeight(2);
                        dCancelButton.setCornerRadius(12);

                        dRedeemButton.setOnClickListener(new ThrottledClickListener() {

                            @Override
                            public void onThrottledClick(View view) {
                                redeemBuilder = buildRedeemDialog();
                                redeemAlertDialog = redeemBuilder.create();
                                redeemAlertDialog.show();
                            }
                        });

                        dCancelButton.setOnClickListener(new ThrottledClickListener() {

                            @Override
                            public void onThrottledClick(View view) {
                                redeem_coupon.dismiss();
                            }
                        });
                        redeem_coupon.show();

                        redeem_coupon.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
                        break;

                    case 1:
                        // Reached when the stored status matched none of the known texts or the
                        // server did not confirm the redeem; only the exact expiry text "true"
                        // gives the expired message.
                        if ("true".equals(offer.getCouponIsExpired())) {
                            Toast.makeText(getActivity(), "Coupon Expired", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "Please retry", Toast.LENGTH_LONG).show();
                        }
                        break;

                    case 2:
                        Toast.makeText(getActivity(), "Offer Used", Toast.LENGTH_LONG).show();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shares the offer text as plain text through ACTION_SEND, tagged with the app name and
     * followed by the link when there is one.
     */
    private void shareOffer(){

        String message;
        // Messages of 2000 characters or more keep their first 2000 and get an ellipsis: a
        // 2500-character message loses its last 500, and one of exactly 2000 keeps them all but
        // still gets the ellipsis.
        if(offer.getMessage().length() >= 2000){
            if(offer.getLink() == null){
                message = offer.getMessage().substring(0, 2000) + "...\n<< " + getActivity().getResources().getString(R.string.app_name) + " >>";
            }else{
                message = offer.getMessage().substring(0, 2000) + "...\n<< " + getActivity().getResources().getString(R.string.app_name) + " >>\n\n\n" + offer.getLink();
            }
        }else{
            if(offer.getLink() == null){
                message = offer.getMessage() + "\n<< " + getActivity().getResources().getString(R.string.app_name) + " >>";
            }else{
                message = offer.getMessage() + "\n<< " + getActivity().getResources().getString(R.string.app_name) + " >>\n\n\n" + offer.getLink();
            }
        }

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, message);
        share.setType("text/plain");

        // The intent goes straight to startActivity without a chooser.
        getActivity().startActivity(share);
    }

    private void setupToolbar(View view, String title){


        // The toolbar is looked up inside the given view; its share item is the one with id talk,
        // and its icon is scaled to 0.6 of the drawable in each direction.
        Toolbar tb = (Toolbar)view.findViewById(R.id.toolbar);
        tb.inflateMenu(R.menu.main_single_icon);

        MenuItem shareItem = tb.getMenu().findItem(R.id.talk);
        Resources res = getActivity().getResources();

        Drawable shareIcon = AppUtils.resourceToScaledDrawable(res, R.drawable.share, 0.6f, 0.6f);
        shareItem.setIcon(shareIcon);

        tb.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                if(id == R.id.talk){
                    shareOffer();
                }
                // Returns true for every item, so the click counts as handled even for ids other
                // than talk.
                return true;
            }
        });

    }

    /**
     * Builds the confirm popup opened from the code entry dialog; setCancelable(false) means back
     * presses and outside taps do not close it, only its two buttons.
     */
    private AlertDialog.Builder buildRedeemDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(languageDB.getValue(AppUtils.getLanguage(prefs), "@redeempage_popup"))
                .setCancelable(false)
                .setPositiveButton(languageDB.getValue(AppUtils.getLanguage(prefs), "@redeempage_popup_ok"),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Set before UseTask starts, so a reply without used true leaves a value
                        // that onResult reads as failure.
                        status = "ready to use";

                        useURL = serverHost + "?action=useCoupon&appId=:app_id&uuid=:device_uuid&postId=:post_id&redeemCode=:redeem";
                        useURL = useURL.replace(":post_id", offer.getId())
                                .replace(":device_uuid", AppUtils.getAndroidId(getActivity()))
                                .replace(":app_id", appVersionName)
                                .replace(":redeem", Uri.encode(dEnterField.getText().toString()));

                        // Stored in uTask so onStart can cancel it.
                        uTask = new UseTask(useURL);
                        uTask.execute(null, null);
                    }
                })
                .setNegativeButton(languageDB.getValue(AppUtils.getLanguage(prefs), "@redeempage_popup_cancel"),new DialogInterface.OnClickListener() {
                    // Empty handler; the popup still closes on this button, leaving the code entry
                    // dialog open.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        return alertDialogBuilder;
    }

    /**
     * Loaded in onCreate; every languageDB lookup reads the language from it.
     */
    private SharedPreferences prefs;

    /**
     * Fills the views from offer and couponStore, which come from setDependencies or, after
     * recreation, from the saved state.
     */
    @Override
    public void onActivityCreated(Bundle savedState){
        super.onActivityCreated(savedState);

        // After recreation the fields come from the keys written by onSaveInstanceState, then the
        // activity's back handling is invoked, while the rest of this method still runs with the
        // restored values.
        if(savedState != null){
            tabIndex = savedState.getInt("mPos");
            title = savedState.getString("fragmentTitle");
            offer = (CouponList.Coupon)savedState.getSerializable("mNews");
            // The saved status map is read back as a HashMap and wrapped in a new CouponStatusMap.
            couponStore = new CouponStatusMap((HashMap<String, String>)savedState.getSerializable("coupon"));
            FragmentActivity activity = getActivity();
            activity.onBackPressed();
        }

        // App-wide values copied here; the tasks and dialogs read these fields later.
        appVersionName = App.appVersionName;
        serverHost = App.serverHost;
        mTheme = App.themeConfig;
        languageDB = App.sessionStore;

        applyTheme(fragmentView, mTheme, title);
        setupToolbar(fragmentView, title);

        // An expired offer, or one not yet taken with none left, shows the "end" button
        boolean offerEnded = !"false".equals(offer.getCouponIsExpired());
        // Only the exact text "false" counts as not expired, so a null or any other expiry value
        // ends the offer without reading the status map.
        if (!offerEnded) {
            String status = couponStore.getStatus(offer.getId());

            int eventID;
            // Branches as in RedeemTask; for the "null" status an issued count of exactly "0" ends
            // the offer, while any other text, such as "5", shows the available state.
            switch (status) {
                case "null":
                    eventID = 0;
                    break;
                case "ACTIVE":
                    eventID = 1;
                    break;
                case "USED":
                    eventID = 2;
                    break;
                default:
                    eventID = -1;
            }

            switch(eventID){

                case 0:
                    if (! "0".equals(offer.getCouponIssued())) {
                        redeemButton.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@offer_button_ava"));
                        statusImage.setImageResource(R.drawable.offer_ava);
                    } else {
                        offerEnded = true;
                    }
                    break;

                case 1:
                    redeemButton.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@offer_button_redeem"));
                    statusImage.setImageResource(R.drawable.offer_redeemnow);
                    break;

                case 2:
                    redeemButton.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@offer_button_used"));
                    statusImage.setImageResource(R.drawable.offer_used);
                    break;

                default:
            }

        }
        // The ended look uses the secondary colours; the primary ones are applied further down
        // only when the offer has not ended.
        if (offerEnded) {

            redeemButton.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@offer_button_end"));
            redeemButton.setTextColor(mTheme.getColor("Button_Sec_Font"));
            redeemButton.setButtonColor(mTheme.getColor("Button_Sec"));
            redeemButton.setShadowColor(mTheme.getColor("Button_Sdw"));
        }

        // Counts are shown as the offer's text values, without parsing.
        remainNum.setText(offer.getCouponIssued());
        useText.setText(offer.getCouponUsed());

        feedText.setText(offer.getMessage() + "\n\n\n");

        remainNum.setTextColor(mTheme.getColor("Offer_Left"));
        useText.setTextColor(mTheme.getColor("Offer_Taken"));

        left.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@offer_left"));
        taken.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@offer_taken"));

        left.setTypeface(App.appTypeface);
        taken.setTypeface(App.appTypeface);

        feedText.setTypeface(App.appTypeface);
        feedText.setTextColor(mTheme.getColor("Font_main"));

        if (!offerEnded) {
            redeemButton.setTextColor(mTheme.getColor("Button_Pri_Font"));
            redeemButton.setButtonColor(mTheme.getColor("Button_Pri"));
            redeemButton.setShadowColor(mTheme.getColor("Button_Sdw"));
        }
        // Shadow and shape are the same in every state; only text and colours differ.
        redeemButton.setShadowEnabled(true);
        redeemButton.setShadowHeight(4);
        redeemButton.setCornerRadius(12);

        // Attached in every state, an ended offer included; a tap always sets status to "active"
        // before RedeemTask reads it.
        redeemButton.setOnClickListener(new ThrottledClickListener(){

            @Override
            public void onThrottledClick(View view) {
                status = "active";
                rTask = new RedeemTask();
                rTask.execute(null, null);
            }

        });

        // The more button and its shadow are shown only when the offer has a button URL.
        if(offer.getButtonUrl() != null){

            buttonShadow.setBackgroundColor(mTheme.getColor("Location_Bg"));

            more.setText(languageDB.getValue(AppUtils.getLanguage(prefs), "@news_btn_more"));
            more.setTextColor(mTheme.getColor("Button_Pri_Font"));
            more.setButtonColor(mTheme.getColor("Button_Pri"));
            more.setShadowColor(mTheme.getColor("Button_Sdw"));
            more.setShadowEnabled(true);
            more.setShadowHeight(4);
            more.setCornerRadius(12);

            more.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    // The listener is taken from the hosting activity at tap time, replacing the
                    // one from setDependencies.
                    fragInterface = (NavigationListener)getActivity();

                    if(fragInterface != null){
                        // Opens the button URL in a WebViewFragment coloured with the theme's
                        // header colours.
                        WebViewFragment webViewFragment = WebViewFragment.newInstance(offer.getButtonUrl(), mTheme.getColor("Header_Font"), mTheme.getColor("Header"));
                        fragInterface.onNavigate(true, webViewFragment, 0);
                    }
                }
            });

            more.setVisibility(View.VISIBLE);
            buttonShadow.setVisibility(View.VISIBLE);
        }

        final ImageView finalPicture = picture;
        // Placeholder and error image are both the loading drawable, and both callbacks reveal the
        // same views, so the content appears once the request ends either way.
        App.imageManager.load(offer.getFullPicture())
                .placeholder(R.drawable.loading).error(R.drawable.loading)
                .into(finalPicture, new ImageLoadCallback() {
                    @Override
                    public void onSuccess() {
                        feedText.setVisibility(View.VISIBLE);
                        statusImage.setVisibility(View.VISIBLE);
                        redeemButton.setVisibility(View.VISIBLE);
                        left.setVisibility(View.VISIBLE);
                        taken.setVisibility(View.VISIBLE);
                        remainNum.setVisibility(View.VISIBLE);
                        useText.setVisibility(View.VISIBLE);
                        separationLine.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception ex) {
                        feedText.setVisibility(View.VISIBLE);
                        statusImage.setVisibility(View.VISIBLE);
                        redeemButton.setVisibility(View.VISIBLE);
                        left.setVisibility(View.VISIBLE);
                        taken.setVisibility(View.VISIBLE);
                        remainNum.setVisibility(View.VISIBLE);
                        useText.setVisibility(View.VISIBLE);
                        separationLine.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * Keys here must match those read in onActivityCreated; offer and couponStore are stored as
     * Serializable values.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putInt("mPos", tabIndex);
        outState.putString("fragmentTitle", title);
        outState.putSerializable("mNews", offer);
        outState.putSerializable("coupon", couponStore);
    }
}
