/*
 * MovingSprite hooks like ShowActor's, except onActivate also starts a 400 ms slide-in of
 * BubbleScene.sprites[2] and makes that sprite visible.
 */
package com.renrolia.sweetandbubbleads.scene;

final class TriggerActor extends MovingSprite {

    TriggerActor(int w, int h) {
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
        BubbleScene.sprites[2].startSlideIn(400L);
        BubbleScene.sprites[2].visible = true;
    }
}
