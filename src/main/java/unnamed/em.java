package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;

public interface em {

    float a(el cardView);

    void a();

    void a(el cardView, float value);

    void a(el cardView, Context context, ColorStateList backgroundColor,
           float radius, float elevation, float maxElevation);

    void a(el cardView, ColorStateList color);

    float b(el cardView);

    void b(el cardView, float value);

    float c(el cardView);

    void c(el cardView, float value);

    float d(el cardView);

    float e(el cardView);

    void f(el cardView);

    void g(el cardView);

    void h(el cardView);

    ColorStateList i(el cardView);
}
