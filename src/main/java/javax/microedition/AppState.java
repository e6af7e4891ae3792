package javax.microedition;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.host.HostActivity;

/**
 * Static device and display settings. The defaults let every class load; the host Activity fills
 * them before any game class loads.
 */
public final class AppState
{
	/**
	 * Logical game resolutions, one per resolutionIndex, with their file-name suffixes.
	 */
	private static final int[][] resolutions = {{240, 320}, {320, 480}, {480, 800}, {720, 720}, {720, 1280}};
	public static final String[][] suffixes = {{"240x320"}, {"320x480"}, {"480x800"}, {"720x720"}, {"720x1280"}};
	public static int resolutionIndex = 0;

	/**
	 * Screen density bucket, 0 to 4.
	 */
	public static int densityIndex = 1;
	public static int sdkVersion = Build.VERSION.SDK_INT;
	public static String deviceName = Build.MODEL;
	public static int platformType = 0;
	public static int layoutMode = 0;
	/**
	 * 2 means key codes are read as typed characters.
	 */
	public static int inputMode = 0;
	/**
	 * 1 means the device has no touch screen.
	 */
	public static int touchMode = 0;
	public static int orientation = 0;
	public static int displayMode = 0;
	public static int displayModeMax = 1;
	public static boolean highFrameRate = false;
	public static boolean canVibrate = false;
	public static boolean useRgba = false;

	/**
	 * Size of the on-screen view in device pixels.
	 */
	public static int viewWidth = 240;
	public static int viewHeight = 320;
	/**
	 * View pixels times scale give app pixels: scaleX = getDisplayWidth() / baseWidth.
	 */
	public static int baseWidth = 240;
	public static int baseHeight = 320;
	public static float scaleX = 1f;
	public static float scaleY = 1f;

	public static int getScreenWidth()
	{
		return resolutions[resolutionIndex][0];
	}

	public static int getScreenHeight()
	{
		return resolutions[resolutionIndex][1];
	}

	/**
	 * The app's width in pixels, the same as the screen width.
	 */
	public static int getDisplayWidth()
	{
		return getScreenWidth();
	}

	public static int getDisplayHeight()
	{
		return getScreenHeight();
	}

	/**
	 * The resolution index 0 to 4.
	 */
	public static int getPlatform()
	{
		return resolutionIndex;
	}

	public static int getOrientation()
	{
		return orientation;
	}

	public static boolean isHighFrameRate()
	{
		return highFrameRate;
	}

	/**
	 * Opens a resource such as "/x.png": first from the Android assets (path without the leading
	 * slash), then from the class path. Returns null when neither has it.
	 */
	public static InputStream openStream(String path)
	{
		String name = path.startsWith("/") ? path.substring(1) : path;

		if(HostActivity.ms_AssetManager != null)
		{
			try
			{
				return HostActivity.ms_AssetManager.open(name);
			}
			catch (IOException e)
			{
				
			}
		}

		return AppState.class.getResourceAsStream("/" + name);
	}
}
