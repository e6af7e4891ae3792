package com.app.analytics;

import com.app.store.SiteDetector;

final class SiteDetailsThread extends Thread {

    public SiteDetailsThread(String threadName) {
        super(threadName);
    }

    /**
     * Holds its own monitor while detecting, so notify() wakes the constructor waiting on this
     * thread.
     */
    public final void run() {
        synchronized (this) {
            detector = new SiteDetector();
            detector.detectSite(AnalyticsClient.getMcc(), AnalyticsClient
                    .getMnc());
            notify();
        }
    }

    private SiteDetector detector;
}
