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

import info.hoang8f.widget.FButton;

public class MyInfoFragment extends TrackedFragment implements ResultCallback, SaveCallback {
    private String tag = getClass().getSimpleName();
    private NavigationListener navigator;
    private View rootView;
    private int position = -1;
    private ThemeColors userData;
    SharedPreferences prefs;
    private FButton logoutButton;

    private TextView profileIdText;

    private ScrollableServiceDialog termsDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(AppResources.layout.m_general_myinfo_view, container,
                false);
        logoutButton = (FButton) rootView.findViewById(AppResources.id.logout_button);
        profileIdText = (TextView) rootView.findViewById(AppResources.id.profile_id);

        return rootView;
    }

    @Override
    public void onSaved() {
        FacebookSession session = FacebookSession.getCurrent();
        ImageView profileImage = (ImageView) rootView.findViewById(AppResources.id.profile_image);


        double w = 0.4d;
        double h = 0.3d;

        if(session.getProfilePicture(
                (int) ((double) prefs.getInt("screenWidth", 720) * w),
                (int) ((double) prefs.getInt("screenHeight", 1280) * h)
        ) != null )
        {
            App.imageLoader.load(session.getProfilePicture(
                    (int) ((double) prefs.getInt("screenWidth", 720) * w),
                    (int) ((double) prefs.getInt("screenHeight", 1280) * h)))
                    .placeholder(AppResources.DrawableResources.loading)
                    .error(AppResources.DrawableResources.loading)
                    .fit().centerCrop().into(profileImage);
        }
        TextView profileName = (TextView) rootView.findViewById(AppResources.id.profile_name);
        profileName.setText(prefs.getString("Member_Name", ""));

        profileIdText.setText(prefs.getString("Member_id", "0"));
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (savedInstanceState != null && position == -1) {
            position = savedInstanceState.getInt("mPos");
        }

        prefs = r().getSharedPreferences(r().getString(AppResources.StringKeys.KEY), Context.MODE_PRIVATE);
    }


    @Override
    public void onResult(Object result) {
    }

    public void setPosition(int pos) {
        position = pos;

    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        navigator = (NavigationListener) r();
        userData = App.themeColors;

        String FbLogin = prefs.getString("FB_Login",App.loggedOutValue);

        if(FbLogin.equals(App.loggedInValue) &&
                prefs.getBoolean("Fb_plus_Member_login",false) &&
                FacebookSession.getCurrent() != null
                )
        {

            FacebookSession session = FacebookSession.getCurrent();
            ImageView profileImage = (ImageView) rootView.findViewById(AppResources.id.profile_image);

            double w = 0.4d;
            double h = 0.3d;

            if(session.getProfilePicture(
                    (int) ((double) prefs.getInt("screenWidth", 720) * w),
                    (int) ((double) prefs.getInt("screenHeight", 1280) * h)
            ) != null )
            {
                App.imageLoader.load(session.getProfilePicture(
                        (int) ((double) prefs.getInt("screenWidth", 720) * w),
                        (int) ((double) prefs.getInt("screenHeight", 1280) * h)))
                        .placeholder(AppResources.DrawableResources.loading)
                        .error(AppResources.DrawableResources.loading)
                        .fit().centerCrop().into(profileImage);
            }
            TextView profileName = (TextView) rootView.findViewById(AppResources.id.profile_name);
            profileName.setText(prefs.getString("Member_Name", ""));

            profileIdText.setText(prefs.getString("Member_id", "0"));

            LinearLayout AccountLayout = (LinearLayout) rootView.findViewById(AppResources.id.account_data);
            AccountLayout.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    AccountInfoFragment fragment = new AccountInfoFragment();
                    fragment.setTitle(u().getString(AppResources.StringKeys.account_text));
                    fragment.setSaveListener(MyInfoFragment.this);
                    if (navigator != null)
                        navigator.onNavigate(true, fragment, 0);
                }
            });

            LinearLayout purchaseLayout = (LinearLayout) rootView.findViewById(AppResources.id.purchase_record);
            purchaseLayout.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    ProductListFragment4 fragment = new ProductListFragment4();
                    fragment.setTitle("購買記錄");
                    if (navigator != null)
                        navigator.onNavigate(true, fragment, 0);
                }
            });

            LinearLayout serviceLayout = (LinearLayout) rootView.findViewById(AppResources.id.terms_and_condition);
            serviceLayout.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    termsDialog = new ScrollableServiceDialog(r(), android.R.style.Theme_Black);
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

            logoutButton.setButtonColor(ColorUtils.getColor(r(),
                    AppResources.color.fbutton_color_reformabit));

            logoutButton.setShadowColor(ColorUtils.getColor(r(),
                    AppResources.color.fbutton_shadowcolor_reformabit));

            logoutButton.setOnClickListener(new ThrottledClickListener()
            {
                @Override
                public void onThrottledClick(View v)
                {
                    String packageName = AppUtils.getAppId(r());
                    if (!packageName.equals("com.example.fitness.app"))
                    {
                        (new LoadingDialog2(r(), 2)).setTitleText("Logout Account").setConfirmText("Yes").setConfirmClickListener(new LoadingDialog2.ChoiceListener()
                        {
                            @Override
                            public void onClick(LoadingDialog2 dialog)
                            {
                                FacebookSession2.getInstance().logOut();
                                AppUtils.trackEvent("FbLogin", "YES");
                                AppUtils.clearFacebookLogin(prefs.edit());
                                dialog.cancel();
                                AppUtils.restartActivity(r());
                            }

                        }).showCancelButton(true).setCancelText("Cancel").show();
                    } else {
                        // In this app the button is rebound to open navigation item 8 instead of logging out
                        logoutButton.setOnClickListener(new ThrottledClickListener() {
                            @Override
                            public void onThrottledClick(View view) {
                                ((SelectionListener)r()).onSelected(8);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void e(Bundle args) {
        super.e(args);
        args.putInt("navPos", position);
    }

}
