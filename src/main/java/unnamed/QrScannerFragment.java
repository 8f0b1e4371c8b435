/*
 * Reads QR codes with the camera. When a code holds a JSON object with an id and a name, it opens
 * a TransactionAmountFragment for that customer through the host's NavigationListener. The scanner
 * is created only once camera permission is held, either in onActivityCreated or in
 * onRequestPermissionsResult, and each later use checks it for null. onResume starts the preview
 * and onPause releases the camera. After a successful scan a resume text appears, and tapping it
 * restarts the preview or asks for permission again; the remaining lifecycle callbacks only log
 * events.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import androidx.core.content.ContextCompat;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class QrScannerFragment extends BaseFragment {
    private int position = -1;
    private CodeScanner scanner;
    private CodeScannerView scannerView;
    private TextView resumeText;
    private View rootView;
    private boolean scanEnabled;
    private SharedPreferences prefs;
    /**
     * Holds the next screen, built from the most recent successful scan.
     */
    private TransactionAmountFragment amountFragment;

    private void startScanner() {
        // Binds the decoder to the view looked up in onActivityCreated, so this must run only
        // after scannerView is set.
        scanner = new CodeScanner(getActivity(), scannerView);
        scanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(Result result) {
                String scanResult = result.getText();
                try {
                    // A quick text check comes before parsing. A code without the "id": marker is
                    // ignored with no message; text that has the marker but is not valid JSON, or
                    // lacks id or name, ends in the catch below with a warning toast.
                    if (scanResult.contains("\"id\":")) {
                        JSONObject object = new JSONObject(scanResult);
                        String id = object.getString("id");
                        String name = object.getString("name");
                        if (id != null && name != null) {
                            amountFragment = new TransactionAmountFragment();
                            // The amount screen's title is looked up in the current language.
                            amountFragment.setTitle(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_name_title_name"));
                            // Any backslash left in the parsed name is removed before display, so
                            // a literal a\b becomes ab.
                            amountFragment.setCustomerData(id, name.replace("\\", ""));
                            NavigationListener parentNavigationListener = (NavigationListener) getActivity();
                            if (parentNavigationListener != null) {
                                // Pushes the amount screen through the host activity.
                                parentNavigationListener.onNavigate(true, amountFragment, 0);
                                // The prompt is shown from the UI thread and lets the user restart
                                // the preview with a tap; onResume hides it again.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        resumeText.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getActivity().runOnUiThread(new Runnable() { // the scanner decodes on its own thread
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@qr_wran"), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any leftover resume prompt is hidden because the preview restarts here.
        resumeText.setVisibility(View.GONE);
        // the scanner only exists once the camera permission was granted
        if (scanner != null) {
            scanner.startPreview();
        }
    }

    @Override
    public void onPause() {
        // The camera is released whenever the fragment leaves the foreground, and onResume takes
        // it again through startPreview.
        if (scanner != null) {
            scanner.releaseResources();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.trackEvent("qrCodeReaderView_onDestroy", "onDestroy");
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.qr_scanner, container, false);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 999 is the request code this class passes to requestPermissions; other codes are
            // ignored.
            case 999: {
                // An empty result array, as for a cancelled request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScanner();
                } else {
                    Toast.makeText(getActivity(), "Please switch on Camera Permission to use QR Code Scanner", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getActivity().getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        scanEnabled = true;
        ((TextView) rootView.findViewById(R.id.qr_text)).setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@qr_instruction"));
        resumeText = rootView.findViewById(R.id.resume_word);
        scannerView = rootView.findViewById(R.id.qrView);
        // If permission is already granted the scanner is built at once; otherwise it is built
        // later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScanner();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 999);
        }
        resumeText.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                resumeText.setVisibility(View.GONE);
                // A tap restarts the preview only if permission is held; if it was revoked or
                // never granted, the request is made again.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (scanner != null) {
                        scanner.startPreview();
                    }
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 999);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the position is kept across recreation.
        savedInstanceState.putInt("mPos", position);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppUtils.trackEvent("qrCodeReaderView_onDetach","onDestroy");
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.trackEvent("qrCodeReaderView_onStop","stopCamera");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtils.trackEvent("qrCodeReaderView_onDestroyView","onDestroy");
    }
}
