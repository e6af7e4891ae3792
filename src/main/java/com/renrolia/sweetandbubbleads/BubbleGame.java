/*
 * Drives the whole game from one canvas. run() loops at a fixed frame budget, applies requested
 * state changes after a short delay, then updates and repaints whichever screen owns the current
 * state. State numbers below 50 go to MainScreen, 50 goes to LevelScreen and higher numbers go to
 * BubbleGameScreen2, both when a state starts and on each update and paint. Key and pointer
 * callbacks write into shared static bit flags and touch arrays, which screens then poll through
 * the check and consume helpers. Pause and resume shift the frame clock so that paused time is not
 * counted as frame time.
 */
package com.renrolia.sweetandbubbleads;

import com.renrolia.sweetandbubbleads.screens.IntroScreen;
import com.renrolia.sweetandbubbleads.level.LevelScreen;
import com.renrolia.sweetandbubbleads.loader.LoaderFacade;
import com.renrolia.sweetandbubbleads.media.MediaLayer;
import com.renrolia.sweetandbubbleads.scene.BubbleScene;
import com.renrolia.sweetandbubbleads.ui.ActionMenu;
import com.renrolia.sweetandbubbleads.ui.BannerBase;
import com.renrolia.sweetandbubbleads.ui.Notification2;
import com.renrolia.sweetandbubbleads.ui.PopUpBuffer;
import com.renrolia.sweetandbubbleads.banner.BannerPanel;
import com.renrolia.sweetandbubbleads.banner.ChoicePanel;
import com.renrolia.sweetandbubbleads.banner.GlowPanel;
import com.renrolia.sweetandbubbleads.banner.MessagePanel;

import java.io.IOException;
import java.util.Random;

import javax.microedition.ActivityMain;
import javax.microedition.graphics.GameCanvas;

/**
 * The constructor stores the one canvas in instance, which lets static code such as run reach it
 * to repaint.
 */
public final class BubbleGame extends GameCanvas implements Runnable {

    public static BubbleGame instance;

    public static Midlet midlet;

    public static Class gameClass;

    /**
     * Total milliseconds spent paused; resumeGame adds each pause's length to it.
     */
    public static long pausedTime;

    public static javax.microedition.graphics.Image loadingBackground;

    /** Bit set of the keys currently held down. */
    static int inputFlags;

    /**
     * Character the platform reported for the last key press in numeric mode; clearKeyState clears
     * it together with the flags.
     */
    static char lastChar;

    public static int counter;

    private static javax.microedition.graphics.Image loadingFrame;

    private static javax.microedition.graphics.Image loadingBar;

    /**
     * The three held flags are set by consumeSwipe while a touch that began in its zone is still
     * down, and cleared when that release is consumed or the touch arrays are reset.
     */
    private static boolean leftTouchHeld;

    private static boolean rightTouchHeld;

    private static boolean topTouchHeld;

    /**
     * Value of frameCounter at the last refreshState call, so that drag events reach the touch
     * handler at most once per frame.
     */
    private static int lastFrameMark;

    /**
     * Frames waited since requestState; run applies the pending state once this reaches 3.
     */
    private static int delayFrames;

    /**
     * True while run sets up a new state; the pointer callbacks drop their events during that
     * window.
     */
    private static boolean transitioning;

    /**
     * The timer fields form a blinker driven by updateTimer: timerLimit periods of timerPeriod
     * milliseconds each, timerElapsed accumulating within the current period, timerCount counting
     * periods done and timerFired holding the current on or off phase.
     */
    private static int timerLimit;

    private static int timerCount;

    private static int timerElapsed;

    private static int timerPeriod;

    private static boolean timerFired;

    /**
     * Pointer events since the last release. Press and drag increment it, release zeroes it, and a
     * consumed tap sets it to 5 so that later drags in the same touch no longer count as taps.
     */
    public static int tapCount;

    /**
     * Time at the end of the previous frame; run waits until frameMillis has passed since this
     * moment.
     */
    private static long lastFrameStart;

    /**
     * fpsCounter counts frames while fpsWindowTime accumulates their time; once the window reaches
     * one second, the count moves to fpsValue and both restart.
     */
    private static int fpsCounter;

    private static long fpsWindowTime;

    private static int fpsValue;

    /**
     * Moment the current pause began; resumeGame measures the pause length from it.
     */
    private static long pauseStart;

    public static IntroScreen introScreen;

    public static MediaLayer mediaLayer = new MediaLayer();

    public static Notification2 effectManager;

    public static BannerBase bubbleField;

    public static GlowPanel objectLayer;

    public static ChoicePanel scoreLayer;

    public static MessagePanel hudLayer;

    public static BannerPanel labelLayer;

    public static ActionMenu tileLayer;

    public static PopUpBuffer backgroundLayer;

    public static OptionsMenu gameScreen;

    public static LoaderFacade resourceLoader;

    /**
     * Current state number: below 50 is handled by MainScreen, exactly 50 by LevelScreen and
     * anything higher by BubbleGameScreen2.
     */
    public static int state;

    /**
     * Target of the next transition; run starts a transition whenever this differs from state or
     * statePending is set.
     */
    public static int nextState;

    public static int prevState;

    /**
     * Set by requestState and cleared when run applies the change; drawOverlayIcons draws nothing
     * while it is set.
     */
    public static boolean statePending;

    /**
     * Milliseconds since the previous unpaused frame. run caps it at 100, and both pause and
     * resume zero it.
     */
    public static long frameDelta;

    public static long lastFrameTime;

    public static long frameStartTime;

    public static int frameCounter;

    /**
     * Frames since the current state began; it is reset on each state switch and incremented at
     * the end of each unpaused pass.
     */
    public static int stateFrames;

    public static boolean paused;

    private static String[] statusTexts;

    private static String[] statusNames;

    static int lastKey;

    static int lastKeyCode;

    public static boolean stateStarting;

    /**
     * Frame budget in milliseconds, 1000 / fpsSetting; at 30 fps this is 33. updateFrameRate
     * rewrites it on every state change.
     */
    static long frameMillis;

    /**
     * Ends the run loop, after which the application exits.
     */
    public static boolean exitRequested;

    public static String statusText;

    /**
     * These final sizes are computed once in the static block and are never recomputed.
     */
    public static final int playWidth;
    public static final int playHeight;
    public static final int margin;

    public static final int screenWidth;
    public static final int barHeight;
    public static final int centerX;
    public static final int offsetY;
    public static final int centerY;

    /**
     * Three pointer slots, each starting at -1.
     */
    public static int[] pointerIds;

    /**
     * Frames in a tenth of a second; at 30 fps, 30 * 6 / 60 = 3.
     */
    public static final int framesPerTenth;

    public static boolean fadeActive;

    public static boolean exitRequestedFlag;

    private static final javax.microedition.graphics.Font font;

    private static final int buttonWidth;

    private static final int buttonHeight;

    private static final int buttonX;

    private static final int buttonY;

    private static final int sliderWidth;

    private static final int sliderX;

    public static boolean useNumericKeys;

    /**
     * Characters matched against key codes in numeric mode, as alternatives to the digits and the
     * '#' and '*' keys.
     */
    private static final char[] keyChars;

    public static boolean hasTouch;

    public static int[] touchX;

    public static int[] touchY;

    public static int[] prevTouchX;

    public static int[] prevTouchY;

    public static int[] pressX;

    public static int[] pressY;

    /**
     * Touch state values: -1 is idle after a reset, 1 is just pressed, 2 is dragging and 0 is
     * released. prevTouchState holds the value before the last change, and the pointer callbacks
     * write only index 0.
     */
    public static int[] touchState;

    public static int[] prevTouchState;

    /**
     * Offset from the press point along each axis, recorded by pointerDragged once a movement
     * passes a sixty-fourth of the screen.
     */
    public static int[] swipeDx;

    public static int[] swipeDy;

    /**
     * edgeMargin and edgeHeight set the width and height of the corner and top-strip zones used by
     * consumeSwipe.
     */
    public static final int edgeMargin;

    public static final int edgeHeight;

    public static boolean vibrationOn;

    /**
     * Set by initVibration from the platform's answer; vibrate does nothing unless both this and
     * vibrationOn are true.
     */
    public static boolean canVibrate;

    /**
     * Fixed seed 0, so java.util.Random yields the same sequence on every run.
     */
    public static Random random;

    static {
        // This block runs when the class is initialised, before the constructor recomputes
        // ScreenMetrics, so every final size below takes whatever ScreenMetrics holds at that
        // moment.
        statusTexts = (new String[] {
            "", "", "", "", "", ""
        });
        statusNames = (new String[] {
            "", "", "", "", "", ""
        });
        lastKey = -1;
        lastKeyCode = -1;
        stateStarting = true;
        // Provisional value; updateFrameRate overwrites it once the first state starts.
        frameMillis = 1000 / ScreenMetrics.fpsSetting;
        exitRequested = false;
        statusText = "";
        // For example, with screenWidth 480, quarterWidth 120 and eighthWidth 60, playWidth is 480
        // - 120 - 60 = 300.
        playWidth = ScreenMetrics.screenWidth - ScreenMetrics.quarterWidth - ScreenMetrics.eighthWidth;
        playHeight = ScreenMetrics.screenHeight - ScreenMetrics.quarterHeight - ScreenMetrics.eighthHeight;
        margin = ImageManager.scaleAndShrink(2);
        screenWidth = ScreenMetrics.screenWidth;
        barHeight = ScreenMetrics.eighthHeight;
        centerX = ScreenMetrics.screenWidth - BubbleGame.screenWidth >> 1;
        offsetY = -BubbleGame.barHeight;
        centerY = ScreenMetrics.screenWidth - BubbleGame.screenWidth >> 1;
        pointerIds = (new int[] {
            -1, -1, -1
        });
        framesPerTenth = (ScreenMetrics.fpsSetting * 6) / 60;
        fadeActive = false;
        exitRequestedFlag = false;
        font = javax.microedition.graphics.Font.create(0, 1, 8);
        buttonWidth = ScreenMetrics.screenWidth / 3;
        // The button is two pixels shorter than the bold font's pixel size, and buttonX and
        // buttonY centre it on the screen.
        buttonHeight = BubbleGame.font.getPixelSize() - 2;
        buttonX = ScreenMetrics.halfWidth - (BubbleGame.buttonWidth >> 1);
        buttonY = ScreenMetrics.halfHeight - (BubbleGame.buttonHeight >> 1);
        // The slider is at least eighthHeight wide, or the button height plus 8 if that is larger.
        sliderWidth = Math.max(BubbleGame.buttonHeight + 8, ScreenMetrics.eighthHeight);
        sliderX = ScreenMetrics.halfHeight - (BubbleGame.sliderWidth >> 1);
        useNumericKeys = javax.microedition.AppState.inputMode == 2;
        keyChars = new char[12];
        hasTouch = false;
        touchX = new int[2];
        touchY = new int[2];
        prevTouchX = new int[2];
        prevTouchY = new int[2];
        pressX = new int[2];
        pressY = new int[2];
        touchState = new int[2];
        prevTouchState = new int[2];
        swipeDx = new int[2];
        swipeDy = new int[2];
        edgeMargin = ScreenMetrics.quarterWidth;
        edgeHeight = ScreenMetrics.eighthHeight;
        vibrationOn = true;
        canVibrate = false;
        random = new Random(0L);
    }

    /**
     * The order matters here: frame rate and screen metrics are set first, because the image
     * table, the fonts and every layer singleton below are built from them.
     */
    public BubbleGame(Midlet midlet) {
        instance = this;
        BubbleGame.midlet = midlet;
        BubbleGame.gameClass = getClass();
        ScreenMetrics.fpsSetting = ScreenMetrics.frameRate();
        ScreenMetrics.updateScreenMetrics();
        ScreenMetrics.updateSizes();
        hasTouch = javax.microedition.AppState.touchMode != 1 && javax.microedition.AppState.touchMode != 1;
        ImageManager.loadImageTable();
        FontManager.loadFont(0);
        FontManager.loadFont(1);
        DebugConsole.render();
        // Opens the stored system data before any screen is created.
        DataStore.open("SYSDATA", 1);
        SoundManager.init(javax.microedition.host.HostActivity.ms_Activity);
        introScreen = new IntroScreen();
        int screenW = ScreenMetrics.screenWidth;
        // Each overlay layer is fetched as a singleton sized to the full screen and given the
        // frame rate; paint draws them in this same order after the current screen.
        effectManager = Notification2.getInstance(ScreenMetrics.screenHeight, ScreenMetrics.fpsSetting);
        bubbleField = BannerBase.getInstance(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, ScreenMetrics.fpsSetting);
        objectLayer = GlowPanel.getInstance(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, ScreenMetrics.fpsSetting);
        scoreLayer = ChoicePanel.getInstance(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, ScreenMetrics.fpsSetting);
        hudLayer = MessagePanel.getInstance(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, ScreenMetrics.fpsSetting);
        labelLayer = BannerPanel.getInstance(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, ScreenMetrics.fpsSetting);
        tileLayer = ActionMenu.getInstance(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, ScreenMetrics.fpsSetting);
        backgroundLayer = PopUpBuffer.getInstance(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, ScreenMetrics.fpsSetting);
        int width = ScreenMetrics.screenWidth;
        int height = ScreenMetrics.screenHeight;
        // Only the first two flags are set; the third stays false.
        boolean[] enabledLayers = new boolean[3];
        enabledLayers[0] = true;
        enabledLayers[1] = true;
        int colorDepth = javax.microedition.AppState.getPlatform();
        int fpsIndex = ScreenMetrics.getFpsIndex();
        // The start state object is kept in an OptionsMenu-typed field and gets the canvas, the
        // screen size, the layer flags, the platform value and the frame-rate index.
        gameScreen = new GameStartState(this, width, height, enabledLayers, colorDepth, fpsIndex);
        resourceLoader = LoaderFacade.getInstance(javax.microedition.host.HostActivity.ms_Activity);
        System.gc();
    }

    /**
     * Reduces nextFloat(), which lies in [0, 1), modulo the bound; for example, bound 0.5 with a
     * draw of 0.7 gives 0.2. A negative bound uses its magnitude.
     */
    public static float randomFloat(float bound) {
        float result = 0.0F;
        if (bound < 0.0F) {
            result = BubbleGame.random.nextFloat() % -bound;
        } else {
            try {
                result = Math.abs(BubbleGame.random.nextFloat()) % bound;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Appends seven digits, each the last decimal digit of the clock read after a random sleep of
     * 0 to 99 ms, so the call blocks for up to about 0.7 s. An interrupted sleep is printed and
     * the loop goes on.
     */
    public static String appendTimeSuffix(String text) {
        for (int i = 0; i < 7; i++) {
            long delay = (long) ((float) Math.random() * 100.0F);
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String stamp = "" + System.currentTimeMillis();
            text = text + stamp.charAt(stamp.length() - 1);
        }
        return text;
    }

    /**
     * Drops all held keys at once; the visibility callbacks use this so that no key stays held
     * across a hide or show.
     */
    public static void clearKeyState() {
        inputFlags = 0;
        lastChar = 0;
    }

    /**
     * Draws up to two icons from the image table, one at the top-left and one at the bottom-right,
     * each inset by margin. Anchor 20 is MIDP's TOP|LEFT and 40 is BOTTOM|RIGHT, and an index of
     * -1 or an unloaded slot skips that icon.
     */
    public static void drawOverlayIcons(javax.microedition.graphics.CanvasPainter canvas, int leftIcon, int rightIcon) {
        if (statePending) {
            return;
        }
        canvas.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        if (leftIcon != -1 && ImageManager.images[leftIcon] != null) {
            canvas.drawImage(ImageManager.images[leftIcon],
                    margin,
                    margin,
                    20);
        }
        if (rightIcon != -1 && ImageManager.images[rightIcon] != null) {
            canvas.drawImage(ImageManager.images[rightIcon],
                    ScreenMetrics.screenWidth - margin,
                    ScreenMetrics.screenHeight - margin,
                    40);
        }
    }

    /**
     * Forwards input to BubbleGameScreen2.handleTouch when state is 101 or higher. With force set,
     * as drags pass it, a second call within the same frame is skipped, so a burst of drags costs
     * one handler call per frame; presses, releases and keys pass false and always get through.
     */
    private static void refreshState(boolean force) {
        if (lastFrameMark == frameCounter && force) {
            return;
        }
        if (state >= 101) {
            BubbleGameScreen2.handleTouch();
        }
        lastFrameMark = frameCounter;
    }

    /**
     * bit is a shift count, so checkKeyBit(5, ...) tests 32, the flag keyPressed sets for key code
     * 1. The XOR runs only when the bit is set, so it always clears it, and a consumed key then
     * reads false until it is pressed again.
     */
    public static boolean checkKeyBit(byte bit, boolean consume) {
        boolean pressed = (inputFlags & 1 << bit) != 0;
        if (pressed && consume) {
            inputFlags = 1 << bit ^ inputFlags;
        }
        return pressed;
    }

    /**
     * Uses strict bounds on the primary touch point whatever its touch state, so a point exactly
     * on an edge counts as outside.
     */
    public static boolean isTouchInRect(int left, int top, int right, int bottom) {
        return touchX[0] > left && touchX[0] < right
                && touchY[0] > top && touchY[0] < bottom;
    }

    /**
     * True when touch is supported and the primary pointer is just pressed, or is dragging with
     * fewer than 5 events in this touch, or is dragging with allowHold. The point must also lie
     * strictly inside the box from x 0 and y minY to maxX and maxY; for example, a press at (10,
     * 60) passes checkTapInRegion(50, 100, 100, ...).
     */
    public static boolean checkTapInRegion(int minY, int maxX, int maxY, boolean consume, boolean allowHold) {
        boolean inside = true;
        if ((touchState[0] != 1 && (touchState[0] != 2 || tapCount >= 5)
                && (touchState[0] != 2 || !allowHold)) || !hasTouch
                || touchX[0] <= 0
                || touchX[0] >= maxX
                || touchY[0] <= minY
                || touchY[0] >= maxY) {
            inside = false;
        }
        // Consuming, which happens only without allowHold, marks the touch as released and sets
        // tapCount to 5, so the same touch cannot be read as a tap again until pointerReleased
        // zeroes the count.
        if (inside && consume && !allowHold) {
            prevTouchState[0] = touchState[0];
            touchState[0] = 0;
            tapCount = 5;
        }
        return inside;
    }

    /**
     * Adds elapsed to the current period. Each time the total reaches timerPeriod it restarts at
     * 0, dropping any remainder, counts the period and flips timerFired; the result is the current
     * phase. With startTimer's 400 ms and calls of 150 ms, the phase turns true on the third call
     * and false on the sixth. Before startTimer, and after the limit is reached, it returns false.
     */
    public static boolean updateTimer(long elapsed) {
        boolean fired = false;
        if (timerCount < timerLimit) {
            if ((timerElapsed = (int) (timerElapsed + elapsed)) >= timerPeriod) {
                timerElapsed = 0;
                timerCount++;
                fired = timerFired ? false : true;
                timerFired = fired;
            }
            fired = timerFired;
        }
        return fired;
    }

    /**
     * The same press, drag and consume rules as checkTapInRegion, without any position test.
     */
    public static boolean checkTapPressed(boolean consume, boolean noHold) {
        boolean inside = true;
        if (touchState[0] != 1 && (touchState[0] != 2 || tapCount >= 5)
                && (touchState[0] != 2 || !noHold) || !hasTouch) {
            inside = false;
        }
        if (inside && consume && !noHold) {
            prevTouchState[0] = touchState[0];
            touchState[0] = 0;
            tapCount = 5;
        }
        return inside;
    }

    /**
     * Returns every slot to idle with zeroed coordinates and swipes, and drops any pending corner
     * press, which also ends isTouchActive.
     */
    public static void resetTouchArrays() {
        for (int i = 0; i < touchX.length; i++) {
            touchX[i] = 0;
            touchY[i] = 0;
            pressX[i] = 0;
            pressY[i] = 0;
            prevTouchX[i] = 0;
            prevTouchY[i] = 0;
            touchState[i] = -1;
            swipeDx[i] = 0;
            swipeDy[i] = 0;
        }
        leftTouchHeld = false;
        rightTouchHeld = false;
        topTouchHeld = false;
    }

    /**
     * Marks every slot idle but keeps its coordinates.
     */
    public static void clearTouchStatus() {
        for (int i = 0; i < touchX.length; i++) {
            touchState[i] = -1;
        }
    }

    /**
     * Acts as a corner button: button 0 is the top-left zone, 1 the bottom-right zone and 2 the
     * top strip between the side margins. While the pointer is down or dragging, it records
     * whether both the press point and the current point lie in that zone and returns false; on
     * the first call after the release it returns true once and clears the record. Dragging out of
     * the zone clears the record, so the press is cancelled.
     */
    public static boolean consumeSwipe(int button) {
        boolean result = true;
        boolean pressed = false;
        if (touchState[0] == 1 || touchState[0] == 2) {
            if (button == 2) {
                topTouchHeld = touchX[0] > edgeMargin && touchX[0] < ScreenMetrics.screenWidth - edgeMargin && touchY[0] < edgeHeight
                        && pressX[0] > edgeMargin && pressX[0] < ScreenMetrics.screenWidth - edgeMargin && pressY[0] < edgeHeight
                        ? result : false;
            } else if (button == 0) {
                leftTouchHeld = touchX[0] < edgeMargin && touchY[0] < edgeHeight
                        && pressX[0] < edgeMargin && pressY[0] < edgeHeight ? result : false;
            } else if (button == 1) {
                rightTouchHeld = touchX[0] > ScreenMetrics.screenWidth - edgeMargin && touchY[0] > ScreenMetrics.screenHeight - edgeHeight
                        && pressX[0] > ScreenMetrics.screenWidth - edgeMargin && pressY[0] > ScreenMetrics.screenHeight - edgeHeight ? result
                                : false;
            }
        } else if (touchState[0] == 0) {
            if (button == 2 && topTouchHeld) {
                topTouchHeld = false;
                pressed = true;
            } else if (button == 0 && leftTouchHeld) {
                leftTouchHeld = false;
                pressed = true;
            } else if (button == 1 && rightTouchHeld) {
                rightTouchHeld = false;
                pressed = true;
            }
        }
        return pressed;
    }

    /**
     * The range holds max + 1 - min values. For min 3 and max 5 it is 3, so the remainder lies in
     * -2..2, its absolute value in 0..2, and the result in 3..5.
     */
    public static int randomInt(int min, int max) {
        return Math.abs(BubbleGame.random.nextInt() % (max + 1 - min)) + min;
    }

    /**
     * Makes the current point the new press origin and zeroes the swipe, so pointerDragged
     * measures later swipes from here.
     */
    public static void saveTouchPositions() {
        for (int i = 0; i < touchX.length; i++) {
            swipeDx[i] = 0;
            swipeDy[i] = 0;
            pressX[i] = touchX[i];
            pressY[i] = touchY[i];
        }
    }

    /**
     * Any exception from the display is swallowed, so a failed vibration is silent.
     */
    public static void vibrate(int duration) {
        try {
            if (BubbleGame.canVibrate && BubbleGame.vibrationOn) {
                javax.microedition.graphics.Display.getDisplay(BubbleGame.midlet);
                javax.microedition.graphics.Display.vibrate(duration);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same scheme for ints: a draw of 17 with bound 5 gives 2. A zero bound throws
     * ArithmeticException inside the try, which is swallowed, so 0 is returned. A negative bound
     * skips abs, so the result keeps the sign of the draw; for example, -12 with bound -5 gives
     * -2.
     */
    public static int randomIntBelow(int bound) {
        int result = 0;
        if (bound < 0) {
            result = random.nextInt() % -bound;
        } else {
            try {
                result = Math.abs(random.nextInt()) % bound;
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static boolean isLeftHeld() {
        return leftTouchHeld;
    }

    /**
     * Does not switch at once. run waits three passes while delayFrames counts up to 3, applies
     * the change on the fourth pass and skips screen updates while it waits. A second request
     * before then replaces the target and restarts the wait.
     */
    public static void requestState(int target) {
        nextState = target;
        statePending = true;
        delayFrames = 0;
    }

    /**
     * True after a release for which a press point was recorded; resetTouchArrays zeroes the press
     * point and so ends it.
     */
    public static boolean isTouchActive() {
        return (pressX[0] > 0 || pressY[0] > 0) && touchState[0] == 0;
    }

    /**
     * A vibration of length zero serves as a probe, and its return value becomes canVibrate.
     */
    public static void initVibration() {
        javax.microedition.graphics.Display.getDisplay(BubbleGame.midlet);
        BubbleGame.canVibrate = javax.microedition.graphics.Display.vibrate(0);
    }

    /**
     * Switches at once, without the frame delay, and without clearing statePending or calling
     * clearState as the run loop does. Setup errors are printed and followed by
     * DebugConsole.release.
     */
    public static void initState(int target) {
        try {
            stateFrames = 0;
            prevState = state;
            nextState = target;
            state = target;
            if (target < 50) {
                MainScreen.enterMode();
            } else {
                if (state == 50) {
                    LevelScreen.load();
                } else {
                    BubbleGameScreen2.updateState();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuilder("ERR InitState: St.").append(state).append(" - Exception:").append(e.getMessage())
                    .append("(").append(e.toString()).append(")");
            DebugConsole.release();
        }

        // Runs even after a failed setup, so that frame timing matches the new state.
        updateFrameRate();
    }

    public static boolean isEven(int value) {
        return value % 2 != 1;
    }

    /**
     * Cycles over period / framesPerStep frames and is true from period/10 to period/5 and again
     * from period/3 onward. With period 50 and framesPerStep 1, it is true for frames 5..10 and
     * 16..49 of every 50.
     */
    public static boolean isPulsePhase(int period) {
        if (period <= 0) {
            period = 50;
        }
        return frameCounter % (period / ScreenMetrics.framesPerStep) >= period / 10
                && (frameCounter % (period / ScreenMetrics.framesPerStep) <= period / 5
                        || frameCounter % (period / ScreenMetrics.framesPerStep) >= period / 3);
    }

    /**
     * Only the first call while running marks the game paused, records pauseStart and pauses all
     * sound.
     */
    public static void pauseGame() {
        if (!paused) {
            DebugConsole.release();
            paused = true;
            pauseStart = System.currentTimeMillis();
            frameDelta = 0L;
            while (System.currentTimeMillis() - pauseStart >= 1500L) {
                try {
                    Thread.sleep(150L);
                } catch (Exception e) {
                }
            }
            SoundManager.pauseAll();
        }
        // The check for state 106 runs on every call, paused or not: it pauses the level
        // chronometer and requests state 107.
        if (state == 106) {
            BubbleGameScreen2.pauseChrono();
            requestState(107);
        }
    }

    /**
     * Moves lastFrameTime forward by the pause length so that the first frame after resuming does
     * not count the pause as elapsed time; pausedTime grows by the same amount.
     */
    public static void resumeGame() {
        if (paused) {
            DebugConsole.release();
            paused = false;
            pausedTime += System.currentTimeMillis() - pauseStart;
            lastFrameTime += System.currentTimeMillis() - pauseStart;
            frameDelta = 0L;
            SoundManager.resumeAll();
        }
    }

    /**
     * Sets the limit to 0, so updateTimer returns false until startTimer is called.
     */
    public static void clearTimer() {
        timerLimit = 0;
        timerCount = 0;
        timerPeriod = 0;
        timerElapsed = 0;
        timerFired = false;
    }

    /**
     * Six periods of 400 ms give three on phases and three off phases, about 2.4 s in all, ending
     * with the phase off.
     */
    public static void startTimer() {
        timerLimit = 6;
        timerCount = 0;
        timerPeriod = 400;
        timerElapsed = 0;
        timerFired = false;
    }

    /**
     * State 106 takes its rate from frameRate(); every other state uses ScreenMetrics.fps. At 30
     * fps, framesPerStep is 60 / 30 = 2, ticksPerStep is 30 * 2 / 10 = 6 and frameMillis is 33.
     */
    private static void updateFrameRate() {
        if (state == 106) {
            ScreenMetrics.fpsSetting = ScreenMetrics.frameRate();
        } else {
            ScreenMetrics.fpsSetting = ScreenMetrics.fps;
        }
        ScreenMetrics.framesPerStep = 60 / ScreenMetrics.fpsSetting;
        ScreenMetrics.ticksPerStep = ScreenMetrics.fpsSetting * (60 / ScreenMetrics.fpsSetting) / 10;
        BubbleGame.frameMillis = 1000 / ScreenMetrics.fpsSetting;
    }

    /**
     * Maps key codes onto inputFlags bits. Codes 19 to 22 set bits 0 to 3, code 23 sets bit 4,
     * code 1 sets bit 5, code 28 sets bit 9 and codes 96 to 99 set bits 25 to 28. The digit '0'
     * sets bit 10, '1' to '9' set bits 11 to 19, '#' sets bit 7 and '*' sets bit 8.
     */
    @Override
    public final void keyPressed(int keyCode) {
        if (keyCode == 1) {
            inputFlags |= 32;
        } else if (keyCode == 2) {
            inputFlags |= 64;
        } else if (keyCode == 96) {
            inputFlags |= 33554432;
        } else if (keyCode == 97) {
            inputFlags |= 67108864;
        } else if (keyCode == 98) {
            inputFlags |= 134217728;
        } else if (keyCode == 99) {
            inputFlags |= 268435456;
        } else if (keyCode == 23 && keyCode != 12) {
            inputFlags |= 16;
        } else if (keyCode == 28) {
            inputFlags |= 512;
        } else if (keyCode != 4 && keyCode != 1) {
            if (useNumericKeys) {
                // In this mode positive key codes other than the arrows (19..22) are read as
                // characters, compared in lower case.
                char ch = String.valueOf((char) keyCode).toLowerCase().charAt(0);
                if (keyCode > 0 && (keyCode < 19 || keyCode > 22)) {
                    // The platform's last character is kept before matching, for screens that read
                    // lastChar.
                    lastChar = GameCanvas.lastKeyChar;
                    if (ch != keyChars[0] && ch != '1') {
                        if (ch != keyChars[1] && ch != '2') {
                            if (ch != keyChars[2] && ch != '3') {
                                if (ch != keyChars[3] && ch != '4') {
                                    if (ch != keyChars[4] && ch != '5') {
                                        if (ch != keyChars[5] && ch != '6') {
                                            if (ch != keyChars[6] && ch != '7') {
                                                if (ch != keyChars[7] && ch != '8') {
                                                    if (ch != keyChars[8] && ch != '9') {
                                                        if (ch != keyChars[9] && ch != '0') {
                                                            if (ch != keyChars[10] && ch != '#') {
                                                                if (ch == keyChars[11] || ch == '*') {
                                                                    inputFlags |= 256;
                                                                }
                                                            } else {
                                                                inputFlags |= 128;
                                                            }
                                                        } else {
                                                            inputFlags |= 0x400;
                                                        }
                                                    } else {
                                                        inputFlags |= 0x80000;
                                                    }
                                                } else {
                                                    inputFlags |= 0x40000;
                                                }
                                            } else {
                                                inputFlags |= 0x20000;
                                            }
                                        } else {
                                            inputFlags |= 0x10000;
                                        }
                                    } else {
                                        inputFlags |= 0x8000;
                                    }
                                } else {
                                    inputFlags |= 0x4000;
                                }
                            } else {
                                inputFlags |= 0x2000;
                            }
                        } else {
                            inputFlags |= 0x1000;
                        }
                    } else {
                        inputFlags |= 0x800;
                    }
                } else if (keyCode == 19) {
                    inputFlags |= 1;
                } else if (keyCode == 20) {
                    inputFlags |= 2;
                } else if (keyCode == 21) {
                    inputFlags |= 4;
                } else if (keyCode == 22) {
                    inputFlags |= 8;
                }
            } else if (keyCode == 7) {
                inputFlags |= 0x400;
            } else if (keyCode == 8) {
                inputFlags |= 0x800;
            } else if (keyCode == 9) {
                inputFlags |= 0x1000;
            } else if (keyCode == 10) {
                inputFlags |= 0x2000;
            } else if (keyCode == 11) {
                inputFlags |= 0x4000;
            } else if (keyCode == 12) {
                inputFlags |= 0x8000;
            } else if (keyCode == 13) {
                inputFlags |= 0x10000;
            } else if (keyCode == 14) {
                inputFlags |= 0x20000;
            } else if (keyCode == 15) {
                inputFlags |= 0x40000;
            } else if (keyCode == 16) {
                inputFlags |= 0x80000;
            } else if (keyCode == 19) {
                inputFlags |= 1;
            } else if (keyCode == 20) {
                inputFlags |= 2;
            } else if (keyCode == 21) {
                inputFlags |= 4;
            } else if (keyCode == 22) {
                inputFlags |= 8;
            }
        } else {
            inputFlags |= 64;
        }
        // Passes input on right away, so that a key press reaches the game screen before the next
        // frame.
        refreshState(false);
    }

    /**
     * Ignored while a state is being set up. Starts a touch by making the previous, current and
     * press points all equal, so no drag distance carries over from the last touch.
     */
    @Override
    protected final void pointerPressed(int x, int y) {
        if (transitioning) {
            return;
        }
        prevTouchState[0] = touchState[0];
        touchState[0] = 1;
        prevTouchX[0] = x;
        prevTouchY[0] = y;
        touchX[0] = x;
        touchY[0] = y;
        tapCount++;
        new StringBuilder("Screen pressed; X: ").append(x).append(", Y: ").append(y);
        DebugConsole.reset();
        pressX[0] = touchX[0];
        pressY[0] = touchY[0];
        refreshState(false);
    }

    /**
     * Three modes: platform setup when DebugConsole.visible is set, the loading screen while images load,
     * otherwise the current screen plus overlay layers.
     */
    @Override
    public final void paint(javax.microedition.graphics.CanvasPainter canvas) {
        if (DebugConsole.visible) {
            DebugConsole.initialize();
        } else if (ImageManager.reloadRequested || ImageManager.enabled) {
            // loading screen with progress bar
            ImageManager.loadStep++;
            boolean hiRes = javax.microedition.AppState.sdkVersion >= 14;
            if (ImageManager.loadStep != 1 && ImageManager.loadStep != 2 && hiRes) {
                int step = ImageManager.loadStep;
            }
            // The three loading images are read only once, on the first loading paint.
            if (loadingBackground == null) {
                try {
                    loadingBackground = javax.microedition.graphics.Image.loadImage("/bg_loading.png");
                    loadingFrame = javax.microedition.graphics.Image.loadImage("/marco_carga.png");
                    loadingBar = javax.microedition.graphics.Image.loadImage("/barra_carga.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            canvas.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            canvas.drawImage(loadingBackground, 0, 0, 0);
            int frameHeight = loadingFrame.getHeight();
            int baseY = javax.microedition.AppState.displayMode == javax.microedition.AppState.displayModeMax
                    ? ScreenMetrics.halfHeight + ScreenMetrics.eighthHeight
                    : ScreenMetrics.halfHeight;
            canvas.drawImage(loadingFrame, ScreenMetrics.halfWidth, baseY + frameHeight, 3);
            // Progress is scaled to 360 and then to a percentage; with 30 of 120 images loaded,
            // angle is 90 and the label shows 25.
            int angle = ImageManager.loadIndex * 360 / ImageManager.loadTotal;
            String label;
            String sizeLabel;
            // For the "ar" locale the percent sign goes before the number.
            if (LanguageLoader.locale.equals("ar")) {
                label = LanguageLoader.strings[63] + "%" + (angle * 100 / 360);
                sizeLabel = LanguageLoader.strings[63] + "%100";
            } else {
                label = LanguageLoader.strings[63] + (angle * 100 / 360) + "%";
                sizeLabel = LanguageLoader.strings[63] + 100 + "%";
            }
            // Centring on the width of the 100% label keeps the text from shifting as the digits
            // change.
            int labelX = ScreenMetrics.halfWidth - (FontManager.stringWidth(0, sizeLabel) >> 1);
            int labelY = baseY + frameHeight - (loadingFrame.getHeight() << 1);
            FontManager.drawString(canvas, 0, label, labelX, (loadingFrame.getHeight() >> 1) + labelY, 6, -1);
            int offsetX = ImageManager.scaleAndShrink(3) + 1;
            int offsetY = ImageManager.scaleAndShrink(3) + 1;
            if (javax.microedition.AppState.getOrientation() == 1) {
                offsetX += 8;
                offsetY += 8;
            }
            // Clipping the bar to loadIndex/loadTotal of its width reveals it from left to right;
            // with a 200 px bar and 30 of 120 images loaded, 50 px show.
            canvas.clipRect(ScreenMetrics.halfWidth - (loadingFrame.getWidth() >> 1) + offsetX,
                    baseY + frameHeight - (loadingFrame.getHeight() >> 1) + offsetY,
                    loadingBar.getWidth() * ImageManager.loadIndex / ImageManager.loadTotal,
                    loadingBar.getHeight());
            canvas.drawImage(loadingBar,
                    offsetX + (ScreenMetrics.halfWidth - (loadingFrame.getWidth() >> 1)),
                    offsetY + (baseY + frameHeight - (loadingFrame.getHeight() >> 1)),
                    20);
            // Cleared after each loading paint, so the loading screen is drawn again only while
            // reloadRequested is set or something sets enabled again.
            ImageManager.enabled = false;
        } else {
            // For states 6 to 12 the scene HUD is drawn first, beneath the state's own screen.
            if (state >= 6 && state <= 12) {
                BubbleScene.hud.draw(canvas);
            }
            if (state < 50) {
                MainScreen.paintMode(canvas);
            } else {
                if (state == 50) {
                    LevelScreen.paint(canvas);
                } else {
                    BubbleGameScreen2.renderState(canvas);
                }
            }
            // The overlay layers follow in a fixed order, so each later one draws over the earlier
            // ones; the cheat hint comes last.
            bubbleField.paint(canvas);
            objectLayer.paint(canvas);
            BubbleGame.scoreLayer.paint(canvas);
            BubbleGame.hudLayer.paint(canvas);
            BubbleGame.labelLayer.paint(canvas);
            BubbleGame.tileLayer.draw(canvas);
            BubbleGame.backgroundLayer.paint(canvas);
            MainScreen.paintCheatHint(canvas);
        }
    }

    /**
     * Clears the bits keyPressed sets. The two chains are independent and the second runs for
     * every key code, so releasing code 1 clears bit 6 as well as bit 5. Unlike keyPressed, no
     * input refresh follows.
     */
    @Override
    public final void keyReleased(int keyCode) {
        if (keyCode == 1) {
            inputFlags &= 0xffffffdf;
        } else if (keyCode == 2) {
            inputFlags &= 0xffffffbf;
        } else if (keyCode == 23 && keyCode != 12) {
            inputFlags &= 0xffffffef;
        } else if (keyCode == 28) {
            inputFlags &= 0xfffffdff;
        }
        if (keyCode == 96) {
            inputFlags &= 0xfdffffff;
        } else if (keyCode == 97) {
            inputFlags &= 0xfbffffff;
        } else if (keyCode == 98) {
            inputFlags &= 0xf7ffffff;
        } else if (keyCode == 99) {
            inputFlags &= 0xefffffff;
        } else if (keyCode != 4 && keyCode != 1) {
            if (useNumericKeys) {
                char ch = String.valueOf((char) keyCode).toLowerCase().charAt(0);
                if (keyCode > 0 && (keyCode < 19 || keyCode > 22)) {
                    if (ch != keyChars[0] && ch != '1') {
                        if (ch != keyChars[1] && ch != '2') {
                            if (ch != keyChars[2] && ch != '3') {
                                if (ch != keyChars[3] && ch != '4') {
                                    if (ch != keyChars[4] && ch != '5') {
                                        if (ch != keyChars[5] && ch != '6') {
                                            if (ch != keyChars[6] && ch != '7') {
                                                if (ch != keyChars[7] && ch != '8') {
                                                    if (ch != keyChars[8] && ch != '9') {
                                                        if (ch != keyChars[9] && ch != '0') {
                                                            if (ch != keyChars[10] && ch != '#') {
                                                                if (ch == keyChars[11] || ch == '*') {
                                                                    inputFlags &= 0xfffffeff;
                                                                }
                                                            } else {
                                                                inputFlags &= 0xffffff7f;
                                                            }
                                                        } else {
                                                            inputFlags &= 0xfffffbff;
                                                        }
                                                    } else {
                                                        inputFlags &= 0xfff7ffff;
                                                    }
                                                } else {
                                                    inputFlags &= 0xfffbffff;
                                                }
                                            } else {
                                                inputFlags &= 0xfffdffff;
                                            }
                                        } else {
                                            inputFlags &= 0xfffeffff;
                                        }
                                    } else {
                                        inputFlags &= 0xffff7fff;
                                    }
                                } else {
                                    inputFlags &= 0xffffbfff;
                                }
                            } else {
                                inputFlags &= 0xffffdfff;
                            }
                        } else {
                            inputFlags &= 0xffffefff;
                        }
                    } else {
                        inputFlags &= 0xfffff7ff;
                    }
                } else if (keyCode == 19) {
                    inputFlags &= 0xfffffffe;
                } else if (keyCode == 20) {
                    inputFlags &= 0xfffffffd;
                } else if (keyCode == 21) {
                    inputFlags &= 0xfffffffb;
                } else if (keyCode == 22) {
                    inputFlags &= 0xfffffff7;
                }
            } else if (keyCode == 7) {
                inputFlags &= 0xfffffbff;
            } else if (keyCode == 8) {
                inputFlags &= 0xfffff7ff;
            } else if (keyCode == 9) {
                inputFlags &= 0xffffefff;
            } else if (keyCode == 10) {
                inputFlags &= 0xffffdfff;
            } else if (keyCode == 11) {
                inputFlags &= 0xffffbfff;
            } else if (keyCode == 12) {
                inputFlags &= 0xffff7fff;
            } else if (keyCode == 13) {
                inputFlags &= 0xfffeffff;
            } else if (keyCode == 14) {
                inputFlags &= 0xfffdffff;
            } else if (keyCode == 15) {
                inputFlags &= 0xfffbffff;
            } else if (keyCode == 16) {
                inputFlags &= 0xfff7ffff;
            } else if (keyCode == 19) {
                inputFlags &= 0xfffffffe;
            } else if (keyCode == 20) {
                inputFlags &= 0xfffffffd;
            } else if (keyCode == 21) {
                inputFlags &= 0xfffffffb;
            } else if (keyCode == 22) {
                inputFlags &= 0xfffffff7;
            }
        } else {
            inputFlags &= 0xffffffbf;
        }
    }

    /**
     * Ignored while a state is being set up. Moves the current point and counts one more event
     * towards the tap limit of 5.
     */
    @Override
    protected final void pointerDragged(int x, int y) {
        if (transitioning) {
            return;
        }
        prevTouchX[0] = touchX[0];
        prevTouchY[0] = touchY[0];
        touchX[0] = x;
        touchY[0] = y;
        prevTouchState[0] = touchState[0];
        tapCount++;
        // A swipe component changes only once the pointer has moved more than a sixty-fourth of
        // the screen from the press point along that axis; below that it keeps its earlier value.
        if (Math.abs(pressX[0] - touchX[0]) > ScreenMetrics.sixtyFourthWidth) {
            swipeDx[0] = touchX[0] - pressX[0];
        }
        if (Math.abs(pressY[0] - touchY[0]) > ScreenMetrics.sixtyFourthHeight) {
            swipeDy[0] = touchY[0] - pressY[0];
        }
        touchState[0] = 2;
        // Passes force, so a run of drag events within one frame reaches the touch handler only
        // once.
        refreshState(true);
    }

    /**
     * The release point becomes the current point and tapCount is zeroed, so the next touch can
     * count as a tap again. The press coordinates are kept, which is what isTouchActive relies on.
     */
    @Override
    protected final void pointerReleased(int x, int y) {
        if (transitioning) {
            return;
        }
        prevTouchState[0] = touchState[0];
        touchState[0] = 0;
        prevTouchX[0] = touchX[0];
        prevTouchY[0] = touchY[0];
        touchX[0] = x;
        touchY[0] = y;
        tapCount = 0;
        refreshState(false);
    }

    /**
     * Leaving the screen drops held keys and pauses the game, including any running level.
     */
    @Override
    protected final void hideNotify() {
        clearKeyState();
        pauseGame();
    }

    /**
     * Returning drops any keys seen meanwhile and resumes the game with the pause time taken out
     * of the frame clock.
     */
    @Override
    protected final void showNotify() {
        clearKeyState();
        resumeGame();
    }

    /**
     * Game loop, run on its own thread. It first probes vibration and requests state 1; after
     * that, each unpaused pass measures frameDelta, applies or waits on state changes, updates the
     * current screen, repaints and paces the frame. An exception in a pass is swallowed and the
     * loop carries on until exitRequested is set.
     */
    @Override
    public final void run() {
        initVibration();
        requestState(1);
        while (!exitRequested) {
            try {
                frameStartTime = System.currentTimeMillis();
                if (!paused) {
                    frameDelta = System.currentTimeMillis() - lastFrameTime;
                    lastFrameTime = System.currentTimeMillis();
                    // The cap keeps a long stall from turning into one huge time step.
                    if (frameDelta > 100L) {
                        frameDelta = 100L;
                    }
                    // a requested state change waits a few frames before it is applied
                    if (statePending && delayFrames < 3) {
                        delayFrames++;
                    } else {
                        // Also fires when nextState was changed directly without a request.
                        if (statePending || state != nextState) {
                            int target = nextState;
                            // The hooks keyed on the outgoing state run before the switch: state
                            // 110 asks for a banner ad, states 990 to 994 clear views on the UI
                            // thread, and 992 or 993 show an interstitial if one is ready.
                            if (state == 110) {
                                ActivityMain.instance.requestBannerAd();
                            } else if (state == 990
                                    || state == 991
                                    || state == 993
                                    || state == 992
                                    || state == 994) {
                                ActivityMain.instance.runOnUiThread(new ClearViewsTask());
                            }
                            if ((state == 993 || state == 992)
                                    && ActivityMain.isInterstitialReady()) {
                                ActivityMain.instance.displayInterstitialAd();
                            }
                            try {
                                // Set first so that pointer events are dropped while the new state
                                // builds itself.
                                transitioning = true;
                                stateFrames = 0;
                                stateStarting = true;
                                prevState = state;
                                nextState = target;
                                state = target;
                                statePending = false;
                                // Entering a menu or level state first clears the game screen
                                // state; entering a game state does not.
                                if (state < 50) {
                                    BubbleGameScreen.clearState();
                                    MainScreen.enterMode();
                                } else {
                                    if (state == 50) {
                                        BubbleGameScreen.clearState();
                                        LevelScreen.load();
                                    } else {
                                        // Coming from state 6, 12, 992 or 993 into a game state
                                        // asks for an interstitial ahead of time.
                                        if (prevState == 6
                                                || prevState == 12
                                                || prevState == 993
                                                || prevState == 992) {
                                            ActivityMain.instance.requestInterstitialAd();
                                        }
                                        // Sent on every entry to a state above 50.
                                        ActivityMain.analytics.sendEvent(com.app.analytics.event.EventType.PLAY_BEGAN);
                                        BubbleGameScreen2.updateState();
                                    }
                                }
                                new StringBuilder("** State ").append(target).append(" initialized");
                                DebugConsole.release();
                                DebugConsole.release();
                            } catch (Exception e) {
                            }
                            // Even a setup that threw still gets its frame rate set and reopens
                            // input.
                            updateFrameRate();
                            transitioning = false;
                            stateStarting = false;
                        }
                        // The same three-way split as the setup, now called once per frame; only
                        // LevelScreen gets frameDelta.
                        if (state < 50) {
                            MainScreen.updateMode();
                        } else {
                            if (state == 50) {
                                LevelScreen.update(frameDelta);
                            } else {
                                BubbleGameScreen2.runState();
                            }
                        }
                        SoundManager.noOp();
                    }
                    BubbleGame.instance.repaint();
                    // Yields until the frame budget since the end of the last frame has passed,
                    // which holds the loop near fpsSetting.
                    while (System.currentTimeMillis() - lastFrameStart < BubbleGame.frameMillis) {
                        Thread.yield();
                    }
                    // Each frame's length is added to the one-second window; on the frame that
                    // crosses it, the count is published and the window restarts.
                    if ((fpsWindowTime += System.currentTimeMillis() - lastFrameStart) < 1000L) {
                        fpsCounter++;
                    } else {
                        fpsValue = fpsCounter;
                        fpsWindowTime = 0L;
                        fpsCounter = 0;
                    }
                    lastFrameStart = System.currentTimeMillis();
                    frameCounter++;
                    stateFrames++;
                }
                // The sleep also runs while paused, so a paused loop checks the flag only about
                // every 5 ms.
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException e) {
                }
            } catch (Exception e) {
            }
        }
        // Reached only after exitRequested ends the loop.
        Midlet.exitApp();
    }

}
