/*
 * Holds static settings for an on-screen text console: a 200-slot message buffer, a font, the
 * number of text rows that fit the screen height, and a scrollbar length scaled by visible rows
 * over 200. Every lifecycle method has an empty body, so calls to any of them do nothing.
 */
package com.renrolia.sweetandbubbleads;

public final class DebugConsole {

    protected static boolean initialized = false;
    protected static boolean active = false;
    private static javax.microedition.d.RecordStore currentScreen = null;
    private static final String[] messages = new String[200];
    private static final javax.microedition.graphics.Font font = javax.microedition.graphics.Font.create(0, 0, 8);
    private static final int fontHeight = font.getPixelSize() - 1;
    private static final int rowCount = ScreenMetrics.screenHeight / fontHeight - 2;
    private static final int barWidth = (ScreenMetrics.screenHeight - 4) * (rowCount * fontHeight) / (fontHeight * 200);
    private static int scrollOffset = 0;
    private static int itemIndex = 0;
    private static int itemCount = 0;
    static boolean visible = false;
    static boolean enabled = true;

    public static void initialize() {
    }

    public static void reset() {
    }

    public static void update() {
    }

    public static void render() {
    }

    public static void release() {
    }
}
