/*
 * Builds a horizontal row of DOT_COUNT round dots when the view is constructed. Each dot is a
 * plain child View with its own oval GradientDrawable as background, which lets setDotsColor
 * recolor the dots by walking the children. The dot size is converted from dp to pixels once, and
 * the dots start grey until a caller sets another color.
 */
package com.dralevan.utility.loading;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

// Three small round dots in a row (the dots of LoadingDialog)
public class LoadingDots extends LinearLayout {

    private static final int DOT_COUNT = 3;
    private static final int DOT_SIZE_DP = 10;

    public LoadingDots(Context context) {
        this(context, null);
    }

    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 10 dp times the display density, rounded; for example, density 2.0 gives 20 px dots.
        int size = Math.round(DOT_SIZE_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < DOT_COUNT; i++) {
            View dot = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            // Half a dot's width goes on each side, so neighbouring dots end up one full dot width
            // apart (10 px + 10 px = 20 px for 20 px dots).
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        setDotsColor(0xFF888888);
    }

    /**
     * Every child's background is cast to GradientDrawable, so the row must hold only the dots
     * added in the constructor; any other child view would throw ClassCastException.
     */
    public void setDotsColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(color);
        }
    }
}
