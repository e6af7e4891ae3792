/*
 * Stand-in for the AdMarvel ad SDK (not on Maven Central): no real ads, no network.
 */
package com.admarvel.android.ads;

/**
 * A reward granted for a watched ad; the stand-in's carry no amount.
 */
public class AdMarvelReward
{
}
