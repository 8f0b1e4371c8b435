package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

public class CardViewImpl21 implements CardViewImpl {
    @Override
    public void initialize(LayoutTarget cardView, Context context, ColorStateList backgroundColor,
                           float radius, float elevation, float maxElevation) {
        final RoundRectDrawable background = new RoundRectDrawable(backgroundColor, radius);
        cardView.setBackground(background);
        View view = cardView.getView();
        view.setClipToOutline(true);
        view.setElevation(elevation);
        setElevation2(cardView, maxElevation);
    }

    @Override
    public void setRadius(LayoutTarget cardView, float radius) {
        getDelegate(cardView).setRadius(radius);
    }

    @Override
    public float getRadius(LayoutTarget cardView) {
        return getDelegate(cardView).getRadius();
    }

    @Override
    public void setElevation2(LayoutTarget cardView, float elevation) {
        getDelegate(cardView).setRadiusWithPadding(elevation, cardView.isVisible(), cardView.isEnabled());
        updatePadding(cardView);
    }

    @Override
    public float getElevation2(LayoutTarget cardView) {
        return getMinWidth(cardView) * 2;
    }

    @Override
    public void initStatic() {
    }

    @Override
    public void updatePadding(LayoutTarget cardView) {
        if (!cardView.isVisible()) {
            cardView.setPadding(0, 0, 0, 0);
            return;
        }
        final float radius = getRadius(cardView);
        final float minWidth = getMinWidth(cardView);
        final float maxElevation2 = ImageStyles.horizontalPadding(radius, minWidth, cardView.isEnabled());
        final float maxElevation = ImageStyles.verticalPadding(radius, minWidth, cardView.isEnabled());
        cardView.setPadding(
                (int) Math.ceil(maxElevation2),
                (int) Math.ceil(maxElevation),
                (int) Math.ceil(maxElevation2),
                (int) Math.ceil(maxElevation));
    }

    @Override
    public void setBackgroundColor(LayoutTarget cardView, ColorStateList color) {
        getDelegate(cardView).setColor(color);
    }

    @Override
    public ColorStateList getBackgroundColor(LayoutTarget cardView) {
        return getDelegate(cardView).getColor();
    }

    @Override
    public float getMinWidth(LayoutTarget cardView) {
        return getDelegate(cardView).getMinSize();
    }

    @Override
    public float getMinHeight(LayoutTarget cardView) {
        return getMinWidth(cardView) * 2;
    }

    @Override
    public void setMaxElevation(LayoutTarget cardView, float elevation) {
        cardView.getView().setElevation(elevation);
    }

    @Override
    public float getMaxElevation(LayoutTarget cardView) {
        return cardView.getView().getElevation();
    }

    @Override
    public void preventCornerOverlap(LayoutTarget cardView) {
        setElevation2(cardView, getRadius(cardView));
    }

    private RoundRectDrawable getDelegate(LayoutTarget cardView) {
        return (RoundRectDrawable) cardView.c();
    }

    @Override
    public void updateShadow(LayoutTarget cardView) {
        setElevation2(cardView, getRadius(cardView));
    }
}
