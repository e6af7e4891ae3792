/*
 * Touch handler for FormScreen's Menu label. It shows the pressed background while the label is
 * held, and on release restores the normal background and opens the activity's options menu.
 * Returning true for every event keeps the label receiving the release.
 */
package javax.microedition.graphics;

import android.view.MotionEvent;
import android.view.View;

import javax.microedition.host.HostActivity;

final class MenuKeyListener implements View.OnTouchListener
{	
	final FormScreen owner;

	MenuKeyListener(FormScreen owner)
	{
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			owner.menuLabel.setBackgroundDrawable(owner.pressedBackground);

		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			owner.menuLabel.setBackgroundDrawable(owner.normalBackground);	
			HostActivity.ms_Activity.openOptionsMenu();
		}
		
		return true;
	}

}
