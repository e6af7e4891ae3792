/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android, not usable from Maven Central; the
 * service has closed). No network.
 */
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent
{
	/** No caller starts a session, so none is ever active. */
	public static boolean isSessionActive()
	{
		return false;
	}

	public static void logEvent(String eventName)
	{
		Log.d("FlurryAgent", "event " + eventName);
	}
}
