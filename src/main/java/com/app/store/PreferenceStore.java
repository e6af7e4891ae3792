/*
 * Keeps the SDK's persistent values in one private SharedPreferences file behind a lazily created
 * singleton. Setters write with commit, so the value is on disk when they return, and getters fall
 * back to an empty string.
 */
package com.app.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.analytics.AnalyticsClient;

final class PreferenceStore {
    
    static PreferenceStore instance = null;
    private String prefsName = "ogn-sdk";
    private SharedPreferences prefs;
    
    // stored keys
    private String accessTokenKey = "access-token";
    private String adIdKey = "ad-id";
    private String siteIdKey = "site-id";
    private String mccKey = "mcc";
    private String mncKey = "mnc";
    private String msisdnKey = "msisdn";    
    private String ognBaseUrlKey = "ogn-baseurl";
    private String ossBaseUrlKey = "oss-baseurl";
    private String opxBaseUrlKey = "opx-baseurl";
    

    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }
    
    /**
     * Needs AnalyticsClient's context, so the first getInstance call has to come after
     * AnalyticsClient is constructed.
     */
    private PreferenceStore() {
        prefs = AnalyticsClient.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
    
    /**
     * Accepts an empty string, which is how a rejected token is cleared.
     */
    public final void setAccessToken(String accessToken) {
        prefs.edit().putString(accessTokenKey, accessToken).commit();
    }
    
    public final String getAccessToken() {
        return prefs.getString(accessTokenKey, "");
    }
    
    public final void setSiteId(String siteId) {
        // Empty values are ignored so a blank reply field cannot erase a stored site id; the same
        // rule holds for the base URLs below.
        if(!siteId.isEmpty()) {
            prefs.edit().putString(siteIdKey, siteId).commit();
        }
    }
    
    public final String getSiteId() {
        return prefs.getString(siteIdKey, "");
    } 
    
    public final void setOgnBaseUrl(String ognBaseUrl) {
        if(!ognBaseUrl.isEmpty()) {
        prefs.edit().putString(ognBaseUrlKey, ognBaseUrl).commit();
        }
    }
    
    public final String getOgnBaseUrl() {
        // An empty result means no detect-site reply has stored a URL yet.
        return prefs.getString(ognBaseUrlKey, "");
    }
    
    public final void setOssBaseUrl(String ossBaseUrl) {
        if(!ossBaseUrl.isEmpty()) {
            prefs.edit().putString(ossBaseUrlKey, ossBaseUrl).commit();
        }
    } 
    
    public final void setOpxBaseUrl(String opxBaseUrl) {
        if(!opxBaseUrl.isEmpty()) {
            prefs.edit().putString(opxBaseUrlKey, opxBaseUrl).commit();
        }
    }
}
