/*
 * setupBanner, called by subclasses, lays out the panel and up to three button images, hands the
 * message to the shared Notification2 panel and starts the slide-in. update runs each frame: it
 * slides the panel in, hit-tests the buttons and forwards input to the Notification2, and it
 * slides back out once that reports 0. paint draws the background, title, Notification2 and
 * buttons. Callers poll clickButton and call dismiss to start closing.
 */
package com.renrolia.sweetandbubbleads.ui;

import com.renrolia.sweetandbubbleads.BubbleGame;
import com.renrolia.sweetandbubbleads.FontManager;
import com.renrolia.sweetandbubbleads.SoundManager;

import javax.microedition.graphics.CanvasPainter;
import javax.microedition.graphics.Image;

/**
 * Slide-in panel with up to three buttons. State 0 is hidden, 1 is sliding in, 2 is interactive
 * and 3 is sliding out. The panel, images and targetOffset are static, so they are shared by
 * every instance and subclass.
 */
public class BannerBase extends BaseWidget {
    /**
     * Indices into pressed and the button image slots: left, centre and right.
     */
    public static int FIRST_BUTTON = 0;
    public static int SECOND_BUTTON = 1;
    public static int THIRD_BUTTON = 2;
    protected static float targetOffset;
    protected static float slideDistance;
    protected static BannerBase instance;
    protected static Notification2 panel;
    protected static Image[] iconImages;
    protected static Image[] pressedImages;
    protected static Image iconImage;
    protected static Image panelImage;
    protected int backColor;
    protected boolean[] pressed;
    protected int fontId;
    protected int titleFont;
    protected int margin;
    protected String message;
    protected String title;
    protected int innerOffset;
    protected boolean[] highlighted;
    protected boolean useAltImages;
    protected int panelState = 0;
    protected int[] imageX;
    protected int[] imageY;
    protected int originX;
    protected int originY;
    protected int panelWidth;
    protected int panelHeight;
    protected int textWidth;
    protected int textHeight;
    protected int accentColor;
    protected int textOffset;

    protected BannerBase(int w, int h, int f) {
        super(w, h, f);
    }

    /**
     * Only the first call creates the instance, so later arguments are ignored.
     */
    public static BannerBase getInstance(final int w, final int h, final int f) {
        if(instance == null) {
            instance = new BannerBase(w, h, f);
        }
        return instance;
    }

    public static float getTargetPosition() {
        return targetOffset;
    }

    /**
     * Only resets the panel. The switch to panelState 3 happens in update once panel.getState()
     * returns 0.
     */
    public void dismiss() {
        if(panel != null) {
            panel.hide();
        }
    }

    public void update(long deltaMS, boolean upPressed, boolean downPressed, int actionX, int actionY, boolean isNewTouch, boolean isTouchActive, boolean isTouchReleased) {
        // panel is first assigned in setupBanner, which is also what moves panelState off 0, so
        // panel is not touched before that.
        if(panelState == 0) {
            return;
        }
        // The panel receives the slideOffset from before this frame's step.
        panel.setPosition(slideOffset);
        switch(panelState) {
            case 0x1: {
                if(slideOffset > 0.0f) {
                    // Eases toward 0 by removing a sixth of the remaining distance, times
                    // getFrameScale(), plus 1. The +1 guarantees the slide ends. For example, at
                    // step rate 1 the slideOffset goes 120, 99, 81.5.
                    slideOffset -= slideOffset / 6.0f * getFrameScale() + 1.0f;
                    if(slideOffset <= 0.0f) {
                        panelState = 0x2;
                        slideOffset = 0.0f;
                        slideDistance = targetOffset;
                        BubbleGame.resetTouchArrays();
                        panel.show();
                    }
                }
                break;
            }
            case 0x2: {
                // Hit test with strict bounds, so edge pixels miss. A touch inside a button
                // highlights it, a release inside sets pressed, and a point outside clears
                // pressed. Highlighting does not clear pressed, so clickButton stays true until a
                // later update sees the point outside that button.
                for(int i = 0; i < iconImages.length; ++i) {
                    if(iconImages[i] != null) {
                        highlighted[i] = false;
                        if(actionX > imageX[i] && actionX < imageX[i] + iconImages[i].getWidth() && actionY > imageY[i] && actionY < imageY[i] + iconImages[i].getHeight()) {
                            if(!isTouchReleased) {
                                highlighted[i] = true;
                            }
                            else {
                                pressed[i] = true;
                            }
                        }
                        else {
                            pressed[i] = false;
                        }
                    }
                }
                panel.update(deltaMS, upPressed, downPressed, actionX, actionY, isNewTouch, isTouchActive, isTouchReleased);
                // In this class, this is the only place panelState 3 is set, so the banner starts
                // closing only after the Notification2 reports 0, which is what dismiss triggers
                // through hide.
                if(panel.getState() == 0) {
                    SoundManager.playSfx(0x0, false);
                    panelState = 0x3;
                }
                break;
            }
            case 0x3: {
                // Recomputed each frame, so the step shrinks near the end. For example, with
                // target 200 at slideOffset 0 the step is 34.33 at rate 1.
                slideDistance = Math.abs(targetOffset - slideOffset);
                slideOffset += slideDistance / 6.0f * getFrameScale() + 1.0f;
                if(slideOffset >= targetOffset) {
                    slideOffset = targetOffset;
                    // Clearing these on close means the next setup draws the plain rectangle
                    // unless panelImage is set again.
                    iconImage = null;
                    panelImage = null;
                    panelState = 0x0;
                }
                break;
            }
        }
    }

    /**
     * Leaves panelState 1 set, so the panel slides in on the following update calls.
     */
    protected final void setupBanner(String title, String message, int titleFont, Image[] images, int originX, int originY, int width, int height, int textWidth, int textHeight) {
        this.title = title;
        this.message = message;
        this.titleFont = titleFont;
        fontId = 0;
        iconImages = new Image[3];
        innerOffset = 0;
        // Copies into a fresh three-slot array. Fewer images leave the remaining slots null, and
        // more than three make System.arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(images, 0, iconImages, 0, images.length);
        this.originX = originX;
        this.originY = originY;
        textOffset = 0;
        accentColor = -1;
        backColor = -1;
        useAltImages = false;
        pressed = new boolean[3];
        panelWidth = width;
        panelHeight = height;
        // margin is (width + height) / 64 with a floor of 2, so a 400 by 300 panel gets 10.
        // Without panelImage, the inner size shrinks to 380 by 280, and paint adds the margins
        // back as an outer border, so the drawn area keeps the requested size.
        margin = (panelWidth + panelHeight) / 64 > 2 ? (panelWidth + panelHeight) / 64 : 2;
        if(panelImage == null) {
            panelWidth -= margin * 2;
            panelHeight -= margin * 2;
        }
        imageX = new int[3];
        imageY = new int[3];
        highlighted = new boolean[3];
        // Buttons sit on the panel's bottom edge: slot 0 at the left edge, slot 1 centred, slot 2
        // at the right edge. With originX 240 and panelWidth 380, slot 0 starts at x 50. An empty
        // slot gets -1, and paint and the hit test skip it.
        imageX[0] = (iconImages[0] != null) ? originX - (panelWidth >> 1) + innerOffset : -1;
        imageY[0] = (iconImages[0] != null) ? originY + (panelHeight >> 1) - iconImages[0].getHeight() - innerOffset : -1;
        imageX[1] = (iconImages[1] != null) ? originX - (iconImages[1].getWidth() >> 1) : -1;
        imageY[1] = (iconImages[1] != null) ? originY + (panelHeight >> 1) - iconImages[1].getHeight() - innerOffset : -1;
        imageX[2] = (iconImages[2] != null) ? originX + (panelWidth >> 1) - iconImages[2].getWidth() - innerOffset : -1;
        imageY[2] = (iconImages[2] != null) ? originY + (panelHeight >> 1) - iconImages[2].getHeight() - innerOffset : -1;
        int buttonsHeight = 0;
        for(int i = 0; i < iconImages.length; ++i) {
            if(iconImages[i] != null && iconImages[i].getHeight() > buttonsHeight) {
                buttonsHeight = iconImages[i].getHeight();
            }
        }
        panel = Notification2.getInstance(screenHeight, targetFps);
        // -1 selects the default size. A 380 by 280 panel with margin 10 gets width 380 - 23 - 20
        // = 337 and height 140 - 20 = 120.
        if(textWidth != -1) {
            this.textWidth = textWidth;
        }
        else {
            this.textWidth = panelWidth - panelWidth / 16 - margin * 2;
        }
        if(textHeight != -1) {
            this.textHeight = textHeight;
        }
        else {
            this.textHeight = panelHeight / 2 - margin * 2;
        }
        if(this.message != null && !this.message.equals("")) {
            panel.showWithIcon(this.message, this.titleFont, this.originX, this.originY, this.textWidth, this.textHeight, textOffset, margin, backColor);
        }
        // Drawing subtracts slideOffset from x, so the panel starts with its right edge at x 0,
        // slides into place, then slides back out.
        targetOffset = Math.abs(this.originX + panelWidth / 2);
        slideOffset = targetOffset;
        panelState = 0x1;
        SoundManager.playSfx(0x1d, false);
    }

    /**
     * Each element here is shifted left by (int) slideOffset, except the Notification2, which gets
     * slideOffset through setPosition in update.
     */
    public void paint(CanvasPainter g) {
        if(panelState == 0) {
            return;
        }
        g.clipRect(0, 0, screenWidth, screenHeight);
        if(panelImage == null) {
            g.setColor(backColor);
            g.fillRoundRect(originX - (panelWidth >> 1) - margin - (int) slideOffset, originY - (panelHeight >> 1) - margin, panelWidth + (margin << 1), panelHeight + (margin << 1), 0x12, 0x12);
            g.setColor(accentColor);
            g.fillRoundRect(originX - (panelWidth >> 1) - (int) slideOffset, originY - (panelHeight >> 1), panelWidth, panelHeight, 0x14, 0x14);
            g.setAlpha(0xff);
        }
        else {
            g.drawImage(panelImage, originX - (panelWidth >> 1) - (int) slideOffset, originY - (panelHeight >> 1), 0x14);
        }
        // Halfway between the panel's top edge and the top of a textHeight block centred on
        // originY. With panelHeight 280 and textHeight 120 this is originY - 140 + 40 = originY -
        // 100.
        int topLineY = originY - (panelHeight >> 1) + ((panelHeight >> 1) - (textHeight >> 1) >> 1);
        if(iconImage == null && !title.equals("")) {
            FontManager.drawString(g, fontId, title, originX - (int) slideOffset, topLineY, 0x3, -1);
        }
        else if(iconImage != null) {
            // With iconImage set, the icon and title are centred together as one run of width
            // titleWidth, and the title starts right after the icon.
            int titleWidth = FontManager.stringWidth(fontId, title) + iconImage.getWidth();
            g.drawImage(iconImage, originX - (titleWidth >> 1) - (int) slideOffset, topLineY, 0x6);
            FontManager.drawString(g, fontId, title, originX - (titleWidth >> 1) + iconImage.getWidth() - (int) slideOffset, topLineY, 0x6, -1);
        }
        panel.paint(g);
        for(int i = 0; i < iconImages.length; ++i) {
            if(iconImages[i] != null) {
                int imgX = imageX[i];
                int imgY = imageY[i];
                boolean imgHigh = highlighted[i];
                int translatedX = imgX - (int) slideOffset;
                // pressedImages is drawn only when useAltImages is set and the button is
                // highlighted. setupBanner clears useAltImages, so a subclass must set it and
                // pressedImages after setup.
                if(!useAltImages || !imgHigh) {
                    g.drawImage(iconImages[i], translatedX, imgY, 0x0);
                }
                else {
                    g.drawImage(pressedImages[i], translatedX, imgY, 0x0);
                }
            }
        }
    }

    /**
     * index must be 0 to 2, and pressed exists only after setupBanner.
     */
    public boolean clickButton(int index) { return pressed[index]; }

    public final int getState() { return panelState; }

    public final float getPosition() { return slideOffset; }
}
