/*
 * Loads the images for LevelScreen.pendingWorld on a background thread and sizes the level actors
 * from them, keeping LevelScreen.sceneHidden true while it works. Bubble images are loaded only
 * for the slots flagged in bubbleEnabled. The board, house and sign file names use pendingWorld
 * plus 1. Each actor's frame is set only after the image it measures has loaded.
 */
package com.renrolia.sweetandbubbleads.level;

import com.renrolia.sweetandbubbleads.ImageManager;

import javax.microedition.graphics.Image;

final class AssetLoader extends Thread {

    @Override
    public final void run() {
        try {
            LevelScreen.sceneHidden = true;
            if (LevelScreen.bubbleEnabled[0]) {
                // The image index is pendingWorld plus a per-bubble base, so world 0 uses 105, 109
                // and 113.
                LevelScreen.bubbleOne = Image.loadImage(
                        ImageManager.getImagePath(LevelScreen.pendingWorld + 105));
            }
            if (LevelScreen.bubbleEnabled[1]) {
                LevelScreen.bubbleTwo = Image.loadImage(
                        ImageManager.getImagePath(LevelScreen.pendingWorld + 109));
            }
            if (LevelScreen.bubbleEnabled[2]) {
                LevelScreen.bubbleThree = Image.loadImage(
                        ImageManager.getImagePath(LevelScreen.pendingWorld + 113));
            }
            // World 0 loads /letrero1.png.
            LevelScreen.boardImage = Image.loadImage("/letrero" + (LevelScreen.pendingWorld + 1) + ".png");
            LevelScreen.marker.initSingleFrame(
                    LevelScreen.boardImage.getWidth(), LevelScreen.boardImage.getHeight());
            LevelScreen.houseImage = Image.loadImage("/casa" + (LevelScreen.pendingWorld + 1) + ".png");
            LevelScreen.houseLitImage = Image.loadImage("/casa" + (LevelScreen.pendingWorld + 1) + "_resp.png");
            LevelScreen.signImage = Image.loadImage("/cartel" + (LevelScreen.pendingWorld + 1) + ".png");
            for (final Actor node : LevelScreen.levelNodes) {
                node.initSingleFrame(
                        LevelScreen.houseImage.getWidth(), LevelScreen.houseImage.getHeight());
            }
            for (final Actor sprite : LevelScreen.signSprites) {
                sprite.initSingleFrame(
                        LevelScreen.signImage.getWidth(), LevelScreen.signImage.getHeight());
            }
            LevelScreen.sceneHidden = false;
        } catch (final Exception e) {
            e.printStackTrace();
            LevelScreen.sceneHidden = false;
        }
    }
}
