// Stand-in for the maker's base_utilities library, which no registry serves.
package com.bravero.base_utilities;

import android.content.Context;

public class BTimeUtils {
    public static class ApplicationContextHolder {
        public static Context getContext() {
            return ApplicationStatus.getApplicationContext();
        }
    }
}
