/*
 * Keeps global display and timing values in static fields: screen size and its fractions,
 * per-platform button sizes, the frame rate and the about-screen lines. They are filled once at
 * class initialization from AppState. After a size change, call updateScreenMetrics and then
 * updateSizes, which copies the new screenWidth into screenWidthCache. The frame-rate helpers
 * convert between fpsSetting, OptionsMenu's FPS index and fps.
 */
package com.renrolia.sweetandbubbleads;

public final class ScreenMetrics {

    // <editor-fold defaultstate="collapsed" desc=" Screen related fields ">
    public static boolean englishImages;
    public static String title = null;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Game related things ">
    public static final String[] aboutLines = new String[]{"Sweet & Bubble", "v" + Midlet.ms_zMIDletVersion, " ", "Sample Studio", "All rights reserved", "Copyright © " + "2015"};

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" FPS stuff ">
    public static int fps = 30;
    public static int fpsIndexCopy = 0;
    public static int fpsCopy;
    // other default values  "10 15 30 60"
    public static int fpsSetting = 30;
    /**
     * Worked out once from fpsSetting at class initialization, and nothing here recomputes them.
     * 30 gives 2 frames and 6 ticks; 10, 15 and 60 would also give 6 ticks (6*10/10, 4*15/10,
     * 1*60/10).
     */
    public static int framesPerStep = 60 / fpsSetting;
    public static int ticksPerStep = (60 / fpsSetting) * fpsSetting / 10;

    public static int frameRate() {
        // High frame rate mode overrides the chosen fps with 60.
        return javax.microedition.AppState.isHighFrameRate() ? 60 : fps;
    }
    // gets the fps setting index
    public static final int getFpsIndex() {
        // Index into OptionsMenu's FPS list; any fpsSetting other than 10, 15, 30 or 60 maps to 0.
        int index = 0;
        switch (fpsSetting) {
            case 10:
                index = 0;
                break;
            case 15:
                index = 1;
                break;
            case 30:
                index = 2;
                break;
            case 60:
                index = 3;
                break;
        }
        return index;
    }

    // sets the actual frame rate depending on the changed index, the options' "10 15 30 60"
    public static void setFpsFromIndex() {

        // Reads the shared OptionsMenu values, so an OptionsMenu must already have been
        // constructed. Any index other than 1 to 3 gives 10 fps, and only fps changes, not
        // fpsSetting.
        switch (OptionsMenu.getValue(OptionsMenu.FPS_ITEM)) {
            case 3:
                fps = 60;
                break;
            case 2:
                fps = 30;
                break;
            case 1:
                fps = 15;
                break;
            default :
                fps = 10;
                break;

        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Screen related being accessed by helper classes ">
    // Detected resolutions
    public static final short[] widthPresets = new short[]{240, 320, 480, 720};
    public static final short[] heightPresets = new short[]{320, 480, 800, 1280};
    /**
     * Fractions are floored: a 240-wide screen gives half 120, quarter 60, eighth 30, sixteenth
     * 15, thirty-second 7, sixty-fourth 3, twelfth 20, twenty-fourth 10 and ninety-sixth 2.
     */
    public static int screenWidth = javax.microedition.AppState.getScreenWidth();
    public static int screenHeight = javax.microedition.AppState.getScreenHeight();
    public static short averageSize = (short)((screenWidth + screenHeight) / 2);
    public static short halfWidth = (short)(screenWidth >> 1);
    public static short quarterWidth = (short)(halfWidth >> 1);
    public static short eighthWidth = (short)(quarterWidth >> 1);
    public static short twelfthWidth = (short)(screenWidth / 12);
    public static short sixteenthWidth = (short)(eighthWidth >> 1);
    public static short twentyFourthWidth = (short)(screenWidth / 24);
    public static short thirtySecondWidth = (short)(sixteenthWidth >> 1);
    public static short sixtyFourthWidth = (short)(thirtySecondWidth >> 1);
    public static short ninetySixthWidth = (short)(screenWidth / 96);
    public static short halfHeight = (short)(screenHeight >> 1);
    public static short quarterHeight = (short)(halfHeight >> 1);
    public static short eighthHeight = (short)(quarterHeight >> 1);
    public static short twelfthHeight = (short)(screenHeight / 12);
    public static short sixteenthHeight = (short)(eighthHeight >> 1);
    public static short twentyFourthHeight = (short)(screenHeight / 24);
    public static short thirtySecondHeight = (short)(sixteenthHeight >> 1);
    public static short sixtyFourthHeight = (short)(thirtySecondHeight >> 1);
    public static short ninetySixthHeight = (short)(screenHeight / 96);
    /**
     * Five entries each, so the index from AppState.getPlatform() must be 0 to 4.
     */
    public static final int[] smallSizes = new int[]{20, 30, 47, 47, 70};
    public static final int[] mediumSizes = new int[]{79, 130, 220, 220, 322};
    public static final int[] largeSizes = new int[]{44, 66, 110, 140, 174};
    /**
     * For example, platform 1 gives buttonSize 30, buttonHeight 130, buttonGap 66 and
     * keyboardWidth 330.
     */
    public static int buttonSize = smallSizes[javax.microedition.AppState.getPlatform()];
    public static int buttonHeight = mediumSizes[javax.microedition.AppState.getPlatform()];
    public static int buttonGap = largeSizes[javax.microedition.AppState.getPlatform()];
    public static int keyboardWidth = buttonSize * 11;
    public static int screenWidthCache = screenWidth;
    /**
     * Size handed to the main-menu backdrop (PulseScreen.size), which does not read it yet.
     */
    public static int hudOffset = 0;

    /**
     * Must repeat the initializer formulas above exactly; it leaves the button sizes and
     * screenWidthCache untouched.
     */
    public static void updateScreenMetrics() {
        screenWidth = javax.microedition.AppState.getScreenWidth();
        screenHeight = javax.microedition.AppState.getScreenHeight();
        averageSize = (short)((screenWidth + screenHeight) / 2);
        halfWidth = (short)(screenWidth >> 1);
        quarterWidth = (short)(halfWidth >> 1);
        eighthWidth = (short)(quarterWidth >> 1);
        twelfthWidth = (short)(screenWidth / 12);
        sixteenthWidth = (short)(eighthWidth >> 1);
        twentyFourthWidth = (short)(screenWidth / 24);
        thirtySecondWidth = (short)(sixteenthWidth >> 1);
        sixtyFourthWidth = (short)(thirtySecondWidth >> 1);
        ninetySixthWidth = (short)(screenWidth / 96);
        halfHeight = (short)(screenHeight >> 1);
        quarterHeight = (short)(halfHeight >> 1);
        eighthHeight = (short)(quarterHeight >> 1);
        twelfthHeight = (short)(screenHeight / 12);
        sixteenthHeight = (short)(eighthHeight >> 1);
        twentyFourthHeight = (short)(screenHeight / 24);
        thirtySecondHeight = (short)(sixteenthHeight >> 1);
        sixtyFourthHeight = (short)(thirtySecondHeight >> 1);
        ninetySixthHeight = (short)(screenHeight / 96);
    }

    /**
     * Call this after updateScreenMetrics, otherwise screenWidthCache copies the old width.
     */
    public static void updateSizes() {
        buttonSize = smallSizes[javax.microedition.AppState.getPlatform()];
        buttonHeight = mediumSizes[javax.microedition.AppState.getPlatform()];
        buttonGap = largeSizes[javax.microedition.AppState.getPlatform()];
        keyboardWidth = buttonSize * 11;
        screenWidthCache = screenWidth;
    }
    // </editor-fold>
}
