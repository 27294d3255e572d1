/*
 * Reads the app's manifest meta-data values DEBUG_MODE, BUILD_NUM and DC_CHANNEL, and keeps each
 * in a static field once it has been read. When the context is absent or the lookup throws, the
 * error is printed and a default is returned, and nothing is stored, so a later call tries again.
 */
package com.bravero.common.hitlog.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bravero.base_utilities.ApplicationStatus;
import com.bravero.base_utilities.BTimeUtils;

public class SystemInfoUtil {
    /**
     * Null means not yet read.
     */
    private static Boolean debugMode; // app is debug mode
    private static String buildNumber; // app build number
    private static String channel;

    public static boolean isDebugMode() {
        if (debugMode != null) {
            return debugMode;
        }
        try {
            Context context = ApplicationStatus.getApplicationContext();
            if (context != null) {
                ApplicationInfo info =
                    context.getPackageManager().getApplicationInfo(
                        context.getPackageName(),
                        PackageManager.GET_META_DATA);
                // If the app has no meta-data bundle, metaData is null and the call throws, which
                // the catch below absorbs.
                String debugModeText = info.metaData.getString("DEBUG_MODE");
                if (debugModeText == null) {
                    // A missing key is not stored, so every call queries the package manager
                    // again.
                    return false;
                }
                // Only the exact text "enabled" counts; "true" or "Enabled" both give false.
                debugMode = debugModeText.equals("enabled");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return debugMode != null && debugMode;
    }

    public static String getBuildNumber() {
        if (buildNumber != null) {
            return buildNumber;
        }
        try {
            Context context = ApplicationStatus.getApplicationContext();
            if (context != null) {

                ApplicationInfo info =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                buildNumber = info.metaData.getString("BUILD_NUM");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // An empty string stands for an unread value and is not stored.
        return buildNumber == null ? "" : buildNumber;
    }

    public static String getDCChannel() {
        if (channel != null) {
            return channel;
        }

        try {
            // This getter takes its context from a different holder than the other two.
            Context context = BTimeUtils.ApplicationContextHolder.getContext();
            if (context != null) {

                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                channel = info.metaData.getString("DC_CHANNEL");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Falls back to "UNKNOWN" when the key is absent or the read failed.
        return channel != null ? channel: "UNKNOWN";
    }
}
