/*
 * Keeps the last uncaught crash and sends it to a server on the next launch. onCreate builds a
 * device and version header, reads any stored header and trace from the "ERROR_REPORT"
 * preferences, and posts them if both are present. It then installs handleCrash as the default
 * handler and keeps the old one. On a crash, handleCrash writes the header and trace to the same
 * preferences. getParams clears those preferences when the request body is built.
 */
package com.belronia.listfy;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyApplication extends MultiDexApplication {
    /**
     * Static so the crash handler can read it; it stays empty until onCreate runs, so an earlier
     * crash stores an empty name.
     */
    public static String versionReport = "";
    /**
     * Both fields are null when nothing was stored; getParams reads them when the request is sent.
     */
    String name = "";
    String error = "";
    // The handler that was in place before this one; it ends the process after the trace is stored.
    private Thread.UncaughtExceptionHandler previousHandler;
    // Stores the crash trace so it can be reported on the next launch, then hands the crash on.
    private Thread.UncaughtExceptionHandler handleCrash = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            // Renders the full stack trace, including causes, into one string.
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Log.d("error", writer.toString());
            SharedPreferences.Editor editor = MyApplication.this.getSharedPreferences("ERROR_REPORT", MODE_PRIVATE).edit();
            editor.putString("name", MyApplication.versionReport);
            editor.putString("error", writer.toString());
            // commit writes synchronously, so the record is on disk before the earlier handler
            // ends the process.
            editor.commit();
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, e);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The time, package and device summary that the crash handler stores as "name".
        versionReport = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + "\n\n" + getPackageName() + "\n App Version Code: " + BuildConfig.VERSION_CODE + "\n App Version Name: " + BuildConfig.VERSION_NAME + "\n" + "\n Device Manufacturer: " + Build.MANUFACTURER + " \n Device Model: " + Build.MODEL + " \n Device API Level: " + Build.VERSION.SDK_INT + " \n Device Version Release Number: " + Build.VERSION.RELEASE;
        Log.i("version", versionReport);
        SharedPreferences sharedPref = getSharedPreferences("ERROR_REPORT", MODE_PRIVATE);
        this.name = sharedPref.getString("name", null);
        this.error = sharedPref.getString("error", null);
        // Both values are needed; if only one is stored, nothing is sent and both stay in
        // preferences.
        if (!(this.name == null || this.error == null)) {
            getHttpRequest();
        }
        // Read before it is replaced, so handleCrash can pass each crash on to it.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this.handleCrash);
    }

    /**
     * Uses a new Volley queue for this single request; the reply is only logged and errors are
     * ignored.
     */
    private void getHttpRequest() {
        // The POST body comes from getParams().
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.POST, "https://www.crash-reports.example/apps/app_error_report.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("test", response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", MyApplication.this.name);
                params.put("error", MyApplication.this.error);
                // Runs when Volley builds the body, before any reply, so a send that then fails
                // does not keep the report for the next launch.
                MyApplication.this.getSharedPreferences("ERROR_REPORT", MODE_PRIVATE).edit().clear().commit();
                return params;
            }
        });
    }
}
