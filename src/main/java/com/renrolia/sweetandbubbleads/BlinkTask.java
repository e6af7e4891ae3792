/*
 * A sprite built with 0, 0 that starts a wobble with fixed settings on activation, hides on
 * deactivation and ignores tween end.
 */
package com.renrolia.sweetandbubbleads;

import com.renrolia.sweetandbubbleads.scene.MovingSprite;

final class BlinkTask extends MovingSprite {

    BlinkTask() {
        super(0, 0);
    }

    @Override
    public final void onTweenEnd() {
    }

    @Override
    public final void onDeactivate() {
        visible = false;
    }

    @Override
    public final void onActivate() {
        startWobble(8, 90L, 80);
    }
}
