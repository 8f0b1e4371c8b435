// Stand-in for budiyev code-scanner's CodeScanner (not served; no camera here): the host hands it a decoded text through decode(String).
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

/** Scans in the library's default single mode: a decoded code stops the preview until startPreview() is called again. */
public class CodeScanner {
    private DecodeCallback decodeCallback;
    private boolean previewActive;

    public CodeScanner(Context context, CodeScannerView scannerView) {
        scannerView.codeScanner = this;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public void startPreview() {
        previewActive = true;
    }

    public void releaseResources() {
        previewActive = false;
    }

    /** Delivers text to the decode callback as a scanned code; returns false (and delivers nothing) when the preview is not running. */
    public boolean decode(String text) {
        if (!previewActive || decodeCallback == null) {
            return false;
        }
        previewActive = false;
        // Runs on the caller's thread, unlike the library's background decoder thread.
        decodeCallback.onDecoded(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return true;
    }
}
