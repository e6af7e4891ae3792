/*
 * Resends an event after its token was rejected: it waits until the new token request clears
 * detecting, then posts again with the event's original time.
 */
package com.app.store;

import com.app.analytics.AnalyticsClient;

final class EventSendTask implements Runnable {

    final EventSender sender;
    final EventSender event;

    EventSendTask(EventSender sender, EventSender event) {
        this.sender = sender;
        this.event = event;
    }

    public final void run() {

        while (AnalyticsClient.detecting) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        event.send(event.getEventTime());
    }
}
