/*
 * Stand-in for the AdMarvel ad SDK (not on Maven Central): no real ads, no network.
 */
package com.admarvel.android.ads;

import android.app.Activity;

/**
 * The SDK's full-screen ad activity; the stand-in shows interstitials without launching it.
 */
public class AdMarvelActivity extends Activity
{
}
