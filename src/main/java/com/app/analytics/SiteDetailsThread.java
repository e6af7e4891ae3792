package com.app.analytics;

import com.app.store.SiteDetector;

final class SiteDetailsThread extends Thread {

    public SiteDetailsThread(String threadName) {
        super(threadName);
    }

    /**
     * The constructor joins this thread, so it goes on once detectSite has queued its request.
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
