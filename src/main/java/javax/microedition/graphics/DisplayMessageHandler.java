/*
 * Runs on the main looper after Display.setCurrent and makes display.current visible. It calls
 * show to build the screen, then setDisplay to attach it and add default commands, then sets the
 * screen's view as the activity content.
 */
package javax.microedition.graphics;

import android.os.Handler;
import android.os.Message;

import javax.microedition.host.HostActivity;

final class DisplayMessageHandler implements Handler.Callback
{
	final Display display;
	
	DisplayMessageHandler(Display display)
	{
		this.display = display;
	}
	
	@Override
	public final boolean handleMessage(Message msg) 
	{
		display.current.show(display.host);
		display.current.setDisplay(display);
		
		HostActivity.setContentView(display.current.getView());						
		
		return true;
	}
}
