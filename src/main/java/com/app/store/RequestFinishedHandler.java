package com.app.store;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.app.analytics.AnalyticsClient;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

final class RequestFinishedHandler implements RequestQueue.RequestFinishedListener {
    
    final HttpRequester requester;
    
    RequestFinishedHandler(HttpRequester requester) {
        this.requester = requester;
    }
    
    @Override
    public void onRequestFinished(Request request) {
        // Matches only this requester's currentEvent. EventSender does not override equals, so
        // this is identity.
        if(requester.currentEvent.equals(request.getTag())) {
            
            Log.i("HttpConnectionRequest","Request finsihed ");
            
            int rowId = ((EventSender)request.getTag()).getRowId();
            
            // -1 means no stored row was found for the event, so nothing is deleted. A failed post
            // delivers no response, and its row stays for the next send.
            if(rowId != -1 && request.hasHadResponseDelivered()) {
                SQLiteDatabase db = new ScoreDbHelper(AnalyticsClient.getContext()).getWritableDatabase();
                ScoreDbHelper.deleteEvent(db, rowId);
            }
        }
    }
}
