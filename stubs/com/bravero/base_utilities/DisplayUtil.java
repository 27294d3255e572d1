// Stand-in for the maker's base_utilities library, which no registry serves.
package com.bravero.base_utilities;

import android.util.DisplayMetrics;

public class DisplayUtil {
    private static DisplayMetrics metrics() {
        return ApplicationStatus.getApplicationContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
