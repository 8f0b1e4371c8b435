/*
 * Shows a borderless loading-dots dialog positioned by a screen size stored in SharedPreferences.
 * One constructor takes a color directly. The other picks color, vertical offset and cancelability
 * from a page name and the theme. Back presses dismiss the dialog and are passed on to the owning
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dralevan.utility.loading.LoadingDots;

public class LoadingDialog extends Dialog {

	private Activity activity;
	
	
	public LoadingDialog(Activity activity, int color){
		super(activity);
		this.activity = activity;
		
		SharedPreferences _pref = activity.getSharedPreferences(activity.getString(R.string.KEY), Context.MODE_PRIVATE);
    	
    	// requestFeature must run before setContentView, or the window throws.
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.custom_loading_progress);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LoadingDots loadingBar = (LoadingDots) findViewById(R.id.LoadingDots1);
        
		// given color at half opacity
		loadingBar.setDotsColor((color & 0x00FFFFFF) | 0x80000000 );
		// Top margin is 80% of the stored screen height; with the 1280 default that is 1024 px.
		ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) loadingBar.getLayoutParams();
		mParams.setMargins(0, (int)(_pref.getInt("screenHeight", 1280)*0.8), 0, 0);
        
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        loadingBar.requestLayout();
        
    }
	
    /**
     * page selects the style: "splash" and "login" use fixed gray dots, and any other name uses
     * the theme header color at half opacity.
     */
    public LoadingDialog(Activity activity, String page,ThemeColors theme){
		super(activity);
		this.activity = activity;
		
		SharedPreferences _pref = activity.getSharedPreferences(activity.getString(R.string.KEY), Context.MODE_PRIVATE);
    	
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.custom_loading_progress);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LoadingDots loadingBar = (LoadingDots) findViewById(R.id.LoadingDots1);
        ViewGroup.MarginLayoutParams mParams;
        
        if(page.equals("splash")){
        	setCanceledOnTouchOutside(false);
        	setCancelable(false);
        	loadingBar.setDotsColor(ColorUtils.getColor(activity, R.color.gray_white));
        	mParams = (ViewGroup.MarginLayoutParams) loadingBar.getLayoutParams();
        	mParams.setMargins(0, (int)(_pref.getInt("screenHeight", 1280)*0.8), 0, 0);
        }else if(page.equals("login")){
        	setCanceledOnTouchOutside(false);
            setCancelable(false);
            loadingBar.setDotsColor(ColorUtils.getColor(activity, R.color.gray_light));
            mParams = (ViewGroup.MarginLayoutParams) loadingBar.getLayoutParams();
            // Login offsets by width rather than height: 0.85 × the 720 default gives 612 px.
            mParams.setMargins(0, (int)(_pref.getInt("screenWidth", 720)*0.85), 0, 0);
        }else
        {
        	// header color at half opacity
        	loadingBar.setDotsColor((theme.getColor("Header") & 0x00FFFFFF) | 0x80000000 );
        	mParams = (ViewGroup.MarginLayoutParams) loadingBar.getLayoutParams();
        	// Other pages sit at 70% of the height, giving 896 px with the default.
        	mParams.setMargins(0, (int)(_pref.getInt("screenHeight", 1280)*0.7), 0, 0);
        	
        	// Only these three pages can be dismissed by an outside touch or by cancel.
        	if(page.equals("webview") || page.equals("album") || page.equals("product")){
        		setCanceledOnTouchOutside(true);
            	setCancelable(true);
        	}else
        	{
        		setCanceledOnTouchOutside(false);
            	setCancelable(false);
        	}
            
        }
        
         
        
        // Needed so the changed margins are applied.
        loadingBar.requestLayout();
        
    }
    
	/**
	 * This override does not check the cancelable flag, so back always dismisses the dialog and
	 * then reaches the activity.
	 */
	@Override
	public void onBackPressed() {
		dismiss();
		activity.onBackPressed();
	}
}
