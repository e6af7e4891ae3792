/*
 * Touch handler for FormScreen's exit label. Pressing shows the pressed background, and lifting
 * restores the normal one and calls notifyDestroyed on the host. Because it consumes every event,
 * the label keeps receiving the release even when the finger moves off it.
 */
package javax.microedition.graphics;

import android.view.MotionEvent;
import android.view.View;

import javax.microedition.host.HostActivity;

final class ExitKeyListener implements View.OnTouchListener
{	
	final FormScreen owner;

	ExitKeyListener(FormScreen owner)
	{
		this.owner = owner;		
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			owner.leftCommandLabel.setBackgroundDrawable(owner.pressedBackground);

		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			owner.leftCommandLabel.setBackgroundDrawable(owner.normalBackground);
			HostActivity.getInstance().notifyDestroyed();			
		}
		
		return true;
	}

}
