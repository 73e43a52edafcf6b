/*
 * Robolectric tests that drive Home, the launcher activity, through its start-up paths: the
 * storage permission requests, the offline three-second delay, and the server request whose answer
 * fills the banner and key ad settings. Each test installs a made-up signing certificate and
 * launches Home through the LaunchHome helpers. It then advances the main looper and checks the
 * MainActivity intent Home starts and the preferences it stored. Server answers are simulated by
 * putting a queue with a canned network into About_us_controller's queue field before launch.
 */
package com.app.uniform.picmontage;

import static com.app.uniform.picmontage.LaunchHome.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import fc.info.appdata.About_us_controller;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same preferences store Home writes banner and key into, read back by
        // assertAdSettings.
        prefs = app.getSharedPreferences(Home.MyPREFERENCES, Context.MODE_PRIVATE);
        // Runs before every launch because Home hashes the package signature during start-up.
        installCertificate();
    }

    // The screen Home started is MainActivity with the launch's "data" extra, and it opens.
    void assertMainActivityStarted(Intent next, String data) {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(data, next.getStringExtra("data"));
        // Building and setting up MainActivity with the intent makes a failure to open that screen
        // fail the test.
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    void assertAdSettings(String banner, String key) {
        assertEquals(banner, prefs.getString("banner", null));
        assertEquals(key, prefs.getString("key", null));
    }

    @Test
    public void initKeyStoresBase64Md5OfTheCertificate() throws Exception {
        shadowOf(app).grantPermissions(READ, WRITE);
        launch(null);
        // MD5 gives 16 bytes, so the Base64 text Home must store is 24 characters long.
        String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(CERTIFICATE));
        assertEquals(expected, app.getSharedPreferences("certificatedata", Context.MODE_PRIVATE).getString("certificatedatakey", null));
    }

    @Test
    public void offlineOpensMainActivityAfterThreeSecondsWithEmptyAdSettings() {
        // Stale values are seeded so the final check proves Home overwrote them with empty strings
        // rather than leaving them.
        prefs.edit().putString("banner", "old").putString("key", "old").commit();
        shadowOf(app).grantPermissions(READ, WRITE);
        networkOff();
        long created = SystemClock.uptimeMillis();
        Home home = launch("hello");
        // The delay is measured from before launch, since setting up the activity may move the
        // clock. At 2999 ms nothing has started yet, and the following 1 ms reaches the 3000 ms
        // mark.
        idleFor(created + 2999 - SystemClock.uptimeMillis());
        assertNull(shadowOf(home).peekNextStartedActivity());
        idleFor(1);
        assertMainActivityStarted(shadowOf(home).getNextStartedActivity(), "hello");
        assertAdSettings("", "");
    }

    @Test
    public void onlineAsShippedFallsBackWhenTheRequestFails() throws Exception {
        shadowOf(app).grantPermissions(READ, WRITE);
        Home home = launch(null);
        // The app's own queue is left in place, so no answer arrives. Home must still open
        // MainActivity, with no data extra because none was given.
        assertMainActivityStarted(runUntilNextScreen(home), null);
        assertAdSettings("", "");
    }

    // Puts a queue whose network answers as the server would in About_us_controller's place.
    Home launchAnswering(String answer, AtomicReference<String> body) {
        // The network records the request body and returns the fixed answer at once. NoCache keeps
        // one test's answer from being served to another.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            body.set(new String(request.getBody()));
            return new NetworkResponse(answer.getBytes());
        });
        // Without start the queue's dispatcher threads never run and the request is never sent.
        queue.start();
        // Must come before launch, since addToRequestQueue keeps a queue that is already set.
        ReflectionHelpers.setField(About_us_controller.getInstance(), "mRequestQueue", queue);
        shadowOf(app).grantPermissions(READ, WRITE);
        return launch("hello");
    }

    @Test
    public void statusTrueStoresAdSettingsAndOpensMainActivity() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        Home home = launchAnswering("{\"status\":\"true\",\"Admob\":{\"data1\":\"b1\",\"data2\":\"k2\"}}", body);
        Intent next = runUntilNextScreen(home);
        // The body Home posted is JSON carrying the two app ids checked below.
        JSONObject sent = new JSONObject(body.get());
        assertEquals("90", sent.getString("app_id_frame"));
        assertEquals("802", sent.getString("app_id"));
        assertMainActivityStarted(next, "hello");
        assertAdSettings("b1", "k2");
    }

    @Test
    public void anotherStatusOrAMissingFieldOpensMainActivityWithEmptyAdSettings() throws Exception {
        // Two cases: a status other than "true", and "true" with no Admob object.
        for (String answer : new String[]{"{\"status\":\"false\"}", "{\"status\":\"true\"}"}) {
            // Reseeded on each round so each case must clear the values itself.
            prefs.edit().putString("banner", "old").putString("key", "old").commit();
            Home home = launchAnswering(answer, new AtomicReference<>());
            assertMainActivityStarted(runUntilNextScreen(home), "hello");
            assertAdSettings("", "");
        }
    }

    @Test
    public void withNoneGrantedBothAreRequestedAndAGrantGoesOnToTheNetworkCheck() {
        networkOff();
        Home home = launch("hello");
        // With neither permission held, Home asks for write first and then read in a single
        // request.
        assertArrayEquals(new String[]{WRITE, READ}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        answerPermissions(home, true);
        // A grant leads to the network check, and with the network off the 3000 ms delay applies.
        idleFor(3000);
        assertMainActivityStarted(shadowOf(home).getNextStartedActivity(), "hello");
    }

    @Test
    public void withOnlyWriteGrantedReadIsRequestedAndADenialShowsAToast() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        Home home = launch(null);
        // Only the permission still missing is requested.
        assertArrayEquals(new String[]{READ}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        answerPermissions(home, false);
        assertEquals("Permission Denied, Please allow to proceed !", ShadowToast.getTextOfLatestToast());
        // After a denial no screen starts, even once 5000 ms have passed.
        idleFor(5000);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
