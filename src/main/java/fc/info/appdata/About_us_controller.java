/*
 * Application subclass that keeps itself in a static field once created and builds one shared
 * Volley queue on first use. Callers reach that queue through getInstance(), which returns null
 * until onCreate has run.
 */
package fc.info.appdata;

import android.app.Application;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

// The app's Application class: it holds the one Volley queue that the app's requests go through.
public class About_us_controller extends Application {

    private static About_us_controller mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized About_us_controller getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // The queue is built only when the field is still null, so a queue placed there beforehand
        // is kept and used.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(req);
    }

    public <T> void setRetry(Request<T> req) {
        // Replaces any retry policy the request already had.
        req.setRetryPolicy(new DefaultRetryPolicy());
    }
}
