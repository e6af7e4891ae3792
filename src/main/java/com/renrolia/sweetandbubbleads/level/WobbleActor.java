/*
 * Kind 5 actor that starts an 8-segment wobble when its slide-in ends and hides itself when its
 * slide-out ends.
 */
package com.renrolia.sweetandbubbleads.level;

final class WobbleActor extends Actor {

    WobbleActor() {
        super(5, 1);
    }

    @Override
    public final void onTweenEnd() {
    }

    @Override
    public final void onDeactivate() {
        this.visible = false;
    }

    @Override
    public final void onActivate() {
        this.startWobble(8, 120L, 20);
    }
}
