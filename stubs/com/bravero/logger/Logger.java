// Stand-in for the maker's logger library, which no registry serves.
package com.bravero.logger;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
