/*
 * Lays out, draws and hit-tests an on-screen keyboard of four rows: digits, two letter rows, and a
 * last row holding the '>' space key and '<'. The constructor fixes each key's top-left corner in
 * keyBounds. handlePress selects a key and sets the static keyHeld flag, which makes draw show a
 * balloon over it. handleRelease turns a release on a key into one pending character, which the
 * caller checks with hasChar and reads once with takeChar.
 */
package com.renrolia.sweetandbubbleads;

import android.graphics.Paint;
import android.graphics.RectF;

public final class VirtualKeyboard {

    private int keyWidth = 0;
    private int keyHeight = 0;
    public static final String[][] keyRows = {{"0", "1", "2", "3", "4", "5","6","7","8","9"},
                                                {"Q","W","E","R","T","Y","U","I","O","P"},
                                                {"A","S","D","F","G","H","J","K","L","Ñ"},
                                                {"Z", "X", "C", "V", "B", "N", "M", ">", "<"}};
    /**
     * Sized from row 0, which at ten keys is the longest row, so the nine-key last row fits.
     */
    private final int[][][] keyBounds = new int[keyRows.length][keyRows[0].length][2];
    private int keyGap;
    private int rowGap;
    private int originX;
    private int originY;
    private int rowY;
    private int keyboardWidth;
    private int keyboardHeight;
    private final int[] rowOffsets = new int[keyRows.length];
    private final int[] selectedKey = new int[2];
    /**
     * '#' marks an empty slot; no key label produces it.
     */
    private char pendingChar = '#';
    // row background colours (ARGB)
    private static final int[] keyColors = {-2007873440, 
                                             -2007873440};
    /**
     * Static, so the held state is shared by every keyboard instance.
     */
    public static boolean keyHeld;

    public VirtualKeyboard(int startY, int pKeyWidth, int pKeyHeight, int gapX,
            int gapY) {
        try {
            this.rowY = 0;
            this.originY = startY;
            this.keyWidth = pKeyWidth;
            this.keyHeight = pKeyHeight;
            this.keyGap = gapX;
            this.rowGap = gapY;
            
            // With keyWidth 30 and keyGap 4 the width is 10*34 - 8 = 332, and on a 480-wide screen
            // originX is 240 - 166 = 74.
            this.keyboardWidth = (keyRows[0].length * (this.keyWidth + this.keyGap) - this.keyGap * 2);
            this.originX = (ScreenMetrics.halfWidth - (this.keyboardWidth >> 1));
            this.keyboardHeight = ((FontManager.spacingTable[this.rowY]) + this.rowGap) * keyRows.length;
            // Rows 1 and 2 are centred in the keyboard width, but with ten keys like row 0 their
            // offsets come out 0. Row 3's offset is never assigned and keeps the array default 0.
            this.rowOffsets[0] = 0;
            this.rowOffsets[1] = ((this.keyboardWidth >> 1) - ((keyRows[1].length * (this.keyWidth + this.keyGap) - this.keyGap * 2) >> 1));
            this.rowOffsets[2] = ((this.keyboardWidth >> 1) - ((keyRows[2].length * (this.keyWidth + this.keyGap) - this.keyGap * 2) >> 1));
            int y = startY;
            for (int row = 0; row < keyRows.length; row++) {
                int x = this.originX + rowOffsets[row];
                for (int ch = 0; ch < keyRows[row].length; ch++) {
                    this.keyBounds[row][ch][0] = x;
                    this.keyBounds[row][ch][1] = y;
                    x += this.keyWidth + this.keyGap;
                }
                y += this.keyHeight + this.rowGap;
            }
        } catch( Exception e){ e.printStackTrace();
        }
        System.out.println("Keyboard has been created");
    }

    public final void draw(javax.microedition.graphics.CanvasPainter g, int scroll) {
        int y = this.originY - scroll;

        int focusedX = -1;
        int focusedY = -1;
        String focusedLabel = "";
        for (int row = 0; row < keyRows.length; row++) {
            
            int x = this.originX + rowOffsets[row];
            g.setColor(keyColors[(row % 2)]);
            // Each row gets a rounded bar across the screen, with a margin of one thirty-second of
            // the width on each side.
            g.fillRoundRect((ScreenMetrics.thirtySecondWidth), y,
                    ScreenMetrics.screenWidth - ScreenMetrics.sixteenthWidth, keyHeight,
                    ScreenMetrics.thirtySecondWidth, ScreenMetrics.thirtySecondWidth);
            g.setAlpha(255);

            for (int ch = 0; ch < keyRows[row].length; ch++) {
                // Keeps the selected key's corner and label so the balloon is drawn after all
                // rows, on top of them.
                boolean isSelected = (row == this.selectedKey[0]) && (ch == this.selectedKey[1]);
                if (isSelected) {
                    focusedLabel = keyRows[row][ch];
                    focusedX = x;
                    focusedY = y;
                }
                FontManager.drawString(g, 0, keyRows[row][ch], x + (keyWidth >> 1), y + (
                        keyHeight >> 1), 3, 1);
                x += this.keyWidth + this.keyGap;
            }

            y += this.keyHeight + this.rowGap;
        }
        
        // With keyWidth 30 and keyHeight 40, the balloon is 50x30 at (focusedX - 10, focusedY -
        // 35). The triangle's base spans the key centre ±7 at focusedY - 10, with its tip at
        // focusedY + 10.
        if (focusedLabel.length() > 0 && keyHeld) {

            int ballonY = focusedY - keyHeight;

            g.setColor(-3268710);

            int balloonX = focusedX - (keyHeight >> 2);
            int balloonY = ballonY + (keyHeight >> 3);
            int balloonWidth = keyWidth + (keyHeight >> 1);
            int balloonHeight = keyHeight - (keyHeight >> 2);

            g.paint.setStyle(Paint.Style.FILL);
            RectF oval = new RectF(balloonX, balloonY, balloonX + balloonWidth, balloonY + balloonHeight);
            // Drawn straight on the Android canvas, with corner radii equal to the full width and
            // height.
            g.canvas.drawRoundRect(oval, balloonWidth, balloonHeight, g.paint);
            int triangleTipX = focusedX + (keyWidth >> 1);

            int triangleTopY = ballonY + keyHeight;
            int triangleBottomY = ballonY + keyHeight - (keyHeight >> 2);

            g.fillTriangle((focusedX + (keyWidth >> 1)) - ((keyWidth >> 2)), triangleBottomY, (focusedX + (keyWidth >> 1)) + ((keyWidth >> 2)), triangleBottomY, triangleTipX,
                    triangleTopY + (keyHeight >> 2));
            
            FontManager.drawString(g, 0, focusedLabel, focusedX + (keyWidth >> 1), ballonY + (keyHeight >> 1), 3, 1);
        }
    }

    public final boolean hasChar() {
        return this.pendingChar != '#';
    }

    public final char takeChar() {
        // Returns '\000' when nothing is pending; reading clears the character, so each release is
        // delivered once.
        if (this.pendingChar == '#') {
            return '\000';
        }
        char result = this.pendingChar;
        this.pendingChar = '#';
        return result;
    }

    public final boolean handlePress(int tx, int ty) {
        int keyAreaWidth = this.keyWidth + this.keyGap;
        int keyAreaHeight = this.keyHeight + this.rowGap;
        // Cleared first, so a press outside every key hides the balloon and returns false.
        keyHeld = false;

        int hitRow = -1;

        // Row bands start at originY and are key height plus row gap tall, inclusive at both ends,
        // so a shared edge goes to the upper row; with a 44-pixel band, offset 44 picks row 0.
        int rowIndex = ty - this.originY;
        for (int r = 0; r < keyRows.length; r++) {
            if ((rowIndex < keyAreaHeight * r)
                    || (rowIndex > (r + 1) * keyAreaHeight)) {
                continue;
            }
            hitRow = r;
            break;
        }
        if (hitRow >= 0) {

            for (int c = 0; c < keyRows[hitRow].length; c++) {
                int keyX = this.keyBounds[hitRow][c][0];
                int keyY = this.keyBounds[hitRow][c][1];
                if ((tx < keyX) || (tx > keyX + keyAreaWidth) || (ty < keyY)
                        || (ty > keyY + keyAreaHeight)) {
                    continue;
                }
                // The click sound plays only when the selection moves to a different key.
                if ((this.selectedKey[0] != hitRow)
                        || (this.selectedKey[1] != c)) {
                    SoundManager.playSfx(0, false);
                }
                this.selectedKey[0] = hitRow;
                this.selectedKey[1] = c;


                keyHeld = true;
                return true;
            }
        }
        return keyHeld;
    }

    public final boolean handleRelease(int tx, int ty) {
        // Acts only after a press landed on a key. keyHeld is cleared either way, so a release off
        // the keys types nothing.
        if (keyHeld) {
            int keyAreaWidth = this.keyWidth + this.keyGap;
            int keyAreaHeight = this.keyHeight + this.rowGap;
            keyHeld = false;

            int hitRow = -1;

            int rowIndex = ty - this.originY;
            for (int r = 0; r < keyRows.length; r++) {
                if ((rowIndex < keyAreaHeight * r)
                        || (rowIndex > (r + 1) * keyAreaHeight)) {
                    continue;
                }
                hitRow = r;
                break;
            }
            if (hitRow >= 0) {
                for (int c = 0; c < keyRows[hitRow].length; c++) {
                    int keyX = this.keyBounds[hitRow][c][0];
                    int keyY = this.keyBounds[hitRow][c][1];
                    if ((tx < keyX) || (tx > keyX + keyAreaWidth) || (ty < keyY)
                            || (ty > keyY + keyAreaHeight)) {
                        continue;
                    }
                    this.pendingChar = keyRows[hitRow][c].charAt(0);
                    // '>' is the space key
                    if (this.pendingChar == '>') {
                        this.pendingChar = ' ';
                    }
                    this.selectedKey[0] = hitRow;
                    this.selectedKey[1] = c;
                    return true;
                }
            }
        }
        return false;
    }
}
