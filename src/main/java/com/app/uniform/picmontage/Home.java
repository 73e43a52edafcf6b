/*
 * Splash activity that settles storage access, fetches ad settings from a remote endpoint, then
 * hands off to MainActivity. onCreate first stores a key derived from the signing certificate,
 * which getOriginalURL later uses to decrypt the endpoint address held in GetDetailwithframes. On
 * API 23 and up, both storage permissions must be granted before any network work, and
 * onRequestPermissionsResult resumes the same path. With connectivity, requestAdSettings posts a
 * Volley request and stores the returned "banner" and "key". Without connectivity, or on a failed
 * or unusable reply, both are stored as empty strings. Each route that reaches MainActivity
 * forwards the incoming "data" extra and finishes this activity.
 */
package com.app.uniform.picmontage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import fc.info.appdata.AESHelper;
import fc.info.appdata.About_us_controller;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Activity {

    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Preferences named by MyPREFERENCES. Each path that opens MainActivity writes "banner" and
     * "key" here first.
     */
    SharedPreferences sharedpreferences;
    /**
     * The "data" extra from the launching intent. It is forwarded unchanged to MainActivity, and
     * only when it is non-null.
     */
    String data;
    AlertDialog.Builder builder1;
    boolean isInternetPresent;
    ConnectionDetector cd;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Encrypted form of the request URL. It is decrypted at request time with the
     * certificate-derived key stored by initKey.
     */
    String GetDetailwithframes = "r8yR8ylbLCO8cHOsJ83IfOYUM7KSwwBT8PjmfD3I0DM=]qyuQJXxShKJoSjsT1IAbeg==]tXxOq67wh+8ATY4tXjUvo6kSigDTJxx+2fRD1YZand6z3Trn7LwGiDt3FOmzKL+2z9mfDuou80SqZdfJtY6t0nT0RNTbxjymd4NjnM0+0tXXzpFopdopEjcdEWz4vdSU";

    /**
     * Used when neither permission is held. The single-permission arrays below cover the case
     * where one is already granted.
     */
    String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    String[] writePermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] readPermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before requestAdSettings(), because getOriginalURL reads the key this stores.
        // It is recomputed on every launch, so the stored key always follows the current signing
        // certificate.
        initKey();
        setContentView(R.layout.splashscree);

        data = getIntent().getStringExtra("data");

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // Below API 23, storage permissions are granted at install, so that branch goes straight
        // to the connectivity check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Result 0 means both permissions are held. Anything else asks for the missing ones
            // and waits for onRequestPermissionsResult.
            if (checkPermission() == 0) {
                cd = new ConnectionDetector(getApplicationContext());
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent == true) {
                    requestAdSettings();
                } else {

                    // Offline case: after a 3000 ms delay on the main thread, empty ad values are
                    // saved and MainActivity opens. The same runnable appears in the older-API
                    // branch, the permission callback and the Volley error listener.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            SharedPreferences.Editor editor = sharedpreferences.edit();

                            editor.putString("banner", "");
                            editor.putString("key", "");

                            // commit() writes synchronously, so the empty values are on disk
                            // before MainActivity is started.
                            editor.commit();
                            // This method will be executed once the timer is over
                            // Start your app main activity

                            Intent i = new Intent(getApplicationContext(), MainActivity.class);
                            if (data != null) {
                                i.putExtra("data", data);
                            }
                            startActivity(i);
                            // close this activity
                            finish();
                        }
                    }, 3000);

                }

            } else {

                requestPermission();

            }

        } else {

            cd = new ConnectionDetector(getApplicationContext());
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent == true) {
                requestAdSettings();
            } else {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        SharedPreferences.Editor editor = sharedpreferences.edit();

                        editor.putString("banner", "");
                        editor.putString("key", "");


                        editor.commit();
                        // This method will be executed once the timer is over
                        // Start your app main activity

                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        if (data != null) {
                            i.putExtra("data", data);
                        }
                        startActivity(i);
                        // close this activity
                        finish();
                    }
                }, 3000);
            }

        }

    }

    /**
     * Encodes which storage permissions are held: 0 both, 1 write only, 2 read only, 3 neither.
     * For example, write granted and read denied fails the first test and returns 1 from the
     * second.
     */
    private int checkPermission() {
        int writeResult = ContextCompat.checkSelfPermission(Home.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readResult = ContextCompat.checkSelfPermission(Home.this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (writeResult == PackageManager.PERMISSION_GRANTED && readResult == PackageManager.PERMISSION_GRANTED) {
            return 0;
        } else if (writeResult == PackageManager.PERMISSION_GRANTED) {
            return 1;
        } else if (readResult == PackageManager.PERMISSION_GRANTED) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Requests only what is missing: code 3 asks for both, 1 for read, 2 for write. With code 0
     * nothing is requested, so no callback follows. Each branch queries checkPermission again.
     */
    private void requestPermission() {
        if (checkPermission() == 3) {
            ActivityCompat.requestPermissions(Home.this, storagePermissions, PERMISSION_REQUEST_CODE);
        } else if (checkPermission() == 1) {
            ActivityCompat.requestPermissions(Home.this, readPermission, PERMISSION_REQUEST_CODE);
        } else if (checkPermission() == 2) {
            ActivityCompat.requestPermissions(Home.this, writePermission, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is checked. When both permissions were requested, that is
                // WRITE_EXTERNAL_STORAGE, the first entry of storagePermissions. An empty results
                // array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    cd = new ConnectionDetector(getApplicationContext());
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent == true) {
                        requestAdSettings();

                    } else {

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                SharedPreferences.Editor editor = sharedpreferences.edit();

                                editor.putString("banner", "");
                                editor.putString("key", "");


                                editor.commit();
                                // This method will be executed once the timer is over
                                // Start your app main activity
                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                if (data != null) {
                                    i.putExtra("data", data);
                                }
                                startActivity(i);
                                // close this activity
                                finish();
                            }
                        }, 3000);


                    }
                } else {

                    // After a denial the splash stays on screen. Nothing here requests again or
                    // moves on to MainActivity.
                    Toast.makeText(this, "Permission Denied, Please allow to proceed !", Toast.LENGTH_SHORT).show();


                }
                break;
        }
    }


    protected void requestAdSettings() {

        // Request body identifying the app to the server. Both ids are sent as strings.
        JSONObject params = new JSONObject();
        try {
            params.put("app_id_frame", "90");
            params.put("app_id", "802");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // getOriginalURL returns null if decryption throws, and that null goes to the request as
        // its URL.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, getOriginalURL(GetDetailwithframes),
                params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    // Only a status of "true" stores the config and opens MainActivity here. Any
                    // other status, or a missing field that throws below, is handled after the catch.
                    if (response.getString("status").equals("true")) {

                        // getJSONObject and getString throw JSONException when a field is missing.
                        // That skips to the catch and then to the fallback below.
                        JSONObject admob = response.getJSONObject("Admob");

                        String banner = admob.getString("data1");
                        String key = admob.getString("data2");

                        SharedPreferences.Editor editor = sharedpreferences.edit();

                        editor.putString("banner", banner);
                        editor.putString("key", key);

                        editor.commit();


                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        if (data != null) {
                            i.putExtra("data", data);
                        }
                        startActivity(i);
                        // close this activity
                        finish();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Without a usable config, MainActivity opens with empty ad settings.
                if (!isFinishing()) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("banner", "");
                    editor.putString("key", "");
                    editor.commit();

                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    if (data != null) {
                        i.putExtra("data", data);
                    }
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A network or server error waits 3000 ms, the same as the offline path, then
                // saves empty values and opens MainActivity.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        SharedPreferences.Editor editor = sharedpreferences.edit();

                        editor.putString("banner", "");
                        editor.putString("key", "");

                        editor.commit();
                        // This method will be executed once the timer is over
                        // Start your app main activity
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        if (data != null) {
                            i.putExtra("data", data);
                        }
                        startActivity(i);
                        // close this activity
                        finish();
                    }
                }, 3000);


            }
        });

        // The request goes to the shared queue held by About_us_controller. setRetry is then
        // applied to the same request object.
        About_us_controller.getInstance().addToRequestQueue(jsonObjReq);
        About_us_controller.getInstance().setRetry(jsonObjReq);


    }

    /**
     * Decrypts with AESHelper using the key saved by initKey, so initKey must have run first. If
     * no key was stored, the "" default is passed. Any exception is printed and null is returned.
     */
    private String getOriginalURL(String encryptedUrl) {
        String url = null;
        try {

            SharedPreferences certificatePrefs = getSharedPreferences("certificatedata", Context.MODE_PRIVATE);
            String certificateKey = certificatePrefs.getString("certificatedatakey", "");
            url = AESHelper.decrypt(certificateKey, encryptedUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Reads the same stored key as getOriginalURL and convertURL, returning "" when none was
     * saved.
     */
    private String getCertificateKey() {
        String certificateKey = null;
        try {
            SharedPreferences certificatePrefs = getSharedPreferences("certificatedata", Context.MODE_PRIVATE);
            certificateKey = certificatePrefs.getString("certificatedatakey", "");


        } catch (Exception e) {
            e.printStackTrace();
        }
        return certificateKey;
    }

    // Stores the Base64 MD5 hash of the app's signing certificate as the AES key
    private void initKey() {

        SharedPreferences certificatePrefs = getSharedPreferences("certificatedata", Context.MODE_PRIVATE);

        try {
            // GET_SIGNATURES fills info.signatures with the certificates the package was signed
            // with.
            PackageInfo info = getPackageManager().getPackageInfo (getPackageName(), PackageManager.GET_SIGNATURES);
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.digest(info.signatures[0].toByteArray());

            String hashKey = null;
            // A fresh digest is made per signature. hashKey ends up holding the hash of the last
            // signature, which with a single signer is that signer's hash.
            for (final Signature signature : info.signatures) {
                md = MessageDigest.getInstance("MD5");
                md.update(signature.toByteArray());
                // Base64.DEFAULT appends a line break. A 16-byte MD5 digest becomes 24
                // characters plus that newline, which is why trim() follows.
                hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }


            try {
                // If no signature produced a hash, hashKey is null and trim() throws. The inner
                // catch then swallows it, so nothing is stored and later lookups get the ""
                // default.
                //saving the key to datastore
                SharedPreferences.Editor editor = certificatePrefs.edit();
                editor.putString("certificatedatakey", hashKey.trim());
                editor.commit();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inverse of getOriginalURL. It encrypts a plain URL through AESHelper with the same stored
     * key and returns null if that throws.
     */
    private String convertURL(String originalUrl) {
        String url = null;
        try {

            SharedPreferences certificatePrefs = getSharedPreferences("certificatedata", Context.MODE_PRIVATE);
            String certificateKey = certificatePrefs.getString("certificatedatakey", "");
            url = AESHelper.encrypt(certificateKey, originalUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

}
