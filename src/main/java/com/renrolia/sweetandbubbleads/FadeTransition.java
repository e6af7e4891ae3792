/*
 * Actor built with arguments 4 and 1 that wobbles when activated, calls startSlideOut(350) when
 * its tween ends, and hides when deactivated.
 */
package com.renrolia.sweetandbubbleads;

import com.renrolia.sweetandbubbleads.level.Actor;

final class FadeTransition extends Actor {
    FadeTransition() {
        super(4, 1);
    }

    @Override
    public final void onTweenEnd() {
        startSlideOut(350L);
    }

    @Override
    public final void onDeactivate() {
        visible = false;
    }

    @Override
    public final void onActivate() {
        startWobble(3, 60L, 13);
    }
}
