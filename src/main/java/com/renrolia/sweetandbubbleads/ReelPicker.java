/*
 * A static, single-instance menu picker: init lays out reelCount rows, each showing one option
 * from its own list, and after that update and render run once per frame. In the default vertical
 * layout the rows slide in one after another, taps or keys change the current row and step its
 * option, and reset sends the rows off to the left and right until isFinished turns true. With
 * horizontal set after init, only the current row is shown, as a swipeable carousel with an icon
 * that plays a squash animation. update clears and then sets one-frame flags that callers read
 * through isSelected, isValueChanged, getCurrentIndex and getSelectedOption. All state is static,
 * so only one picker can exist at a time.
 */
package com.renrolia.sweetandbubbleads;

public final class ReelPicker {

    /**
     * Centre x of the rows, and centre y of the first row once init has shifted it up by half the
     * block height.
     */
    static int originX;
    static int originY;
    /**
     * Per-row horizontal offset in pixels that render subtracts from the row's x: init sets it to
     * screenWidth, it eases to 0 during entry, and it grows by SLIDE_SPEED each frame during the
     * exit.
     */
    static int[] itemOffsets;
    /**
     * Per-row position within that row's optionIndices list, not a label index; the text shown is
     * labels[optionIndices[i][reelIndices[i]]].
     */
    static byte[] reelIndices;
    static int reelCount;
    static int currentIndex;
    public static boolean canSelect;
    /**
     * When set, a tap or activation key on a row with several options steps its option forward
     * instead of reporting a selection.
     */
    public static boolean cycleOnSelect;
    static byte[][] optionIndices;
    static byte[][] subLabelIndices;
    public static int itemHeight;
    public static int totalHeight;
    public static int bonusCount;
    static int titleIndex;
    public static String[] labels;
    public static String[] subLabels;
    public static boolean horizontal;
    static boolean dragging;
    static int dragStartIndex;
    static int dragCurrentIndex;
    static int dragFrames;
    private static long startTime;
    private static short anchor;
    private static byte normalFont;
    private static byte selectedFont;
    public static int frameCount = 0;
    /**
     * Reveal value passed to FontManager.drawString: it climbs toward titleLength while the picker
     * is active and falls back to 0 on exit, and both exit paths wait for it to reach 0.
     */
    private static int fadeCounter = 0;
    private static int titleLength = 0;
    public static final int BASE_SIZE;
    private static boolean indexChanged;
    private static boolean valueChanged;
    private static int[] iconIds;
    /**
     * Carousel drag offset in pixels: the current icon is drawn this far from the centre, and the
     * neighbour on the opposite side is drawn one SLIDE_STEP beyond it.
     */
    private static int slideOffset;
    private static int previousSlideOffset;
    public static int idleFrames = 0;
    /**
     * Set by reset and cleared only by init; finished becomes true once the exit animation and the
     * fade have both completed.
     */
    private static boolean exiting;
    private static boolean finished;
    private static boolean moving;
    private static boolean selected;
    private static boolean menuRequested;
    private static boolean backRequested;
    /**
     * True only on a frame when the touch is held on a vertical row; render then draws the current
     * row with its pressed bar.
     */
    private static boolean hitFlag;
    private static final int SLIDE_STEP;
    private static final int TEXT_GAP;
    public static final int SLIDE_SPEED;
    static int buttonSize;
    private static int phase;
    /**
     * Icon scale in 256ths as passed to setFixedScale; render restores 256 after the current icon,
     * so 256 means normal size.
     */
    private static int scaleX;
    private static int scaleY;
    /**
     * Milliseconds of squash animation so far; from 920 on, the icon is drawn unscaled.
     */
    private static int phaseTimer;
    private static int targetStart;
    private static int targetEnd;
    private static int phaseTime;
    private static int endTimer;
    /**
     * Counts the consecutive frames the touch has stayed on the same row; the press sound plays
     * only when it is 1.
     */
    private static int hitCount;
    /**
     * Set by forceAdvance and cleared when a vertical-mode update steps the current row's option
     * forward.
     */
    private static boolean forceNext;

    /**
     * Starts the exit only once; later calls do nothing until init runs again. Zeroing the offsets
     * in vertical mode makes every row leave from rest, even one whose entry slide had not
     * finished.
     */
    public static void reset() {
        if (exiting) {
            return;
        }
        exiting = true;
        finished = false;
        endTimer = 0;
        if (!horizontal) {
            byte i = 0;
            while(i < reelCount) {
                itemOffsets[i] = 0;
                ++i;
            }
        }
    }

    /**
     * option is truncated to a byte and must be below optionIndices[reel].length, or render reads past
     * that row's list.
     */
    public static void setOptionIndex(final int reel, final int option) {
        reelIndices[reel] = (byte)option;
    }

    /**
     * Draws the picker from the state that update left. It changes only the painter's clip, colour
     * and scale, not the picker's fields.
     */
    public static void render(final javax.microedition.graphics.CanvasPainter canvasPainter) {
        if (horizontal) {
            int centerX = originX;
            int centerY = originY;
            if (optionIndices[currentIndex].length > 1) {
                // The arrows are half a font-0 line high: one triangle above the label and one
                // below, drawn only when the current row has more than one option.
                final int arrowSize = FontManager.getHeight(0) >> 1;
                canvasPainter.setColor(-65281);
                canvasPainter.fillTriangle(centerX, centerY - arrowSize - arrowSize, centerX + arrowSize, centerY - arrowSize, centerX - arrowSize, centerY - arrowSize);
                canvasPainter.fillTriangle(centerX, centerY + (int)(arrowSize * 1.5f) + arrowSize, centerX - arrowSize, centerY + (int)(arrowSize * 1.5f), centerX + arrowSize, centerY + (int)(arrowSize * 1.5f));
            }
            // The clip is reset before the text because the icon pass below narrows it.
            canvasPainter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            FontManager.drawString(canvasPainter, normalFont, labels[optionIndices[currentIndex][reelIndices[currentIndex]]], centerX, centerY, anchor, fadeCounter);
            if (subLabelIndices != null && subLabelIndices[currentIndex] != null) {
                // The sub-label sits above the main label by twice TEXT_GAP plus one line, and the
                // icons are placed from this raised y.
                centerY -= (TEXT_GAP << 1) + FontManager.getHeight(0);
                FontManager.drawString(canvasPainter, normalFont, subLabels[subLabelIndices[currentIndex][reelIndices[currentIndex]]], centerX, centerY, anchor, fadeCounter);
            }
            // When images 18 and 5 are both loaded, the icons are clipped to a centred column as
            // wide as image 5, so icons sliding past are cut off at its edges.
            if (ImageManager.images[18] != null && ImageManager.images[5] != null) {
                canvasPainter.clipRect(ScreenMetrics.halfWidth - (ImageManager.images[5].getWidth() >> 1), 0, ImageManager.images[5].getWidth(), ScreenMetrics.screenHeight);
            }
            if (bonusCount > 0 && iconIds != null) {
                final int iconY = centerY - (TEXT_GAP + (bonusCount >> 1));
                if (scaleX != 256) {
                    canvasPainter.setFixedScale(scaleX, scaleY);
                }
                // The scale is set back to 256 right after the current icon, so only that icon is
                // squashed and its neighbours draw at normal size.
                canvasPainter.drawImage(ImageManager.images[iconIds[currentIndex]], slideOffset + centerX, iconY, 3);
                canvasPainter.setFixedScale(256, 256);
                if (slideOffset > 0) {
                    // Adding reelCount before the modulo keeps the operand non-negative: with 4
                    // rows and currentIndex 0 the previous row is (0+4-1)%4 = 3. That neighbour is
                    // drawn one SLIDE_STEP to the left, so the two icons move together as
                    // slideOffset falls to 0.
                    final int previousIndex = (currentIndex + reelCount - 1) % reelCount;
                    canvasPainter.drawImage(ImageManager.images[iconIds[previousIndex]], slideOffset + centerX - ReelPicker.SLIDE_STEP, iconY, 3);
                }
                if (slideOffset < 0) {
                    final int nextIndex = (currentIndex + reelCount + 1) % reelCount;
                    canvasPainter.drawImage(ImageManager.images[iconIds[nextIndex]], centerX + slideOffset + ReelPicker.SLIDE_STEP, iconY, 3);
                }
            }
            canvasPainter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        }
        else {
            if (titleIndex != -1) {
                // The title is drawn above the first row, raised by a sixth of a line like the row
                // labels.
                FontManager.drawString(canvasPainter, 0, LanguageLoader.strings[titleIndex], originX, originY - itemHeight - FontManager.getHeight(0) / 6, 65, fadeCounter);
            }
            int i = 0;
            int rowY = originY;
            while(i < reelCount) {
                int rowX = originX;
                int dropOffset = 0;
                // A nonzero offset shifts the row left by that amount. During entry only, it also
                // lowers the row by an eighth of the offset, so rows drop into place as they slide
                // in; the exit skips this drop.
                if (itemOffsets[i] != 0) {
                    rowX -= itemOffsets[i];
                    if (!exiting) {
                        dropOffset = itemOffsets[i] >> 3;
                    }
                }
                final int itemY = rowY + dropOffset;
                int barWidth = ScreenMetrics.screenWidth - ScreenMetrics.quarterWidth;
                final boolean highlighted = currentIndex == i && hitFlag;
                if (ImageManager.images[4] != null) {
                    // Image 4 is read as three equal columns and two rows, each tileHeight tall.
                    // The upper row is shown for the highlighted row; otherwise the image is drawn
                    // tileHeight higher under the same clip, which shows the lower row instead.
                    final int capWidth = ImageManager.images[4].getWidth() / 3;
                    final int tileHeight = ImageManager.images[4].getBaselineRow();
                    final int clipY = itemY - (tileHeight >> 1);
                    final int imageY = clipY - (highlighted ? 0 : tileHeight);
                    final int barLeft = rowX - (barWidth >> 1);
                    canvasPainter.clipRect(barLeft, clipY, capWidth, tileHeight);
                    canvasPainter.drawImage(ImageManager.images[4], barLeft, imageY, 0);
                    // Each tile clips a window tileStep wide and draws the image shifted left by
                    // capWidth, showing its columns from capWidth to 3*capWidth. The fill clip
                    // ends at fillEnd, so the last tile stops where the right cap begins: with
                    // capWidth 10 and barWidth 180, tiles start at 10, 30 and so on up to 150, and
                    // the one at 150 is cut at 170.
                    final int tileStep = capWidth << 1;
                    final int fillEnd = barWidth - capWidth;
                    canvasPainter.clipRect(barLeft, clipY, fillEnd, tileHeight);
                    // save stores the fill clip, so each restore undoes one tile's intersect
                    // before the next tile narrows the clip again.
                    canvasPainter.save();
                    // Tile the middle part of the bar between the two end caps
                    int tileX = capWidth;
                    while (tileX < fillEnd) {
                        canvasPainter.intersectClipRect(barLeft + tileX, clipY, tileStep, tileHeight);
                        canvasPainter.drawImage(ImageManager.images[4], barLeft + tileX - capWidth, imageY, 0);
                        canvasPainter.restore();
                        tileX += tileStep;
                    }
                    canvasPainter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
                    // The right cap is drawn from the image's first column with transform 2,
                    // placed so that it ends at the bar's right edge.
                    canvasPainter.drawRegion(ImageManager.images[4], 0, highlighted ? 0 : tileHeight, capWidth, tileHeight, 2, (barWidth >> 1) + rowX - capWidth, clipY, 0);
                }
                else {
                    // Without image 4 the bar is a filled rectangle seven eighths of itemHeight
                    // tall (21 for 24) with a 2-pixel border, and the inner colour marks the
                    // highlighted row.
                    final int barHeight = itemHeight - (itemHeight >> 3);
                    canvasPainter.setColor(-12934965);
                    canvasPainter.fillRect(rowX - (barWidth >> 1), itemY - (barHeight >> 1), barWidth, barHeight);
                    canvasPainter.setColor(highlighted ? -4925203 : -9729379);
                    canvasPainter.fillRect(rowX - (barWidth >> 1) + 2, itemY - (barHeight >> 1) + 2, barWidth - 4, barHeight - 4);
                }
                // The current row uses selectedFont and the others use normalFont; init sets both
                // to 0.
                FontManager.drawString(canvasPainter, (i == currentIndex) ? selectedFont : normalFont, labels[optionIndices[i][reelIndices[i]]], rowX, rowY + dropOffset - FontManager.getHeight(0) / 6, anchor, -1);
                rowY += itemHeight;
                ++i;
            }
        }
    }

    /**
     * Must run before update or render, because it allocates the per-row arrays. It leaves
     * horizontal false and canSelect true, so a caller that wants other values sets them after
     * this call.
     */
    public static void init(final String[] labels, final byte[][] optionIndices, final int titleIndex, final short originX, final short originY, final int currentIndex, final int reelCount, final int itemHeight) {
        ReelPicker.originX = originX;
        ReelPicker.originY = originY;
        finished = (exiting = false);
        moving = true;
        ReelPicker.labels = labels;
        ReelPicker.optionIndices = optionIndices;
        ReelPicker.titleIndex = titleIndex;
        normalFont = 0;
        selectedFont = 0;
        anchor = 3;
        ReelPicker.reelCount = reelCount;
        ReelPicker.currentIndex = currentIndex;
        // A non-positive itemHeight falls back to the height of one line in font 0.
        ReelPicker.itemHeight = ((itemHeight <= 0) ? FontManager.getHeight(0) : itemHeight);
        totalHeight = ReelPicker.reelCount * ReelPicker.itemHeight;
        // Centres the block of rows on the given y: 4 rows of 20 pixels at y 100 give totalHeight
        // 80 and originY 70, so the row centres are 70, 90, 110 and 130.
        ReelPicker.originY -= (totalHeight >> 1) - (ReelPicker.itemHeight >> 1);
        itemOffsets = new int[ReelPicker.reelCount];
        reelIndices = new byte[ReelPicker.reelCount];
        int j = 0;
        while(j < ReelPicker.reelCount) {
            // Each row starts a full screen width away and stays off screen until its slide
            // begins.
            itemOffsets[j] = ScreenMetrics.screenWidth;
            ++j;
        }
        frameCount = 0;
        fadeCounter = 0;
        indexChanged = false;
        valueChanged = false;
        // fadeCounter climbs up to this cap, the title length plus 2. With no title (-1) the cap is
        // 0. The title is one of LanguageLoader.strings, as paint draws it.
        if (ReelPicker.titleIndex != -1) {
            titleLength = LanguageLoader.strings[ReelPicker.titleIndex].length() + 2;
        }
        else {
            titleLength = 0;
        }
        horizontal = false;
        canSelect = true;
        // Start time of the staggered slide-in that update eases each row from.
        startTime = BubbleGame.frameStartTime;
    }

    public static boolean isExiting() {
        return exiting;
    }

    public static boolean isFinished() {
        return finished;
    }

    /**
     * Runs one frame of input and animation. The one-frame flags are cleared first, so each stays
     * true only until the next update, and callers must read them between two updates.
     */
    public static void update() {
        selected = false;
        menuRequested = false;
        backRequested = false;
        indexChanged = false;
        valueChanged = false;
        hitFlag = false;
        // dragFrames counts the update calls the current touch has lasted, and the code below uses
        // it to tell a tap from a hold or a flick.
        if (dragging) {
            ++dragFrames;
        }
        if (!horizontal) {
            if (!exiting) {
                for(byte i = 0; i < reelCount; ++i) {
                    // Each row's touch band is itemHeight tall and centred on the row, and the
                    // first row hit wins. Touching a row other than the current one makes it
                    // current and restarts hitCount, so the press sound plays on the next frame.
                    if (BubbleGame.checkTapInRegion(originY + itemHeight * i - (itemHeight >> 1), ScreenMetrics.screenWidth, originY + itemHeight * i + (itemHeight >> 1), false, true)) {
                        if (BubbleGame.touchState[0] != 0) {
                            hitFlag = true;
                            ++hitCount;
                        }
                        if (!dragging) {
                            ReelPicker.dragStartIndex = i;
                            ReelPicker.dragCurrentIndex = i;
                            dragging = true;
                        }
                        if (currentIndex != i) {
                            ReelPicker.dragCurrentIndex = (currentIndex = i);
                            indexChanged = true;
                            hitCount = 0;
                            break;
                        }
                        break;
                    }
                }
                // On release, a press that began and ended on the same row and lasted fewer than
                // fpsSetting update calls counts as a tap.
                if (!BubbleGame.checkTapPressed(false, true) && dragging) {
                    if (ReelPicker.dragStartIndex == ReelPicker.dragCurrentIndex && dragFrames < ScreenMetrics.fpsSetting) {
                        if (cycleOnSelect && optionIndices[currentIndex].length != 1) {
                            // With 3 options at position 2 this gives (3+3)%3 = 0, so the option
                            // wraps to the first.
                            reelIndices[currentIndex] = (byte)((optionIndices[currentIndex].length + (reelIndices[currentIndex] + 1)) % optionIndices[currentIndex].length);
                            valueChanged = true;
                        }
                        else {
                            selected = true;
                        }
                    }
                    dragging = false;
                    dragFrames = 0;
                }
                // moving ends up true only if at least one row still had a positive offset this
                // frame.
                moving = false;
                // Items slide in one after another, each delayed by 200 ms
                for(byte i = 0; i < reelCount; ++i) {
                    if (itemOffsets[i] > 0) {
                        // The offset is screenWidth minus SinTable.ease over 500 ms. Once it is no
                        // longer positive, it is clamped to 0 and no longer recomputed.
                        itemOffsets[i] = ScreenMetrics.screenWidth - SinTable.ease((int)(BubbleGame.frameStartTime - (startTime + i * 200)), 500, ScreenMetrics.screenWidth);
                        moving = true;
                    }
                    else {
                        itemOffsets[i] = 0;
                    }
                }
                // Without a hit this frame, hitCount restarts, so the next press plays the sound
                // again.
                if (!hitFlag) {
                    hitCount = 0;
                }
            }
            else {
                for(byte i = 0; i < reelCount; ++i) {
                    // Even rows move by +SLIDE_SPEED each frame and odd rows by -SLIDE_SPEED.
                    // Because render subtracts the offset, even rows leave to the left and odd
                    // rows to the right.
                    itemOffsets[i] += ((i % 2 == 0) ? ReelPicker.SLIDE_SPEED : (-ReelPicker.SLIDE_SPEED));
                }
                // The exit finishes only once row 0 is more than one and a half screen widths out
                // and the fade is back at 0.
                if (itemOffsets[0] > ScreenMetrics.screenWidth + ScreenMetrics.halfWidth && fadeCounter <= 0) {
                    finished = true;
                }
            }
        }
        else if (!exiting) {
            // On the first frame of contact the press x is moved by slideOffset, so a drag
            // continues from an icon that is still easing back instead of snapping it to the
            // finger.
            if (BubbleGame.checkTapInRegion(0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - ImageManager.images[16].getWidth(), false, true)) {
                if (!dragging) {
                    BubbleGame.pressX[0] -= slideOffset;
                }
                previousSlideOffset = slideOffset;
                slideOffset = BubbleGame.touchX[0] - BubbleGame.pressX[0];
                dragging = true;
            }
            if (!BubbleGame.checkTapPressed(false, true) && dragging) {
                // A release past a third of the screen, or a flick whose last frame moved more
                // than a sixteenth of the width, moves to the next row. Adding SLIDE_STEP keeps
                // the picture still: on a 240-pixel screen, a release at -90 gives slideOffset
                // 150, so the new icon is drawn at +150 and the old one, now the previous row,
                // stays at 150-240 = -90.
                if (slideOffset < -ScreenMetrics.screenWidth / 3 || (dragFrames > 2 && slideOffset - previousSlideOffset < -ScreenMetrics.sixteenthWidth)) {
                    slideOffset += ReelPicker.SLIDE_STEP;
                    currentIndex = (byte)((reelCount + currentIndex + 1) % reelCount);
                    indexChanged = true;
                }
                else if (slideOffset > ScreenMetrics.screenWidth / 3 || (dragFrames > 2 && previousSlideOffset - slideOffset < -ScreenMetrics.sixteenthWidth)) {
                    slideOffset -= ReelPicker.SLIDE_STEP;
                    currentIndex = (byte)((reelCount + currentIndex - 1) % reelCount);
                    indexChanged = true;
                }
                // A release with almost no horizontal or vertical travel counts as a tap and is
                // tested against the arrow boxes first, then the centre.
                if (!indexChanged && Math.abs(slideOffset) < ScreenMetrics.twentyFourthWidth && ImageManager.images[5] != null && Math.abs(BubbleGame.touchY[0] - BubbleGame.pressY[0]) < ScreenMetrics.twentyFourthHeight) {
                    final int arrowSize = ImageManager.images[18].getWidth();
                    // The arrow boxes are as wide and tall as image 18, centred at half the block
                    // height above originY, one on each edge of the image 5 column.
                    final int arrowY = originY - (totalHeight >> 1);
                    final int leftArrowX = ScreenMetrics.halfWidth - (ImageManager.images[5].getWidth() >> 1);
                    boolean arrowHit;
                    if (BubbleGame.touchX[0] < leftArrowX + (arrowSize >> 1) && BubbleGame.touchX[0] > leftArrowX - (arrowSize >> 1) && BubbleGame.touchY[0] < arrowY + (arrowSize >> 1) && BubbleGame.touchY[0] > arrowY - (arrowSize >> 1)) {
                        slideOffset = -ReelPicker.SLIDE_STEP;
                        currentIndex = (byte)((reelCount + currentIndex - 1) % reelCount);
                        indexChanged = true;
                        arrowHit = true;
                    }
                    else {
                        arrowHit = false;
                    }
                    final int rightArrowX = ScreenMetrics.halfWidth + (ImageManager.images[5].getWidth() >> 1);
                    if (BubbleGame.touchX[0] < rightArrowX + (arrowSize >> 1) && BubbleGame.touchX[0] > rightArrowX - (arrowSize >> 1) && BubbleGame.touchY[0] < arrowY + (arrowSize >> 1) && BubbleGame.touchY[0] > arrowY - (arrowSize >> 1)) {
                        slideOffset = ReelPicker.SLIDE_STEP;
                        currentIndex = (byte)((reelCount + currentIndex + 1) % reelCount);
                        indexChanged = true;
                        arrowHit = true;
                    }
                    if (!arrowHit) {
                        // On a row with a single option, a tap inside a box around the screen
                        // centre selects it.
                        if (optionIndices[currentIndex].length <= 1) {
                            final short centerX = ScreenMetrics.halfWidth;
                            final short centerY = ScreenMetrics.halfHeight;
                            if (BubbleGame.touchX[0] < centerX + (ScreenMetrics.buttonSize << 1) && BubbleGame.touchX[0] > centerX - (ScreenMetrics.buttonSize << 1) && BubbleGame.touchY[0] < centerY + (ScreenMetrics.buttonSize << 4) && BubbleGame.touchY[0] > centerY - (ScreenMetrics.buttonSize << 4)) {
                                selected = true;
                            }
                        }
                        else {
                            final int centerX = originX;
                            final int centerY = originY;
                            // A tap in the band up to 2*buttonSize above the centre steps the
                            // option back, and one from buttonSize/2 to 2*buttonSize below steps
                            // it forward. The new position is assigned inside the condition, so it
                            // changes only for a tap in that band, and valueChanged is set when it
                            // differs from the old one, which it always does with more than one
                            // option.
                            if (BubbleGame.touchX[0] > centerX - buttonSize && BubbleGame.touchX[0] < centerX + buttonSize && BubbleGame.touchY[0] > centerY - (buttonSize << 1) && BubbleGame.touchY[0] < centerY && reelIndices[currentIndex] != (reelIndices[currentIndex] = (byte)((optionIndices[currentIndex].length + (reelIndices[currentIndex] - 1)) % optionIndices[currentIndex].length))) {
                                valueChanged = true;
                            }
                            if (BubbleGame.touchX[0] > centerX - buttonSize && BubbleGame.touchX[0] < centerX + buttonSize && BubbleGame.touchY[0] > centerY + (buttonSize >> 1) && BubbleGame.touchY[0] < centerY + (buttonSize << 1) && reelIndices[currentIndex] != (reelIndices[currentIndex] = (byte)((optionIndices[currentIndex].length + (reelIndices[currentIndex] + 1)) % optionIndices[currentIndex].length))) {
                                valueChanged = true;
                            }
                        }
                    }
                }
                dragging = false;
                dragFrames = 0;
            }
            // Ease the slide offset back towards zero, faster on lower frame rates
            if (!dragging) {
                // An offset of 100 becomes 100 - (25+1) = 74. At fpsSetting 15 the step runs twice
                // (74 to 55) and at 10 three times, so the settle takes about the same time at
                // each rate. The +1 keeps small offsets moving.
                if (slideOffset > 0) {
                    slideOffset -= (slideOffset >> 2) + 1;
                    if (ScreenMetrics.fpsSetting == 15) {
                        slideOffset -= (slideOffset >> 2) + 1;
                    }
                    else if (ScreenMetrics.fpsSetting == 10) {
                        final int decayed = slideOffset - ((slideOffset >> 2) + 1);
                        slideOffset = decayed;
                        slideOffset = decayed - ((decayed >> 2) + 1);
                    }
                }
                if (slideOffset < 0) {
                    slideOffset += (-slideOffset >> 2) + 1;
                    if (ScreenMetrics.fpsSetting == 15) {
                        slideOffset += (-slideOffset >> 2) + 1;
                    }
                    else if (ScreenMetrics.fpsSetting == 10) {
                        final int decayed = slideOffset + (-slideOffset >> 2) + 1;
                        slideOffset = decayed;
                        slideOffset = decayed + (-decayed >> 2) + 1;
                    }
                }
            }
            // Squash-and-stretch animation of the current icon
            if (phaseTimer < 920) {
                phaseTimer += BubbleGame.frameDelta;
                // Phase 0 stretches the icon for its first 320 ms: scaleX comes from
                // SinTable.tween with 368 as its end value, and scaleY is held at 144.
                if (phase == 0) {
                    if (phaseTimer < 320) {
                        scaleX = SinTable.tween(phaseTimer, 320, 368);
                        scaleY = 144;
                    }
                    else {
                        scaleX = 368;
                        phase = 1;
                        phaseTimer = 320;
                        phaseTime = 0;
                    }
                }
                else {
                    // At the start of each 120 ms swing the targets are rebuilt from the current
                    // scales: from 368 and 144 the step is 224/5 = 44, so targetStart is 390 and
                    // targetEnd 188. In this phase scaleY always mirrors scaleX about 256.
                    if (phaseTime == 0) {
                        final int startX = scaleX;
                        final int startY = scaleY;
                        if (scaleX != scaleY) {
                            final int step = (scaleX - scaleY) / 5;
                            targetStart = startX + (step >> 1);
                            targetEnd = startY + step;
                        }
                    }
                    phaseTime += BubbleGame.frameDelta;
                    if (targetEnd - targetStart < 0) {
                        scaleX = targetStart + SinTable.tween(phaseTime, 120, targetEnd - targetStart);
                        scaleY = 512 - scaleX;
                    }
                    else {
                        scaleX = targetStart - SinTable.tween(phaseTime, 120, targetStart - targetEnd);
                        scaleY = 512 - scaleX;
                    }
                    // When a swing runs past 120 ms, the excess is taken off phaseTimer and the
                    // next swing starts.
                    if (phaseTime > 120) {
                        phaseTimer -= phaseTime - 120;
                        phaseTime = 0;
                    }
                }
            }
            else {
                scaleY = 256;
                scaleX = 256;
            }
        }
        else {
            // The icon grows from 256 to 304 over the first 50 ms and holds until 125 ms, then
            // shrinks linearly to 0 by 300 ms: at 200 ms the scale is 304 - 75*304/175 = 174.
            if ((endTimer += BubbleGame.frameDelta) < 50) {
                scaleX = endTimer * 48 / 50 + 256;
                scaleY = scaleX;
            }
            if (endTimer > 125) {
                scaleX = 304 - (endTimer - 125) * 304 / 175;
                scaleY = scaleX;
            }
            // The exit finishes only after 300 ms and a fade back to 0, and at that point iconIds
            // is dropped.
            if (endTimer > 300 && fadeCounter <= 0) {
                iconIds = null;
                finished = true;
            }
        }
        // Keys are ignored during the exit and on a frame when a tap has already made a selection.
        if (!selected && !exiting) {
            if (horizontal) {
                // The key pairs swap roles with the layout: in horizontal mode 2/14 and 3/16 move
                // between rows while 0/12 and 1/18 step the option, and in vertical mode it is the
                // other way round.
                if (BubbleGame.checkKeyBit((byte)2, true) || BubbleGame.checkKeyBit((byte)14, true)) {
                    slideOffset = -ReelPicker.SLIDE_STEP;
                    currentIndex = (byte)((reelCount + currentIndex - 1) % reelCount);
                    indexChanged = true;
                }
                else if (BubbleGame.checkKeyBit((byte)3, true) || BubbleGame.checkKeyBit((byte)16, true)) {
                    slideOffset = ReelPicker.SLIDE_STEP;
                    currentIndex = (byte)((reelCount + currentIndex + 1) % reelCount);
                    indexChanged = true;
                }
                else if (optionIndices[currentIndex].length > 1) {
                    if (!BubbleGame.checkKeyBit((byte)0, true) && !BubbleGame.checkKeyBit((byte)12, true)) {
                        if (BubbleGame.checkKeyBit((byte)1, true) || BubbleGame.checkKeyBit((byte)18, true)) {
                            reelIndices[currentIndex] = (byte)((optionIndices[currentIndex].length + (reelIndices[currentIndex] + 1)) % optionIndices[currentIndex].length);
                            valueChanged = true;
                        }
                    }
                    else {
                        if (reelIndices[currentIndex] != (reelIndices[currentIndex] = (byte)((optionIndices[currentIndex].length + (reelIndices[currentIndex] - 1)) % optionIndices[currentIndex].length))) {
                            valueChanged = true;
                        }
                    }
                }
            }
            else if (BubbleGame.checkKeyBit((byte)0, true) || BubbleGame.checkKeyBit((byte)12, true)) {
                currentIndex = (byte)((reelCount + currentIndex - 1) % reelCount);
                indexChanged = true;
            }
            else if (BubbleGame.checkKeyBit((byte)1, true) || BubbleGame.checkKeyBit((byte)18, true)) {
                currentIndex = (byte)((reelCount + currentIndex + 1) % reelCount);
                indexChanged = true;
            }
            else if (optionIndices[currentIndex].length > 1) {
                if (BubbleGame.checkKeyBit((byte)2, true) || BubbleGame.checkKeyBit((byte)14, true)) {
                    if (reelIndices[currentIndex] != (reelIndices[currentIndex] = (byte)((optionIndices[currentIndex].length + (reelIndices[currentIndex] - 1)) % optionIndices[currentIndex].length))) {
                        valueChanged = true;
                    }
                }
                else if (BubbleGame.checkKeyBit((byte)3, true) || BubbleGame.checkKeyBit((byte)16, true) || forceNext) {
                    forceNext = false;
                    reelIndices[currentIndex] = (byte)((optionIndices[currentIndex].length + (reelIndices[currentIndex] + 1)) % optionIndices[currentIndex].length);
                    valueChanged = true;
                }
            }
            // Both back flags are set by key 6, key 26 or swipe 1.
            if (BubbleGame.checkKeyBit((byte)6, true) || BubbleGame.consumeSwipe(1) || BubbleGame.checkKeyBit((byte)26, true)) {
                menuRequested = true;
                backRequested = true;
            }
            else if (canSelect && (BubbleGame.checkKeyBit((byte)5, true) || BubbleGame.consumeSwipe(0))) {
                selected = true;
            }
            else if ((BubbleGame.checkKeyBit((byte)4, true) || BubbleGame.checkKeyBit((byte)15, true) || BubbleGame.checkKeyBit((byte)25, true)) && slideOffset == 0) {
                if (cycleOnSelect && optionIndices[currentIndex].length != 1) {
                    reelIndices[currentIndex] = (byte)((optionIndices[currentIndex].length + (reelIndices[currentIndex] + 1)) % optionIndices[currentIndex].length);
                    valueChanged = true;
                }
                else {
                    selected = true;
                }
            }
        }
        if (!exiting) {
            // The fade runs only with a title or in horizontal mode. At fpsSetting 30 it moves 2
            // per frame, so a 7-character title (cap 9) is fully shown after 5 frames.
            if ((titleIndex != -1 || horizontal) && fadeCounter < titleLength) {
                fadeCounter += 60 / ScreenMetrics.fpsSetting;
            }
        }
        else if (fadeCounter > 0) {
            // During the exit the counter falls at the same rate and is clamped at 0, which both
            // exit paths wait for.
            fadeCounter -= 60 / ScreenMetrics.fpsSetting;
            if (fadeCounter < 0) {
                fadeCounter = 0;
            }
        }
        // Any row or option change stops the squash animation at normal size, and a row change
        // also resets idleFrames.
        if (indexChanged || valueChanged) {
            if (indexChanged) {
                idleFrames = 0;
            }
            phaseTimer = 920;
        }
        // A hitCount of 1 means the first frame of a press on a row, so the sound plays once per
        // press.
        if (hitFlag && hitCount == 1) {
            SoundManager.playSfx(1, false);
        }
        ++idleFrames;
        ++frameCount;
    }

    /**
     * Each call that returns true plays sound effect 0, so a second check in the same frame plays
     * it again.
     */
    public static boolean isSelected() {
        if (selected) {
            SoundManager.playSfx(0, false);
        }
        return selected;
    }

    public static boolean isValueChanged() {
        return valueChanged;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns the position within the current row's option list; passing it through optionIndices
     * gives the label index.
     */
    public static int getSelectedOption() {
        return reelIndices[currentIndex];
    }

    /**
     * Makes row 1 current without raising indexChanged, so idleFrames and the squash animation are
     * left as they are.
     */
    public static void selectIndexOne() {
        currentIndex = 1;
    }

    /**
     * The next vertical-mode update that reaches the option-step branch, on a row with more than
     * one option, steps the option forward once.
     */
    public static void forceAdvance() {
        forceNext = true;
    }

    static {
        // These sizes are read from ScreenMetrics once, when the class is first used. SLIDE_SPEED
        // scales with the frame rate: with eighthWidth 30 it is 30 pixels per frame at fpsSetting
        // 30 and 60 at 15, the same distance per second.
        BASE_SIZE = ScreenMetrics.twelfthHeight;
        SLIDE_STEP = ScreenMetrics.screenWidth;
        TEXT_GAP = ScreenMetrics.thirtySecondHeight;
        SLIDE_SPEED = 30 * ScreenMetrics.eighthWidth / ScreenMetrics.fpsSetting;
        ReelPicker.buttonSize = ScreenMetrics.eighthWidth;
        ReelPicker.forceNext = false;
    }
}
