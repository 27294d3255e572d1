// Stand-in for the maker's base_utilities library, which no registry serves.
package com.bravero.base_utilities;

import android.os.Environment;

import java.io.File;

public class StorageUtil {
    /** The app's folder on external storage, ending with a separator. */
    public static String getAppSdRootPath(String folder) {
        return new File(Environment.getExternalStorageDirectory(), folder) + File.separator;
    }
}
