/*
 * Wraps Volley for the three endpoints used here. Each call builds a fresh RequestQueue holding
 * one JsonObjectRequest, with the parameters carried in the URL query. GET replies reach the
 * listener's one-argument onResponse through JsonResponseForwarder, and POST replies reach its
 * two-argument form through EventResponseForwarder. The forwarder or error logger then stops the
 * queue. Posts also record their event and attach RequestFinishedHandler.
 */
package com.app.store;

import android.content.Context;
import android.util.Log;

import com.app.analytics.AnalyticsClient;
import com.app.analytics.listener.ErrorCallback;
import com.app.analytics.listener.ResponseListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

////////////////////////////////////////////////////////////////////////////////////////////////
//*********************Asynchronous HTTP connections made using volley library *************//
////////////////////////////////////////////////////////////////////////////////////////////////

final class HttpRequester {

    /**
     * Read directly by the forwarders to deliver replies.
     */
    ResponseListener listener = null;
    private ErrorCallback errorCallback = null;
    /**
     * Set by each post and compared with the request tag by RequestFinishedHandler.
     */
    EventSender currentEvent;
    
    public HttpRequester(ResponseListener responseListener) {
        this.listener = responseListener;
    }

   
    private void enqueueGet(String url, Context context) {
        RequestQueue mRequestQueue = Volley.newRequestQueue(context);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, url, 
                new JsonResponseForwarder(this, mRequestQueue), 
                new VolleyErrorLogger(this, mRequestQueue)
        );

        mRequestQueue.add(jsObjRequest);
    }


    private synchronized void enqueuePost(String url, Context context, EventSender event) {
        
        this.currentEvent = event;
        
        RequestQueue mRequestQueue = Volley.newRequestQueue(context);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url,
                new EventResponseForwarder(this, mRequestQueue),
                new EventErrorLogger(this, mRequestQueue)
                );
        
        // Tagging with the event lets RequestFinishedHandler match the finished request to
        // currentEvent and reach its row id.
        jsObjRequest.setTag(currentEvent);

        mRequestQueue.add(jsObjRequest);
        mRequestQueue.addRequestFinishedListener(new RequestFinishedHandler(this));
    }


    protected final void getSiteDetails(String urlParams) {

        // The base URL comes from a system property with a built-in default; the path already
        // carries a query parameter, hence the '&' before urlParams.
        String url = System.getProperty("analytics.opx.baseurl", "https://api.example/opx") + "/1.0/OPXDetectSite?XOperator=mwc-operator-three";     
        Log.i("HttpConnectionRequest", "GetSiteDetails API call " + url);
        url = url+"&"; 
        url = url+urlParams;
        
        enqueueGet(url, AnalyticsClient.getContext());

    }

    protected final void postEvent(String urlParams , EventSender currentEvent) {

        // Uses the OGN base URL stored from the detect-site reply; until one is stored the default
        // is empty and only the path remains.
        String url = PreferenceStore.getInstance().getOgnBaseUrl() + "/1.0/OGNPostEvent?" ;      
        Log.i("HttpConnectionRequest", "PostEvent API call " + url);
        url = url + urlParams;
        
        enqueuePost(url, AnalyticsClient.getContext(), currentEvent);       
    }
    
    protected final void getAccessToken(String urlParams) { 
        
        // This path ends in '?', so the encoded parameters follow directly.
        String url = System.getProperty("analytics.opx.baseurl", "https://api.example/opx") + "/1.0/OPXGetAccessToken?"; 
        Log.i("HttpConnectionRequest", "GetAccessTokenDetails API call " + url);
        
        url = url+urlParams;
        
        enqueueGet(url, AnalyticsClient.getContext());

    }
}
