/*
 * Lazily creates a single started RequestQueue, with a disk cache in the app cache folder and
 * HurlStack networking, and hands every request to it.
 */
package com.brilania.easytimecard;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The one request queue of the app, kept on the application context.
 */
public class VolleyNetwork {

    private static VolleyNetwork mInstance;
    private final RequestQueue requestQueue;

    private VolleyNetwork(Context context) {
        // Cache files go in a "volley" folder inside the application's cache directory.
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        // start launches the queue's dispatcher threads; without it, added requests would never be
        // sent.
        requestQueue.start();
    }

    /**
     * Synchronized so two threads asking at once cannot build two queues.
     */
    public static synchronized VolleyNetwork getmInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyNetwork(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQue(Request<T> request) {
        requestQueue.add(request);
    }
}
