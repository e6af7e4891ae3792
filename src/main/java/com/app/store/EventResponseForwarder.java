package com.app.store;

import android.util.Log;

import com.android.volley.t;
import com.android.volley.x;

import org.json.JSONObject;

/**
 * With one post per requester, as EventSender does it, currentEvent is the event this response
 * belongs to.
 */
final class EventResponseForwarder implements x {
    
    final HttpRequester requester;
    final t queue;
    
    EventResponseForwarder(HttpRequester requester, t queue) {
        this.requester = requester;
        this.queue = queue;
    }
    
    @Override
    public void a(Object response) {

        JSONObject jsonResponse = (JSONObject) response;

        Log.i("HttpConnection", "Response is " + jsonResponse.toString());
        
        requester.listener.onResponse(jsonResponse, requester.currentEvent);
        
        queue.b();
    }
}
