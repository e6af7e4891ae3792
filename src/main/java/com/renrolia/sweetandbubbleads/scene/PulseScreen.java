/*
 * Draws an animated title scene: a gradient band, eight rotating rays whose radius and opacity
 * follow setPulseLevel, three looping image sets and a bubble that crosses the screen. getInstance
 * creates a single instance. loadResources must have requested images 144 to 166, and those images
 * must be loaded before then, because the constructor reads their sizes. start resets the bubble
 * and launches UpdateThread, which advances the timers, frame indices, waveOffset and bubble
 * position that draw reads; stop ends that loop.
 */
package com.renrolia.sweetandbubbleads.scene;

import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.renrolia.sweetandbubbleads.Animation2;
import com.renrolia.sweetandbubbleads.BubbleGame;
import com.renrolia.sweetandbubbleads.ImageManager;
import com.renrolia.sweetandbubbleads.MainScreen;
import com.renrolia.sweetandbubbleads.ScreenMetrics;
import com.renrolia.sweetandbubbleads.SinTable;

import javax.microedition.graphics.CanvasPainter;

public final class PulseScreen {

    /**
     * Bubble travel speed in pixels per second, used by UpdateThread.
     */
    static final int bubbleSpeed = ScreenMetrics.halfWidth + ScreenMetrics.eighthWidth;
    /**
     * Largest ray radius; setPulseLevel scales it.
     */
    public static final int pulseMax = ScreenMetrics.halfWidth;
    private static PulseScreen instance;
    public static long deltaTime;
    public static long lastFrameTime;
    /**
     * Ray radius in pixels; while it is 0, no rays are drawn.
     */
    private static int pulseRadius;
    /**
     * Milliseconds left before the bubble moves again; UpdateThread counts it down.
     */
    int pauseTimer;
    /**
     * false while bobY increases, true while it decreases.
     */
    boolean movingUp;
    /**
     * Ray rotation in sine-table steps, kept within 0 to 512.
     */
    float waveOffset;
    private Thread updater;
    long lastTick;
    int fpsCounter;
    int fpsElapsed;
    protected int fps;
    protected int frameCount;
    /**
     * Frame indices from 0 to 6 for the three looping image sets; UpdateThread advances them.
     */
    int frameA;
    int frameB;
    int frameC;
    /**
     * Horizontal position of the bubble, between -bobRange and screenWidth + bobRange.
     */
    int bobY;
    private int baseY;
    /**
     * Upward shift of the bubble: 0 at mid-screen, growing to swayMax at halfWidth away.
     */
    int swayX;
    int swayMax;
    int bobRange;
    protected int size;
    boolean running;
    private int centerY;
    private final int titleWidth;
    private final int titleHeight;
    int timerA;
    private final int subtitleWidth;
    private final int subtitleHeight;
    int timerB;
    private final int digitWidth;
    private final int digitHeight;
    int timerC;
    private final int tickerWidth;
    private final int tickerHeight;
    final Animation2 bubble;

    /**
     * Caches the image sizes so draw does not query them on every frame.
     */
    private PulseScreen(int centerY, int size) {
        this.size = size;
        this.running = false;
        this.centerY = centerY;
        this.titleWidth = ImageManager.images[144].getWidth();
        this.titleHeight = ImageManager.images[144].getHeight();
        this.timerA = 0;
        this.subtitleWidth = ImageManager.images[145].getWidth();
        this.subtitleHeight = ImageManager.images[145].getHeight();
        this.timerB = 0;
        this.digitWidth = ImageManager.images[152].getWidth();
        this.digitHeight = ImageManager.images[152].getHeight();
        this.timerC = 0;
        this.tickerWidth = ImageManager.images[159].getWidth();
        this.tickerHeight = ImageManager.images[159].getHeight();
        this.bubble = new Animation2(ImageManager.images[166].getWidth(),
                ImageManager.images[166].getHeight(), 30, 26);
    }

    /**
     * The arguments matter only on the first call; later calls return the existing instance
     * unchanged.
     */
    public static PulseScreen getInstance(int centerY, int size) {
        if (instance == null) {
            instance = new PulseScreen(centerY, size);
        }
        return instance;
    }

    /**
     * level is in 1/256 units, so 256 gives pulseMax and 128 gives half of it.
     */
    public static void setPulseLevel(int level) {
        pulseRadius = pulseMax * level / 256;
    }

    public static void loadResources() {
        ImageManager.requestImage(144);
        ImageManager.requestImage(145);
        ImageManager.requestImage(146);
        ImageManager.requestImage(147);
        ImageManager.requestImage(148);
        ImageManager.requestImage(149);
        ImageManager.requestImage(150);
        ImageManager.requestImage(151);
        ImageManager.requestImage(152);
        ImageManager.requestImage(153);
        ImageManager.requestImage(154);
        ImageManager.requestImage(155);
        ImageManager.requestImage(156);
        ImageManager.requestImage(157);
        ImageManager.requestImage(158);
        ImageManager.requestImage(159);
        ImageManager.requestImage(160);
        ImageManager.requestImage(161);
        ImageManager.requestImage(162);
        ImageManager.requestImage(163);
        ImageManager.requestImage(164);
        ImageManager.requestImage(165);
        ImageManager.requestImage(166);
    }

    /**
     * reset runs before the thread starts so the first update sees initialised positions; calling
     * start while already running does nothing.
     */
    public final void start() {
        if (!this.running) {
            this.running = true;
            this.reset();
            (this.updater = new UpdateThread(this)).start();
        }
    }

    public final void draw(CanvasPainter canvas) {
        // Draws only while neither MainScreen.fadeAlpha nor the object layer's alpha is 255, and
        // only once image 144 is loaded.
        if (MainScreen.fadeAlpha != 255 && BubbleGame.objectLayer.getAlpha() != 255) {
            if (ImageManager.images[144] == null) {
                return;
            }
            canvas.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            // Top band gradient; the shader is cleared afterwards so later fills are unaffected.
            canvas.setShader(new LinearGradient(0.0f, 0.0f, 0.0f,
                    ScreenMetrics.halfHeight + ScreenMetrics.eighthHeight + ScreenMetrics.thirtySecondHeight,
                    -16533018, -1771267, Shader.TileMode.CLAMP));
            canvas.fillRect(0, 0, ScreenMetrics.screenWidth,
                    ScreenMetrics.halfHeight + ScreenMetrics.eighthHeight + ScreenMetrics.thirtySecondHeight);
            canvas.setShader((Shader) null);
            // Opacity grows with radius: at pulseMax it is 255, and at half of pulseMax it is 127.
            final int alpha = pulseRadius * 255 / pulseMax;
            if (pulseRadius > 0 && pulseRadius <= pulseMax
                    && this.centerY > 0 && alpha > 0 && alpha < 256) {
                canvas.setAlpha(alpha);
                final int phase = (int) this.waveOffset;
                canvas.setShader(new RadialGradient(
                        ScreenMetrics.halfWidth, this.centerY, pulseRadius,
                        -1, 16777215, Shader.TileMode.CLAMP));
                // Eight rays around the centre; the sine table holds 512 steps in 16.16 fixed point
                for (int offset = 0; offset < 512; offset += 64) {
                    // Adding 127, about a quarter of the 512-step cycle, turns the sine lookup
                    // into a cosine for x. Each triangle spans 32 of the 64 steps between ray
                    // starts, so rays and gaps alternate evenly, and waveOffset rotates them all.
                    final int x1 = ScreenMetrics.halfWidth
                            + (pulseRadius * SinTable.values[(offset + phase + 127) % 512] >> 16);
                    final int y1 = this.centerY
                            + (pulseRadius * SinTable.values[(offset + phase) % 512] >> 16);
                    final int x2 = ScreenMetrics.halfWidth
                            + (pulseRadius * SinTable.values[(offset + phase + 32 + 127) % 512] >> 16);
                    final int y2 = this.centerY
                            + (pulseRadius * SinTable.values[(offset + phase + 32) % 512] >> 16);
                    canvas.fillTriangle(ScreenMetrics.halfWidth, this.centerY, x1, y1, x2, y2);
                }
                canvas.setAlpha(255);
            }
            canvas.setShader((Shader) null);
            // Draw order sets layering: title, ticker, digit, bubble, then the subtitle on top.
            canvas.drawImage(ImageManager.images[144], this.titleWidth >> 1,
                    ScreenMetrics.screenHeight - (this.titleHeight >> 1), 3);
            // frameC selects one of images 159 to 165, raised from the bottom by 36% of the title
            // height.
            canvas.drawImage(ImageManager.images[this.frameC + 159],
                    this.tickerWidth >> 1,
                    ScreenMetrics.screenHeight - (this.tickerHeight >> 1)
                            - this.titleHeight * 360 / 1000,
                    3);
            // frameB selects one of images 152 to 158, placed at the right edge and raised by 25%
            // of the title height.
            canvas.drawImage(ImageManager.images[this.frameB + 152],
                    ScreenMetrics.screenWidth - (this.digitWidth >> 1),
                    ScreenMetrics.screenHeight - (this.digitHeight >> 1)
                            - this.titleHeight * 250 / 1000,
                    3);
            // bobY is the bubble's x and baseY - swayX its y, so the bubble rises toward the
            // screen edges.
            this.bubble.draw(canvas, ImageManager.images[166],
                    this.bobY, this.baseY - this.swayX, 33);
            // frameA selects one of images 145 to 151.
            canvas.drawImage(ImageManager.images[this.frameA + 145],
                    this.subtitleWidth >> 1,
                    ScreenMetrics.screenHeight - (this.subtitleHeight >> 1), 3);
            // Restores full opacity and unscaled drawing for whatever draws next.
            canvas.setAlpha(255);
            canvas.setFixedScale(256, 256);
        }
    }

    /**
     * UpdateThread sees running as false at its next loop check and exits.
     */
    public final void stop() {
        this.running = false;
    }

    public final void reset() {
        // Image 166's width divided by 26, matching the 26 passed to the bubble's Animation2; bobY
        // starts at minus this value.
        this.bobRange = ImageManager.images[166].getWidth() / 26;
        this.bobY = -this.bobRange;
        this.baseY = ScreenMetrics.screenHeight - this.subtitleHeight / 6;
        this.swayX = 0;
        this.swayMax = this.titleHeight / 12;
        this.movingUp = false;
        // The bubble waits 3000 ms before its first move.
        this.pauseTimer = 3000;
    }
}
