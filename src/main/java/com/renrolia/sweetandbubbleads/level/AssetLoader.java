package com.renrolia.sweetandbubbleads.level;

import com.renrolia.sweetandbubbleads.ImageManager;

import javax.microedition.graphics.r;

/**
 * Loads world images off the UI thread. sceneHidden stays true throughout and is cleared on
 * success and on failure.
 */
final class AssetLoader extends Thread {

    @Override
    public final void run() {
        try {
            LevelScreen.sceneHidden = true;
            // Each enabled bubble reads its own image block, offset by pendingWorld.
            if (LevelScreen.bubbleEnabled[0]) {
                LevelScreen.bubbleOne = r.a(
                        ImageManager.getImagePath(LevelScreen.pendingWorld + 105));
            }
            if (LevelScreen.bubbleEnabled[1]) {
                LevelScreen.bubbleTwo = r.a(
                        ImageManager.getImagePath(LevelScreen.pendingWorld + 109));
            }
            if (LevelScreen.bubbleEnabled[2]) {
                LevelScreen.bubbleThree = r.a(
                        ImageManager.getImagePath(LevelScreen.pendingWorld + 113));
            }
            LevelScreen.boardImage = r.a("/letrero" + (LevelScreen.pendingWorld + 1) + ".png");
            // Frame sizes come from the images just loaded, so loading must finish before init.
            LevelScreen.marker.initSingleFrame(
                    LevelScreen.boardImage.e(), LevelScreen.boardImage.d());
            LevelScreen.houseImage = r.a("/casa" + (LevelScreen.pendingWorld + 1) + ".png");
            LevelScreen.houseLitImage = r.a("/casa" + (LevelScreen.currentWorld + 1) + "_resp.png");
            LevelScreen.signImage = r.a("/cartel" + (LevelScreen.pendingWorld + 1) + ".png");
            for (final Actor node : LevelScreen.levelNodes) {
                node.initSingleFrame(
                        LevelScreen.houseImage.e(), LevelScreen.houseImage.d());
            }
            for (final Actor sprite : LevelScreen.signSprites) {
                sprite.initSingleFrame(
                        LevelScreen.signImage.e(), LevelScreen.signImage.d());
            }
            LevelScreen.sceneHidden = false;
        } catch (final Exception e) {
            e.printStackTrace();
            LevelScreen.sceneHidden = false;
        }
    }
}
