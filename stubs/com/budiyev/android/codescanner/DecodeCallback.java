// Stand-in for budiyev code-scanner's DecodeCallback (not served; no camera here).
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

/** The code scanner's decode callback. */
public interface DecodeCallback {
    void onDecoded(Result result);
}
