/*
 * Runs three reward screens that share the BubbleGame layers. setupScreen and updateMenu build and
 * run the labelLayer panel chosen by rewardIndex, then store the next reward count and request
 * state 0x3e3 once it closes. onShow and update ask on scoreLayer whether to watch an
 * interstitial, and update picks state 0x3e3 or 0x32 from the answer. showScorePanel and
 * updateScorePanel either show statusText on objectLayer or credit coins and count them up on
 * hudLayer. Each show or setup method must run before its update method, because the update
 * methods poll layers and fields that the show methods set.
 */
package com.renrolia.sweetandbubbleads.screens;

import com.renrolia.sweetandbubbleads.BubbleGame;
import com.renrolia.sweetandbubbleads.DataStore;
import com.renrolia.sweetandbubbleads.ImageManager;
import com.renrolia.sweetandbubbleads.LanguageLoader;
import com.renrolia.sweetandbubbleads.MainScreen;
import com.renrolia.sweetandbubbleads.ScreenMetrics;
import com.renrolia.sweetandbubbleads.SoundManager;
import com.renrolia.sweetandbubbleads.BubbleGameScreen2;
import com.renrolia.sweetandbubbleads.level.LevelScreen;
import com.renrolia.sweetandbubbleads.ui.BannerBase;

import javax.microedition.ActivityMain;
import javax.microedition.graphics.CanvasPainter;
import javax.microedition.graphics.Image;

public final class IntroScreen {
    /**
     * Set from ActivityMain.rewardsCount in setupScreen. It picks both the reward images and the
     * rewardAmounts entry, so it must stay within 0..4.
     */
    public static int rewardIndex;
    /**
     * Amount added to coins when the reward screen is entered from state 5, indexed by
     * rewardIndex: 10, 25, 50, 75, 100.
     */
    public static final int[] rewardAmounts = { 0xa, 0x19, 0x32, 0x4b, 0x64 };

    private String statusText;
    private int displayedScore;
    private boolean adRequested = false;

    /**
     * Adding LevelScreen.currentWorld to 0x4c gives each world its own image, so world 2 draws
     * image 0x4e at the half-width, half-height point.
     */
    public static void paintLogo(CanvasPainter g) {
        g.drawImage(ImageManager.images[0x4c + LevelScreen.currentWorld], ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 0x3);
    }

    /**
     * Every image is requested first and loaded by one updateCache(false) call. Only after that
     * does labelLayer.setup read ImageManager.images, so any new image used in setup needs its own
     * requestImage call here.
     */
    public static void setupScreen() {
        // Copied once per setup, so the value that updateMenu later stores is based on this copy,
        // not on any later ActivityMain.rewardsCount.
        rewardIndex = ActivityMain.rewardsCount;
        ImageManager.requestImage(0x90);
        ImageManager.requestImage(0x9f);
        ImageManager.requestImage(0x98);
        ImageManager.requestImage(0x91);
        ImageManager.requestImage(0xa);
        ImageManager.requestImage(0xdb);
        ImageManager.requestImage(0xed);
        // English images give 0 and Spanish ones give 1. It selects the second image of each adjacent
        // pair, for example 0xdc or 0xdd.
        byte tintOffset = ScreenMetrics.englishImages ? (byte)0 : 1;
        ImageManager.requestImage(0xdc + tintOffset);
        // Both stay 0 when rewardIndex matches no case below, and setup then gets images[0] in
        // both reward slots.
        int rewardImageVertical = 0;
        int rewardImageHorizontal = 0;
        // Each index pairs a vertical image at 0xe8 + index with a horizontal one at 0xde + 2 *
        // index + tintOffset. For example, index 2 with Spanish images gives 0xea and 0xe3.
        switch(rewardIndex) {
            case 0:
                ImageManager.requestImage(0xe8);
                ImageManager.requestImage(0xde + tintOffset);
                rewardImageHorizontal = 0xde + tintOffset;
                rewardImageVertical = 0xe8;
                break;
            case 1:
                ImageManager.requestImage(0xe9);
                ImageManager.requestImage(0xe0 + tintOffset);
                rewardImageHorizontal = 0xe0 + tintOffset;
                rewardImageVertical = 0xe9;
                break;
            case 2:
                ImageManager.requestImage(0xea);
                ImageManager.requestImage(0xe2 + tintOffset);
                rewardImageHorizontal = 0xe2 + tintOffset;
                rewardImageVertical = 0xea;
                break;
            case 3:
                ImageManager.requestImage(0xeb);
                ImageManager.requestImage(0xe4 + tintOffset);
                rewardImageHorizontal = 0xe4 + tintOffset;
                rewardImageVertical = 0xeb;
                break;
            case 4:
                ImageManager.requestImage(0xec);
                ImageManager.requestImage(0xe6 + tintOffset);
                rewardImageHorizontal = 0xe6 + tintOffset;
                rewardImageVertical = 0xec;
                break;
        }

        ImageManager.updateCache(false);
        MainScreen.buildBackground();
        BubbleGame.labelLayer.setup(ScreenMetrics.halfWidth,
            ScreenMetrics.halfHeight,
            ImageManager.images[0xdb],
            ImageManager.images[0xed],
            ImageManager.images[0xdc + tintOffset],
            ImageManager.images[rewardImageVertical],
            ImageManager.images[rewardImageHorizontal],
            ImageManager.images[0xa]);
    }

    public static void paintBackground(CanvasPainter g) {
        g.drawImage(MainScreen.backgroundImage, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 0x3);
    }

    /**
     * Polled each frame while the reward panel is up. When labelLayer reports state 0, the reward
     * counts as finished: the next count, ActivityMain.currentDate and two cleared notification
     * flags are saved, and state 0x3e3 is requested. Until then, button 0, a swipe or key bits 6,
     * 4 or 15 dismiss the panel.
     */
    public static void updateMenu() {
        if(BubbleGame.labelLayer.getState() == 0){
            // Stores rewardIndex + 1, so a panel for index 2 saves 3. Each preference goes through
            // its own edit and commit.
            ActivityMain.preferences.edit().putInt("rewards count", rewardIndex + 1).commit();
            ActivityMain.preferences.edit().putString("previous date", ActivityMain.currentDate).commit();
            ActivityMain.preferences.edit().putBoolean("notificated", false).commit();
            ActivityMain.preferences.edit().putBoolean("notificatedAgain", false).commit();
            BubbleGame.requestState(0x3e3);
        }
        else if(BubbleGame.labelLayer.clickButton(0) ||
            BubbleGame.checkKeyBit((byte)0x6, true) ||
            BubbleGame.consumeSwipe(1) ||
            BubbleGame.checkKeyBit((byte)0x4, true) ||
            BubbleGame.checkKeyBit((byte)0xf, true)) {
            BubbleGame.labelLayer.dismiss();
        }
        // The layer is updated on every call, even after it closes. Up is key bit 0xc or 0, down
        // is 0x12 or 1, and touchState 1, 2 and 0 become the new-touch, active and released flags,
        // in the order of BannerBase.update.
        BubbleGame.labelLayer.update(BubbleGame.frameDelta,
            BubbleGame.checkKeyBit((byte)0xc, false) || BubbleGame.checkKeyBit((byte)0, false),
            BubbleGame.checkKeyBit((byte)0x12, false) || BubbleGame.checkKeyBit((byte)1, false),
            BubbleGame.touchX[0],
            BubbleGame.touchY[0],
            BubbleGame.touchState[0] == 1,
            BubbleGame.touchState[0] == 2,
            BubbleGame.touchState[0] == 0);
    }

    // Background depends on the state the reward screen was entered from
    public static void paintResultBackground(CanvasPainter g) {
        // From state 5 it draws the same image as paintBackground, and from 0x3e2 the current
        // world's image as paintLogo does. From any other state it draws nothing.
        if(BubbleGame.prevState == 5) {
            g.drawImage(MainScreen.backgroundImage, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 0x3);
        }
        else if(BubbleGame.prevState == 0x3e2) {
            g.drawImage(ImageManager.images[0x4c + LevelScreen.currentWorld], ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 0x3);
        }
    }

    /**
     * Requests the images for the interstitial choice and shows scoreLayer. statusText is assigned
     * only here, so the objectLayer path of showScorePanel shows whichever string this call
     * picked.
     */
    public final void onShow() {
        ImageManager.requestImage(0x49);
        ImageManager.requestImage(0xd8);
        ImageManager.requestImage(0xda);
        ImageManager.requestImage(0xd9);
        ImageManager.requestImage(0x4c + LevelScreen.currentWorld);
        ImageManager.updateCache(false);
        // Cleared on every show, so a choice or a reward from an earlier visit does not carry over.
        adRequested = false;
        // showScorePanel and updateScorePanel branch on this flag.
        ActivityMain.instance.rewarded = false;
        if(ActivityMain.isInterstitialReady()) {
            statusText = LanguageLoader.strings[0x66];
        }
        else {
           statusText = LanguageLoader.strings[0x69];
        }
        BubbleGame.scoreLayer.show(LanguageLoader.strings[0x68],
            ScreenMetrics.halfWidth,
            ScreenMetrics.halfHeight,
            ImageManager.images[0xd8],
            ImageManager.images[0x49],
            ImageManager.images[0xd9],
            ImageManager.images[0xda]);
    }

    /**
     * While scoreLayer is open, button 0 records a request for the ad and button 1 records a
     * refusal, and each dismisses the layer. Once the layer reports state 0, the recorded choice
     * picks the next step: show the interstitial and request 0x3e3, or request 0x32. A layer that
     * closes without either button keeps the false value set in onShow.
     */
    public final void update(long dt) {
        if(BubbleGame.scoreLayer.getState() != 0){
            if(BubbleGame.scoreLayer.clickButton(0)) {
                BubbleGame.scoreLayer.dismiss();
                adRequested = true;
            }
            else if(BubbleGame.scoreLayer.clickButton(1)) {
                BubbleGame.scoreLayer.dismiss();
                adRequested = false;
            }
        }
        else {
            if(adRequested) {
                ActivityMain.instance.displayInterstitialAd();
                BubbleGame.requestState(0x3e3);
            }
            else {
                BubbleGame.requestState(0x32);
            }
        }
        BubbleGame.scoreLayer.update(dt, 
            BubbleGame.checkKeyBit((byte)0xc, false) || BubbleGame.checkKeyBit((byte)0, false),
            BubbleGame.checkKeyBit((byte)0x12, false) || BubbleGame.checkKeyBit((byte)1, false),
            BubbleGame.touchX[0],
            BubbleGame.touchY[0],
            BubbleGame.touchState[0] == 1,
            BubbleGame.touchState[0] == 2,
            BubbleGame.touchState[0] == 0);
    }

    /**
     * Shows one of two panels. When ActivityMain.instance.rewarded is false and the previous state is not 5,
     * objectLayer shows statusText. Otherwise hudLayer shows the reward and counts the score up.
     * updateScorePanel tests the same condition, so it drives whichever layer was shown.
     */
    public final void showScorePanel() {
        if(!ActivityMain.instance.rewarded && BubbleGame.prevState != 5) {
            ImageManager.requestImage(0x4c + LevelScreen.currentWorld);
            ImageManager.requestImage(0x9);
            ImageManager.requestImage(0xa);
            ImageManager.requestImage(0x1);
            ImageManager.updateCache(false);
            // The button row holds only the middle image, so SECOND_BUTTON, which updateScorePanel
            // checks, is the only button on this panel.
            BubbleGame.objectLayer.show(LanguageLoader.strings[0x31],
                statusText,
                ImageManager.images[0x1],
                ImageManager.images[0xa].getHeight() / 4,
                new Image[] { null, ImageManager.images[0xa], null },
                ScreenMetrics.halfWidth,
                ScreenMetrics.halfHeight,
                ImageManager.images[0x9],
                null,
                false);
        }
        else {
            int report = 0;
            // From state 5 the world image is not needed, because paintResultBackground draws
            // MainScreen.backgroundImage there.
            if(BubbleGame.prevState != 5) {
                ImageManager.requestImage(0x4c + LevelScreen.currentWorld);
            }
            ImageManager.requestImage(0xd2);
            ImageManager.requestImage(0xa);
            ImageManager.requestImage(0x49);
            ImageManager.updateCache(false);
            // The display starts from the balance before the credit and counts up to the new one.
            // For example, 40 coins and a 25-coin reward show "+ 25" and " 40", and
            // updateScorePanel then counts to 65.
            displayedScore = BubbleGameScreen2.coins;
            if(BubbleGame.prevState == 0x3e2) {
                // From state 0x3e2 the amount is ActivityMain.instance.rewardAmount when rewardAmountKnown is set,
                // and 10 otherwise. Any other previous state adds 0.
                report = ActivityMain.instance.rewardAmountKnown ? ActivityMain.instance.rewardAmount : 0xa;
            }
            else if(BubbleGame.prevState == 5) {
                report = rewardAmounts[rewardIndex];
            }
            // Coins are credited at show time, so each call to showScorePanel in this branch adds
            // the amount again.
            BubbleGameScreen2.coins += report;
            BubbleGame.hudLayer.show("+ " + report,
                " " + displayedScore,
                ScreenMetrics.halfWidth,
                ScreenMetrics.halfHeight,
                ImageManager.images[0xd2].getHeight() / 6,
                ImageManager.images[0xd2],
                ImageManager.images[0x49],
                ImageManager.images[0xa]);
            DataStore.open("SYSDATA", 0);
        }
    }

    /**
     * Takes the same branch as showScorePanel, so both must see the same rewarded flag and
     * prevState. The hudLayer path counts displayedScore up, and after the layer closes it
     * requests state 6 when entered from state 5 and 0x32 otherwise.
     */
    public final void updateScorePanel() {
        if(!ActivityMain.instance.rewarded && BubbleGame.prevState != 5) {
            if(BubbleGame.objectLayer.getState() == 0) {
                BubbleGame.requestState(0x32);
            }
            else if(BubbleGame.objectLayer.clickButton(BannerBase.SECOND_BUTTON) ||
                BubbleGame.checkKeyBit((byte)0x6, true) ||
                BubbleGame.consumeSwipe(1) ||
                BubbleGame.checkKeyBit((byte)0x4, true) ||
                BubbleGame.checkKeyBit((byte)0xf, true)) {
                BubbleGame.objectLayer.dismiss();
            }
            BubbleGame.objectLayer.update(BubbleGame.frameDelta,
                BubbleGame.checkKeyBit((byte)0xc, false) || BubbleGame.checkKeyBit((byte)0, false),
                BubbleGame.checkKeyBit((byte)0x12, false) || BubbleGame.checkKeyBit((byte)1, false),
                BubbleGame.touchX[0],
                BubbleGame.touchY[0],
                BubbleGame.touchState[0] == 1,
                BubbleGame.touchState[0] == 2,
                BubbleGame.touchState[0] == 0);
        }
        else {
            if(BubbleGame.hudLayer.getState() == 0) {
                if(BubbleGame.prevState == 5) {
                    BubbleGame.requestState(0x6);
                }
                else {
                    BubbleGame.requestState(0x32);
                }
            }
            else {
                // Adds one coin every 8 / ScreenMetrics.framesPerStep frames while the layer is
                // interactive (state 2). With framesPerStep 2 that is every fourth frame, so a
                // 25-coin reward takes 100 frames.
                if(BubbleGame.hudLayer.getState() == 2 &&
                    displayedScore < BubbleGameScreen2.coins &&
                    displayedScore < BubbleGameScreen2.coins &&
                    BubbleGame.frameCounter % (0x8 / ScreenMetrics.framesPerStep) == 0) {
                    ++displayedScore;
                    BubbleGame.hudLayer.setMessage(" " + displayedScore, ImageManager.images[0x49]);
                    SoundManager.playSfx(0x3, false);
                }
                // A press during the count jumps straight to the total and calls resetTouchArrays,
                // and the panel stays open. A press after the count is complete dismisses
                // hudLayer, so skipping and closing take two presses.
                if(BubbleGame.hudLayer.buttons[0].released ||
                    BubbleGame.checkKeyBit((byte)0x6, true) ||
                    BubbleGame.consumeSwipe(1) ||
                    BubbleGame.checkKeyBit((byte)0x4, true) ||
                    BubbleGame.checkKeyBit((byte)0xf, true)) {
                    if(displayedScore < BubbleGameScreen2.coins) {
                        displayedScore = BubbleGameScreen2.coins;
                        BubbleGame.hudLayer.setMessage(" " + displayedScore, ImageManager.images[0x49]);
                        SoundManager.playSfx(0x3, false);
                        BubbleGame.resetTouchArrays();
                    }
                    else {
                        BubbleGame.hudLayer.dismiss();
                    }
                }
            }
            BubbleGame.hudLayer.update(BubbleGame.frameDelta,
                BubbleGame.checkKeyBit((byte)0xc, false) || BubbleGame.checkKeyBit((byte)0, false),
                BubbleGame.checkKeyBit((byte)0x12, false) || BubbleGame.checkKeyBit((byte)1, false),
                BubbleGame.touchX[0],
                BubbleGame.touchY[0],
                BubbleGame.touchState[0] == 1,
                BubbleGame.touchState[0] == 2,
                BubbleGame.touchState[0] == 0);
        }
    }

    public IntroScreen() {
    }
}
