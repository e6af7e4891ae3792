/*
 * Actor that does nothing when activated and only hides itself when deactivated.
 */
package com.renrolia.sweetandbubbleads;

import com.renrolia.sweetandbubbleads.level.Actor;

final class NoOpTimedTask extends Actor
{
	NoOpTimedTask(int x, int y)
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
	}
}
