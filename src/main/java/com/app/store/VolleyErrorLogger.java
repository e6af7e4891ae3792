package com.app.store;

import android.util.Log;

import com.app.analytics.AnalyticsClient;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * GET failures are logged and end detection, so waiting senders go on; the listener is not
 * called.
 */
final class VolleyErrorLogger implements Response.ErrorListener {
    
    final HttpRequester requester;
    final RequestQueue queue;
    
    VolleyErrorLogger(HttpRequester requester, RequestQueue queue) {
        this.requester = requester;
        this.queue = queue;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {

        Log.i("HttpConnection", "Error: " + error.getMessage());
        AnalyticsClient.detecting = false;

        queue.stop();
    }
}
