/*
 * Stand-in for the AdMarvel ad SDK (not on Maven Central): no real ads, no network.
 */
package com.admarvel.android.ads;

/**
 * The stand-in grants no rewards, so none is ever created.
 */
public class AdMarvelReward
{
}
