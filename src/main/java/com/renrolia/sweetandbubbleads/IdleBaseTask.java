/*
 * MovingSprite created at 0,0 whose onTweenEnd method is empty; it starts a wobble with arguments 8,
 * 90L and 80 when activated and hides when deactivated.
 */
package com.renrolia.sweetandbubbleads;

import com.renrolia.sweetandbubbleads.scene.MovingSprite;

final class IdleBaseTask extends MovingSprite
{
	IdleBaseTask()
	{
		super(0,0);
	}
	
	@Override
	final public void onTweenEnd() {}

	@Override
	public final void onDeactivate()
	{
		visible = false;
	}

	@Override
	public final void onActivate()
	{
		startWobble(8, 90L, 80);	
	}
	
}
