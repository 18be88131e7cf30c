/*
 * Reads the current display width and height in pixels from the context's resources.
 */
package com.quanodex.applock;

import android.content.Context;

public class ScreenUtil {

    public static int getPhoneWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPhoneHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
