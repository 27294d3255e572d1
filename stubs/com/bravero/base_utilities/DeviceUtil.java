// Stand-in for the maker's base_utilities library, which no registry serves.
package com.bravero.base_utilities;

import android.provider.Settings;

public class DeviceUtil {
    /** The device's ANDROID_ID. */
    public static String getDeviceToken() {
        return Settings.Secure.getString(ApplicationStatus.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
