// Stand-in for the maker's base_utilities library, which no registry serves.
package com.bravero.base_utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageUtil {
    public static int getVersionCode() {
        Context context = ApplicationStatus.getApplicationContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Package names of the installed apps. */
    public static List<String> enumAppInstalled() {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : ApplicationStatus.getApplicationContext().getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }
}
