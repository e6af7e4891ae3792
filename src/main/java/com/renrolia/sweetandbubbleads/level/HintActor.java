/*
 * Kind 4 actor. When its slide-in ends, it wobbles, plays sound 17, and shows
 * LevelScreen.markerGlow with a 300 ms slide-in only if the current world is not opened. When its
 * slide-out ends, it hides itself; in stage 0 of an opened world, it also advances that world's
 * level progress and calls DataStore.open.
 */
package com.renrolia.sweetandbubbleads.level;

import com.renrolia.sweetandbubbleads.DataStore;
import com.renrolia.sweetandbubbleads.SoundManager;

final class HintActor extends Actor {

    HintActor() {
        super(4, 1);
    }

    @Override
    public final void onTweenEnd() {
    }

    @Override
    public final void onDeactivate() {
        this.visible = false;
        if (LevelScreen.player.stage == 0 && LevelScreen.worldOpened[LevelScreen.currentWorld]) {
            LevelScreen.levelProgress[LevelScreen.currentWorld]++;
            LevelScreen.currentLevel = LevelScreen.levelProgress[LevelScreen.currentWorld];
            DataStore.open("PLYDATA", 0);
        }
    }

    @Override
    public final void onActivate() {
        this.startWobble(8, 120L, 20);
        SoundManager.playSfx(17, false);
        if (!LevelScreen.worldOpened[LevelScreen.currentWorld]) {
            LevelScreen.markerGlow.visible = true;
            LevelScreen.markerGlow.startSlideIn(300L);
        } else {
            LevelScreen.markerGlow.visible = false;
        }
    }
}
