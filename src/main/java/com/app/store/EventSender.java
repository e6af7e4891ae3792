/*
 * Builds, posts and buffers single analytics events. When online with a stored token, send first
 * replays every event saved in the database, each with its own HttpRequester and row id, then
 * posts this one; offline it saves only the type and time. The reply arrives in onResponse(Object,
 * EventSender). Code 1000 drops the token, raises detecting, requests a new token and resends
 * through EventSendTask once detecting clears.
 */
package com.app.store;

import android.database.sqlite.SQLiteDatabase;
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
import com.app.analytics.event.EventType;
import com.app.device.NetworkUtils;

public final class EventSender implements ResponseListener {

    private String eventKey = "";
    private String eventTime = "";
    private EventType eventType;
    HttpRequester requester;
    /**
     * -1 means no database row; RequestFinishedHandler deletes a row only when this holds a real
     * id.
     */
    private int rowId = -1;

    public EventSender(EventType event) {
        this.eventType = event;
    }

    /**
     * Leaves eventType null, so setEventKey has to run before buildParams or send.
     */
    public EventSender() {

    }

    /**
     * Example: an event of type PLAY_BEGAN at time 12345 yields
     * ...&Event=PLAY_BEGAN&CurrentTime=12345&AuthString=..., with every value form-encoded in
     * UTF-8.
     */
    private String buildParams(String currentTime) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("AccessToken", PreferenceStore
                .getInstance().getAccessToken()));
        params.add(new BasicNameValuePair("SiteID", PreferenceStore.getInstance().getSiteId()));
        params.add(new BasicNameValuePair("AppPackage",
                AnalyticsClient.appPackage));
        params.add(new BasicNameValuePair("Event", eventType.toString()));
        params.add(new BasicNameValuePair("CurrentTime", currentTime));
        params.add(new BasicNameValuePair("AuthString", NetworkUtils
                .getAuthString(AnalyticsClient.getAppSecret())));

        // generate params
        String urlParams = URLEncodedUtils.format(params, "utf-8");
        return urlParams;
    }

    protected final String getEventTime() {
        return eventTime;
    }

    protected final void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public final void send(String currentTime) {

        String param;
        // Kept, so a resend after code 1000 carries the time the event happened.
        eventTime = currentTime;

        // When online but with no stored token, the event is neither posted nor stored.
        if (NetworkUtils.isNetworkAvailable(AnalyticsClient.getContext())) {
            // If connected and Access token is present
            String token = PreferenceStore.getInstance().getAccessToken();
            if (!token.isEmpty()
                    && !token.equals("")) {
                // Check If previous events are present in data base
                SQLiteDatabase dbHandler = new ScoreDbHelper(AnalyticsClient
                        .getContext()).getWritableDatabase();
                if (ScoreDbHelper.countEvents(dbHandler) > 0) {

                    // Each stored event gets a separate requester and queue, so the replayed posts
                    // and this one run independently and may finish in any order.
                    List<EventSender> events = ScoreDbHelper.loadEvents(dbHandler);

                    for (EventSender ev : events) {
                        param = ev.buildParams(ev.eventTime);
                        
                        // The row is found by the event's time string; the id travels on the
                        // sender so the finished-request handler can delete that row.
                        int rowId = ScoreDbHelper.getEventRowId(dbHandler, ev.eventTime);
                        if(rowId != -1 )
                            ev.rowId = rowId;
                        
                        requester = new HttpRequester(ev);
                        requester.postEvent(param, ev);
                    }
                    
                    requester = new HttpRequester(this);
                    requester.postEvent(buildParams(currentTime), this);
                } else {

                    requester = new HttpRequester(this);
                    
                    requester.postEvent(buildParams(currentTime), this);
                }
                // Closing here does not wait for the posts, which run on their own queues.
                dbHandler.close();
            }
        } else {

            // Saving events in data base offline
            SQLiteDatabase dbHandler = new ScoreDbHelper(AnalyticsClient
                    .getContext()).getWritableDatabase();

            // Offline, only the type name and time are stored. RequestFinishedHandler deletes the
            // row once its resend is answered.
            ScoreDbHelper.insertEvent(dbHandler, eventType.toString() ,currentTime);            
        }
    }

    @Override
    public void onResponse(Object response) {
    }

    @Override
    public void onResponse(Object response, EventSender event) {
        // In the flows shown here, the listener and the event argument are the same sender, since
        // each post builds its requester around its own event.
        JSONObject eventObject = (JSONObject) response;

        Log.i("PostEvent", "Site details: " + eventObject.toString());

        int statusCode;
        JSONObject status;

        try {
            status = eventObject.getJSONObject("Status");
            statusCode = status.getInt("StatusCode");
            if (statusCode == 0) {
                // success
                Log.i("PostEvent", "Post Event Success");

            } else if (statusCode == 1000) {

                Log.i("PostEvent", "Invalid Access token with error code "
                        + status);

                // Clearing the token makes ensureAccessToken request a new one instead of taking
                // its early exit.
                PreferenceStore.getInstance().setAccessToken("");

                // Raised before the resend thread starts, so EventSendTask, and any
                // DelayedSendTask, waits for the new token.
                AnalyticsClient.detecting = true;

                SiteDetector detector = new SiteDetector();
                detector.ensureAccessToken();

                new Thread(new EventSendTask(this, event)).start();

            }
        } catch (JSONException e) {
            // A reply without Status or StatusCode is printed, and the event is not resent.
            e.printStackTrace();
        }

    }
    
    protected final int getRowId() {
        return this.rowId;
    }
    
    protected final void setEventKey(String key) {
        this.eventKey = key;
        // valueOf throws IllegalArgumentException for a key that is not an EventType constant
        // name.
        this.eventType = EventType.valueOf(key);
    }
}
