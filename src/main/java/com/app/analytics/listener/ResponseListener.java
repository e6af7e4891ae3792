/*
 * The one-argument form receives GET replies; the two-argument form receives POST replies along
 * with their event.
 */
package com.app.analytics.listener;

import com.app.store.EventSender;

public interface ResponseListener {
    
    public void onResponse(Object response);
    
    public void onResponse(Object response, EventSender event);
    
}
