/*
 * Stand-in for the AdMarvel ad SDK (not on Maven Central): no real ads, no network.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Interstitial loader. A request is always filled with a blank ad, which stays available until it
 * is displayed; displaying it reports it shown, its reward granted and at once closed.
 */
public class AdMarvelInterstitialAds
{
	/** Only the callbacks the app implements. */
	public interface AdMarvelInterstitialAdListener
	{
		void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, String data, AdMarvelAd ad);

		void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, String data, int errorCode,
				AdMarvelUtils.ErrorReason errorReason);

		void onInterstitialDisplayed();

		void onCloseInterstitialAd();

		void onClickInterstitialAd(String url);

		void onRequestInterstitialAd();

		void onAdmarvelActivityLaunched(AdMarvelActivity activity);

		void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity activity);
	}

	/** Shared by all loaders: the last one set receives every callback. */
	private static AdMarvelInterstitialAdListener listener;
	private static AdMarvelRewardListener rewardListener;

	private AdMarvelAd available;

	/** The ints are display settings of the real SDK (colors, flags); blank ads ignore them. */
	public AdMarvelInterstitialAds(Context context, int a, int b, int c, int d)
	{
	}

	public static void setListener(AdMarvelInterstitialAdListener l)
	{
		listener = l;
	}

	public static void setRewardListener(AdMarvelRewardListener l)
	{
		rewardListener = l;
	}

	public boolean isInterstitialAdAvailable()
	{
		return available != null;
	}

	/** Reports the request, then makes a new ad available and hands it to the listener. */
	public void requestNewInterstitialAd(Activity activity, Map targeting, final String partnerId,
			final String siteId)
	{
		AdMarvelUtils.log("interstitial request, partner " + partnerId + ", site " + siteId);
		AdMarvelUtils.post(new Runnable()
		{
			public void run()
			{
				if (listener != null)
				{
					listener.onRequestInterstitialAd();
				}
				AdMarvelAd ad = new AdMarvelAd();
				available = ad;
				if (listener != null)
				{
					listener.onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, siteId, ad);
				}
			}
		});
	}

	/** Shows the ad only if it is the one available here; it is used up either way once shown. */
	public void displayInterstitial(Activity activity, AdMarvelUtils.SDKAdNetwork network, String partnerId,
			AdMarvelAd ad)
	{
		if (ad == null || ad != available)
		{
			AdMarvelUtils.log("no interstitial available to display");
			return;
		}
		available = null;
		AdMarvelUtils.post(new Runnable()
		{
			public void run()
			{
				if (listener != null)
				{
					listener.onInterstitialDisplayed();
				}
				if (rewardListener != null)
				{
					rewardListener.onReward(new AdMarvelReward());
				}
				if (listener != null)
				{
					listener.onCloseInterstitialAd();
				}
			}
		});
	}
}
