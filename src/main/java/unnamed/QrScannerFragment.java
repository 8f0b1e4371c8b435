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
import com.budiyev.android.codescanner.CodeScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class QrScannerFragment extends BaseFragment {
    private int position = -1;
    private qt scanner;
    private CodeScannerView scannerView;
    private TextView resumeText;
    private View rootView;
    private boolean scanEnabled;
    private SharedPreferences prefs;
    private TransactionAmountFragment amountFragment;

    private void startScanner() {
        scanner = new qt(r(), scannerView);
        scanner.a(new ScanCallback() {
            @Override
            public void a(ScanResult result) {
                String scanResult = result.a();
                try {
                    if (scanResult.contains("\"id\":")) {
                        JSONObject object = new JSONObject(scanResult);
                        String id = object.getString("id");
                        String name = object.getString("name");
                        if (id != null && name != null) {
                            amountFragment = new TransactionAmountFragment();
                            amountFragment.setTitle(App.sessionStore.translate(AppUtils.getLanguage(prefs), "@shop_name_title_name"));
                            amountFragment.setCustomerData(id, name.replace("\\", ""));
                            NavigationListener parentNavigationListener = (NavigationListener) r();
                            if (parentNavigationListener != null) {
                                parentNavigationListener.onNavigate(true, amountFragment, 0);
                                r().runOnUiThread(new Runnable() {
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
                    Toast.makeText(r(), App.sessionStore.translate(AppUtils.getLanguage(prefs), "@qr_wran"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeText.setVisibility(View.GONE);
        // the scanner only exists once the camera permission was granted
        if (scanner != null) {
            scanner.d();
        }
    }

    @Override
    public void onPause() {
        if (scanner != null) {
            scanner.f();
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
            case 999: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScanner();
                } else {
                    Toast.makeText(r(), "Please switch on Camera Permission to use QR Code Scanner", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = r().getSharedPreferences(a(R.string.KEY), Context.MODE_PRIVATE);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        scanEnabled = true;
        ((TextView) rootView.findViewById(R.id.qr_text)).setText(App.sessionStore.translate(AppUtils.getLanguage(prefs), "@qr_instruction"));
        resumeText = rootView.findViewById(R.id.resume_word);
        scannerView = rootView.findViewById(R.id.qrView);
        if (ColorResolver.b(r(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScanner();
        } else {
            PermissionCompat.a(r(), new String[]{Manifest.permission.CAMERA}, 999);
        }
        resumeText.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                resumeText.setVisibility(View.GONE);
                if (ColorResolver.b(r(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (scanner != null) {
                        scanner.d();
                    }
                } else {
                    PermissionCompat.a(r(), new String[]{Manifest.permission.CAMERA}, 999);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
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
