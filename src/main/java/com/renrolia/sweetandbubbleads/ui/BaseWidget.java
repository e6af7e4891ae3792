/*
 * Common base for the sliding widgets. The screen size and frame clock are static and slideOffset
 * belongs to each instance. limitFrameRate paces each frame and records its length and the frames
 * per second.
 */
package com.renrolia.sweetandbubbleads.ui;

public abstract class BaseWidget {
    protected static int screenWidth;
    protected static int screenHeight;
    public static long frameDeltaMs;
    public static long lastFrameClock;
    protected float slideOffset;
    protected float velocity;
    protected int lastFps;
    protected int frameCount;
    private long lastTickTime = System.currentTimeMillis();
    private int framesThisSecond;
    private int elapsedMs;
    protected final int baseSize = 0x50;
    protected int targetFps;

    /**
     * Assigns static fields, so constructing any widget resets the screen size for all of them.
     */
    public BaseWidget(int screenWidth, int screenHeight, int targetFps) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.targetFps = targetFps;
    }

    public final void setPosition(float pos) {
        slideOffset = pos;
    }

    protected void limitFrameRate() {
        frameDeltaMs = System.currentTimeMillis() - lastFrameClock;
        lastFrameClock = System.currentTimeMillis();

        // Caps the measured delta at 100 ms, so a long stall counts as a single 100 ms frame.
        if (frameDeltaMs > 100L) {
            frameDeltaMs = 100L;
        }

        // Yields in a loop until 1000 / targetFps ms have passed since the last tick, which is 33
        // ms at 30 fps.
        while ((System.currentTimeMillis() - lastTickTime) < (1000 / targetFps)) {
            Thread.yield();
        }

        elapsedMs += (int) (System.currentTimeMillis() - lastTickTime);
        if (elapsedMs < 1000) {
            framesThisSecond++;
        } else {
            lastFps = framesThisSecond;
            elapsedMs = 0;
            framesThisSecond = 0;
        }

        lastTickTime = System.currentTimeMillis();
        frameCount++;
    }

    /**
     * Scales per-frame steps relative to 60 fps: 30 fps gives 2, 60 gives 1, and 45 also gives 1
     * by integer division.
     */
    protected final int getFrameScale() {
        return 60 / targetFps;
    }
}
