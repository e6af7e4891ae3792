/*
 * Actor placed at a given position whose only added behaviour is hiding itself when deactivated.
 */
package com.renrolia.sweetandbubbleads;

import com.renrolia.sweetandbubbleads.level.Actor;

final class ResetFlagTask extends Actor
{
	ResetFlagTask(int x, int y)
	{
		super(x,y);
	}
	
	@Override
	public final void onDeactivate()
	{
		visible = false;
	}
}
