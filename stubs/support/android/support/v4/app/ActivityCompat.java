/*
 * STAND-IN for the support library's ActivityCompat, which no registry here serves: only the
 * member that Home calls, done through the platform's own API.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The support library falls back below API 23; this stub does not.
        activity.requestPermissions(permissions, requestCode);
    }
}
