/*
 * Swaps the floating logo image inside a supplied root view according to a style string.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;

import app.ui.resources.DrawableIds;
import app.ui.resources.IdRes;

public class FloatLogoView {
    /**
     * Static, so every instance shares it, and each constructor call replaces the view that all
     * instances search.
     */
    public static View hostView;
    public FloatLogoView(View rootView) {
        hostView = rootView;
    }

    /**
     * 设置Logo样式
     */
    public void setLogoStyle(String logoStyle) {
        // A null style, or any value other than "0", leaves the current image unchanged.
        if (logoStyle != null) {
            ImageView logoImage = hostView.findViewById(IdRes.center_float_logo);
            if (logoStyle.equals("0")) {

                logoImage.setImageResource(DrawableIds.widget_other_float);
            }
        }
    }
}
