/*
 * Passes a successful event POST reply, together with the event that HttpRequester recorded for
 * it, to the listener's two-argument onResponse, then stops the queue. Each queue serves one
 * request, so stopping it ends only that queue.
 */
package com.app.store;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;

import org.json.JSONObject;

final class EventResponseForwarder implements Response.Listener {
    
    final HttpRequester requester;
    final RequestQueue queue;
    
    EventResponseForwarder(HttpRequester requester, RequestQueue queue) {
        this.requester = requester;
        this.queue = queue;
    }
    
    @Override
    public void onResponse(Object response) {

        JSONObject jsonResponse = (JSONObject) response;

        Log.i("HttpConnection", "Response is " + jsonResponse.toString());
        
        requester.listener.onResponse(jsonResponse, requester.currentEvent);
        
        queue.stop();
    }
}
