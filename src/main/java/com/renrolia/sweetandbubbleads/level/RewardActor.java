/*
 * Kind 2, the kind Actor.update starts when pendingStart is set. When its slide-out ends, it hides
 * itself, advances the current world's level progress without any condition, calls DataStore.open
 * and sets player stage 1.
 */
package com.renrolia.sweetandbubbleads.level;

import com.renrolia.sweetandbubbleads.DataStore;

final class RewardActor extends Actor {

    RewardActor() {
        super(2, 1);
    }

    @Override
    public final void onDeactivate() {
        this.visible = false;
        LevelScreen.levelProgress[LevelScreen.currentWorld]++;
        LevelScreen.currentLevel = LevelScreen.levelProgress[LevelScreen.currentWorld];
        DataStore.open("PLYDATA", 0);
        LevelScreen.player.stage = 1;
    }

    @Override
    public final void onActivate() {
        this.startWobble(5, 60L, 30);
    }
}
