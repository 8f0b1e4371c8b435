/*
 * Keeps a set of ProgressWheel settings and pushes them onto a wheel once one is attached. The
 * constructor fills defaults from SweetAlert resources. Each public setter stores its value and
 * then calls applyToWheel, which does nothing while no wheel is attached, so values set early are
 * applied in setProgressWheel.
 */
package unnamed;

import android.content.Context;

import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * This class allows you to control the progress wheel's parameters from outside
 */
public class ProgressController {
    private boolean spinning = true;
    private float spinSpeed = .75f;
    private int barWidth;
    private int barColor;
    private int rimWidth;
    private int rimColor;
    private boolean instantProgress;
    private float progress;
    private int circleRadius;

    private ProgressWheel progressWheel;

    public ProgressController(Context context) {
        // The bar is one pixel wider than the library's common circle width.
        barWidth = context.getResources().getDimensionPixelSize(cn.pedant.SweetAlert.R.dimen.common_circle_width) + 1;

        barColor = context.getResources().getColor(cn.pedant.SweetAlert.R.color.success_stroke_color);
        rimWidth = 0;
        // The rim has zero width and an alpha of 0.
        rimColor = 0x00000000;

        instantProgress = false;
        progress = -1f;
        circleRadius = context.getResources().getDimensionPixelOffset(cn.pedant.SweetAlert.R.dimen.progress_circle_radius);
    }

    /**
     * Only properties that differ from the wheel's current values are set. Spinning is started or
     * stopped only when the wheel's state disagrees with the spinning flag. Progress uses
     * setInstantProgress when instantProgress is true and setProgress otherwise.
     */
    private void applyToWheel() {
        if (progressWheel != null) {
            if (!spinning && progressWheel.isSpinning())
                progressWheel.stopSpinning();
            else if (spinning && !progressWheel.isSpinning())
                progressWheel.spin();

            if (spinSpeed != progressWheel.getSpinSpeed())
                progressWheel.setSpinSpeed(spinSpeed);
            if (barWidth != progressWheel.getBarWidth())
                progressWheel.setBarWidth(barWidth);
            if (barColor != progressWheel.getBarColor())
                progressWheel.setBarColor(barColor);
            if (rimWidth != progressWheel.getRimWidth())
                progressWheel.setRimWidth(rimWidth);
            if (rimColor != progressWheel.getRimColor())
                progressWheel.setRimColor(rimColor);

            if (progress != progressWheel.getProgress()) {
                if (instantProgress)
                    progressWheel.setInstantProgress(progress);
                else
                    progressWheel.setProgress(progress);
            }
            if (circleRadius != progressWheel.getCircleRadius())
                progressWheel.setCircleRadius(circleRadius);
        }
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        applyToWheel();
    }

    public void setProgressWheel(ProgressWheel progressWheel) {
        this.progressWheel = progressWheel;
        applyToWheel();
    }
}
