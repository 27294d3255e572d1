// Stand-in for the maker's base_utilities library, which no registry serves.
package com.bravero.base_utilities;

import android.content.Context;

public class ApplicationStatus {
    /** The running application, found through ActivityThread as nothing hands it in. */
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
