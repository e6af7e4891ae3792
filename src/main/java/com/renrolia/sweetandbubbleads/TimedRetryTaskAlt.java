/*
 * Behaves exactly like TimedRetryTask: a wobble with arguments 12, 60L and 8 on activation, and
 * hiding on deactivation.
 */
package com.renrolia.sweetandbubbleads;

import com.renrolia.sweetandbubbleads.level.Actor;

final class TimedRetryTaskAlt extends Actor
{
	TimedRetryTaskAlt(int x, int y)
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
