/*
 * MovingSprite hooks: onActivate starts a wobble with 8 segments, 90 ms and amplitude 80;
 * onDeactivate hides; onTweenEnd does nothing.
 */
package com.renrolia.sweetandbubbleads.scene;

final class HideActor extends MovingSprite {

    HideActor(int w, int h) {
        super(w, h);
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
        this.startWobble(8, 90L, 80);
    }
}
