package com.app.analytics.listener;

/**
 * Held by HttpRequester but never called: request errors are only logged there.
 */
public interface ErrorCallback {

}
