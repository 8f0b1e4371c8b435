/*
 * Shows a registration form for a user signed in with Facebook and starts the member sign-up from
 * it. onCreateView fills the form from the current Facebook Profile and from the Member_
 * preference keys. The register button checks the inputs, saves height, weight and email to
 * preferences and opens a terms dialog. Accepting the terms with the box checked starts
 * FbMemberLoginTask unless Fb_plus_Member_login is already true, and onDestroy cancels that task.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zenbetix.como.library.App;
import com.facebook.Profile;

import info.hoang8f.widget.FButton;

public class RegisterFragment extends ToolbarFragment{
	
	private String tag = this.getClass().getSimpleName();
	View rootView;
	FButton registerButton;
	private EditText heightEdit, weightEdit, emailEdit;
	/**
	 * Set in onCreateView, only on the branch where a Profile exists; the terms listener reads it.
	 */
	private SharedPreferences prefs;
	private ThemeColors theme;
	/**
	 * Built in onCreateView and shown only after the form passes validation.
	 */
	private CheckBoxDialog termsDialog;
	
	/**
	 * Started from the terms dialog and kept so that onDestroy can cancel it.
	 */
	private FbMemberLoginTask profileTask;

	
	/**
	 * Inflates the single-icon menu and hides its talk item.
	 */
	private void setupToolbar(View rootView, String title) {
		Toolbar myToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
	    
	    myToolbar.inflateMenu(R.menu.main_single_icon);
	    myToolbar.getMenu().findItem(R.id.talk).setVisible(false);    
		
		
	}	
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    // cancel(true) may interrupt the task's thread; clearing the reference keeps a later
	    // destroy from cancelling it again.
	    if (profileTask != null) {
	    	profileTask.cancel(true);
	    	profileTask = null;
	    }
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		rootView = inflater.inflate(R.layout.register, container, false);
		 
		 // Without a current Profile the screen backs out, and the returned view has no listeners
		 // or field values set.
		 if (Profile.getCurrentProfile() == null) {
			 getActivity().onBackPressed();
		 } else {
			 Profile facebook = Profile.getCurrentProfile();
			 
	      ImageView profile = (ImageView) rootView.findViewById(R.id.profile_image);
	      
	      
		
		prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), 0);
		
		// The image size comes from the stored screen size or the defaults: 720 by 1280 gives 324
		// by 384 pixels. The int cast truncates any fraction. The picture loads only when the
		// Profile returns a URI.
		if (facebook.getProfilePictureUri((int) (prefs.getInt("screenWidth", 720) * 0.45),
	  	              (int)  (prefs.getInt("screenHeight", 1280) * 0.3)) != null) {
			
			
			
	        App.imageManager
	            .load(facebook.getProfilePictureUri((int) (prefs.getInt("screenWidth", 720) * 0.45),
	              (int)  (prefs.getInt("screenHeight", 1280) * 0.3)))
	            .placeholder(R.drawable.loading)
	            .error(R.drawable.loading)
	            .resize((int) (prefs.getInt("screenWidth", 720) * 0.45),
	                    (int)  (prefs.getInt("screenHeight", 1280) * 0.3))
	            .centerCrop()
	            .into(profile);
	      }
	      
	      

	      TextView user_name = (TextView) rootView.findViewById(R.id.user_name);
	      
    	  // A non-empty stored Member_Name, written by FacebookLoginTask, takes precedence over
    	  // the Profile name.
    	  String Name = prefs.getString("Member_Name", "");
          if (!Name.equals("")) {
	          
	    	  user_name.setText(Name);
          } else {
	          user_name.setText(facebook.getName());
          }
	      
	      // Member_Email is prefilled when stored; the height and weight fields start empty even
	      // when values are stored.
	      String Email = prefs.getString("Member_Email", null);
	      emailEdit = (EditText) rootView.findViewById(R.id.user_email_edit);
	      if (Email != null) {
	    	  emailEdit.setText(Email);
	      }

	      heightEdit = (EditText) rootView.findViewById(R.id.user_height_edit);
	      
	      weightEdit = (EditText) rootView.findViewById(R.id.user_weight_edit);
	      
	      
	      // The dialog is not cancelable, so it closes only through its buttons; the negative
	      // button just closes it.
	      termsDialog = new CheckBoxDialog(getActivity(), android.R.style.Theme_Black);

	      termsDialog.setCancelable(false);
	      termsDialog.setTitle("\u689d\u6b3e\u53ca\u7d30\u5247");
	      termsDialog.setBody("\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247");
	      termsDialog.setCheckText("\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247");
	      termsDialog.setNegativeText("\u8fd4\u56de");
	      termsDialog.setNegativeListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	        	  termsDialog.cancel();
	          }
	      });
	      termsDialog.setPositiveText("\u540c\u610f\u4e26\u6ce8\u518c");
	      termsDialog.setPositiveListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	        	  
	          // Both conditions must hold; with the box unchecked, or the flag already true,
	          // pressing the button starts nothing.
	          if (termsDialog.checkBox.isChecked() && !prefs.getBoolean("Fb_plus_Member_login", false)) {
		          profileTask = new FbMemberLoginTask(getActivity());
		          profileTask.execute();
            	}
	          }
	      });
	      
	      
	      
	      
	      registerButton = (FButton) rootView.findViewById(R.id.registerButton);
	      registerButton.setButtonColor(AppUtils.getColorCompat(getActivity(), R.color.fbutton_color_reformabit));
	      registerButton.setShadowColor(AppUtils.getColorCompat(getActivity(), R.color.fbutton_color_reformabit));
	      registerButton.setCornerRadius(5);
	      registerButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  AppUtils.trackEvent("CLICK", "CLICK");
          
	          // All three fields must be non-empty and the email must be valid; otherwise a toast
	          // is shown and nothing is saved.
	          if (emailEdit.getText().length() != 0 && heightEdit.getText().length() !=0 && weightEdit.getText().length() != 0) {
	        	  if (AppUtils.isValidEmail(emailEdit.getText().toString())) {
	        	  
		        	  SharedPreferences.Editor editor = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), 0).edit();
		        	  editor.putString("Member_Height", heightEdit.getText().toString());
		        	  editor.putString("Member_Weight", weightEdit.getText().toString());
		        	  editor.putString("Member_Email", emailEdit.getText().toString());
		        	  // The values are saved before the terms are accepted, so they stay stored
		        	  // even if the user backs out of the dialog.
		        	  editor.commit();
		        	  
		        	  termsDialog.show();
	        	  } else {
	        		  Toast.makeText(getActivity(), "Please fill in a valid email address", Toast.LENGTH_SHORT).show();
	        	  }
	          } else {
	        	  Toast.makeText(getActivity(), "Please fill all fields", Toast.LENGTH_SHORT).show();
	          }
	              
	          }
			});
      }
      return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Pans the window instead of resizing it when the keyboard opens.
	    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

	/**
	 * Must be called before the fragment reaches onActivityCreated for the theme and toolbar to be
	 * applied.
	 */
	public void setThemeColors(ThemeColors theme) {
		this.theme = theme;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Without a theme, neither the theme nor the toolbar menu is set up.
        if (theme != null) {
     	   applyTheme(rootView, theme, title);
     	   setupToolbar(rootView, title);
        }
	}
	
	
}
