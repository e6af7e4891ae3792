/*
 * Delivers a successful GET reply as a JSONObject to the requester's listener, then stops the
 * single-request queue; it serves both the detect-site and the access-token calls.
 */
package com.app.store;

import com.android.volley.RequestQueue;
import com.android.volley.Response;

import org.json.JSONObject;

final class JsonResponseForwarder implements Response.Listener {
    
    final HttpRequester requester;
    final RequestQueue queue;
    
    JsonResponseForwarder(HttpRequester requester ,RequestQueue queue) {
        this.requester = requester;
        this.queue = queue;
    }
    
    @Override
    public void onResponse(Object response) {

        JSONObject jsonResponse = (JSONObject) response;
        
        requester.listener.onResponse(jsonResponse);
        
        queue.stop();
    }
}
