package javax.microedition;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.admarvel.android.ads.AdMarvelReward;
import com.app.device.NetworkUtils;
import com.renrolia.kitmakerads.AdMarvelAds;
import com.renrolia.sweetandbubbleads.Midlet;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.graphics.Display;
import javax.microedition.graphics.Displayable;
import javax.microedition.host.HostActivity;

/**
 * The Android launcher: fills AppState from the device before any game class loads, sets up the
 * ads, analytics and daily reward, creates the MIDlet and forwards the Activity lifecycle to it.
 */
public class ActivityMain extends AdMarvelAds
{
	public static ActivityMain instance;
	/** App preferences; the daily reward keeps "rewards count" and "previous date" here. */
	public static SharedPreferences preferences;
	/** The daily reward to give next, 0..4. */
	public static int rewardsCount;
	/** Today, stored as "previous date" once today's reward is claimed. */
	public static String currentDate;
	/** True while today's daily reward is still to be claimed. */
	public static boolean datesReady;
	/** Set when the last shown ad granted its reward; the amount is known only if the ad names one. */
	public boolean rewarded, rewardAmountKnown;
	public int rewardAmount;

	private Midlet midlet;
	private FrameLayout rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		HostActivity.ms_Activity = this;
		HostActivity.ms_AssetManager = getAssets();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Configuration config = getResources().getConfiguration();
		AppState.viewWidth = AppState.baseWidth = metrics.widthPixels;
		AppState.viewHeight = AppState.baseHeight = metrics.heightPixels;
		AppState.resolutionIndex = metrics.widthPixels < 320 ? 0 : metrics.widthPixels < 480 ? 1 : metrics.widthPixels < 720 ? 2 : 4;
		AppState.densityIndex = metrics.densityDpi <= DisplayMetrics.DENSITY_LOW ? 0 : metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM ? 1
				: metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH ? 2 : metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH ? 3 : 4;
		AppState.scaleX = (float) AppState.getDisplayWidth() / AppState.baseWidth;
		AppState.scaleY = (float) AppState.getDisplayHeight() / AppState.baseHeight;
		AppState.inputMode = config.keyboard == Configuration.KEYBOARD_QWERTY ? 2 : 0;
		AppState.touchMode = config.touchscreen == Configuration.TOUCHSCREEN_NOTOUCH ? 1 : 0;
		AppState.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		AppState.canVibrate = vibrator != null && vibrator.hasVibrator();

		preferences = getSharedPreferences("preferences", MODE_PRIVATE);
		currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		datesReady = !currentDate.equals(preferences.getString("previous date", ""));
		rewardsCount = preferences.getInt("rewards count", 0) % 5;

		setBannerAnimation(new AlphaAnimation(0f, 1f));
		setupAds("banner", "secondary", "interstitial", this, "sweetandbubble-secret", "sweetandbubble");
		rootLayout = new FrameLayout(this);
		midlet = new Midlet();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		midlet.startApp();
		current().onShow();
	}

	@Override
	protected void onPause()
	{
		midlet.pauseApp();
		current().onHide();
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		HostActivity.ms_Menu = menu;
		current().populateMenu(Display.getDisplay(midlet));
		return true;
	}

	@Override
	public void onInterstitialDisplayed()
	{
		rewarded = false;
		super.onInterstitialDisplayed();
	}

	@Override
	public void onReward(AdMarvelReward reward)
	{
		rewarded = true;
	}

	private Displayable current()
	{
		return Display.getDisplay(midlet).getCurrent();
	}

	public View getControlsView()
	{
		return getBannerView();
	}

	public ViewGroup getRootLayout()
	{
		return rootLayout;
	}

	public boolean isOnline()
	{
		return NetworkUtils.isNetworkAvailable(this);
	}
}
