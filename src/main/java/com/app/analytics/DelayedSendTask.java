/*
 * Holds a new event until detection finishes by polling the shared flag, then posts it stamped
 * with the current time.
 */
package com.app.analytics;

import com.app.store.EventSender;

final class DelayedSendTask implements Runnable {

    final AnalyticsClient client;
    final EventSender sender;

    DelayedSendTask(AnalyticsClient client, EventSender sender) {
        this.client = client;
        this.sender = sender;
    }

    public final void run() {

        while (AnalyticsClient.detecting) {
            try {
                // Polls every three seconds; an interrupt is printed and the loop keeps waiting.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        sender.send(String.valueOf(System.currentTimeMillis()));
    }
}
