/*
 * Stand-in for the AdMarvel ad SDK (not on Maven Central): no real ads, no network.
 */
package com.admarvel.android.ads;

public interface AdMarvelRewardListener
{
	void onReward(AdMarvelReward reward);
}
