/*
 * Drives the ad bridge inside a Robolectric activity through one interstitial cycle and then a
 * banner request. A subclass counts the displayed and closed callbacks, so the test can check that
 * a single display reaches both and leaves no interstitial ready. The main looper is idled after
 * each request or display, so the work posted to it has run before the checks.
 */
package com.renrolia.kitmakerads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdMarvelAdsTest {

    /** Counts the interstitial callbacks that reach the bridge. */
    public static class CountingAds extends AdMarvelAds {
        /**
         * Each count rises only after the super call returns without throwing.
         */
        int displayed, closed;

        public void onInterstitialDisplayed() {
            super.onInterstitialDisplayed();
            displayed++;
        }

        public void onCloseInterstitialAd() {
            super.onCloseInterstitialAd();
            closed++;
        }
    }

    @Test
    public void interstitialIsRequestedReadyAndDisplayed() {
        // offline: setupAds also starts analytics, which would otherwise go looking for its server
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        CountingAds ads = Robolectric.buildActivity(CountingAds.class).create().get();
        // The same activity is both the bridge under test and an argument to its own setup.
        ads.setupAds("banner", "secondary", "interstitial", ads, "secret", "key");
        // The ready flag is read through a static method, so its state is shared across instances.
        assertFalse(AdMarvelAds.isInterstitialReady());

        ads.requestInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdMarvelAds.isInterstitialReady());

        ads.displayInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        // One display, followed by one idle, has to produce both the displayed and the closed
        // callback.
        assertEquals(1, ads.displayed);
        assertEquals(1, ads.closed);
        assertFalse(AdMarvelAds.isInterstitialReady());

        // a banner arrives, with no animation set for it
        ads.requestBannerAd();
        // Nothing is asserted here: the banner path passes if idling the looper raises nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
