/*
 * Stand-in for the AdMarvel ad SDK (not on Maven Central): no real ads, no network.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * A banner slot. A request is always filled with a blank banner: the view itself, drawing nothing.
 */
public class AdMarvelView extends View
{
	/** Only the callbacks the app implements. */
	public interface AdMarvelViewListener
	{
		void onReceiveAd(AdMarvelView view);

		void onFailedToReceiveAd(AdMarvelView view, int errorCode, AdMarvelUtils.ErrorReason errorReason);

		void onClickAd(AdMarvelView view, String url);

		void onRequestAd(AdMarvelView view);

		void onExpand();

		void onClose();
	}

	private AdMarvelViewListener listener;

	public AdMarvelView(Context context)
	{
		super(context);
	}

	public void setListener(AdMarvelViewListener listener)
	{
		this.listener = listener;
	}

	/** Blank banners open no ad activity, so the activity is not needed. */
	public void updateCurrentActivity(Activity activity)
	{
	}

	/** Reports the request, then the received (blank) banner, on the main thread. */
	public void requestNewAd(Map targeting, String partnerId, String siteId)
	{
		AdMarvelUtils.log("banner request, partner " + partnerId + ", site " + siteId);
		final AdMarvelViewListener l = listener;
		if (l == null)
		{
			return;
		}
		AdMarvelUtils.post(new Runnable()
		{
			public void run()
			{
				l.onRequestAd(AdMarvelView.this);
				if (listener == l)
				{
					l.onReceiveAd(AdMarvelView.this);
				}
			}
		});
	}

	/** After this no callback reaches the listener. */
	public void destroy()
	{
		listener = null;
	}

	/** A blank banner has no refresh timer or media, so the lifecycle calls have nothing to do. */
	public void pause(Activity activity)
	{
	}

	public void resume(Activity activity)
	{
	}

	public void start(Activity activity)
	{
	}

	public void stop(Activity activity)
	{
	}
}
