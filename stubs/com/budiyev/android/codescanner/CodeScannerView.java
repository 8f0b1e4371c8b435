// Stand-in for budiyev code-scanner's CodeScannerView (not served; no camera here): a plain view that gives access to its scanner.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {
    CodeScanner codeScanner;

    public CodeScannerView(Context context) {
        super(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The scanner created on this view (null before any), so that a run or a test can hand it a decoded text. */
    public CodeScanner getCodeScanner() {
        return codeScanner;
    }
}
