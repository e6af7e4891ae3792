package com.renrolia.sweetandbubbleads;

import com.renrolia.sweetandbubbleads.scene.MovingSprite;

final class BonusTween extends MovingSprite {
	BonusTween() {
		super(0, 0);
	}

	@Override
	public final void onTweenEnd() {}

	@Override
	public final void onDeactivate() {
		// GameScreen polls visible to detect that the tween is over.
		visible = false;
	}

	@Override
	public final void onActivate() {
		startWobble(8, 90L, 80);
	}
}
