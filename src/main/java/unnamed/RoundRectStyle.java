package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RoundRectStyle extends RoundRectCardImpl {

    @Override
    public void initStatic() {

        ImageStyles.roundRenderer = new ImageStyles.RoundRenderer() {

            @Override
            public void drawRoundRect(Canvas canvas, RectF rect, float radius, Paint paint) {
                canvas.drawRoundRect(rect, radius, radius, paint);
            }

        };

    }

}
