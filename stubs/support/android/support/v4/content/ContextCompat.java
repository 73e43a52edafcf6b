/*
 * STAND-IN for the support library's ContextCompat, which no registry here serves: only the
 * member that Home calls, done through the platform's own API.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
