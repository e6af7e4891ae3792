/*
 * Stand-in for the AdMarvel ad SDK (not on Maven Central): no real ads, no network.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AdMarvelUtils
{
	/** Ad networks the SDK mediates; ADMARVEL stands for the stand-in's own blank ads. */
	public enum SDKAdNetwork
	{
		ADMARVEL, ADCOLONY
	}

	/** Why a request failed; the stand-in always fills, so it reports none. */
	public enum ErrorReason
	{
	}

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static Map networkParams = new HashMap();
	private static boolean logging;

	/** Keeps the per-network settings (e.g. ADCOLONY "session|zone|site"); nothing is contacted. */
	public static void initialize(Activity activity, Map params)
	{
		networkParams = new HashMap(params);
		log("initialized, networks " + networkParams.keySet());
	}

	public static void enableLogging(boolean enable)
	{
		logging = enable;
	}

	/** Nothing runs in the background (no refresh, no video), so there is nothing to pause. */
	public static void pause(Activity activity)
	{
		log("paused");
	}

	public static void resume(Activity activity)
	{
		log("resumed");
	}

	/** Listener callbacks arrive later on the main thread, as from an SDK that loads ads. */
	static void post(Runnable callback)
	{
		mainHandler.post(callback);
	}

	static void log(String message)
	{
		if (logging)
		{
			Log.d("AdMarvel", message);
		}
	}
}
