/*
 * Handles a failed event POST by logging it and stopping that request's own queue. detecting is
 * left alone and no listener is told, so the event is not resent and any stored row remains.
 */
package com.app.store;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

final class EventErrorLogger implements Response.ErrorListener {
    
    final HttpRequester requester;
    final RequestQueue queue;
    
    EventErrorLogger(HttpRequester requester, RequestQueue queue) {
        this.requester = requester;
        this.queue = queue;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {

        Log.i("HttpConnection", "Error: " + error.getMessage());

        queue.stop();
    }
}
