/*
 * Actor that starts a wobble with arguments 12, 60L and 8 when activated and hides itself when
 * deactivated.
 */
package com.renrolia.sweetandbubbleads;

import com.renrolia.sweetandbubbleads.level.Actor;

final class TimedRetryTask extends Actor
{
	TimedRetryTask(int x, int y)
	{
		super(x, y);
	}
	
	@Override
	public final void onDeactivate()
	{
		visible = false;
	}
	
	@Override
	public final void onActivate()
	{
		startWobble(12, 60L, 8);	
	}
	
}
