/*
 * Requests an access token and stores it. requestToken reads the stored site id plus the client's
 * key, secret and device id, encodes them as a query string and issues a GET. The JSON reply comes
 * back through onResponse(Object). Whatever the reply, detecting is cleared, which releases every
 * sender waiting on it, with or without a new token.
 */
package com.app.store;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.app.analytics.AnalyticsClient;
import com.app.analytics.listener.ResponseListener;
import com.app.device.NetworkUtils;

final class AccessTokenRequester implements ResponseListener {
    
    HttpRequester httpRequester;

    protected final void requestToken() {

        List<NameValuePair> params = new ArrayList<NameValuePair>();

      // Read from preferences, so the site detection reply has to be stored first; otherwise an
      // empty SiteID is sent.
      params.add(new BasicNameValuePair("SiteID", PreferenceStore.getInstance().getSiteId()));
        params.add(new BasicNameValuePair("AppKey", AnalyticsClient
                .getAppKey()));
        params.add(new BasicNameValuePair("AppSecret", AnalyticsClient
                .getAppSecret()));
        params.add(new BasicNameValuePair("DeviceID", AnalyticsClient
                .getDeviceId()));
        // ECID carries an auth string that NetworkUtils derives from the app secret.
        params.add(new BasicNameValuePair("ECID", NetworkUtils
                .getAuthString(AnalyticsClient.getAppSecret())));

        // generate params
        String urlParams = URLEncodedUtils.format(params, "utf-8");

        httpRequester = new HttpRequester(this);

        httpRequester.getAccessToken(urlParams);
    }

    @Override
    public void onResponse(Object response) {

        // The cast assumes JsonResponseForwarder passed a JSONObject.
        JSONObject accessTokenObject = (JSONObject) response;

        Log.i("AccessToken", "Access Token Response: "
                + accessTokenObject.optString("StatusCode"));
        try {
            
            String accessToken;
            
            // A missing StatusCode, or a missing AccessToken or Reason in its case, throws; the
            // catch clears detecting too.
            switch (accessTokenObject.getInt("StatusCode")) {
            
            case 0 :
                accessToken = accessTokenObject.getString("AccessToken");
                // Only status 0 stores a token; senders then read it from preferences when they
                // build their parameters.
                PreferenceStore.getInstance().setAccessToken(accessToken);
                AnalyticsClient.detecting = false;
                break;
                
            // Logs the Reason text but keeps whatever token was stored before.
            case 155 :
                String reason = accessTokenObject.getString("Reason");
                Log.i("AccessToken", " " +reason);
                AnalyticsClient.detecting = false;
                break;
                
            default :
                AnalyticsClient.detecting = false;
                break;
            }
           
        } catch (JSONException e) {
            e.printStackTrace();
            AnalyticsClient.detecting = false;
        }

    }

    @Override
    public void onResponse(Object response, EventSender event) {
        
    }
}
