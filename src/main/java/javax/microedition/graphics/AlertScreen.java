/*
 * Shows an alert as a platform AlertDialog built from the title, message, and image or icon
 * fields. When timeout is positive, it also posts a DismissTask that closes the dialog after that
 * many milliseconds. Display.setCurrent calls show directly for alerts rather than making them
 * current, and getView returns null.
 */
package javax.microedition.graphics;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import javax.microedition.host.HostActivity;

public final class AlertScreen extends Screen
{
	private String title, message;
	private Image image;
	private Icon icon;
	private int timeout;
	private FrameLayout background;
	/**
	 * Package-visible so DismissTask can close the dialog created by the most recent show.
	 */
	AlertDialog dialog;
	
	@Override
	public final void show(HostActivity host) 
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(HostActivity.ms_Activity);

		if(title != null)
			alert.setTitle(title);
		
		if( message != null)
			alert.setMessage(message); 
		
		// An image takes precedence over icon; with neither, the dialog has no icon.
		if(image != null)
			alert.setIcon(new BitmapDrawable(HostActivity.ms_Activity.getResources(), image.getBitmap()));
		else if(icon != null)
			alert.setIcon(icon.drawable);
			
		alert.setCancelable(true);
			 			          				
		dialog = alert.create();
		dialog.show();
		
		if(timeout > 0)
		{
			// The no-argument Handler binds to the calling thread's looper, so show must run on a
			// thread that has one, such as the main thread.
			Handler handler = new Handler();
			handler.postDelayed(new DismissTask(this), timeout);
		}

		background = new FrameLayout(HostActivity.ms_Activity);		
		background.setBackgroundColor(Color.GRAY);
	}	

	@Override
	public final View getView() 
	{
		return null;
	}

}
