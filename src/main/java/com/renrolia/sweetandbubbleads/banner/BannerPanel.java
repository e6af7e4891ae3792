/*
 * Singleton banner that slides a stacked panel of images onto the screen, shows one button, and
 * slides away once that button is hidden. getInstance creates it, and setup must run before update
 * or paint because it supplies the images, the row positions and the static buttons array. update
 * steps through panelState. State 1 eases slideOffset down to zero and then shows each button and
 * calls startSlideIn. State 2 passes touch to the visible buttons and moves to 3 when any button
 * is hidden. State 3 eases the panel out to targetOffset and drops images, reaching 0, where
 * update and paint do nothing.
 */
package com.renrolia.sweetandbubbleads.banner;

import com.renrolia.sweetandbubbleads.BubbleGame;
import com.renrolia.sweetandbubbleads.scene.MovingSprite;
import com.renrolia.sweetandbubbleads.ui.BannerBase;

import javax.microedition.graphics.CanvasPainter;
import javax.microedition.graphics.Image;

public final class BannerPanel extends BannerBase {
  protected static BannerPanel instance;
  /**
   * Static and public, so it is shared across instances; each setup call replaces it with a new
   * one-element array.
   */
  public static MovingSprite[] buttons;
  private Image headerImage;
  private Image middleImage;
  private Image footerImage;
  private Image[] buttonImages;
  private int[] rowY;

  private BannerPanel(int screenWidth, int screenHeight, int targetFps) {
    super(screenWidth, screenHeight, targetFps);
  }

  /**
   * Only the first call builds the instance; later arguments are ignored.
   */
  public static BannerPanel getInstance(int screenWidth, int screenHeight, int targetFps) {
    if (instance == null) instance = new BannerPanel(screenWidth, screenHeight, targetFps);
    return instance;
  }

  public final void setup(int x, int y, Image panel, Image header, Image body, Image middle, Image footer, Image button) {
    headerImage = header;
    iconImage = body;
    middleImage = middle;
    footerImage = footer;
    panelImage = panel;
    // Passes the panel's size and a one-element array holding the button image to the base class
    // setup.
    setupBanner(null, "", 0, new Image[]{button}, x, y, panel.getWidth(), panel.getHeight(), 0, 0);
    rowY = new int[3];
    // y is the panel's vertical centre. The space the three rows leave is split into quarters, and
    // gap is rounded down; if the rows are taller than the panel, gap is negative and the rows
    // overlap.
    int rowsHeight = middle.getHeight()+body.getHeight()+footer.getHeight();
    int gap = (panel.getHeight() - rowsHeight)/4;
    // Example: panel 200, body 40, middle 30, footer 50 and y 300 give a top of 200 and a gap of
    // 20. Row centres are 250 (top + 1.5 gaps + 20), 295 (top + 2 gaps + 40 + 15) and 355 (top + 3
    // gaps + 70 + 25).
    rowY[0] = y - (panel.getHeight() / 2) + gap + (gap / 2) + (body.getHeight() / 2);
    rowY[1] = y - (panel.getHeight() / 2) + 2*gap + (body.getHeight()) + (middle.getHeight()/2);
    rowY[2] = y - (panel.getHeight() / 2) + 3*gap + (body.getHeight()) + (middle.getHeight()) + (footer.getHeight()/2);
    buttonImages = new Image[1];
    buttonImages[0] = button;
    buttons = new MovingSprite[1];
    buttons[0] = new BannerButton(this);
    buttons[0].setWidth(button.getWidth());
    buttons[0].setHeight(button.getHeight());
    buttons[0].homeX = x;
    // Centres the button on the panel's bottom edge. It stays hidden until the slide-in in state 1
    // ends.
    buttons[0].homeY = y+(panel.getHeight() / 2);
    buttons[0].visible = false;
  }

  @Override
  public final void update(long delta, boolean upPressed, boolean downPressed, int pointerX, int pointerY, boolean isNewTouch, boolean isTouchActive, boolean isTouchReleased) {
    if (panelState == 0) return;
    switch (panelState) {
      case 1:
        // Each frame removes an eighth of the remaining offset, scaled by getFrameScale, so the
        // panel slows as it arrives; an offset of 80 at scale 1 becomes 80 - (10 + 1) = 69.
        if (slideOffset > 0) {
          // The +1 keeps the eased step from shrinking to nothing, so slideOffset always reaches 0.
          slideOffset -= slideOffset/8f*getFrameScale() + 1;
          if (slideOffset <= 0) {
              panelState = 2;
              slideOffset = 0;
              slideDistance = targetOffset;
              // Touch state is cleared before the buttons start taking input.
              BubbleGame.resetTouchArrays();
              for (int index = 0; index < buttons.length; index++)
                  if (buttons[index] != null) {
                    buttons[index].visible = true;
                    buttons[index].startSlideIn(400L);
              }
          }
        }
        break;
      case 2:
        boolean anyHidden = false;
        // Hidden buttons are not updated; one hidden button is enough to start the exit.
        for (int index = 0; index < buttons.length; index++)
            if (buttons[index] != null)
                if (!buttons[index].visible) anyHidden = true;
                else buttons[index].updateWithTouch(delta, pointerX, pointerY);
        if (anyHidden) panelState = 3;
        break;
      case 3:
        // The step grows with the distance still to cover, so the exit speeds up; from 0 with a
        // targetOffset of 240 the first step is 240/8 + 1 = 31.
        slideDistance = Math.abs(targetOffset - slideOffset);
        slideOffset += slideDistance/8f*getFrameScale() + 1;
        if (slideOffset >= targetOffset) {
            slideOffset = targetOffset;
            iconImage = null;
            panelImage = null;
            buttonImages = null;
            // The images are released here, so draw must not run past panelState 0.
            panelState = 0;
        }
        break;
    }
  }

  @Override
  public final void paint(CanvasPainter g) {
    if (panelState == 0) return;
    g.clipRect(0, 0, screenWidth, screenHeight);
    g.drawImage(panelImage, originX - (int) slideOffset, originY, 3);
    // The header's centre sits half of iconImage's height above the panel's top edge.
    g.drawImage(headerImage, originX - (int) slideOffset, originY - (panelImage.getHeight()>>1) - (iconImage.getHeight()>>1), 3);
    g.drawImage(iconImage, originX - (int) slideOffset, rowY[0], 3);
    g.drawImage(middleImage, originX - (int) slideOffset, rowY[1], 3);
    g.drawImage(footerImage, originX - (int) slideOffset, rowY[2], 3);
    // buttonImages is indexed in step with buttons.
    for (int index = 0; index < buttons.length; index++)
      if (buttons[index] != null)
            buttons[index].drawCentered(g, buttonImages[index], (int) buttons[index].homeX - (int)slideOffset, (int) buttons[index].homeY, true);
  }

  @Override
  public final boolean clickButton(int index) {
    boolean pressed = true;
    if (buttons[index].released) buttons[index].startSlideOut(200L);
    else pressed = false;
    return pressed;
  }
}
