package com.zenrilin.qhny.util;

import android.content.Context;

/**
 * Converts dp to pixels for the screen's density.
 */
public class ForPxTp {

    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
