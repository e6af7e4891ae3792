package com.app.store;

import com.android.volley.t;
import com.android.volley.x;

import org.json.JSONObject;

/**
 * Forwards a successful GET to the one-argument onResponse. A response that is not a JSONObject
 * fails the cast.
 */
final class JsonResponseForwarder implements x {
    
    final HttpRequester requester;
    final t queue;
    
    JsonResponseForwarder(HttpRequester requester ,t queue) {
        this.requester = requester;
        this.queue = queue;
    }
    
    @Override
    public void a(Object response) {

        JSONObject jsonResponse = (JSONObject) response;
        
        requester.listener.onResponse(jsonResponse);
        
        queue.b();
    }
}
