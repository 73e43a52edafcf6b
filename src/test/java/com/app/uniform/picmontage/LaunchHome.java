/*
 * Helpers, shared with HomeTest by static import, that prepare Robolectric as a device would be
 * and drive Home. They install a made-up signing certificate, switch the network off, launch Home
 * with an optional "data" extra, answer the permission dialog and advance the main looper. The
 * launch test reads system properties to choose offline mode, the extra and a denial, then prints
 * what Home did: any toast, the next screen with its delay and data, and the stored banner and
 * key.
 */
package com.app.uniform.picmontage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a device would: launches Home, the launcher activity, in Robolectric.
 * Run with: mvn -q test -Dtest=LaunchHome [-Ddata=TEXT] [-Doffline=true] [-Dpermission=deny]
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchHome {

    // Every device has a signing certificate for the app; Robolectric has none, so one is made up.
    static final byte[] CERTIFICATE = "made-up signing certificate".getBytes();

    /**
     * Puts the certificate into the package info that the package manager hands back for this app,
     * where Home reads its signature.
     */
    static void installCertificate() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(CERTIFICATE)};
    }

    static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionDetector.isConnectingToInternet returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static Home launch(String data) {
        // The extra is added only when given, so the started screen then gets null for "data".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Home.class);
        if (data != null) {
            intent.putExtra("data", data);
        }
        // setup runs create, start and resume, so Home's start-up work has been queued or done on
        // return.
        return Robolectric.buildActivity(Home.class, intent).setup().get();
    }

    // Answers Home's last permission request in the system's dialog, as the user would.
    static void answerPermissions(Home home, boolean grant) {
        // The shadow records the permission dialog as a started activity. Taking it here keeps it
        // from being mistaken for the next screen.
        System.out.println("Permission dialog: " + shadowOf(home).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // A fresh int array holds zeros, which equals PERMISSION_GRANTED, so only the denial path
        // needs filling.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            // Granting on the application as well makes any later permission check agree with the
            // grant.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Passes the recorded request code back, as the system would.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    static void idleFor(long ms) {
        // Moves the fake clock forward and runs every main-looper message that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Runs the main looper, for at most 10 s of device time, until Home starts a screen or shows a toast.
    static Intent runUntilNextScreen(Home home) throws InterruptedException {
        // At most 100 rounds of 100 ms gives the 10 s of device time. The toast check also ends
        // the wait on the denial path, where no screen starts.
        for (int i = 0; i < 100 && shadowOf(home).peekNextStartedActivity() == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20); // Volley answers on its own threads
            idleFor(100);
        }
        // Null when the wait ran out with nothing started.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void launch() throws Exception {
        installCertificate();
        // Boolean.getBoolean is true only when the "offline" property is set to true.
        if (Boolean.getBoolean("offline")) {
            networkOff();
        }
        Home home = launch(System.getProperty("data"));
        // A request exists only when Home found a permission missing.
        if (shadowOf(home).getLastRequestedPermission() != null) {
            answerPermissions(home, !"deny".equals(System.getProperty("permission")));
        }
        // Timing starts after any permission answer, so the printed delay covers only what
        // follows.
        long start = SystemClock.uptimeMillis();
        Intent next = runUntilNextScreen(home);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (next == null) {
            System.out.println("No next screen");
            return;
        }
        System.out.println(next.getComponent().getClassName() + " started after "
                + (SystemClock.uptimeMillis() - start) + " ms, data: " + next.getStringExtra("data"));
        // Setting up MainActivity from the intent shows the next screen actually opens.
        System.out.println(Robolectric.buildActivity(MainActivity.class, next).setup().get().getLocalClassName() + " shows");
        SharedPreferences prefs = home.getSharedPreferences(Home.MyPREFERENCES, Context.MODE_PRIVATE);
        System.out.println("banner: \"" + prefs.getString("banner", null) + "\", key: \"" + prefs.getString("key", null) + "\"");
    }
}
