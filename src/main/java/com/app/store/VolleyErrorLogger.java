package com.app.store;

import android.util.Log;

import com.android.volley.ac;
import com.android.volley.t;
import com.android.volley.w;

/**
 * GET failures are only logged, and the listener is not called.
 */
final class VolleyErrorLogger implements w {
    
    final HttpRequester requester;
    final t queue;
    
    VolleyErrorLogger(HttpRequester requester, t queue) {
        this.requester = requester;
        this.queue = queue;
    }
    
    @Override
    public void a(ac error) {

        Log.i("HttpConnection", "Error: " + error.getMessage());

        queue.b();
    }
}
