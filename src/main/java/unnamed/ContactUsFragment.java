/*
 * Shows a list of contact entries for one contact group and opens the matching app or screen when
 * a row is tapped. The group is picked by an index that is passed in through setPosition or
 * restored from saved state. Once an index is known, onActivityCreated reads shared config objects
 * from App and attaches the adapter and the click listener. Each row maps to an action key.
 * linkResolver turns that key into a type, which chooses how to launch, and a value such as a
 * number, link or id.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetix.como.library.App;

public class ContactUsFragment extends TrackedFragment {
	private String tag = "ContactUsListView";
	private ListView listView = null;
	/**
	 * -1 means no group has been chosen, and the list stays unpopulated until this changes.
	 */
	private int position = -1;
	private StoreInfoMap contactData;
	private MenuConfig contactKeys;
	private NestedSettings appSettings;
	private SettingsMap linkResolver;
	private ThemeColors theme;
	private ParamList session;
	/**
	 * Key from contactKeys at position; both the adapter and the click handler index contactData
	 * with it, so they stay aligned row for row.
	 */
	String contactGroup;


	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// attachToRoot is false because the framework attaches the view that onCreateView returns.
		listView = (ListView) inflater.inflate(
				R.layout.contact_list, container, false);
		listView.setBackgroundResource(android.R.color.white);
		
		return listView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	public void setPosition(int _pos){
		position = _pos;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A value passed through setPosition takes precedence over the saved one; the saved value
		// is used only when the fragment was recreated without it.
		if (savedInstanceState != null && position == -1) {
			position = savedInstanceState.getInt("mPos");
		}
		
		// These App fields must already be populated here, since contactKeys and contactData are
		// dereferenced right away.
		if(position != -1)
		{
			theme = App.themeConfig;
			appSettings = App.sessionStore;
			session = App.languageList;
			linkResolver = App.actionMap;
			contactData = App.adConfig;
			contactKeys = App.preferenceStore;
			contactGroup = contactKeys.getContent(position);
			
			listView.setAdapter(new ContactAdapter());
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
	            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
	                // A click can arrive after the fragment is detached, and every branch below
	                // needs the activity.
	                if (getActivity() == null) {
	                    return;
	                } else {
	                    Intent intent;
	                    String parameter;
	                    
	                    // pos is the tapped row, the same index the adapter used to draw it, so
	                    // the action matches the displayed label.
	                    parameter = contactData.getAction(contactGroup, pos);
	                    
	                    switch (linkResolver.getType(parameter)){
	                    
	                    case "defaultPhoneClient":
	                        	Uri call = Uri.parse("tel:" + linkResolver.getValue(parameter));
	                            Intent surf = new Intent(Intent.ACTION_DIAL, call);
	                            // Dials only if some activity can handle ACTION_DIAL; otherwise
	                            // the tap does nothing.
	                            if (getActivity().getPackageManager().queryIntentActivities(surf, 0).size() > 0){
	                            	startActivity(surf);
	                            }
	                            break;
	                    case "facebookClient":
	                        	String fbLink = linkResolver.getValue(parameter);
	                        	final Uri myUri = Uri.parse(fbLink);

	                            // Open FB App if it is installed
	                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + myUri));
	                            // Limiting the intent to the Facebook package makes startActivity
	                            // throw when that app is missing, which sends control to the
	                            // plain-link fallback.
	                            intent.setPackage("com.facebook.katana");

	                            try {
	                                startActivity(intent);
	                            } catch(Exception ex) {
	                                // FB App not available, open the link directly
	                            	intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(fbLink));
									startActivity(intent);
	                                
	                            }	                        	
	                        	break;
	                    case "instagramClient":
	                        	String instaLink = linkResolver.getValue(parameter);
	                            
	                        	final Uri myInstaUri = Uri.parse(instaLink.replaceAll("https://instagram.com/","http://instagram.com/_u/"));

	                            // Open Instagram App if it is installed
	                            intent = new Intent(Intent.ACTION_VIEW, myInstaUri);
	                            intent.setPackage("com.instagram.android");

	                            try {
	                                startActivity(intent);
	                            } catch(Exception ex) {
	                                // Instagram App not available, open the link directly
	                            	intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(instaLink));
									startActivity(intent);
	                                
	                            }	                        	
	                        	break;
	                        	
	                    case "whatsappClient":
	                        try {
	                            
	                            // The value is appended to an smsto: URI and the intent is
	                            // restricted to WhatsApp; any failure is only printed.
	                            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + linkResolver.getValue(parameter)));
	                            intent.setPackage("com.whatsapp");
	                            startActivity(Intent.createChooser(intent,""));
	                            
	                        } catch(Exception e) {
	                            e.printStackTrace();
	                            
	                        }
	                        break;

	                    case "webView":
	                    	// Assumes the host activity implements NavigationListener; the web
	                    	// view is opened in-app with the theme's header colors.
	                    	NavigationListener activity = (NavigationListener) getActivity();
							if (activity != null) {
								WebViewFragment webViewFrag = WebViewFragment
										.newInstance(linkResolver
												.getValue(parameter), theme
												.getColor("Header_Font"),
												theme.getColor("Header"));
								activity.onNavigate(true, webViewFrag, 0);

							}
	                        break;
	                    case "defaultEmailClient":
	                        	
	                            String emailStr = linkResolver.getValue(parameter);
	                            intent = new Intent(android.content.Intent.ACTION_SEND);
	                            // The message/rfc822 type limits the chooser to mail-capable apps;
	                            // subject and body are fixed strings.
	                            intent.setType("message/rfc822");
	                            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ emailStr});
	                            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject of email");
	                            intent.putExtra(android.content.Intent.EXTRA_TEXT, "body of email");
	
	                            try {
	                                startActivity(Intent.createChooser(intent, "Send mail..."));
	                            } catch (ActivityNotFoundException ex) {
	                                Toast.makeText(getActivity(),
	                                        "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	                            }
	                        	break;
	                        	
	                    case "lineClient":
	                    		
		                            String link = "line://ti/p/~" + linkResolver.getValue(parameter) ;
		                            try {
		                            	AppUtils.trackEvent("sendText", link);
		                            	
		                            	Intent lineIntent = Intent.parseUri(link, Intent.URI_INTENT_SCHEME);
		                            	
		                            	startActivity(lineIntent);
		                                
		                            } catch(Exception e) {
		                            	
		                            	e.printStackTrace();
		                            }

	                        break;
	                    // Unknown action types are ignored.
	                    default:
	                    }

	                }
				}
			});
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persisted so onActivityCreated can restore the group after recreation.
		outState.putInt("mPos", position);
	}
	
	/**
	 * Draws one row per item in the current group's store, reading icon and label by row index.
	 */
	class ContactAdapter extends BaseAdapter {
		private ContactAdapter() {}

		@Override
		public int getCount() {
			return contactData.getStore(contactGroup).getItems().size();
		}

		@Override
		public Object getItem(int arg0) {
			// Rows are built straight from contactData, so no item object is exposed.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		
		@Override
		public View getView(int arg0, View v, ViewGroup arg2) {
			// Reuses a recycled row view and inflates one only when none is supplied.
			if (v == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				v = inflater.inflate(R.layout.contact_row, arg2,
						false);
			}
			ImageView img = (ImageView) v.findViewById(R.id.row_icon);
			String iconName = contactData.getIconName(contactGroup, arg0) ;
			AppUtils.trackEvent("uri",iconName);
			// The icon name is resolved as a drawable by name in this app's package; getIdentifier
			// returns 0 when no drawable has that name.
			img.setImageResource(getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName()));

			TextView title = (TextView) v.findViewById(R.id.row_title);
			title.setText(contactData.getTextLabel(contactGroup, arg0));
			// Typeface and color are set on every bind because recycled rows arrive already
			// configured.
			title.setTypeface(App.appTypeface);
			title.setTextColor(theme.getColor("Font_main"));
			
			return v;
		}
	}
	
}
