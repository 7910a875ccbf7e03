/*
 * Helpers that convert density-independent pixels to screen pixels and set a view background.
 */
package com.mobvista.sdk.framework.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtil {

    /**
     * The display metrics are read from the context at each call, so there is nothing to set up.
     */
    public static void init(Context context) {
    }

    public static float toDisplayPX(Context context, float dp) {
        // Multiplies by the display density, so 16 dp at density 2.0 gives 32.0 px; the result is
        // not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
