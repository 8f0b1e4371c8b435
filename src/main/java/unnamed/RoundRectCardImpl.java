package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.RectF;

public class RoundRectCardImpl implements CardViewImpl {

    final RectF tempRect = new RectF();

    private ImageStyles createCardBackground(Context context, ColorStateList backgroundColor,
                                             float radius, float elevation, float maxElevation) {
        return new ImageStyles(context.getResources(), backgroundColor,
                radius, elevation, maxElevation);
    }

    private ImageStyles getCardBackground(LayoutTarget cardView) {
        return (ImageStyles) cardView.getBackground();
    }

    @Override
    public void initialize(LayoutTarget cardView, Context context,
                           ColorStateList backgroundColor, float radius,
                           float elevation, float maxElevation) {
        ImageStyles background = createCardBackground(context, backgroundColor, radius,
                elevation, maxElevation);
        background.setAddPaddingForCorners(cardView.isEnabled());
        cardView.setBackground(background);
        updatePadding(cardView);
    }

    @Override
    public void setRadius(LayoutTarget cardView, float radius) {
        getCardBackground(cardView).setCornerRadius(radius);
        updatePadding(cardView);
    }

    @Override
    public float getRadius(LayoutTarget cardView) {
        return getCardBackground(cardView).getCornerRadius();
    }

    @Override
    public void setBackgroundColor(LayoutTarget cardView, ColorStateList color) {
        getCardBackground(cardView).setColor(color);
    }

    @Override
    public void setElevation2(LayoutTarget cardView, float elevation) {
        getCardBackground(cardView).setShadowSize(elevation);
        updatePadding(cardView);
    }

    @Override
    public float getElevation2(LayoutTarget cardView) {
        return getCardBackground(cardView).getShadowSize();
    }

    @Override
    public void initStatic() {
        ImageStyles.roundRenderer = new ImageStyles.RoundRenderer() {

            @Override
            public void draw(android.graphics.Canvas canvas, RectF bounds, float cornerRadius,
                             android.graphics.Paint paint) {
                float twoRadius = cornerRadius * 2;
                final float innerWidth = bounds.width() - twoRadius - 1;
                final float innerHeight = bounds.height() - twoRadius - 1;
                if (cornerRadius >= 1f) {
                    // increment corner radius to account for half pixels.
                    float roundedCornerRadius = cornerRadius + 0.5f;
                    RectF cornerRect = tempRect;
                    cornerRect.set(-roundedCornerRadius, -roundedCornerRadius, roundedCornerRadius, roundedCornerRadius);
                    int saved = canvas.save();
                    canvas.translate(bounds.left + roundedCornerRadius, bounds.top + roundedCornerRadius);
                    canvas.drawArc(cornerRect, 180, 90, true, paint);
                    canvas.translate(innerWidth, 0);
                    canvas.rotate(90);
                    canvas.drawArc(cornerRect, 180, 90, true, paint);
                    canvas.translate(innerHeight, 0);
                    canvas.rotate(90);
                    canvas.drawArc(cornerRect, 180, 90, true, paint);
                    canvas.translate(innerWidth, 0);
                    canvas.rotate(90);
                    canvas.drawArc(cornerRect, 180, 90, true, paint);
                    canvas.restoreToCount(saved);
                    //draw top and bottom pieces
                    canvas.drawRect(bounds.left + roundedCornerRadius - 1f, bounds.top, bounds.right - roundedCornerRadius + 1f,
                            bounds.top + roundedCornerRadius, paint);
                    canvas.drawRect(bounds.left + roundedCornerRadius - 1f, bounds.bottom - roundedCornerRadius,
                            bounds.right - roundedCornerRadius + 1f, bounds.bottom, paint);
                }
                // center
                canvas.drawRect(bounds.left, bounds.top + cornerRadius, bounds.right, bounds.bottom - cornerRadius, paint);
            }
        };
    }

    @Override
    public void updateShadow(LayoutTarget cardView) {
        getCardBackground(cardView).setAddPaddingForCorners(cardView.isEnabled());
        updatePadding(cardView);
    }

    @Override
    public float getMaxElevation(LayoutTarget cardView) {
        return getCardBackground(cardView).getMaxShadowSize();
    }

    @Override
    public void setMaxElevation(LayoutTarget cardView, float maxElevation) {
        getCardBackground(cardView).setMaxShadowSize(maxElevation);
    }

    @Override
    public float getMinWidth(LayoutTarget cardView) {
        return getCardBackground(cardView).getMinWidth();
    }

    @Override
    public float getMinHeight(LayoutTarget cardView) {
        return getCardBackground(cardView).getMinHeight();
    }

    @Override
    public void updatePadding(LayoutTarget cardView) {
        Rect shadowPadding = new Rect();
        getCardBackground(cardView).getPadding(shadowPadding);
        cardView.setSize((int) Math.ceil(getElevation2(cardView)),
                (int) Math.ceil(getMaxElevation(cardView)));
        cardView.setPadding(shadowPadding.left, shadowPadding.top, shadowPadding.right, shadowPadding.bottom);
    }

    @Override
    public void preventCornerOverlap(LayoutTarget view) {
    }

    @Override
    public ColorStateList getBackgroundColor(LayoutTarget cardView) {
        return getCardBackground(cardView).getColor();
    }
}
