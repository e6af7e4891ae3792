/*
 * Sets up the shared analytics state and hands events to background senders. The first getInstance
 * call stores the context, package name, version, key and secret in static fields. When a network
 * is present, it then raises detecting and runs site detection on a helper thread before
 * returning. sendEvent wraps each event in an EventSender and starts a thread that waits for
 * detecting to clear before posting. PreferenceStore reads getContext, so getInstance has to run
 * first.
 */
package com.app.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.app.analytics.event.EventType;
import com.app.device.DeviceInfo;
import com.app.device.NetworkUtils;
import com.app.store.EventSender;
import com.app.store.SiteDetector;

public final class AnalyticsClient {

    private static AnalyticsClient instance;

    /**
     * Only the first call builds the client; later calls return it, and their context, key and
     * secret are ignored.
     */
    public static AnalyticsClient getInstance(Context context, String appKey,
            String appSecret) {
        if (instance == null) {
            instance = new AnalyticsClient(context, appKey, appSecret);
        }
        return instance;
    }

    private AnalyticsClient(Context context, String appKey, String appSecret) {

        // An exception from the package lookup is printed and leaves every field at its default,
        // including a null context.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            appContext = context;
            AnalyticsClient.appPackage = packageInfo.packageName;
            AnalyticsClient.appVersion = packageInfo.versionName;
            AnalyticsClient.appKey = appKey;
            AnalyticsClient.appSecret = appSecret;

            deviceInfo = new DeviceInfo();

            // With no network, detecting stays false, so sends go ahead at once and EventSender's
            // own network check decides whether to post or store.
            if (NetworkUtils.isNetworkAvailable(context)) {

                // Raised before the thread starts, so any sendEvent issued meanwhile waits; the
                // token or error callbacks clear it.
                detecting = true;

                siteDetailsThread = new SiteDetailsThread("SiteDetails");

                siteDetailsThread.start();

                synchronized (siteDetailsThread) {
                    try {
                        // mcc and mnc are read inside that run, so setMcc and setMnc only reach
                        // detection when called before getInstance.
                        siteDetailsThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static Context getContext() {
        return appContext;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static String getMcc() {
        return mcc;
    }

    public static void setMcc(String mcc) {
        AnalyticsClient.mcc = mcc;
    }

    public static String getMnc() {
        return mnc;
    }

    public static void setMnc(String mnc) {
        AnalyticsClient.mnc = mnc;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        AnalyticsClient.deviceId = deviceId;
    }

    public static void setAdId(String adId) {
        AnalyticsClient.adId = adId;
    }

    /**
     * The wait and the send happen off the caller's thread, and the time sent is taken after the
     * wait ends, not when this is called.
     */
    public final void sendEvent(EventType event) {

        EventSender sender = new EventSender(event);

        new Thread(new DelayedSendTask(this, sender)).start();

    }

    private static Context appContext;
    private static String appKey = "";
    private static String appSecret = "";
    /**
     * Read by EventSender as the AppPackage parameter.
     */
    public static String appPackage = "";
    public static String appVersion = "";
    private static String deviceId = "";
    private static String adId = "";
    private DeviceInfo deviceInfo;
    private static String mcc = "";
    private static String mnc = "";
    /**
     * Shared gate between detection and sending, volatile so the polling threads see changes made
     * by the response callbacks.
     */
    public static volatile boolean detecting = false;
    private SiteDetector siteDetector = new SiteDetector();
    private SiteDetailsThread siteDetailsThread;

}
