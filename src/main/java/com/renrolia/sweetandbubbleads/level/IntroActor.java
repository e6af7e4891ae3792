/*
 * Kind 1 actor whose slide-in end wobbles, plays sound 17 and sets pendingStart, which starts a
 * kind-2 actor; its wobble end clears the flag.
 */
package com.renrolia.sweetandbubbleads.level;

import com.renrolia.sweetandbubbleads.SoundManager;

final class IntroActor extends Actor {

    IntroActor() {
        super(1, 1);
    }

    @Override
    public final void onTweenEnd() {
        pendingStart = false;
    }

    @Override
    public final void onActivate() {
        this.startWobble(5, 60L, 30);
        pendingStart = true;
        SoundManager.playSfx(17, false);
    }
}
