/*
 * Writes the event to logcat, then queues a form POST of type "report" to Groups.SERVERADD on the
 * shared VolleyNetwork queue. The form carries the event, place, message and app version. The
 * server's answer or error is only logged, and the caller is never told the outcome.
 */
package com.brilania.easytimecard;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs an event and posts it to the server as a form of type "report".
 */
public class Reporting {

    private static final String TAG = "REPORTING";

    /**
     * Returns as soon as the request is queued; the context is used only for the version lookup
     * and to reach the queue.
     */
    static void report_Event(Context context, final String type, final String where, final String message) {
        Log.d(TAG, type + " " + where + " " + message);

        // "unknown" is kept if the package lookup throws.
        String versionName = "unknown";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.d(TAG, "report_Event: no version " + e);
        }
        // Copied into a final local so the anonymous request below can capture it.
        final String version = versionName;

        StringRequest request = new StringRequest(Request.Method.POST, Groups.SERVERADD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "report");
                params.put("event", type);
                params.put("where", where);
                params.put("message", message);
                params.put("version", version);
                return params;
            }
        };

        VolleyNetwork.getmInstance(context).addToRequestQue(request);
    }
}
