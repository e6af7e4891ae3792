/*
 * Drives the setup chain. detectSite sends the carrier codes and an auth string as a GET, and
 * onResponse saves the reply's base URLs and site id to preferences. ensureAccessToken then either
 * starts an AccessTokenRequester or, when a token is already stored, clears detecting at once. The
 * chain ends by clearing detecting, directly, through the token requester or through
 * VolleyErrorLogger.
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

public final class SiteDetector implements ResponseListener {

    HttpRequester httpRequester;
    AccessTokenRequester tokenRequester;

    private String ognBaseUrl = "";
    private String opxBaseUrl = "";
    private String ossBaseUrl = "";
    private String statusCode = "";
    private String reason = "";
    private String siteId = "";
    private String siteName = "";

    /**
     * Also called after a post is rejected with code 1000, once the token has been cleared.
     */
    protected final void ensureAccessToken() {

        String token = PreferenceStore.getInstance().getAccessToken();

        // With a token already stored, no request is made and waiting senders are released right
        // away.
        if (token.isEmpty() || token.equals("")) {

            tokenRequester = new AccessTokenRequester();

            tokenRequester.requestToken();

        } else
            AnalyticsClient.detecting = false;

    }

    /**
     * Any missing key throws before ensureAccessToken runs, and detecting is cleared with no token
     * requested. Values read before the failing key are already stored.
     */
    @Override
    public void onResponse(Object response) {

        JSONObject siteObject = (JSONObject) response;

        Log.i("DetectSite", "Site details: " + siteObject.toString());
        try {
            
            opxBaseUrl = siteObject.getString("OPXBaseURL");
            PreferenceStore.getInstance().setOpxBaseUrl(opxBaseUrl);
            
            ossBaseUrl = siteObject.getString("OSSBaseURL");
            PreferenceStore.getInstance().setOssBaseUrl(ossBaseUrl);
            
            ognBaseUrl = siteObject.getString("OGNBaseURL");
            PreferenceStore.getInstance().setOgnBaseUrl(ognBaseUrl);
            
            // StatusCode is only stored here; the token step follows whatever its value.
            statusCode = siteObject.getString("StatusCode");
            
            reason = siteObject.getString("Reason");
            
            siteId = siteObject.getString("SiteID");
            PreferenceStore.getInstance().setSiteId(siteId);
            
            siteName = siteObject.getString("SiteName");
            // Runs only after every key above is present.
            ensureAccessToken();
        } catch (JSONException e) {
            e.printStackTrace();
            AnalyticsClient.detecting = false;
        }

    }

    @Override
    public void onResponse(Object response, EventSender event) {

    }

    public final void detectSite(String mcc, String mnc) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // mcc and mnc default to empty strings in AnalyticsClient, giving mcc=&mnc= when they were
        // never set.
        params.add(new BasicNameValuePair("mcc", mcc));
        params.add(new BasicNameValuePair("mnc", mnc));
        params.add(new BasicNameValuePair("ecid", NetworkUtils
                .getAuthString(AnalyticsClient.getAppSecret())));

        // generate params
        String urlParams = URLEncodedUtils.format(params, "utf-8");

        // A new requester per call, built around this detector, so the reply returns to
        // onResponse(Object) above.
        httpRequester = new HttpRequester(this);
        httpRequester.getSiteDetails(urlParams);
    }

}
