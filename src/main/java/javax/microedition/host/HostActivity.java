package javax.microedition.host;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

/**
 * The MIDlet base. It is a plain class, not an Activity: the host Activity fills ms_Activity,
 * ms_AssetManager and ms_Menu, creates the MIDlet and drives startApp and pauseApp.
 */
public abstract class HostActivity
{
	public static Activity ms_Activity;
	public static AssetManager ms_AssetManager;
	/**
	 * The options menu the host captured in onCreateOptionsMenu; null until then.
	 */
	public static Menu ms_Menu;
	private static HostActivity instance;

	protected HostActivity()
	{
		instance = this;
	}

	public static HostActivity getInstance()
	{
		return instance;
	}

	public abstract void startApp();

	public abstract void pauseApp();

	public final void notifyDestroyed()
	{
		if(ms_Activity != null)
			ms_Activity.finish();
	}

	public final Menu getMenu()
	{
		return ms_Menu;
	}

	/**
	 * Must run on the main thread, as Display.setCurrent does through its handler.
	 */
	public static void setContentView(View view)
	{
		ms_Activity.setContentView(view);
	}

	/**
	 * Descriptor properties are read from the application's meta-data in the manifest, e.g.
	 * MIDlet-Version. Returns null when the key or the activity is absent.
	 */
	public final String getAppProperty(String key)
	{
		try
		{
			ApplicationInfo info = ms_Activity.getPackageManager().getApplicationInfo(ms_Activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle data = info.metaData;

			return data != null ? data.getString(key) : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
