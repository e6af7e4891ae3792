/*
 * Stand-in for the AdMarvel ad SDK (not on Maven Central): no real ads, no network.
 */
package com.admarvel.android.ads;

import android.app.Activity;

/**
 * The SDK's video ad activity; the stand-in serves no video, so it is never launched.
 */
public class AdMarvelVideoActivity extends Activity
{
}
