/*
 * Stand-in for the AdMarvel ad SDK (not on Maven Central): no real ads, no network.
 */
package com.admarvel.android.ads;

/**
 * One received interstitial, handed to the listener and back to displayInterstitial.
 */
public class AdMarvelAd
{
}
