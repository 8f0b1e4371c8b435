/*
 * Shows the member's profile picture, name and id. For a member who signed in through Facebook and
 * still has a current profile, it also wires the account, purchase-record, terms and logout
 * controls. Preferences are opened in onCreate and read later by onActivityCreated and onSaved, so
 * both rely on the fragment lifecycle running onCreate first. onCreateView only caches views;
 * onActivityCreated fills them and attaches listeners. onSaved repeats the profile rendering when
 * an AccountInfoFragment opened from here reports a save. Navigation goes through the host
 * activity, which must implement NavigationListener, and also SelectionListener for one logout
 * branch.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.facebook.Profile;
import com.facebook.login.LoginManager;

import info.hoang8f.widget.FButton;

public class MyInfoFragment extends TrackedFragment implements ResultCallback, SaveCallback {
    private String tag = getClass().getSimpleName();
    /**
     * Host activity, cast in onActivityCreated; the click handlers still check it for null before
     * navigating.
     */
    private NavigationListener navigator;
    private View rootView;
    /**
     * Navigation position; -1 means setPosition has not been called, which lets onCreate know it
     * may take the saved value instead.
     */
    private int position = -1;
    private ThemeColors userData;
    SharedPreferences prefs;
    private FButton logoutButton;

    private TextView profileIdText;

    private ScrollableServiceDialog termsDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflates and caches views; nothing is filled in until onActivityCreated, once the
        // preferences and the activity are ready.
        rootView = inflater.inflate(R.layout.m_general_myinfo_view, container,
                false);
        logoutButton = (FButton) rootView.findViewById(R.id.logout_button);
        profileIdText = (TextView) rootView.findViewById(R.id.profile_id);

        return rootView;
    }

    /**
     * Called back by the AccountInfoFragment that this fragment registers as its save listener, so
     * the picture, name and id are redrawn after the account data changes.
     */
    @Override
    public void onSaved() {
        Profile profile = Profile.getCurrentProfile();
        ImageView profileImage = (ImageView) rootView.findViewById(R.id.profile_image);


        // The picture is requested at a fraction of the stored screen size: with the 720x1280
        // defaults this asks for 288x384 pixels, and the int cast truncates, so a 1080x1920 screen
        // gives 432x576.
        double w = 0.4d;
        double h = 0.3d;

        if(profile.getProfilePictureUri(
                (int) ((double) prefs.getInt("screenWidth", 720) * w),
                (int) ((double) prefs.getInt("screenHeight", 1280) * h)
        ) != null )
        {
            App.imageManager.load(profile.getProfilePictureUri(
                    (int) ((double) prefs.getInt("screenWidth", 720) * w),
                    (int) ((double) prefs.getInt("screenHeight", 1280) * h)))
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.loading)
                    .fit().centerCrop().into(profileImage);
        }
        TextView profileName = (TextView) rootView.findViewById(R.id.profile_name);
        // Name and id come from preferences, not from the Facebook profile; missing keys show an
        // empty name and the id 0.
        profileName.setText(prefs.getString("Member_Name", ""));

        profileIdText.setText(prefs.getString("Member_id", "0"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state fills the position only when setPosition has not already set it, so an
        // explicit position wins.
        if (savedInstanceState != null && position == -1) {
            position = savedInstanceState.getInt("mPos");
        }

        // The preferences file is named by the KEY string resource; onActivityCreated and onSaved
        // both read from it, so it has to be opened here first.
        prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
    }


    @Override
    public void onResult(Object result) {
    }

    public void setPosition(int pos) {
        position = pos;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Throws ClassCastException if the host activity does not implement NavigationListener.
        navigator = (NavigationListener) getActivity();
        userData = App.themeConfig;

        String FbLogin = prefs.getString("FB_Login",App.KEY_FB_NO_TOKEN);

        // All three conditions must hold; otherwise the views stay as inflated and no row or
        // button gets a click listener.
        if(FbLogin.equals(App.KEY_FB_HAVE_PROFILE) &&
                prefs.getBoolean("Fb_plus_Member_login",false) &&
                Profile.getCurrentProfile() != null
                )
        {

            Profile profile = Profile.getCurrentProfile();
            ImageView profileImage = (ImageView) rootView.findViewById(R.id.profile_image);

            double w = 0.4d;
            double h = 0.3d;

            if(profile.getProfilePictureUri(
                    (int) ((double) prefs.getInt("screenWidth", 720) * w),
                    (int) ((double) prefs.getInt("screenHeight", 1280) * h)
            ) != null )
            {
                App.imageManager.load(profile.getProfilePictureUri(
                        (int) ((double) prefs.getInt("screenWidth", 720) * w),
                        (int) ((double) prefs.getInt("screenHeight", 1280) * h)))
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading)
                        .fit().centerCrop().into(profileImage);
            }
            TextView profileName = (TextView) rootView.findViewById(R.id.profile_name);
            profileName.setText(prefs.getString("Member_Name", ""));

            profileIdText.setText(prefs.getString("Member_id", "0"));

            LinearLayout AccountLayout = (LinearLayout) rootView.findViewById(R.id.account_data);
            // Opening account info registers this fragment as the save listener, which is what
            // leads back to onSaved.
            AccountLayout.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    AccountInfoFragment fragment = new AccountInfoFragment();
                    fragment.setTitle(getResources().getString(R.string.account_text));
                    fragment.setSaveListener(MyInfoFragment.this);
                    if (navigator != null)
                        navigator.onNavigate(true, fragment, 0);
                }
            });

            LinearLayout purchaseLayout = (LinearLayout) rootView.findViewById(R.id.purchase_record);
            purchaseLayout.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    OrderListFragment fragment = new OrderListFragment();
                    fragment.setTitle("購買記錄");
                    if (navigator != null)
                        navigator.onNavigate(true, fragment, 0);
                }
            });

            LinearLayout serviceLayout = (LinearLayout) rootView.findViewById(R.id.terms_and_condition);
            serviceLayout.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // A new dialog is built on each tap and kept in the field, so the positive
                    // button's listener can cancel it.
                    termsDialog = new ScrollableServiceDialog(getActivity(), android.R.style.Theme_Black);
                    termsDialog.setCancelable(true);
                    termsDialog.setTitle("服務條款!");
                    termsDialog.setBody("服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款"+
                            "服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款"+
                            "服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款"+
                            "服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款");
                    termsDialog.setPositiveText("確定");
                    termsDialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            termsDialog.cancel();
                        }
                    });
                    termsDialog.show();
                }
            });

            logoutButton.setButtonColor(ColorUtils.getColor(getActivity(),
                    R.color.fbutton_color_reformabit));

            logoutButton.setShadowColor(ColorUtils.getColor(getActivity(),
                    R.color.fbutton_shadowcolor_reformabit));

            logoutButton.setOnClickListener(new ThrottledClickListener()
            {
                @Override
                public void onThrottledClick(View v)
                {
                    // Logout behaviour depends on the application id: one fixed id navigates
                    // instead, and any other id asks for confirmation first.
                    String packageName = AppUtils.getAppId(getActivity());
                    if (!packageName.equals("com.example.fitness.app"))
                    {
                        (new LoadingDialog2(getActivity(), 2)).setTitleText("Logout Account").setConfirmText("Yes").setConfirmClickListener(new LoadingDialog2.ChoiceListener()
                        {
                            @Override
                            public void onClick(LoadingDialog2 dialog)
                            {
                                // The steps run in order: Facebook logout, event tracking, passing
                                // a preferences editor to clearFacebookLogin, dismissing the
                                // dialog, and only then restarting the activity.
                                LoginManager.getInstance().logOut();
                                AppUtils.trackEvent("FbLogin", "YES");
                                AppUtils.clearFacebookLogin(prefs.edit());
                                dialog.cancel();
                                AppUtils.restartActivity(getActivity());
                            }

                        }).showCancelButton(true).setCancelText("Cancel").show();
                    } else {
                        // In this app the button is rebound to open navigation item 8 instead of logging out
                        logoutButton.setOnClickListener(new ThrottledClickListener() {
                            @Override
                            public void onThrottledClick(View view) {
                                ((SelectionListener)getActivity()).onSelected(8);
                            }
                        });
                        ((SelectionListener)getActivity()).onSelected(8); // the first tap opens it too
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);
        args.putInt("navPos", position);
    }

}
