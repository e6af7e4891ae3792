/*
 * Draws and drives a touch settings screen with three rows (resolution, frame rate, sound), each a
 * label in the left column and a tappable value cell in the right. The constructor copies the
 * enable flags and calls layout, which computes the grid and seeds the values. handlePointer
 * cycles a tapped value and calls the empty hooks, which subclasses can override, and paint draws
 * the current state. values is static, so every instance and getValue share one array.
 */
package com.renrolia.sweetandbubbleads;

public class OptionsMenu {

    /**
     * Row indices into values, optionValues and optionNames; all three must list the rows in this
     * order.
     */
    public static int RESOLUTION_ITEM = 0;
    public static int FPS_ITEM = 1;
    public static int SOUND_ITEM = 2;
    
    private int screenWidth;
    private int screenHeight;
    private int rowCount;
    private int columnCount;
    private int[] rowY;
    private int[] columnX;
    private int itemWidth;
    private int itemHeight;
    private boolean[] enabled;
    javax.microedition.graphics.Font font;
    private static final String[][] optionValues = new String[][] { 
        new String[] { "240x320", "320x480", "480x800", "720x720", "720x1280"},//5
        new String[] { "10", "15", "30", "60" },
        new String[] { "SOUND OFF", "SOUND ON" },
    };
    private static final String[] optionNames = new String[] { "RESOLUTION", "FPS", "SOUND" };

    private static int[] values;

    /**
     * enabled needs at least three entries, because layout writes values slots 0 to 2 into an
     * array of that length. Building another menu replaces the shared values array.
     */
    protected OptionsMenu(int screenWidth, int screenHeight, boolean[] enabled, int resolutionOption, int fpsOption) {
        this.enabled = new boolean[enabled.length];
        OptionsMenu.values = new int[enabled.length];
        for (int i = 0; i < this.enabled.length; i++) {
            this.enabled[i] = enabled[i];
        }
        layout(screenWidth, screenHeight, resolutionOption, fpsOption, 1);
    }

    public static int getValue(int index) {
        return values[index];
    }

    public void onResolutionChanged() {
    }

    public void onFpsChanged() {
    }

    public void onApply() {
    }

    public void onSave() {
    }

    /**
     * For 320x480, items are 80x30, xSpacing is (320-160)/3 = 53 and ySpacing is (480-90)/4 = 97.
     * Columns then start at 53 and 186, and rows at 97, 224 and 351. The sound slot is set to 1
     * whatever soundOption holds.
     */
    public final void layout(int screenWidth, int screenHeight, int resolutionOption, int fpsOption, int soundOption) {
        
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.itemWidth = this.screenWidth / 4;
        this.itemHeight = this.screenHeight / 16;
        values[RESOLUTION_ITEM] = (byte) resolutionOption;
        values[FPS_ITEM] = (byte) fpsOption;
        values[SOUND_ITEM] = 1;
        this.rowCount = 3;
        this.columnCount = 2;
        int ySpacing = (this.screenHeight - this.rowCount * this.itemHeight) / (this.rowCount + 1);
        int xSpacing = (this.screenWidth - this.columnCount * this.itemWidth) / (this.columnCount + 1);
        this.columnX = new int[this.columnCount];
        this.rowY = new int[this.rowCount];
        for (int col = 0; col < this.columnCount; col++) {
            this.columnX[col] = ((col + 1) * xSpacing + this.itemWidth * col);
        }
        for (int row = 0; row < this.rowCount; row++) {
            this.rowY[row] = ((row + 1) * ySpacing + this.itemHeight * row);
        }
    }

    public final void handlePointer(int touchX, int touchY, boolean touch) {

        // The apply corner (bottom right, one item in size) is tested first, and the same touch
        // can still hit a cell or the save corner in this call.
        if (touchX > this.screenWidth - this.itemWidth && touchY > this.screenHeight - this.itemHeight && touch) {
            onApply();
        }

        for (int row = 0; row < this.rowCount; row++) {
            // A hit must fall strictly inside the right-hand cell of an enabled row; touches on
            // its edges do not count.
            if (!this.enabled[row] 
                || touchX <= this.columnX[1]
                || touchX >= this.columnX[1] + this.itemWidth
                || touchY <= this.rowY[row] 
                || touchY >= this.rowY[row] + this.itemHeight 
                || !touch) {
                continue;
            }
            // Wraps past the last option, e.g. FPS index 3 becomes 0; the sound row changes its
            // value but calls no hook.
            values[row] = (values[row] + 1) % optionValues[row].length;
            if (row == RESOLUTION_ITEM) {
                onResolutionChanged();
            } else if (row == FPS_ITEM) {
                onFpsChanged();
            }
        }

        if (touchY > ScreenMetrics.screenHeight - this.itemHeight && touchX < this.itemWidth && touch) {
            onSave();
        }
    }

    public final void paint(javax.microedition.graphics.CanvasPainter g) {
        g.clipRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // The font is created on the first paint and reused afterwards.
        if (this.font == null) {
            this.font = javax.microedition.graphics.Font.create(64, 0, 8);
        }
        g.setFont(this.font);
        
        for (int row = 0; row < this.rowCount; row++) {
            if (this.enabled[row]) {
                g.setColor(255, 255, 255);
                g.drawString(optionNames[row], this.columnX[0] + (this.itemWidth >> 1), this.rowY[row] + (this.itemHeight >> 1), 3);
                g.setColor(0, 255, 0);
                g.fillRect(this.columnX[1], this.rowY[row], this.itemWidth, this.itemHeight);
                g.setColor(255, 0, 0);
                g.drawString(optionValues[row][values[row]], this.columnX[1] + (this.itemWidth >> 1), this.rowY[row] + (this.itemHeight >> 1), 3);
            } else {
                g.setColor(100, 100, 100);
                g.drawString(optionNames[row], this.columnX[0] + (this.itemWidth >> 1), this.rowY[row] + (this.itemHeight >> 1), 3);
                g.setColor(50, 50, 50);
                g.fillRect(this.columnX[1], this.rowY[row], this.itemWidth, this.itemHeight);
                g.setColor(100, 100, 100);
                g.drawString(optionValues[row][values[row]], this.columnX[1] + (this.itemWidth >> 1), this.rowY[row] + (this.itemHeight >> 1), 3);
            }

        }

        g.setColor(255, 0, 0);
        g.drawString("<<", this.itemWidth >> 1, this.screenHeight - this.itemHeight + (this.itemHeight >> 1), 3);
        g.drawString("SAVE", this.screenWidth - this.itemWidth + (this.itemWidth >> 1), this.screenHeight - this.itemHeight + (this.itemHeight >> 1), 3);
    }
}
