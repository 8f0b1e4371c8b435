/*
 * Base fragment for screens with a Toolbar. It colors the toolbar, sets the title font and text,
 * chooses a back icon by application id and routes navigation clicks to the activity's back
 * handling. applyStyle takes explicit colors and a typeface. applyTheme reads them from a
 * ThemeColors object and uses the shared App typeface. setupMenu adds a "talk" menu item that is
 * shown only when the main activity has a talk icon.
 */
package unnamed;

import android.graphics.Typeface;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenbetix.como.library.App;
import com.dralevan.SecondStage.MainActivity;

public class ToolbarFragment extends TrackedFragment {
    /**
     * -1 until setTabIndex assigns a tab.
     */
    protected int tabIndex = -1;

    /**
     * The title is set to a single space, which leaves the toolbar showing no visible text.
     */
    protected void applyStyle(View v, int headFontColor,  Typeface typeface, int headerColor){
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        TextView toolbarTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);

        toolbarTextView.setTextColor(headFontColor);
        toolbarTextView.setTypeface(typeface);
        toolbarTextView.setText(" ");
        toolbar.setBackgroundColor(headerColor);

        String id = AppUtils.getAppId(getActivity());

        // One specific application id gets a different back drawable; both icons are scaled to
        // 60%.
        switch (id){
            case "com.zenbetix.sports.reformabit" :
                toolbar.setNavigationIcon(AppUtils.resourceToScaledDrawable(getResources(), R.drawable.stat_back, .6f, .6f));
                break;
            default:
                toolbar.setNavigationIcon(AppUtils.resourceToScaledDrawable(getResources(), R.drawable.left, .6f, .6f));
                break;
        }
        
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Inflates the menu on each call. With a null mainActivity the talk item keeps its inflated
     * visibility, and no click listener is set.
     */
    public void setupMenu(View v, final MainActivity mainActivity){
        //menu
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main_single_icon);

        if (mainActivity != null){
            if(mainActivity.talkIcon != null){
                toolbar.getMenu().findItem(R.id.talk).setVisible(true);
                // The talk bitmap is enlarged 1.8 times before it is used as the menu icon.
                toolbar.getMenu().findItem(R.id.talk).setIcon(AppUtils.bitmapToScaledDrawable(getResources(), mainActivity.talkIcon, 1.8f, 1.8f));

                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item){
                        if (item.getItemId() == R.id.talk) {
                            if (mainActivity != null)    {
                                mainActivity.openTalk();
                            }
                        }

                        // Returning true consumes every menu click, including items other than
                        // talk.
                        return true;
                    }
                });
            } else{
                toolbar.getMenu().findItem(R.id.talk).setVisible(false);
            }
        }
    }
	
	protected void applyTheme(View v, ThemeColors theme, String title) {
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        TextView toolbarTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);

        toolbarTextView.setTextColor(theme.getColor("Header_Font"));
        toolbarTextView.setTypeface(App.appTypeface);
        // A null title falls back to a single space, as in applyStyle.
        toolbarTextView.setText((title ==null) ? " " : title);
        toolbar.setBackgroundColor(theme.getColor("Header"));

        String id = AppUtils.getAppId(getActivity());

        switch (id){
            case "com.zenbetix.sports.reformabit" :
                toolbar.setNavigationIcon(AppUtils.resourceToScaledDrawable(getResources(), R.drawable.stat_back, .6f, .6f));
                break;
            default:
                toolbar.setNavigationIcon(AppUtils.resourceToScaledDrawable(getResources(), R.drawable.left, .6f, .6f));
                break;
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    public void setTitle(String title){
        this.title = title;
    }

    /**
     * Stored by setTitle for subclasses to pass to applyTheme.
     */
    protected String title;

    public void setTabIndex(int tabindex){
        this.tabIndex = tabindex;
    }
}
