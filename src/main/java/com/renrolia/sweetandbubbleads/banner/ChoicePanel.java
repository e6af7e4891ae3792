/*
 * Singleton two-button choice dialog with a title image, a message and two buttons, all moving
 * sideways together. show stores the images and text, lays out positions and builds fresh button
 * sprites. update then moves panelState from 1 (sliding in) to 2 (buttons take touch) to 3
 * (sliding out), and back to 0, where both update and paint do nothing. paint subtracts
 * slideOffset from every x so the dialog moves as one piece. The sprites live in the static
 * buttons array, and clickButton starts a released button's slide-out.
 */
package com.renrolia.sweetandbubbleads.banner;

import com.renrolia.sweetandbubbleads.BubbleGame;
import com.renrolia.sweetandbubbleads.FontManager;
import com.renrolia.sweetandbubbleads.scene.MovingSprite;
import com.renrolia.sweetandbubbleads.ui.BannerBase;

import javax.microedition.graphics.CanvasPainter;
import javax.microedition.graphics.Image;

public final class ChoicePanel extends BannerBase
{
  /**
   * Static and replaced on every show. Index 0 and 1 pair with buttonImages 0 and 1 in paint.
   */
  public static MovingSprite[] buttons;
  private Image titleImage;
  private Image[] buttonImages;
  private int iconX = 0;
  private int iconY = 0;
  private int alpha = 0;
  private String message;
  private int messageY;
  protected static ChoicePanel instance;

  /**
   * Only the first call creates the panel. Later calls return the same instance and ignore their
   * arguments.
   */
  public static ChoicePanel getInstance(int width, int height, int baseY)
  {
    if (instance == null) {
      instance = new ChoicePanel(width, height, baseY);
    }

    return instance;
  }

  private ChoicePanel(int width, int height, int baseY) {
    super(width, height, baseY);
  }

  @Override
  public final void update(long delta, boolean upPressed, boolean downPressed, int touchX, int touchY, boolean isNewTouch, boolean isTouchActive, boolean isTouchReleased)
  {
    if (this.panelState == 0) {
      return;
    }
    switch (this.panelState)
    {
      case 1:
        if (this.slideOffset > 0.0F) {
          // With getFrameScale() 1 and slideOffset 240, the step is 240 / 8 + 1 = 31, leaving 209.
          this.slideOffset -= this.slideOffset / 8.0F * getFrameScale() + 1.0F;

          // On arrival the offset snaps to 0 and slideDistance records the full travel. Touch
          // arrays are reset before the buttons are made visible and start startSlideIn(400L).
          if (this.slideOffset <= 0.0F) {
            this.panelState = 2;
            this.slideOffset = 0.0F;
            this.slideDistance = this.targetOffset;

            BubbleGame.resetTouchArrays();

            for (int b = 0; b < buttons.length; b++) {
              if (buttons[b] != null) {
                buttons[b].visible = true;
                buttons[b].startSlideIn(400L);
              }
            }
          }
        }

        break;
      case 2:
        // Visible buttons keep receiving touch, but any non-null button that has hidden itself
        // ends the interactive state.
        boolean buttonFinished = false;

        for (int b = 0; b < buttons.length; b++) {
          if (buttons[b] != null)
            if (buttons[b].visible) {
              buttons[b].updateWithTouch(delta, touchX, touchY);
            }
            else {
              buttonFinished = true;
            }
        }
        if (buttonFinished) {
          this.panelState = 3;
        }

        break;
      case 3:
        // The slide-out eases by the remaining distance. From offset 0 with targetOffset 480 and
        // scale 1, the first step is 480 / 8 + 1 = 61.
        this.slideDistance = Math.abs(this.targetOffset - this.slideOffset);

        this.slideOffset += this.slideDistance / 8.0F * getFrameScale() + 1.0F;

        // Once fully out, the images are released. State 0 makes paint return early, so they are
        // not drawn again.
        if (this.slideOffset >= this.targetOffset)
        {
          this.slideOffset = this.targetOffset;
          this.iconImage = null;
          this.panelImage = null;
          this.buttonImages = null;
          this.panelState = 0;
        }

        break;
    }
  }

  public final void show(String text, int centerX, int bannerY, Image background, Image titleImage, Image yesImage, Image noImage)
  {
    this.alpha = 0;
    this.message = text;
    this.titleImage = titleImage;
    this.panelImage = background;

    // This is ninety percent of background.getWidth(): 300 gives 270.
    int maxTextWidth = background.getWidth() - (background.getWidth() / 10 * 1);
    // A third of the background height is reserved for the message text, and it also feeds the
    // padding below.
    int availableHeight = background.getHeight() / 3;

    setupBanner(null, text, 0, new Image[] { yesImage, noImage }, centerX, bannerY, background.getWidth(), background.getHeight(), maxTextWidth, availableHeight);

    int lineHeight = titleImage.getHeight() + availableHeight;
    // padding splits what the title image and text band leave of the background height into three
    // gaps.
    int padding = (background.getHeight() - lineHeight) / 3;

    // iconX and iconY position titleImage.
    this.iconX = centerX;
    // With background.getHeight() 150 and titleImage.getHeight() 40, availableHeight is 50 and padding 20, giving
    // iconY bannerY - 35 and messageY bannerY + 10.
    this.iconY = (bannerY - (background.getHeight() >> 1) + padding + (titleImage.getHeight() >> 1));
    this.messageY = (padding + (bannerY - (background.getHeight() >> 1)) + titleImage.getHeight() + (availableHeight >> 1));

    // Slot order matters, because paint draws buttonImages[b] for buttons[b].
    this.buttonImages = new Image[2];
    this.buttonImages[0] = yesImage;
    this.buttonImages[1] = noImage;

    buttons = new MovingSprite[2];

    buttons[0] = new ChoiceLeftButton(this);
    buttons[0].setWidth(yesImage.getWidth());
    buttons[0].setHeight(yesImage.getHeight());
    // The first button is at centerX, on the background's bottom edge.
    buttons[0].homeX = centerX;
    buttons[0].homeY = (bannerY + (background.getHeight() >> 1));
    buttons[0].visible = false;

    buttons[1] = new ChoiceRightButton(this);
    buttons[1].setWidth(noImage.getWidth());
    buttons[1].setHeight(noImage.getHeight());
    // The second button sits a quarter plus a tenth of the width right of center. Its homeY uses
    // originY, not bannerY.
    buttons[1].homeX = (centerX + (background.getWidth() >> 2) + background.getWidth() / 10);
    buttons[1].homeY = (originY - (background.getHeight() >> 1) + (noImage.getHeight() >> 1));
    buttons[1].visible = false;
  }

  @Override
  public final void paint(CanvasPainter g)
  {
    if (this.panelState == 0) {
      return;
    }

    // Only x is shifted by slideOffset while y stays fixed, so the dialog slides horizontally.
    g.clipRect(0, 0, this.screenWidth, this.screenHeight);
    g.drawImage(this.panelImage, this.originX - (int)this.slideOffset, this.originY, 3);

    g.drawImage(this.titleImage, this.iconX - (int)this.slideOffset, this.iconY, 3);

    // The text width is textWidth minus (screenWidth + screenHeight) / 2 / 32, so 480 and 800 give
    // 20 less. The line spacing is 1.5 times the reported font height.
    FontManager.drawLines(g, this.alpha, new String[] { this.message }, this.originX - (int)this.slideOffset, this.messageY, this.textWidth - (this.screenWidth + this.screenHeight) / 2 / 32, FontManager.getHeight(this.alpha) + (FontManager.getHeight(this.alpha) >> 1), 1, 2, true);

    for (int b = 0; b < buttons.length; b++)
      if (buttons[b] != null)
        buttons[b].drawCentered(g, this.buttonImages[b], (int)buttons[b].homeX - (int)this.slideOffset, (int)buttons[b].homeY, true);
  }

  @Override
  public final boolean clickButton(int index)
  {
    // Only a released button reacts: it starts startSlideOut(200L) and true is returned. index
    // must be 0 or 1 once show has run.
    if (buttons[index].released) {
      buttons[index].startSlideOut(200L);
      return true;
    }
    return false;
  }
}
