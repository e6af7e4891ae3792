/*
 * Shows one label, with an optional six-frame icon strip, that slides in, rests and slides out
 * again. show sets state 1 and starts an ActionMenuThread, which calls limitFrameRate until state
 * returns to 0, and each call moves offset and advances the icon frame. hide moves states 1 or 2
 * to 3. When the slide-out reaches targetOffset, the state drops to 0 and the icon is cleared. The
 * fields are static, so only one menu is active at a time.
 */
package com.renrolia.sweetandbubbleads.ui;

import com.renrolia.sweetandbubbleads.FontManager;
import com.renrolia.sweetandbubbleads.ScreenMetrics;

import javax.microedition.graphics.CanvasPainter;
import javax.microedition.graphics.Image;

public final class ActionMenu extends BaseWidget {
    private static ActionMenu instance;
    private static Thread updater;
    private static float targetOffset;
    private static float speed;
    private static float offset;
    private static String label;
    private static Image icon;
    private static long animStartTime;
    private static long animElapsed;
    /**
     * Package-visible so ActionMenuThread can poll it: 0 hidden, 1 sliding in, 2 resting, 3
     * sliding out.
     */
    static int state;
    private static int segments;
    private static int segmentIndex;
    private static int segmentWidth;
    private static int iconHeight;
    private int anchor;
    private int side;

    private ActionMenu(int screenWidth, int screenHeight, int targetFps) {
        super(screenWidth, screenHeight, targetFps);
    }

    /**
     * Only the first call builds the widget, so later size and rate arguments are ignored.
     */
    public static ActionMenu getInstance(int screenWidth, int screenHeight, int targetFps) {
        if (instance == null) {
            instance = new ActionMenu(screenWidth, screenHeight, targetFps);
        }
        return instance;
    }

    /**
     * Measures the time since animStartTime on one call and, once it passes 80 ms, advances on the
     * next call, so each frame lasts a little over 80 ms. segmentIndex wraps by segments: with 6,
     * frame 5 is followed by frame 0.
     */
    private static void updateSegment() {
        if (icon == null) {
            return;
        }
        if (animElapsed > 80L) {
            animElapsed = 0L;
            animStartTime = System.currentTimeMillis();
            segmentIndex = (segmentIndex + 1) % segments;
        } else {
            animElapsed = System.currentTimeMillis() - animStartTime;
        }
    }

    public final synchronized void hide() {
        if (state == 1 || state == 2) {
            state = 3;
        }
    }

    /**
     * Draws nothing in state 0. Positions use offset with one sign in state 1 and the opposite
     * sign in states 2 and 3, so as offset counts down to 0 and back up, the item moves across its
     * anchor instead of returning the way it came.
     */
    public final void draw(CanvasPainter g) {
        switch (state) {
            case 1:
            case 2:
            case 3: {
                if (side == 0) {
                    String[] lines = {label};
                    int textX = anchor - (int) (state < 2 ? -offset : offset);
                    int textY = (screenHeight >> 1) + (iconHeight >> 1);
                    // The text box is three quarters of the screen wide and one and a half font-1
                    // lines high, so a 480-pixel screen gives a 360-pixel box.
                    int boxWidth = screenWidth - (screenWidth >> 2);
                    int boxHeight = FontManager.getHeight(1) + (FontManager.getHeight(1) >> 1);
                    FontManager.drawLines(g, 1, lines, textX, textY, boxWidth, boxHeight, 1, 16, true);
                } else if (side == 1) {
                    String[] lines = {label};
                    int textX = screenWidth >> 1;
                    int textY = anchor + (iconHeight >> 1) + (int) (state < 2 ? -offset : offset);
                    int boxWidth = screenWidth - (screenWidth >> 2);
                    int boxHeight = FontManager.getHeight(1) + (FontManager.getHeight(1) >> 1);
                    FontManager.drawLines(g, 1, lines, textX, textY, boxWidth, boxHeight, 1, 16, true);
                } else if (side == 2) {
                    String[] lines = {label};
                    int textX = screenWidth >> 1;
                    int textY = anchor - (int) (state < 2 ? -offset : offset) + (iconHeight >> 1);
                    int boxWidth = screenWidth - (screenWidth >> 2);
                    int boxHeight = FontManager.getHeight(1) + (FontManager.getHeight(1) >> 1);
                    FontManager.drawLines(g, 1, lines, textX, textY, boxWidth, boxHeight, 1, 16, true);
                }
                if (icon != null) {
                    if (side == 0) {
                        int clipX = anchor - (segmentWidth >> 1) + (int) (state < 2 ? -offset : offset);
                        int clipY = (screenHeight >> 1) - (iconHeight >> 1);
                        // Clips to a window one segment wide, then draws the whole strip shifted
                        // left by segmentWidth * segmentIndex so that only the current frame falls
                        // inside the window. For example, 40-pixel segments at index 2 shift the
                        // strip 80 pixels.
                        g.clipRect(clipX, clipY, segmentWidth, iconHeight);
                        int drawX = anchor - (segmentWidth >> 1) - segmentWidth * segmentIndex + (int) (state < 2 ? -offset : offset);
                        int drawY = (screenHeight >> 1) - (iconHeight >> 1);
                        g.drawImage(icon, drawX, drawY, 0x0);
                    } else if (side == 1) {
                        int clipX = (screenWidth >> 1) - (segmentWidth >> 1);
                        int clipY = anchor - (iconHeight >> 1) - (int) (state < 2 ? -offset : offset);
                        g.clipRect(clipX, clipY, segmentWidth, iconHeight);
                        int drawX = (screenWidth >> 1) - (segmentWidth >> 1) - segmentWidth * segmentIndex;
                        int drawY = anchor - (iconHeight >> 1) - (int) (state < 2 ? -offset : offset);
                        g.drawImage(icon, drawX, drawY, 0x0);
                    } else if (side == 2) {
                        int clipX = (screenWidth >> 1) - (segmentWidth >> 1);
                        int clipY = anchor - (iconHeight >> 1) + (int) (state < 2 ? -offset : offset);
                        g.clipRect(clipX, clipY, segmentWidth, iconHeight);
                        int drawX = (screenWidth >> 1) - (segmentWidth >> 1) - segmentWidth * segmentIndex;
                        int drawY = anchor - (iconHeight >> 1) + (int) (state < 2 ? -offset : offset);
                        g.drawImage(icon, drawX, drawY, 0x0);
                    }
                }
                g.clipRect(0, 0, screenWidth, screenHeight);
            }
        }
    }

    /**
     * Ignored unless the menu is hidden. side is always 0 here, so targetOffset is screenWidth -
     * anchor: a 480-pixel screen with anchor 240 starts 240 pixels out. A null bitmap leaves icon
     * unchanged, and icon is cleared when each slide-out ends.
     */
    public final void show(Image bitmap, String text, int anchorX) {
        if (state != 0) {
            return;
        }
        state = 1;
        side = 0;
        anchor = anchorX;
        if (side == 0) {
            targetOffset = ScreenMetrics.screenWidth - anchor;
        } else if (side == 1 || side == 2) {
            targetOffset = ScreenMetrics.screenHeight - anchor;
        }
        offset = targetOffset;
        segments = 6;
        label = text;
        if (bitmap != null) {
            icon = bitmap;
            segmentWidth = bitmap.getWidth() / segments;
            iconHeight = icon.getHeight();
        }
        updater = new ActionMenuThread(this);
        updater.start();
    }

    public final synchronized int getState() {
        return state;
    }

    @Override
    protected final void limitFrameRate() {
        super.limitFrameRate();
        switch (state) {
            case 1: {
                if (offset > 0.0f) {
                    speed = offset / 8.0f * ScreenMetrics.framesPerStep + 0.02f;
                    offset -= speed;
                    if (offset <= 0.0f) {
                        state = 2;
                        offset = 0.0f;
                        speed = 0.0f;
                    }
                }
                updateSegment();
                break;
            }
            case 2: {
                updateSegment();
                break;
            }
            case 3: {
                // The inner difference reduces to speed, so the slide-out accelerates: each step
                // adds an eighth of the current speed, times framesPerStep, plus 0.02. Starting
                // from speed 0 after state 2 at rate 1, the speed goes 0.02, then 0.0425.
                speed += Math.abs((targetOffset - (targetOffset - speed)) / 8.0f * ScreenMetrics.framesPerStep) + 0.02f;
                offset += speed;
                if (offset >= targetOffset) {
                    offset = targetOffset;
                    state = 0;
                    icon = null;
                }
                updateSegment();
            }
        }
    }
}
