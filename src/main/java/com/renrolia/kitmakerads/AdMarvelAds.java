/*
 * Wraps the AdMarvel SDK so an activity can show one banner and request, hold and display
 * interstitials, logging clicks and impressions to Flurry when a Flurry session is active. Call
 * enableLogging and addAdColonyParams before setupAds, because setupAds reads both when it
 * initializes the SDK. setupAds builds the interstitial loader and banner view and registers this
 * object as listener for both. A requested interstitial arrives in onReceiveInterstitialAd, which
 * keeps the network and ad in static fields until displayInterstitialAd hands them back to the
 * SDK. The activity lifecycle overrides forward pause, resume, start, stop and destroy to the
 * banner view.
 */
package com.renrolia.kitmakerads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.app.analytics.AnalyticsClient;
import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelReward;
import com.admarvel.android.ads.AdMarvelRewardListener;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelUtils.ErrorReason;
import com.admarvel.android.ads.AdMarvelUtils.SDKAdNetwork;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.admarvel.android.ads.AdMarvelView;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AdMarvelAds extends Activity implements 
	AdMarvelRewardListener, AdMarvelView.AdMarvelViewListener, AdMarvelInterstitialAds.AdMarvelInterstitialAdListener
{

	private Activity activity;
	private AdMarvelView bannerView;
	Map extraParams, targetingParams;
	private Animation bannerAnimation;
	private String interstitialSiteId, bannerSiteId, secondarySiteId;
	private final String publisherId = "YOUR_ADMARVEL_PARTNER_ID";
	private static AdMarvelInterstitialAds interstitialAds;
	public static String interstitialData;
	private static AdMarvelUtils.SDKAdNetwork interstitialNetwork;
	private static AdMarvelAd interstitialAd;
	private AdMarvelActivity admarvelActivity = null;
	private AdMarvelVideoActivity videoActivity = null;
	private Map networkParams = new HashMap();
	private boolean loggingEnabled = false;
	
	public static AnalyticsClient analytics;
	
	public static boolean isInterstitialReady(){
		// Reads the static loader that setupAds creates, so it needs setupAds to have run at least
		// once.
		return interstitialAds.isInterstitialAdAvailable();
	}

	
	public final void enableLogging() {
		loggingEnabled = true;
	}

	public final void setBannerAnimation(Animation p_banner_animation) {
		bannerAnimation = p_banner_animation;
	}

	// AdColony settings are passed to AdMarvel as one "|"-separated value
	public final void addAdColonyParams(String p_sessionId, String zoneId, String site) {
		// Only takes effect if called before setupAds, since setupAds passes networkParams to
		// AdMarvelUtils.initialize.
		networkParams.put(AdMarvelUtils.SDKAdNetwork.ADCOLONY, p_sessionId + "|" + zoneId + "|" + site);
	}
	
	public final void setupAds(String bannerSiteId, String secondarySiteId, String interstitialSiteId, Activity activity, String appSecret, String appKey) {
		
		// The client is static and built with this object as context, so each setupAds call
		// replaces the one client shared by every instance.
		analytics = AnalyticsClient.getInstance(this, appKey, appSecret);
		
		this.bannerSiteId = bannerSiteId;
		this.secondarySiteId = secondarySiteId;
		this.interstitialSiteId = interstitialSiteId;
		this.activity = activity;

		targetingParams = new HashMap();
		extraParams = new HashMap();
		
		AdMarvelUtils.initialize(this.activity, networkParams);
		
		if(loggingEnabled){
			AdMarvelUtils.enableLogging(true);
		}
		
		// Held statically, so the latest setupAds call decides which loader isInterstitialReady
		// and the display methods use.
		interstitialAds = new AdMarvelInterstitialAds(this.activity,
				0,
				7499117,
				65280,
				0
				);

		// Registration is on the class, so callbacks reach whichever instance called setupAds
		// last.
		AdMarvelInterstitialAds.setRewardListener(this);
		AdMarvelInterstitialAds.setListener(this);

		bannerView = new AdMarvelView(this.activity);
		
		// Full width, wrapped height; the caller still has to add getBannerView() to a layout.
		bannerView.setLayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				));		
		bannerView.setListener(this);
		bannerView.updateCurrentActivity(this.activity);
				
	}
	
	public final void requestBannerAd() {
		bannerView.requestNewAd(targetingParams, publisherId, bannerSiteId);
	}

	public final void requestInterstitialAd() {
		if(interstitialSiteId != null){
		// Only the interstitial site is checked; the banner request has no such guard.
		interstitialAds.requestNewInterstitialAd(activity, targetingParams, publisherId,
				interstitialSiteId);
		}
		else{
			Log.e("StudioAds", "Can't request intertitial if site interstitial is null.");
		}
	}

	public final void displayInterstitialAd() {
		// Uses the network and ad stored by the last onReceiveInterstitialAd; both are null until
		// an ad has arrived.
		interstitialAds.displayInterstitial(activity, interstitialNetwork,
				publisherId, interstitialAd);
	}

	public final AdMarvelView getBannerView() {
		return bannerView;
	}

	public void onAdMarvelVideoActivityLaunched(
			AdMarvelVideoActivity activity) {
		this.videoActivity = activity;
	}

	public void onAdmarvelActivityLaunched(AdMarvelActivity activity) {
		this.admarvelActivity = activity;
	}

	public void onClickAd(AdMarvelView view, String url) {		
		if(FlurryAgent.isSessionActive())
		FlurryAgent.logEvent("BANER CLICKED");
	}

	public void onClickInterstitialAd(String url) {
		if(FlurryAgent.isSessionActive())
			FlurryAgent.logEvent("INTERSTITIAL CLICKED");		
	}

	public void onClose() {
	}

	public void onCloseInterstitialAd() {
		// Finishes the SDK activities recorded by the two launch callbacks, so closing the ad also
		// closes the screen hosting it.
		if (videoActivity != null) {
			videoActivity.finish();
		}

		if (admarvelActivity != null) {
			admarvelActivity.finish();
		}

	}

	protected void onDestroy() {
        bannerView.destroy();    
		super.onDestroy();
	}

	public void onExpand() {
	}

	public void onFailedToReceiveAd(AdMarvelView view, int errorCode, ErrorReason errorReason) {
		Log.w("StudioAds", "Failed to recieve Banner. Error code: " + errorCode + "\n error reason: " +errorReason.toString());
	}

	public void onFailedToReceiveInterstitialAd(SDKAdNetwork network,
			String data, int errorCode, ErrorReason errorReason) {
		Log.w("StudioAds", "Failed to recieve InterstitialAd. Error code: " + errorCode + "\n error reason: " +errorReason.toString());
	}

	public void onInterstitialDisplayed() {
		if(FlurryAgent.isSessionActive())
			FlurryAgent.logEvent("INTERSTITIAL SHOWED");		
	}

	protected void onPause() {
		// Banner and SDK are paused with the stored activity, not this one, before the superclass
		// pause.
		bannerView.pause(activity);
		AdMarvelUtils.pause(activity);
		super.onPause();
	}


	public void onReceiveAd(AdMarvelView view) {
		if(bannerAnimation != null) bannerView.startAnimation(bannerAnimation);
		Log.d("debug","recieve banner");		
		if(FlurryAgent.isSessionActive())
			FlurryAgent.logEvent("BANER SHOWED");	
	}

	public void onReceiveInterstitialAd(SDKAdNetwork network, String data, AdMarvelAd ad) {
		
		try{
		// Each received ad overwrites the previous one, so only the newest can be displayed.
		interstitialData = data;
		interstitialNetwork = network;
		interstitialAd = ad;
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public void onRequestAd(AdMarvelView view) {
	}


	public void onRequestInterstitialAd() {
		
	}

	protected void onResume() {
		super.onResume();

		// Resumed after the superclass call, the reverse of the order in onPause.
		bannerView.resume(activity);
		AdMarvelUtils.resume(activity);
	}

	public void onReward(AdMarvelReward reward) {
		
	}

	protected void onStart() {
		super.onStart();
		bannerView.start(activity);
	}

	protected void onStop() {
		bannerView.stop(activity);
		super.onStop();
	}

	

}
