// Stand-in for HackyViewPager from the PhotoView sample app (not part of the served PhotoView library): a plain ViewPager.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Touch exceptions propagate, unlike the sample's.
 */
public class HackyViewPager extends ViewPager {
    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
