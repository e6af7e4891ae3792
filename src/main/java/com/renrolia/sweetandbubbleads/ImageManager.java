/*
 * Keeps a static cache of the game's bitmap resources, addressed by index into a fixed path table,
 * and a 128-slot pool of short-lived particle effects. Image requests are collected as bits:
 * resetMasks clears them, requestImage and markGray set them, and updateCache frees images that
 * are no longer requested or whose variant changed, then loads the rest largest first and makes
 * the requested set resident. loadImageTable sizes the cache arrays and must run before
 * updateCache. spawnEffect fills pool slots that drawEffects and drawOverlayEffects draw, move and
 * retire on each call. The remaining methods scale sizes by a platform percentage and the screen
 * aspect, or build grayscale and blurred images.
 */
package com.renrolia.sweetandbubbleads;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.graphics.CanvasPainter;
import javax.microedition.graphics.Image;

public final class ImageManager {
    /**
     * Number of request slots the next updateCache reserves: requestImage adds one per newly
     * requested image and updateCache adds one per resident image whose variant changed; only
     * resetMasks sets it back to 0.
     */
    private static int dirtyCount;
    /**
     * Next write position in the scanWindow ring buffer, kept between findMarkerOffset calls.
     */
    private static int scanPos;
    /**
     * Width and height per image index as recorded by loadImage after any variant is applied; both
     * stay 0 for images never loaded.
     */
    private static short[][] imageSizes;
    /**
     * Pixel area (width times height) per image, filled by loadImageTable and used by updateCache
     * to load the largest requested images first.
     */
    private static int[] imageAreas;
    /**
     * Length of imagePaths, set by loadImageTable; the bit-mask loops walk exactly this many
     * indices.
     */
    private static short imageCount;
    /**
     * Loaded image per index, null when not resident or when loading failed; updateCache fills
     * entries and drops them by setting them to null.
     */
    public static Image[] images;
    /**
     * Progress values published while updateCache runs with reloadRequested set: loadTotal is the
     * number of load slots and loadIndex the slot being processed, each followed by a repaint
     * request.
     */
    public static int loadTotal;
    public static int loadIndex;
    /**
     * When true, updateCache publishes progress and repaints during loading; updateCache sets it
     * itself when showProgress is passed and refreshCount is above 0, and clears it when done.
     */
    public static boolean reloadRequested;
    public static boolean enabled;
    public static int loadStep;
    /**
     * Incremented at the end of each updateCache; while it is 0, showProgress alone does not turn
     * on progress reporting.
     */
    public static int refreshCount;
    // one bit per image, 32 images per int
    private static final  int[] residentMask;
    /**
     * Images wanted by the coming updateCache, set by requestImage and cleared once that update
     * has run.
     */
    private static final  int[] requestedMask;
    /**
     * Variant bit: when set at load time, loadImage draws the decoded image onto a new blank image
     * of the same size.
     */
    private static final  int[] emptyMask;
    /**
     * Variant bit set by markGray; loadImage then stores a grayscale copy instead of the decoded
     * image.
     */
    private static final  int[] grayMask;
    /**
     * Variant bit that updateCache compares against lastTintMask to decide whether a resident
     * image must be reloaded.
     */
    private static final  int[] tintMask;
    /**
     * Variant bits each resident image was actually loaded with; updateCache compares them with
     * emptyMask, tintMask and grayMask, and a mismatch forces that image to be dropped and loaded
     * again. Unlike the request masks, they survive resetMasks and updateCache.
     */
    private static final  int[] lastEmptyMask;
    private static final  int[] lastTintMask;
    private static final  int[] lastGrayMask;
    /**
     * Last six bytes read by findMarkerOffset, written as a ring; only the four newest are
     * compared with the marker.
     */
    private static final  byte[] scanWindow;
    /**
     * Chunk type of the PNG header chunk; in a PNG the image width and height follow it as two
     * big-endian 32-bit integers.
     */
    private static final  byte[] ihdrChunk;
    /**
     * Resource path per image index. The position in this array is the id used by every mask, by
     * images and by imageAreas, so inserting or reordering entries shifts every caller's index;
     * for example, 72 is "/particles.png" for effect type 4 and 41 is "/chocoeclair.png" for
     * getSpriteWidth.
     */
    private static final String[] imagePaths;
    /**
     * Scale percentage per platform index; scaleInt, scaleFloat and scaleAndShrink multiply by the
     * chosen entry and divide by 100.
     */
    private static final int[] sizeScales;
    public static final int scalePercent;
    static short[][] pixelTable;
    public static int kindZero;
    public static int kindOne;
    public static int kindTwo;
    public static int kindThree;
    public static int kindFour;
    public static int kindFive;
    public static int kindSix;
    public static int kindSeven;
    private static final byte cellSize = ((byte) (ScreenMetrics.screenWidth / 15));
    private static final boolean[] hasBuffer = new boolean[3];
    private static final  boolean[] isActive;
    private static final  int[][] slotBuffersA;
    private static final  int[][] slotBuffersB;
    private static final  int[][] slotBuffersC;
    private static final  int[][] slotBuffersD;
    private static final  int[][] slotBuffersE;
    private static final  int[][] slotBuffersF;
    private static final  int[] slotX;
    private static final  int[] slotY;
    private static final  int[] slotFrame;
    private static final  long[] slotTimes;
    private static final  int[] slotFlags;
    private static final Random random;
    /**
     * Screen-width fractions rounded down: on a 480-pixel-wide screen tinyUnit is 9 and smallUnit
     * is 24.
     */
    public static final int tinyUnit;
    public static final int smallUnit;
    /**
     * Display ticks per frame on a 60-per-second base: 30 fps gives 2, 60 gives 1, and any setting
     * above 60 gives 0 by integer division.
     */
    private static final int frameTicks;
    /**
     * Number of live effects; their slots are effectOrder[0] through effectOrder[effectCount - 1].
     */
    private static int effectCount;
    /**
     * Permutation of the slot numbers 0 to 127, live slots first. Removal swaps entries instead of
     * shifting them, so the array stays a permutation, and a byte holds every slot number.
     */
    private static final  byte[] effectOrder;
    /**
     * Per-slot frame counter: type 3 advances it once per draw for rotation, and type 4 derives it
     * from age to pick the sprite frame.
     */
    private static final  short[] effectStep;
    /**
     * Age and lifetime of each effect, in the units of BubbleGame.frameDelta except for type 5,
     * which adds 1 per draw. Every type except 0 divides by the lifetime, so it must not be 0.
     */
    private static final  int[] effectAge;
    private static final  int[] effectLifetime;
    /**
     * Position, velocity and acceleration in 16.16 fixed point, stepped once per draw; type 5
     * instead uses effectAccX and effectAccY as its current per-draw step.
     */
    private static final  int[] effectX;
    private static final  int[] effectY;
    private static final  int[] effectVelX;
    private static final  int[] effectVelY;
    private static final  int[] effectAccX;
    private static final  int[] effectAccY;
    /**
     * Meaning depends on type: rectangle width and height for type 0, start diameter for types 1
     * and 6, and start radius for type 3; effectColor is the frame base index into currentFrames
     * for type 4.
     */
    private static final  int[] effectSize;
    private static final  int[] effectHeight;
    private static final  int[] effectColor;
    private static final  byte[] effectType;
    /**
     * Number of sprite frames a type 4 effect plays before it is retired.
     */
    public static int maxStep;
    /**
     * Five tables of 21 source regions, each read as x, y, width and height within the image
     * passed to drawRegion; AppState.densityIndex picks one, so it must be 0 to 4. The last two
     * tables hold the same values.
     */
    private static final int[][][] levelTables;
    public static final  int[][] currentFrames;
    /**
     * Length factor for type 5 trails: 30 fps gives 2 and 15 fps gives 1, and settings below 15
     * are raised to 1 so the factor is never 0.
     */
    private static final int trailScale;
    /**
     * Shorter screen side; spawnEffect scales velocities by it against a 240-pixel base, so the
     * same arguments give speeds proportional to the screen.
     */
    private static final int minDimension;
    
    static {
        residentMask = new int[8];
        requestedMask = new int[8];
        emptyMask = new int[8];
        grayMask = new int[8];
        tintMask = new int[8];
        lastEmptyMask = new int[8];
        lastTintMask = new int[8];
        lastGrayMask = new int[8];
        scanWindow = new byte[6];
        ihdrChunk = new byte[] { 'I', 'H', 'D', 'R' };
        imagePaths = new String[] { "/renrolia.png", "/title_small.png", "/present.png", "/ranking.png", "/menu_bar.png", "/menu_box_1.png", "/menu_sub_box_1.png", "/menu_box_2.png", "/menu_box_3.png", "/menu_box_4.png", "/button_ok.png", "/button_replay.png", "/button_v.png", "/button_x.png", "/english/play_button.png", "/spanish/play_button.png", "/sk_ok.png", "/sk_cancel.png", "/sk_prev.png", "/sk_pause.png", "/sk_retry.png", "/sk_home.png", "/sk_more.png", "/sweet_bar/bar_bg.png", "/sweet_bar/bar_mark.png", "/sweet_bar/bar_charge.png", "/sweet_bar/b_1.png", "/sweet_bar/b_2.png", "/sweet_bar/b_3.png", "/sweet_bar/bub_1.png", "/sweet_bar/bub_2.png", "/sweet_bar/bub_3.png", "/game_points.png", "/cercle_army.png", "/shooterDot.png", "/box_next.png", "/box_score.png", "/chocoBar.png", "/chocoLimit.png", "/chocoFrame.png", "/chocoBase.png", "/chocoeclair.png", "/pw_select.png", "/pw_bg1.png", "/pw_bg2.png", "/pw_bg3.png", "/pw_bg4.png", "/pw_bg5.png", "/pw_bg6.png", "/pw_bg0.png", "/pw_up1.png", "/pw_up2.png", "/pw_up3.png", "/pw_up4.png", "/pw_up5.png", "/pw_up1_big.png", "/pw_up2_big.png", "/pw_up3_big.png", "/pw_up4_big.png", "/pw_up5_big.png", "/cons_1.png", "/cons_2.png", "/cons_3.png", "/cons_1_nc.png", "/cons_2_nc.png", "/cons_3_nc.png", "/ball_1.png", "/ball_2.png", "/ball_3.png", "/ball_4.png", "/ball_5.png", "/ball_6.png", "/particles.png", "/grageas_big.png", "/grageas_medium.png", "/grageas_small.png", "/background_1.png", "/background_2.png", "/background_3.png", "/background_4.png", "/english/yw_circle.png", "/spanish/yw_circle.png", "/yw_gretel.png", "/yw_hansel.png", "/yw_cloud2.png", "/yw_cloud1.png", "/yw_choco_down.png", "/yw_points.png", "/bg_end.png", "/english/g_box.png", "/spanish/g_box.png", "/english/h_box.png", "/spanish/h_box.png", "/relojarena.png", "/sirope_1.png", "/sirope_2.png", "/sirope_3.png", "/sirope_4.png", "/sirope_5.png", "/sirope_6.png", "/bruixa_walk_left.png", "/bruixa_walk_right.png", "/bruixa_turn_left.png", "/bruixa_turn_right.png", "/bruixa_preparing.png", "/world_1_layer_1.png", "/world_2_layer_1.png", "/world_3_layer_1.png", "/world_4_layer_1.png", "/world_1_layer_2.png", "/world_2_layer_2.png", "/world_3_layer_2.png", "/world_4_layer_2.png", "/world_1_layer_3.png", "/world_2_layer_3.png", "/world_3_layer_3.png", "/world_4_layer_3.png", "/nubol_1.png", "/nubol_2.png", "/nubol_3.png", "/monguer_walk.png", "/monguer_quiet.png", "/monguer_float.png", "/monguer_jump.png", "/zarza.png", "/world_lock.png", "/arrow_left.png", "/arrow_right.png", "/arrow_up.png", "/arrow_down.png", "/i_score_zen.png", "/i_score_inf.png", "/world1.png", "/world2.png", "/world3.png", "/world4.png", "/pirulo.png", "/ready.png", "/go.png", "/game_numbers.png", "/big_numbers.png", "/nice.png", "/awesome.png", "/sweetmania.png", "/main_menu/bg_render/bg.png", "/main_menu/bg_render/foreground_0000.png", "/main_menu/bg_render/foreground_0001.png", "/main_menu/bg_render/foreground_0002.png", "/main_menu/bg_render/foreground_0003.png", "/main_menu/bg_render/foreground_0004.png", "/main_menu/bg_render/foreground_0005.png", "/main_menu/bg_render/foreground_0006.png", "/main_menu/bg_render/hierbaderecha_0000.png", "/main_menu/bg_render/hierbaderecha_0001.png", "/main_menu/bg_render/hierbaderecha_0002.png", "/main_menu/bg_render/hierbaderecha_0003.png", "/main_menu/bg_render/hierbaderecha_0004.png", "/main_menu/bg_render/hierbaderecha_0005.png", "/main_menu/bg_render/hierbaderecha_0006.png", "/main_menu/bg_render/hierbaizquierda_0000.png", "/main_menu/bg_render/hierbaizquierda_0001.png", "/main_menu/bg_render/hierbaizquierda_0002.png", "/main_menu/bg_render/hierbaizquierda_0003.png", "/main_menu/bg_render/hierbaizquierda_0004.png", "/main_menu/bg_render/hierbaizquierda_0005.png", "/main_menu/bg_render/hierbaizquierda_0006.png", "/main_menu/bg_render/anim_green.png", "/main_menu/main_title.png", "/main_menu/b_play.png", "/main_menu/b_ranking.png", "/main_menu/b_menu.png", "/main_menu/b_options.png", "/main_menu/b_help.png", "/main_menu/b_about.png", "/main_menu/b_zen.png", "/main_menu/english/b_endless.png", "/main_menu/spanish/b_endless.png", "/main_menu/english/b_aventura.png", "/main_menu/spanish/b_aventura.png", "/consumibles_boton.png", "/main_menu/ranking_zen.png", "/main_menu/english/ranking_endless.png", "/main_menu/spanish/ranking_endless.png", "/point_white.png", "/point_pink.png", "/nenes_help.png", "/game_play/g_idle.png", "/game_play/g_idle_2.png", "/game_play/g_idle_3.png", "/game_play/g_celebration.png", "/game_play/g_loser.png", "/game_play/g_celebration2.png", "/game_play/h_idle.png", "/game_play/h_idle_2.png", "/game_play/h_idle_3.png", "/game_play/h_celebration.png", "/game_play/h_loser.png", "/game_play/h_celebration2.png", "/world_number_sep.png", "/world_black_box.png", "/red_circle.png", "/banner_pink.png", "/cons_bg_nc.png", "/options/arrow.png", "/options/button_slider.png", "/options/empty_bar.png", "/options/full_bar.png", "/options/language_button.png", "/time_bar.png", "/time_bar_bg.png", "/blonda.png", "/record.png", "/check.png", "/english/congrats.png", "/spanish/congrats.png", "/dev_icon.png", "/adds/box.png", "/adds/play.png", "/adds/close.png", "/adds/panel.png", "/adds/english/text.png", "/adds/spanish/text.png", "/adds/english/day1.png", "/adds/spanish/day1.png", "/adds/english/day2.png", "/adds/spanish/day2.png", "/adds/english/day3.png", "/adds/spanish/day3.png", "/adds/english/day4.png", "/adds/spanish/day4.png", "/adds/english/day5.png", "/adds/spanish/day5.png", "/adds/box01.png", "/adds/box02.png", "/adds/box03.png", "/adds/box04.png", "/adds/box05.png", "/adds/logo.png" };
        sizeScales = new int[] { 100, 150, 200, 200, 300 };
        // Indexes sizeScales with the platform code, so a code outside 0 to 4 makes class
        // initialization fail.
        scalePercent = ImageManager.sizeScales[javax.microedition.AppState.getPlatform()];
        ImageManager.pixelTable = new short[0][];
        ImageManager.kindZero = 0;
        ImageManager.kindOne = 1;
        ImageManager.kindTwo = 2;
        ImageManager.kindThree = 3;
        ImageManager.kindFour = 4;
        ImageManager.kindFive = 5;
        ImageManager.kindSix = 6;
        ImageManager.kindSeven = 7;
        isActive = new boolean[3];
        slotBuffersA = new int[3][];
        slotBuffersB = new int[3][];
        slotBuffersC = new int[3][];
        slotBuffersD = new int[3][];
        slotBuffersE = new int[3][];
        slotBuffersF = new int[3][];
        slotX = new int[3];
        slotY = new int[3];
        slotFrame = new int[3];
        slotTimes = new long[3];
        slotFlags = new int[3];
        random = new Random();
        tinyUnit = ScreenMetrics.screenWidth / 50;
        smallUnit = ScreenMetrics.screenWidth / 20;
        frameTicks = 60 / ScreenMetrics.fpsSetting;
        effectCount = 0;
        effectOrder = new byte[128];
        // Starting with the identity order makes the first spawned effect use slot 0, the next
        // slot 1, and so on, until removals reorder the array.
        for (int i = 0; i < 128; ++i) {
            ImageManager.effectOrder[i] = (byte) i;
        }
        effectStep = new short[128];
        effectAge = new int[128];
        effectLifetime = new int[128];
        effectX = new int[128];
        effectY = new int[128];
        effectVelX = new int[128];
        effectVelY = new int[128];
        effectAccX = new int[128];
        effectAccY = new int[128];
        effectSize = new int[128];
        effectHeight = new int[128];
        effectColor = new int[128];
        effectType = new byte[128];
        ImageManager.maxStep = 3;
        levelTables = new int[][][] { { new int[] { 0, 0, 7, 7 }, new int[] { 7, 0, 4, 3 }, new int[] { 7, 0, 2, 2 }, new int[] { 11, 0, 7, 7 }, new int[] { 7, 3, 4, 4 }, new int[] { 7, 3, 2, 2 }, new int[] { 18, 0, 7, 7 }, new int[] { 25, 0, 4, 3 }, new int[] { 25, 0, 2, 2 }, new int[] { 29, 0, 7, 7 }, new int[] { 25, 4, 4, 3 }, new int[] { 25, 4, 2, 2 }, new int[] { 36, 0, 7, 7 }, new int[] { 43, 0, 4, 3 }, new int[] { 43, 0, 2, 2 }, new int[] { 47, 0, 7, 7 }, new int[] { 44, 4, 3, 3 }, new int[] { 44, 4, 2, 2 }, new int[] { 58, 0, 7, 7 }, new int[] { 54, 0, 4, 3 }, new int[] { 54, 0, 2, 2 } }, { new int[] { 0, 0, 11, 11 }, new int[] { 11, 0, 5, 5 }, new int[] { 12, 0, 2, 2 }, new int[] { 17, 0, 10, 11 }, new int[] { 11, 4, 6, 7 }, new int[] { 12, 5, 2, 2 }, new int[] { 27, 0, 11, 11 }, new int[] { 38, 0, 6, 5 }, new int[] { 38, 0, 3, 2 }, new int[] { 44, 0, 10, 11 }, new int[] { 38, 6, 6, 5 }, new int[] { 39, 7, 3, 2 }, new int[] { 54, 0, 10, 11 }, new int[] { 64, 0, 6, 5 }, new int[] { 65, 1, 2, 2 }, new int[] { 70, 0, 10, 11 }, new int[] { 65, 6, 5, 5 }, new int[] { 66, 7, 2, 2 }, new int[] { 86, 0, 11, 11 }, new int[] { 80, 0, 6, 5 }, new int[] { 80, 0, 3, 2 } }, { new int[] { 0, 0, 14, 14 }, new int[] { 14, 0, 8, 5 }, new int[] { 17, 0, 4, 3 }, new int[] { 22, 0, 14, 14 }, new int[] { 14, 6, 8, 8 }, new int[] { 17, 7, 4, 4 }, new int[] { 37, 0, 13, 14 }, new int[] { 50, 0, 8, 7 }, new int[] { 52, 1, 4, 3 }, new int[] { 58, 0, 14, 14 }, new int[] { 50, 7, 8, 7 }, new int[] { 54, 10, 3, 3 }, new int[] { 72, 0, 14, 14 }, new int[] { 86, 0, 8, 6 }, new int[] { 87, 1, 4, 3 }, new int[] { 94, 0, 14, 14 }, new int[] { 87, 7, 8, 7 }, new int[] { 90, 9, 4, 3 }, new int[] { 116, 0, 14, 14 }, new int[] { 108, 0, 8, 7 }, new int[] { 110, 1, 4, 3 } }, { new int[] { 0, 0, 21, 21 }, new int[] { 22, 0, 10, 8 }, new int[] { 23, 1, 5, 4 }, new int[] { 34, 0, 20, 21 }, new int[] { 21, 8, 12, 13 }, new int[] { 24, 11, 6, 6 }, new int[] { 55, 0, 20, 21 }, new int[] { 75, 0, 12, 10 }, new int[] { 76, 1, 6, 5 }, new int[] { 88, 0, 20, 21 }, new int[] { 76, 11, 11, 10 }, new int[] { 78, 10, 5, 5 }, new int[] { 108, 0, 21, 21 }, new int[] { 129, 0, 12, 9 }, new int[] { 131, 2, 6, 4 }, new int[] { 141, 0, 21, 21 }, new int[] { 131, 11, 10, 10 }, new int[] { 134, 12, 5, 5 }, new int[] { 173, 0, 21, 21 }, new int[] { 162, 0, 11, 10 }, new int[] { 165, 2, 5, 5 } }, { new int[] { 0, 0, 21, 21 }, new int[] { 22, 0, 10, 8 }, new int[] { 23, 1, 5, 4 }, new int[] { 34, 0, 20, 21 }, new int[] { 21, 8, 12, 13 }, new int[] { 24, 11, 6, 6 }, new int[] { 55, 0, 20, 21 }, new int[] { 75, 0, 12, 10 }, new int[] { 76, 1, 6, 5 }, new int[] { 88, 0, 20, 21 }, new int[] { 76, 11, 11, 10 }, new int[] { 78, 10, 5, 5 }, new int[] { 108, 0, 21, 21 }, new int[] { 129, 0, 12, 9 }, new int[] { 131, 2, 6, 4 }, new int[] { 141, 0, 21, 21 }, new int[] { 131, 11, 10, 10 }, new int[] { 134, 12, 5, 5 }, new int[] { 173, 0, 21, 21 }, new int[] { 162, 0, 11, 10 }, new int[] { 165, 2, 5, 5 } } };
        // The region table is chosen once, at class load; a later change to densityIndex has no
        // effect here.
        currentFrames = levelTables[javax.microedition.AppState.densityIndex];
        trailScale = Math.max(1, ScreenMetrics.fpsSetting * 4 / 60);
        minDimension = ((ScreenMetrics.screenWidth < ScreenMetrics.screenHeight) ? ScreenMetrics.screenWidth : ScreenMetrics.screenHeight);
    }
    
    /**
     * Scales by the platform percentage, then by the aspect correction: at 150% on a 480x800
     * screen, 10 becomes 15 and then about 13.3.
     */
    public static float scaleFloat(final float value) {
        return adjustForAspect(ImageManager.scalePercent * value / 100.0f);
    }
    
    // Returns the offset just past the marker within the first 100 bytes, or -1 if it is not found.
    private static int findMarkerOffset(final byte[] data, final byte[] marker) {
        // Clearing the window first stops bytes left over from an earlier call from combining with
        // new ones into a false match.
        for (byte i = 0; i < ImageManager.scanWindow.length; ++i) {
            ImageManager.scanWindow[i] = 0;
        }
        ImageManager.scanPos = 0;
        int offset = -1;
        // Only the first 100 bytes are scanned, so data must hold at least that many. In a PNG,
        // the 8-byte signature and 4-byte length put "IHDR" at bytes 12 to 15, so the result is
        // 16.
        for (int i = 0; offset == -1 && i < 100; ++i) {
            ImageManager.scanWindow[ImageManager.scanPos] = data[i];
            // After the advance, scanPos holds the oldest of the six bytes, so (scanPos + 2 +
            // matched) % 6 walks the four newest from oldest to newest, in the marker's byte
            // order.
            ImageManager.scanPos = (byte)((ImageManager.scanPos + 1) % 6);
            // compare the four most recently read bytes with the marker
            int matched;
            for (matched = 0; matched < 4 && ImageManager.scanWindow[(ImageManager.scanPos + 2 + matched) % 6] == marker[matched]; ++matched) {}
            if (matched == 4) {
                // i + 1 is the index just after the marker's last byte; the loop ends at the first
                // match.
                offset = i + 1;
            }
        }
        return offset;
    }
    
    public static String getImagePath(final int index) {
        return ImageManager.imagePaths[index];
    }
    
    /**
     * Builds a new image whose color channels are the integer mean of red, green and blue, keeping
     * alpha: 0xFF306090 has 48, 96 and 144, mean 96, giving 0xFF606060. Pixels equal to 0 are left
     * as they are.
     */
    private static Image toGrayscale(final Image source) {
        // Runs garbage collection before allocating an ARGB buffer of width times height ints.
        System.gc();
        final int width = source.getWidth();
        final int height = source.getHeight();
        final int[] pixels = new int[width * height];
        source.getRGB(pixels, width, width, height);
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                final int index = y * width + x;
                if (pixels[index] != 0) {
                    final int alpha = pixels[index] >> 24 & 0xFF;
                    final int gray = ((pixels[index] >> 16 & 0xFF) + (pixels[index] >> 8 & 0xFF) + (pixels[index] & 0xFF)) / 3;
                    pixels[index] = (alpha << 24 | gray << 16 | gray << 8 | gray);
                }
            }
        }
        return Image.createRGBImage(pixels, width, height);
    }
    
    // Draws the first layer onto a screen-sized image and applies a stack blur with radius 10.
    public static Image blurImage(final Image[] layers, final int[] xs, final int[] ys, final int[] anchors) {
        final Image blank = Image.create(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        for (int i = 0; i <= 0; ++i) {
            blank.getCanvas().drawImage(layers[i], xs[i], ys[i], anchors[i]);
        }
        // Works on a mutable copy, because Android's Bitmap.setPixels at the end requires a
        // mutable bitmap.
        final Bitmap copy = blank.getBitmap().copy(blank.getBitmap().getConfig(), true);
        final int width = copy.getWidth();
        final int height = copy.getHeight();
        final int[] pixels = new int[width * height];
        Log.e("pix", width + " " + height + " " + pixels.length);
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        final int maxX = width - 1;
        final int maxY = height - 1;
        final int pixelCount = width * height;
        // Horizontal results go to separate channel arrays, so pixels keeps the original alpha,
        // which the vertical pass copies back into each output pixel.
        final int[] reds = new int[pixelCount];
        final int[] greens = new int[pixelCount];
        final int[] blues = new int[pixelCount];
        // Clamped source offsets, filled on the first row for the horizontal pass and on the first
        // column for the vertical pass; sized to the longer side so one array serves both.
        final int[] edgeOffsets = new int[Math.max(width, height)];
        // divides a weighted sum by the total kernel weight of 121
        final int[] divide = new int[30976];
        // Weights run 1 up to 11 and back down to 1 over 21 taps, summing to 121; the largest
        // possible sum, 255 times 121 = 30855, fits within the 30976 entries.
        for (int i = 0; i < 30976; ++i) {
            divide[i] = i / 121;
        }
        // Ring of the 21 pixels under the kernel (radius 10 on each side plus the center), each
        // entry holding red, green and blue.
        final int[][] stack = new int[21][3];
        int rowOffset = 0;
        int index = 0;
        for (int y = 0; y < height; ++y) {
            int inBlue = 0;
            int inRed = 0;
            int outBlue = 0;
            int outGreen = 0;
            int outRed = 0;
            int sumBlue = 0;
            int sumGreen = 0;
            int sumRed = 0;
            int inGreen = 0;
            // Primes the kernel for the row's first pixel: taps left of the edge repeat pixel 0,
            // and taps past the right edge repeat the last pixel. Taps at or left of center go
            // into the out sums, taps right of center into the in sums.
            for (int k = -10; k <= 10; ++k) {
                final int pixel = pixels[Math.min(maxX, Math.max(k, 0)) + index];
                final int[] entry = stack[k + 10];
                entry[0] = (0xFF0000 & pixel) >> 16;
                entry[1] = (0xFF00 & pixel) >> 8;
                entry[2] = (pixel & 0xFF);
                final int weight = 11 - Math.abs(k);
                sumRed += entry[0] * weight;
                sumGreen += entry[1] * weight;
                sumBlue += weight * entry[2];
                if (k > 0) {
                    inRed += entry[0];
                    inGreen += entry[1];
                    inBlue += entry[2];
                }
                else {
                    outRed += entry[0];
                    outGreen += entry[1];
                    outBlue += entry[2];
                }
            }
            // stackPointer marks the center tap, which is entry 10 after priming.
            int stackPointer = 10;
            // Per pixel: write the weighted average, drop the out sums and the oldest tap, read
            // the pixel 11 to the right (clamped to the edge) into that tap's place, add the in
            // sums, then move the center one step. Each step therefore costs the same regardless
            // of radius.
            for (int x = 0; x < width; ++x) {
                reds[index] = divide[sumRed];
                greens[index] = divide[sumGreen];
                blues[index] = divide[sumBlue];
                sumRed -= outRed;
                sumGreen -= outGreen;
                sumBlue -= outBlue;
                // (stackPointer - 10 + 21) % 21 is the leftmost tap, the one leaving the kernel;
                // its entry is reused for the incoming pixel.
                final int[] entry = stack[(stackPointer - 10 + 21) % 21];
                outRed -= entry[0];
                outGreen -= entry[1];
                outBlue -= entry[2];
                // The clamped offsets depend only on x, so they are computed on the first row and
                // reused for every other row.
                if (y == 0) {
                    edgeOffsets[x] = Math.min(x + 10 + 1, maxX);
                }
                final int pixel = pixels[edgeOffsets[x] + rowOffset];
                entry[0] = (0xFF0000 & pixel) >> 16;
                entry[1] = (0xFF00 & pixel) >> 8;
                entry[2] = (pixel & 0xFF);
                inRed += entry[0];
                inGreen += entry[1];
                inBlue += entry[2];
                sumRed += inRed;
                sumGreen += inGreen;
                sumBlue += inBlue;
                ++stackPointer;
                stackPointer %= 21;
                // The tap now at the center moves from the right-hand in sums to the left-hand out
                // sums.
                final int[] next = stack[stackPointer % 21];
                outRed += next[0];
                outGreen += next[1];
                outBlue += next[2];
                inRed -= next[0];
                inGreen -= next[1];
                inBlue -= next[2];
                ++index;
            }
            rowOffset += width;
        }
        for (int x = 0; x < width; ++x) {
            int inBlue = 0;
            int inRed = 0;
            int outBlue = 0;
            int outGreen = 0;
            int outRed = 0;
            int sumBlue = 0;
            int sumGreen = 0;
            int sumRed = 0;
            // Starts ten rows above the top; Math.max clamps those taps to row 0.
            int columnOffset = width * -10;
            int inGreen = 0;
            for (int k = -10; k <= 10; ++k) {
                final int source = Math.max(0, columnOffset) + x;
                final int[] entry = stack[k + 10];
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                final int weight = 11 - Math.abs(k);
                sumRed += reds[source] * weight;
                sumGreen += greens[source] * weight;
                sumBlue += blues[source] * weight;
                if (k > 0) {
                    inRed += entry[0];
                    inGreen += entry[1];
                    inBlue += entry[2];
                }
                else {
                    outRed += entry[0];
                    outGreen += entry[1];
                    outBlue += entry[2];
                }
                // Stops advancing once the tap reaches the last row, so for images under 11 rows
                // tall the remaining taps repeat the bottom row.
                if (k < maxY) {
                    columnOffset += width;
                }
            }
            int stackPointer = 10;
            int target = x;
            for (int y = 0; y < height; ++y) {
                // Keeps the original alpha and replaces the color with the averaged channels.
                pixels[target] = (pixels[target] & 0xFF000000 | divide[sumRed] << 16 | divide[sumGreen] << 8 | divide[sumBlue]);
                sumRed -= outRed;
                sumGreen -= outGreen;
                sumBlue -= outBlue;
                final int[] entry = stack[(stackPointer - 10 + 21) % 21];
                outRed -= entry[0];
                outGreen -= entry[1];
                outBlue -= entry[2];
                // Row offsets, already multiplied by width, are computed on the first column and
                // reused for every column.
                if (x == 0) {
                    edgeOffsets[y] = Math.min(y + 11, maxY) * width;
                }
                final int source = edgeOffsets[y] + x;
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                inRed += entry[0];
                inGreen += entry[1];
                inBlue += entry[2];
                sumRed += inRed;
                sumGreen += inGreen;
                sumBlue += inBlue;
                ++stackPointer;
                stackPointer %= 21;
                final int[] next = stack[stackPointer];
                outRed += next[0];
                outGreen += next[1];
                outBlue += next[2];
                inRed -= next[0];
                inGreen -= next[1];
                inBlue -= next[2];
                target += width;
            }
        }
        Log.e("pix", width + " " + height + " " + pixelCount);
        // Writes the result back into the copy; the blank image that the layer was drawn on is
        // left unblurred.
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return Image.createImage(copy);
    }
    
    // Reads the pixel area of every image, from the precomputed table or from each PNG header.
    public static void loadImageTable() {
        DataInputStream dataInputStream = null;
        try {
            ImageManager.imageCount = (short)ImageManager.imagePaths.length;
            ImageManager.imageAreas = new int[ImageManager.imageCount];
            // The precomputed table is a big-endian short count followed by that many int areas,
            // assigned to indices 0 upward; the count must not exceed the number of paths.
            if ((dataInputStream = new DataInputStream(javax.microedition.AppState.openStream("/imagecoords.dat"))).available() > 0) {
                final short count = dataInputStream.readShort();
                for (int i = 0; i < count; ++i) {
                    ImageManager.imageAreas[i] = dataInputStream.readInt();
                }
                dataInputStream.close();
            }
            else {
                dataInputStream.close();
                // Only the first 100 bytes of each file are read, enough for the signature and the
                // header chunk.
                final byte[] header = new byte[100];
                for (int i = 0; i < ImageManager.imageCount; ++i) {
                    if (ImageManager.imagePaths[i] != null) {
                        int width = 0;
                        int height = 0;
                        final InputStream resource = javax.microedition.AppState.openStream(ImageManager.imagePaths[i]);
                        // A path whose stream is null keeps area 0.
                        if (resource != null) {
                            resource.read(header, 0, 100);
                            final int markerOffset = findMarkerOffset(header, ImageManager.ihdrChunk);
                            // Big-endian 32-bit reads: width bytes 00 00 01 E0 give 480 and height
                            // bytes 00 00 03 20 give 800, so the area stored is 384000.
                            width = ((header[markerOffset] & 0xFF) << 24) + ((header[markerOffset + 1] & 0xFF) << 16) + ((header[markerOffset + 2] & 0xFF) << 8) + (header[markerOffset + 3] & 0xFF);
                            height = ((header[markerOffset + 4] & 0xFF) << 24) + ((header[markerOffset + 5] & 0xFF) << 16) + ((header[markerOffset + 6] & 0xFF) << 8) + (header[markerOffset + 7] & 0xFF);
                            resource.close();
                        }
                        ImageManager.imageAreas[i] = width * height;
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any exception, including one from a header without the marker (offset -1), ends the
            // scan. Areas already read stay, the rest remain 0, and the arrays below are still
            // created.
            ex.printStackTrace();
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        // Allocated after the try block, so both arrays exist even when reading the areas fails.
        ImageManager.imageSizes = new short[ImageManager.imageCount][2];
        ImageManager.images = new Image[ImageManager.imageCount];
    }
    
    /**
     * Takes the free slot at effectOrder[effectCount]; at most 127 effects are live at once, and
     * further calls are ignored. x and y are stored as given, so callers pass 16.16 values;
     * velocities and vertical acceleration are rescaled, and horizontal acceleration starts at 0.
     */
    public static void spawnEffect(final int x, final int y, final int velX, final int velY, final int accY, final int size, final int height, final int lifetime, final int color, final byte type) {
        if (ImageManager.effectCount + 1 < 128) {
            final byte slot = ImageManager.effectOrder[ImageManager.effectCount];
            // Age and step restart at 0 because the slot may still hold values from a retired
            // effect.
            ImageManager.effectAge[slot] = 0;
            ImageManager.effectLifetime[slot] = lifetime;
            ImageManager.effectStep[slot] = 0;
            ImageManager.effectX[slot] = x;
            ImageManager.effectY[slot] = y;
            // Scales by minDimension / 240 and by 30 / fps: with minDimension 480 at 30 fps, velX
            // 65536 (1 pixel) becomes 131072, 2 pixels per frame, and at 60 fps it becomes 65536,
            // 1 pixel per frame. The first product is an int, so minDimension times the argument
            // must stay below 2^31.
            ImageManager.effectVelX[slot] = ImageManager.minDimension * velX / 240 * 30 / ScreenMetrics.fpsSetting;
            ImageManager.effectVelY[slot] = ImageManager.minDimension * velY / 240 * 30 / ScreenMetrics.fpsSetting;
            ImageManager.effectAccX[slot] = ImageManager.minDimension * 0 / 240 * 30 / ScreenMetrics.fpsSetting;
            ImageManager.effectAccY[slot] = ImageManager.minDimension * accY / 240 * 30 / ScreenMetrics.fpsSetting;
            ImageManager.effectSize[slot] = size;
            ImageManager.effectHeight[slot] = height;
            ImageManager.effectColor[slot] = color;
            ImageManager.effectType[slot] = type;
            ++ImageManager.effectCount;
        }
    }
    
    // Positions and velocities are 16.16 fixed point; finished effects are swapped to the end of the list.
    public static void drawEffects(final CanvasPainter painter) {
        painter.save();
        int i = 0;
        // i advances only when the effect at i survives; a removed effect is replaced by the last
        // live one, which is handled in the same pass. Types other than 0 to 5, such as 6, are
        // skipped here and left for drawOverlayEffects.
        while (i < ImageManager.effectCount) {
            final byte slot = ImageManager.effectOrder[i];
            if (ImageManager.effectType[slot] == 0) {
                final int x = ImageManager.effectX[slot] >> 16;
                final int y = ImageManager.effectY[slot] >> 16;
                // Sizes are 16.16 in a 240x320 design space, and the shift applies after the
                // scaling: size 4 << 16 on a 480-wide screen gives 8 pixels.
                final int width = ImageManager.effectSize[slot] * ScreenMetrics.screenWidth / 240 >> 16;
                final int height = ImageManager.effectHeight[slot] * ScreenMetrics.screenHeight / 320 >> 16;
                painter.setColor(ImageManager.effectColor[slot]);
                painter.fillRect(x, y, width, height);
                // Age advances after drawing. The effect is retired once its whole-pixel velocity
                // is 0 on both axes or its age passes the lifetime; a velocity of 0 to 65535
                // counts as zero, but a small negative one shifts to -1 and does not.
                ImageManager.effectAge[slot] = (int) (ImageManager.effectAge[slot] + BubbleGame.frameDelta);
                if (ImageManager.effectVelX[slot] >> 16 == 0 && ImageManager.effectVelY[slot] >> 16 == 0 || ImageManager.effectAge[slot] > ImageManager.effectLifetime[slot]) {
                    final byte removed = ImageManager.effectOrder[i];
                    ImageManager.effectOrder[i] = ImageManager.effectOrder[ImageManager.effectCount - 1];
                    ImageManager.effectOrder[ImageManager.effectCount - 1] = removed;
                    --ImageManager.effectCount;
                    continue;
                }
                // Position moves by the old velocity before the acceleration is added.
                ImageManager.effectX[slot] += ImageManager.effectVelX[slot];
                ImageManager.effectY[slot] += ImageManager.effectVelY[slot];
                ImageManager.effectVelX[slot] += ImageManager.effectAccX[slot];
                ImageManager.effectVelY[slot] += ImageManager.effectAccY[slot];
            }
            else if (ImageManager.effectType[slot] == 1) {
                final int x = ImageManager.effectX[slot] >> 16;
                final int y = ImageManager.effectY[slot] >> 16;
                // Shrinks linearly with age, and the subtraction happens before the shift: 8 << 16
                // with lifetime 10 and age 5 gives 524288 - 52428 * 5 = 262148, which is 4 pixels.
                final int size = ImageManager.effectSize[slot] - ImageManager.effectSize[slot] / ImageManager.effectLifetime[slot] * ImageManager.effectAge[slot] >> 16;
                painter.setColor(ImageManager.effectColor[slot]);
                // A corner radius equal to the size draws a circle centered on the position.
                painter.fillRoundRect(x - (size >> 1), y - (size >> 1), size, size, size, size);
                ImageManager.effectAge[slot] = (int) (ImageManager.effectAge[slot] + BubbleGame.frameDelta);
                if (ImageManager.effectVelX[slot] >> 16 == 0 && ImageManager.effectVelY[slot] >> 16 == 0 || ImageManager.effectAge[slot] > ImageManager.effectLifetime[slot]) {
                    final byte removed = ImageManager.effectOrder[i];
                    ImageManager.effectOrder[i] = ImageManager.effectOrder[ImageManager.effectCount - 1];
                    ImageManager.effectOrder[ImageManager.effectCount - 1] = removed;
                    --ImageManager.effectCount;
                    continue;
                }
                ImageManager.effectX[slot] += ImageManager.effectVelX[slot];
                ImageManager.effectY[slot] += ImageManager.effectVelY[slot];
                ImageManager.effectVelX[slot] += ImageManager.effectAccX[slot];
                ImageManager.effectVelY[slot] += ImageManager.effectAccY[slot];
            }
            else if (ImageManager.effectType[slot] == 2) {
                // Trail length is four times the velocity scaled by fps / 60: velX 131072 at 30
                // fps gives 262144, 4 pixels. It shrinks to 0 as age reaches the lifetime.
                final int lengthX = (ImageManager.effectVelX[slot] << 2) * ScreenMetrics.fpsSetting / 60;
                final int lengthY = (ImageManager.effectVelY[slot] << 2) * ScreenMetrics.fpsSetting / 60;
                final int startX = ImageManager.effectX[slot] >> 16;
                final int startY = ImageManager.effectY[slot] >> 16;
                final int endX = (lengthX - ImageManager.effectAge[slot] * lengthX / ImageManager.effectLifetime[slot] >> 16) + startX;
                final int endY = (lengthY - ImageManager.effectAge[slot] * lengthY / ImageManager.effectLifetime[slot] >> 16) + startY;
                painter.setColor(ImageManager.effectColor[slot]);
                painter.drawLine(startX, startY, endX, endY);
                ImageManager.effectAge[slot] = (int) (ImageManager.effectAge[slot] + BubbleGame.frameDelta);
                if (ImageManager.effectVelX[slot] >> 16 == 0 && ImageManager.effectVelY[slot] >> 16 == 0 || ImageManager.effectAge[slot] > ImageManager.effectLifetime[slot]) {
                    final byte removed = ImageManager.effectOrder[i];
                    ImageManager.effectOrder[i] = ImageManager.effectOrder[ImageManager.effectCount - 1];
                    ImageManager.effectOrder[ImageManager.effectCount - 1] = removed;
                    --ImageManager.effectCount;
                    continue;
                }
                ImageManager.effectX[slot] += ImageManager.effectVelX[slot];
                ImageManager.effectY[slot] += ImageManager.effectVelY[slot];
                ImageManager.effectVelX[slot] += ImageManager.effectAccX[slot];
                ImageManager.effectVelY[slot] += ImageManager.effectAccY[slot];
            }
            else if (ImageManager.effectType[slot] == 3) {
                painter.setColor(ImageManager.effectColor[slot]);
                // Each draw rotates the pair of lines by 16 index steps; the second line sits 128
                // steps further on, a quarter of the 512-step index range.
                ++ImageManager.effectStep[slot];
                // The radius is in 16.16 and shrinks linearly to 0 at the lifetime; the offsets
                // are added to the 16.16 position before shifting down.
                final int radius = ImageManager.effectSize[slot] - ImageManager.effectSize[slot] * ImageManager.effectAge[slot] / ImageManager.effectLifetime[slot];
                final int angle = ImageManager.effectStep[slot] << 4;
                final int offsetX = -radius * SinTable.values[angle % 512] >> 16;
                final int offsetY = -radius * SinTable.values[(angle + 127) % 512] >> 16;
                painter.drawLine(ImageManager.effectX[slot] + offsetX >> 16, ImageManager.effectY[slot] + offsetY >> 16, ImageManager.effectX[slot] - offsetX >> 16, ImageManager.effectY[slot] - offsetY >> 16);
                final int crossAngle = angle + 128;
                final int crossX = -radius * SinTable.values[crossAngle % 512] >> 16;
                final int crossY = -radius * SinTable.values[(crossAngle + 127) % 512] >> 16;
                painter.drawLine(ImageManager.effectX[slot] + crossX >> 16, ImageManager.effectY[slot] + crossY >> 16, ImageManager.effectX[slot] - crossX >> 16, ImageManager.effectY[slot] - crossY >> 16);
                // During the first half of the lifetime, a 3-pixel stroked square also marks the
                // center.
                if (ImageManager.effectAge[slot] < ImageManager.effectLifetime[slot] >> 1) {
                    final int left = (ImageManager.effectX[slot] >> 16) - 1;
                    final int top = (ImageManager.effectY[slot] >> 16) - 1;
                    painter.paint.setStyle(Paint.Style.STROKE);
                    painter.canvas.drawRect((float)left, (float)top, (float)(left + 2 + 1), (float)(top + 2 + 1), painter.paint);
                }
                ImageManager.effectAge[slot] = (int) (ImageManager.effectAge[slot] + BubbleGame.frameDelta);
                if (ImageManager.effectVelX[slot] >> 16 == 0 && ImageManager.effectVelY[slot] >> 16 == 0 || ImageManager.effectAge[slot] > ImageManager.effectLifetime[slot]) {
                    final byte removed = ImageManager.effectOrder[i];
                    ImageManager.effectOrder[i] = ImageManager.effectOrder[ImageManager.effectCount - 1];
                    ImageManager.effectOrder[ImageManager.effectCount - 1] = removed;
                    --ImageManager.effectCount;
                    continue;
                }
                ImageManager.effectX[slot] += ImageManager.effectVelX[slot];
                ImageManager.effectY[slot] += ImageManager.effectVelY[slot];
                ImageManager.effectVelX[slot] += ImageManager.effectAccX[slot];
                ImageManager.effectVelY[slot] += ImageManager.effectAccY[slot];
            }
            else if (ImageManager.effectType[slot] == 4) {
                final int x = ImageManager.effectX[slot] >> 16;
                final int y = ImageManager.effectY[slot] >> 16;
                // Draws frame effectColor + effectStep from currentFrames when image 72 is loaded;
                // otherwise a filled arc, whose box grows with age, is drawn in its place, colored
                // from BubbleGameScreen2.spriteIds.
                if (ImageManager.images[72] != null) {
                    final int frame = ImageManager.effectColor[slot] + ImageManager.effectStep[slot];
                    painter.drawRegion(ImageManager.images[72], ImageManager.currentFrames[frame][0], ImageManager.currentFrames[frame][1], ImageManager.currentFrames[frame][2], ImageManager.currentFrames[frame][3], 0, x, y, 3);
                }
                else {
                    final int size = ImageManager.currentFrames[0][2] * ImageManager.effectAge[slot] / ImageManager.effectLifetime[slot];
                    painter.setColor(BubbleGameScreen2.spriteIds[ImageManager.effectColor[slot] + 1]);
                    final int left = x - (size >> 1);
                    final int top = y - (size >> 1);
                    painter.paint.setStyle(Paint.Style.FILL);
                    final RectF rectF = new RectF((float)left, (float)top, (float)(left + size), (float)(top + size));
                    painter.canvas.drawArc(rectF, (float)size, (float)size, true, painter.paint);
                }
                ImageManager.effectAge[slot] = (int) (ImageManager.effectAge[slot] + BubbleGame.frameDelta);
                // The frame index is recomputed from the new age: with maxStep 3 and lifetime 30,
                // age 20 gives frame 2 and age 30 gives 3, which retires the effect. Unlike the
                // other types, it therefore ends when age reaches the lifetime rather than when
                // age passes it.
                ImageManager.effectStep[slot] = (short)(ImageManager.maxStep * ImageManager.effectAge[slot] / ImageManager.effectLifetime[slot]);
                if (ImageManager.effectVelX[slot] >> 16 == 0 && ImageManager.effectVelY[slot] >> 16 == 0 || ImageManager.effectStep[slot] >= ImageManager.maxStep) {
                    final byte removed = ImageManager.effectOrder[i];
                    ImageManager.effectOrder[i] = ImageManager.effectOrder[ImageManager.effectCount - 1];
                    ImageManager.effectOrder[ImageManager.effectCount - 1] = removed;
                    --ImageManager.effectCount;
                    continue;
                }
                ImageManager.effectX[slot] += ImageManager.effectVelX[slot];
                ImageManager.effectY[slot] += ImageManager.effectVelY[slot];
                ImageManager.effectVelX[slot] += ImageManager.effectAccX[slot];
                ImageManager.effectVelY[slot] += ImageManager.effectAccY[slot];
            }
            else if (ImageManager.effectType[slot] == 5) {
                // Alternates between effectColor and 16777215 on even and odd frameCounter values,
                // passing age * 255 / lifetime as the blend amount, which rises from 0 to 255 over
                // the effect's life.
                painter.setBlendedColor((BubbleGame.frameCounter % 2 == 0) ? ImageManager.effectColor[slot] : 16777215, 4473924, ImageManager.effectAge[slot] * 255 / ImageManager.effectLifetime[slot]);
                // Draws a line centered on the position along the current step, extending half of
                // step times trailScale to each side; on the first draw the step is the
                // acceleration set by spawnEffect.
                painter.drawLine(ImageManager.effectX[slot] - (ImageManager.effectAccX[slot] * ImageManager.trailScale >> 1) >> 16, ImageManager.effectY[slot] - (ImageManager.effectAccY[slot] * ImageManager.trailScale >> 1) >> 16, ImageManager.effectX[slot] + (ImageManager.effectAccX[slot] * ImageManager.trailScale >> 1) >> 16, ImageManager.effectY[slot] + (ImageManager.effectAccY[slot] * ImageManager.trailScale >> 1) >> 16);
                // The step is the spawn velocity reduced linearly with age; the velocity fields
                // themselves are not changed for this type.
                ImageManager.effectAccX[slot] = ImageManager.effectVelX[slot] - ImageManager.effectAge[slot] * ImageManager.effectVelX[slot] / ImageManager.effectLifetime[slot];
                ImageManager.effectAccY[slot] = ImageManager.effectVelY[slot] - ImageManager.effectAge[slot] * ImageManager.effectVelY[slot] / ImageManager.effectLifetime[slot];
                ImageManager.effectX[slot] += ImageManager.effectAccX[slot];
                ImageManager.effectY[slot] += ImageManager.effectAccY[slot];
                // Retirement tests the raw velocity for exact zero, not whole pixels, and compares
                // the age before its increment, so an effect with lifetime 10 is drawn 12 times.
                if ((ImageManager.effectVelX[slot] == 0 && ImageManager.effectVelY[slot] == 0) || ImageManager.effectAge[slot]++ > ImageManager.effectLifetime[slot]) {
                    final byte removed = ImageManager.effectOrder[i];
                    ImageManager.effectOrder[i] = ImageManager.effectOrder[ImageManager.effectCount - 1];
                    ImageManager.effectOrder[ImageManager.effectCount - 1] = removed;
                    --ImageManager.effectCount;
                    continue;
                }
            }
            ++i;
        }
        painter.restore();
    }
    
    /**
     * Draws only type 6 effects, as shrinking circles like type 1, shifted down by bannerTop minus
     * bannerBottom. With animate false they are drawn frozen, neither aged, moved nor retired, so
     * they remain until a call with animate true or clearEffects.
     */
    public static void drawOverlayEffects(final CanvasPainter painter, final boolean animate) {
        painter.save();
        int i = 0;
        while (i < ImageManager.effectCount) {
            final byte slot = ImageManager.effectOrder[i];
            // Other types are passed over with i++, so drawEffects can handle them; removals here
            // use the same swap as drawEffects.
            if (ImageManager.effectType[slot] == 6) {
                final int x = ImageManager.effectX[slot] >> 16;
                final int y = (ImageManager.effectY[slot] >> 16) + BubbleGameScreen2.bannerTop - BubbleGameScreen2.bannerBottom;
                final int size = ImageManager.effectSize[slot] - ImageManager.effectSize[slot] / ImageManager.effectLifetime[slot] * ImageManager.effectAge[slot] >> 16;
                painter.setColor(ImageManager.effectColor[slot]);
                painter.fillRoundRect(x - (size >> 1), y - (size >> 1), size, size, size, size);
                if (animate) {
                    ImageManager.effectAge[slot] = (int) (ImageManager.effectAge[slot] + BubbleGame.frameDelta);
                    if (ImageManager.effectVelX[slot] >> 16 == 0 && ImageManager.effectVelY[slot] >> 16 == 0 || ImageManager.effectAge[slot] > ImageManager.effectLifetime[slot]) {
                        final byte removed = ImageManager.effectOrder[i];
                        ImageManager.effectOrder[i] = ImageManager.effectOrder[ImageManager.effectCount - 1];
                        ImageManager.effectOrder[ImageManager.effectCount - 1] = removed;
                        --ImageManager.effectCount;
                        continue;
                    }
                    ImageManager.effectX[slot] += ImageManager.effectVelX[slot];
                    ImageManager.effectY[slot] += ImageManager.effectVelY[slot];
                    ImageManager.effectVelX[slot] += ImageManager.effectAccX[slot];
                    ImageManager.effectVelY[slot] += ImageManager.effectAccY[slot];
                }
            }
            ++i;
        }
        painter.restore();
    }
    
    // Drops images that are no longer requested or whose variant changed, then loads requested images largest first.
    public static void updateCache(final boolean showProgress) {
        // A showProgress request turns on progress reporting for this call and resets loadStep.
        if (ImageManager.refreshCount > 0 && showProgress) {
            ImageManager.reloadRequested = true;
            ImageManager.loadStep = 0;
        }
        // Progress restarts at slot 0 of 1 until the real count is known below.
        if (ImageManager.reloadRequested) {
            ImageManager.loadIndex = 0;
            ImageManager.loadTotal = 1;
            BubbleGame.instance.repaint();
        }
        int word = 0;
        int bit = 0;
        // First pass: for each image that is both requested and resident, a variant bit that
        // differs from the one it was loaded with drops the image and clears its resident bit, so
        // the load loop below loads it again. (i & 0x1F) equals bit here, so every update touches
        // the same bit as mask.
        for (int i = 0; i < ImageManager.imageCount; ++i) {
            final int mask = 1 << bit;
            if ((ImageManager.requestedMask[word] & mask) != 0x0 && (ImageManager.residentMask[word] & mask) != 0x0) {
                boolean changed = false;
                if ((ImageManager.emptyMask[word] & mask) != (ImageManager.lastEmptyMask[word] & mask)) {
                    ImageManager.requestedMask[word] |= 1 << (i & 0x1F);
                    ImageManager.lastEmptyMask[word] &= ~(1 << (i & 0x1F));
                    changed = true;
                }
                if ((ImageManager.tintMask[word] & mask) != (ImageManager.lastTintMask[word] & mask)) {
                    ImageManager.requestedMask[word] |= 1 << (i & 0x1F);
                    ImageManager.lastTintMask[word] &= ~(1 << (i & 0x1F));
                    changed = true;
                }
                if ((ImageManager.grayMask[word] & mask) != (mask & ImageManager.lastGrayMask[word])) {
                    ImageManager.requestedMask[word] |= 1 << (i & 0x1F);
                    ImageManager.lastGrayMask[word] &= ~(1 << (i & 0x1F));
                    changed = true;
                }
                if (changed) {
                    ImageManager.images[i] = null;
                    ImageManager.residentMask[word] &= ~(1 << (i & 0x1F));
                    ++ImageManager.dirtyCount;
                }
            }
            ++bit;
            bit = (byte)bit;
            if (bit >= 32) {
                ++word;
                word = (byte)word;
                bit = 0;
            }
        }
        System.gc();
        DebugConsole.reset();
        word = 0;
        bit = 0;
        // Second pass frees images that are resident but were not requested this time; their
        // resident bits are replaced at the end.
        for (int i = 0; i < ImageManager.imageCount; ++i) {
            final int mask = 1 << bit;
            if ((ImageManager.requestedMask[word] & mask) == 0x0 && (mask & ImageManager.residentMask[word]) != 0x0) {
                ImageManager.images[i] = null;
            }
            ++bit;
            bit = (byte)bit;
            if (bit >= 32) {
                ++word;
                word = (byte)word;
                bit = 0;
            }
        }
        System.gc();
        DebugConsole.reset();
        // Third pass lists every requested index with its area. The arrays are sized by
        // dirtyCount, which must be at least the number of requested bits, and unused trailing
        // entries keep index 0 and area 0.
        int k = 0;
        final int[] indices = new int[ImageManager.dirtyCount];
        final int[] areas = new int[ImageManager.dirtyCount];
        int found = 0;
        word = 0;
        bit = 0;
        while (k < ImageManager.imageCount) {
            if ((1 << bit & ImageManager.requestedMask[word]) != 0x0) {
                indices[found] = k;
                areas[found] = ImageManager.imageAreas[k];
                ++found;
            }
            ++bit;
            bit = (byte)bit;
            if (bit >= 32) {
                ++word;
                word = (byte)word;
                bit = 0;
            }
            ++k;
        }
        // Bubble sort by area, largest first: areas 10, 50, 30 become 50, 10, 30 after the first
        // pass and 50, 30, 10 after the second.
        for (int pass = 0; pass < ImageManager.dirtyCount - 1; ++pass) {
            for (int j = ImageManager.dirtyCount - 2; j >= pass; --j) {
                if (areas[j] < areas[j + 1]) {
                    final int area = areas[j];
                    areas[j] = areas[j + 1];
                    areas[j + 1] = area;
                    final int index = indices[j];
                    indices[j] = indices[j + 1];
                    indices[j + 1] = index;
                }
            }
        }
        ImageManager.loadTotal = ImageManager.dirtyCount;
        int loaded;
        // Loads each listed image that is requested but not resident, so resident images with an
        // unchanged variant keep their existing object.
        for (loaded = 0; loaded < ImageManager.dirtyCount; ++loaded) {
            if (ImageManager.reloadRequested) {
                ImageManager.loadIndex = loaded;
                // With 16 or more load slots, progress repaints only on even slots.
                if (ImageManager.dirtyCount < 16 || loaded == 0 || loaded == ImageManager.dirtyCount || loaded % 2 == 0) {
                    BubbleGame.instance.repaint();
                }
            }
            final int mask = 1 << indices[loaded] % 32;
            final byte maskWord = (byte)(indices[loaded] / 32);
            if ((ImageManager.requestedMask[maskWord] & mask) != 0x0 && (mask & ImageManager.residentMask[maskWord]) == 0x0) {
                ImageManager.images[indices[loaded]] = loadImage(indices[loaded]);
            }
        }
        if (ImageManager.reloadRequested) {
            ImageManager.loadIndex = loaded;
            BubbleGame.instance.repaint();
        }
        // The requested set becomes the resident set, and all request and variant bits are
        // cleared; the last masks keep the variants the images were loaded with for the next
        // comparison, and dirtyCount is left as it is.
        for (int i = 0; i < ImageManager.residentMask.length; ++i) {
            ImageManager.residentMask[i] = ImageManager.requestedMask[i];
            ImageManager.requestedMask[i] = 0;
            ImageManager.emptyMask[i] = 0;
            ImageManager.grayMask[i] = 0;
            ImageManager.tintMask[i] = 0;
        }
        ImageManager.reloadRequested = false;
        DebugConsole.release();
        DebugConsole.release();
        System.gc();
        ++ImageManager.refreshCount;
    }
    
    /**
     * Multiplies by 1 minus (1.7777778 minus height/width): the value is unchanged on a screen
     * whose height/width is 1.7777778, about 0.889 times on 480x800, and larger than the input on
     * taller screens.
     */
    public static float adjustForAspect(final float value) {
        return value - (1.7777778f - ScreenMetrics.screenHeight / (float)ScreenMetrics.screenWidth) * value;
    }
    
    /**
     * Applies the platform percentage with integer division and casts to short, so results outside
     * -32768 to 32767 wrap; 20 at 150% gives 30.
     */
    public static int scaleInt(final int value) {
        return (short)(ImageManager.scalePercent * value / 100);
    }
    
    /**
     * Starts a new request round by clearing request and variant bits and dirtyCount. It leaves
     * residentMask and images alone, so loaded images survive until an updateCache that no longer
     * requests them. Call it before requestImage and markGray.
     */
    public static void resetMasks() {
        for (int i = 0; i < ImageManager.requestedMask.length; ++i) {
            ImageManager.requestedMask[i] = 0;
            ImageManager.emptyMask[i] = 0;
            ImageManager.tintMask[i] = 0;
            ImageManager.grayMask[i] = 0;
        }
        ImageManager.dirtyCount = 0;
    }
    
    /**
     * Integer form of scaleFloat: at 150% on 480x800, 60 becomes 90 and then 80.
     */
    public static int scaleAndShrink(final int value) {
        return shrinkForAspect(ImageManager.scalePercent * value / 100);
    }
    
    /**
     * Drops every resident image and clears residentMask while keeping requests and the last
     * variant masks, so the next updateCache loads every requested image again.
     */
    public static void clearCache() {
        int word = 0;
        int bit = 0;
        for (int i = 0; i < ImageManager.imageCount; ++i) {
            if ((1 << bit & ImageManager.residentMask[word]) != 0x0) {
                ImageManager.images[i] = null;
            }
            ++bit;
            bit = (byte)bit;
            if (bit >= 32) {
                ++word;
                word = (byte)word;
                bit = 0;
            }
        }
        for (int j = 0; j < ImageManager.residentMask.length; ++j) {
            ImageManager.residentMask[j] = 0;
        }
        System.gc();
    }
    
    /**
     * Width of image 41 ("/chocoeclair.png") as recorded by loadImage; 0 until that image has been
     * loaded, and imageSizes exists only after loadImageTable.
     */
    public static int getSpriteWidth() {
        return ImageManager.imageSizes[41][0];
    }
    
    /**
     * Integer form of adjustForAspect with the correction truncated toward zero: on 480x800, 90
     * loses 10 and becomes 80.
     */
    public static int shrinkForAspect(final int value) {
        return value - (int)(value * (1.7777778f - ScreenMetrics.screenHeight / (float)ScreenMetrics.screenWidth));
    }
    
    /**
     * Adds the same truncated correction instead of subtracting it: on 480x800, 90 becomes 100.
     */
    public static int growForAspect(final int value) {
        return (int)(value * (1.7777778f - ScreenMetrics.screenHeight / (float)ScreenMetrics.screenWidth)) + value;
    }
    
    /**
     * Retires all effects at once; effectOrder is still a permutation, so new effects reuse slots
     * in its current order.
     */
    public static void clearEffects() {
        ImageManager.effectCount = 0;
    }
    
    /**
     * Sets only the gray bit. requestImage clears that bit when it first requests an index, so
     * call markGray after requestImage for the same index. Index 72 maps to word 2, bit 8.
     */
    public static void markGray(final int index) {
        ImageManager.grayMask[index >> 5] |= 1 << (index & 0x1F);
    }
    
    /**
     * Ignores -1 and repeated requests for an index already requested in this round; a new request
     * clears that index's variant bits and adds one to dirtyCount.
     */
    public static void requestImage(final int index) {
        if (index != -1 && (ImageManager.requestedMask[index >> 5] & 1 << (index & 0x1F)) == 0x0) {
            ImageManager.requestedMask[index >> 5] |= 1 << (index & 0x1F);
            ImageManager.emptyMask[index >> 5] &= ~(1 << (index & 0x1F));
            ImageManager.tintMask[index >> 5] &= ~(1 << (index & 0x1F));
            ImageManager.grayMask[index >> 5] &= ~(1 << (index & 0x1F));
            ++ImageManager.dirtyCount;
        }
    }
    
    /**
     * Decodes the image at imagePaths[index] and applies the gray variant if marked, or else the
     * empty variant; it records the variant applied in the last masks and the final size in
     * imageSizes. Any exception leaves the result null, and updateCache stores that null in
     * images.
     */
    private static Image loadImage(final int index) {
        new StringBuilder("LoadStandardImage(): Img.").append(index).append(" - Loading image ...");
        DebugConsole.release();
        final long currentTimeMillis = System.currentTimeMillis();
        Image image = null;
        try {
            final Image loaded = Image.loadImage(ImageManager.imagePaths[index]);
            final int bit = 1 << index % 32;
            // Clearing all three last bits first makes them reflect only the variant applied on
            // this load.
            ImageManager.lastEmptyMask[index >> 5] &= ~(1 << (index & 0x1F));
            ImageManager.lastTintMask[index >> 5] &= ~(1 << (index & 0x1F));
            ImageManager.lastGrayMask[index >> 5] &= ~(1 << (index & 0x1F));
            // Gray takes precedence when both the gray and the empty bits are set.
            if ((ImageManager.grayMask[index >> 5] & bit) != 0x0) {
                image = toGrayscale(loaded);
                ImageManager.lastGrayMask[index >> 5] |= 1 << (index & 0x1F);
            }
            else if ((bit & ImageManager.emptyMask[index >> 5]) != 0x0) {
                // The decoded image is drawn onto a new image of the same size, so the result is a
                // separate image object from the one decoded.
                image = Image.create(loaded.getWidth(), loaded.getHeight());
                image.getCanvas().drawImage(loaded, 0, 0, 0);
                ImageManager.lastEmptyMask[index >> 5] |= 1 << (index & 0x1F);
            }
            else {
                image = loaded;
            }
            ImageManager.imageSizes[index][0] = (short)image.getWidth();
            ImageManager.imageSizes[index][1] = (short)image.getHeight();
            new StringBuilder("LoadStandardImage(): Image.").append(index).append(" - Loading image OK ... (").append(System.currentTimeMillis() - currentTimeMillis).append(")");
            DebugConsole.release();
        }
        catch (Exception ex) {
            new StringBuilder("LoadStandardImage(): Image.").append(index).append(" - LOADING ERROR");
            DebugConsole.update();
            Log.e("ERROR", "LoadStandardImage(): Image." + index + " - LOADING ERROR");
            ex.printStackTrace();
            System.gc();
            Runtime.getRuntime().gc();
        }
        System.gc();
        return image;
    }
    
}
