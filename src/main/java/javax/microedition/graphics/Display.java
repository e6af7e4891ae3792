/*
 * Keeps one Display per HostActivity in a static map and routes screens to that host. setCurrent
 * shows alerts at once without changing current. Any other screen becomes current, and a message
 * posted to the main looper has DisplayMessageHandler show it and install its view, so the switch
 * happens on the UI thread even when called from another thread.
 */
package javax.microedition.graphics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import java.util.HashMap;

import javax.microedition.AppState;
import javax.microedition.host.HostActivity;

public final class Display
	{
		Displayable current;
		/**
		 * Keyed by host; getDisplay adds entries and nothing here removes them.
		 */
		private static final HashMap hostDisplays = new HashMap(1);       
		HostActivity host;
		
		private Display(HostActivity host)
		{
			this.host = host;
		}
		
		public final Displayable getCurrent()
		{
			return current;
		}
		
		public final HostActivity getHost()
		{
			return host;
		}
		
		public static Display getDisplay(HostActivity host) 
		{
	        // The first call for a host creates and stores its Display; later calls return that
	        // same instance.
	        Display display = (Display)hostDisplays.get(host);
	        
	        if (display == null) 
	        {
	            display = new Display(host);
	            hostDisplays.put(host, display);
	        }
	        
	        return display;
	    }
		
		public static boolean vibrate(int duration)
		{
			Vibrator vbr = (Vibrator) HostActivity.ms_Activity.getSystemService(Context.VIBRATOR_SERVICE); 
			
			vbr.vibrate(duration);
				    
			// The result is the AppState.canVibrate flag, not whether the vibrate call took
			// effect.
			return AppState.canVibrate;	
		}
		
		public final void setCurrent(Displayable nextDisplayable)
		{	
			// A null argument is ignored and leaves the current screen in place.
			if(nextDisplayable != null)
			{
				if(nextDisplayable instanceof AlertScreen)
				{
					nextDisplayable.show(host);
				}
				else
				{				
					this.current = nextDisplayable;
					new Handler(Looper.getMainLooper(), new DisplayMessageHandler(this)).sendEmptyMessage(0);
				}
			}
		}
		
		public static int getFixedPointOne()
		{
			// 1.0 in 16.16 fixed point: 0x00010000 is 65536.
			return 0x00010000;
		}
		
		public static int getByteRange()
		{
			return 256;
		}
}
