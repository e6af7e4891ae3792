/*
 * Singleton message dialog with a title that zooms in and then pulses, an icon beside one line of
 * message text, and one button, all sliding with slideOffset. show resets the zoom, lays out
 * positions, allocates a blank title bitmap and builds the button. The next paint renders the
 * title into that bitmap once, and later paints draw it scaled by zoom. update calls updateZoom in
 * every active state while moving panelState from 1 (slide in) to 2 (button takes touch) to 3
 * (slide out) and back to 0. setMessage swaps the text and re-centers the icon-and-text row.
 */
package com.renrolia.sweetandbubbleads.banner;

import com.renrolia.sweetandbubbleads.BubbleGame;
import com.renrolia.sweetandbubbleads.FontManager;
import com.renrolia.sweetandbubbleads.scene.MovingSprite;
import com.renrolia.sweetandbubbleads.ui.BannerBase;

import javax.microedition.graphics.CanvasPainter;
import javax.microedition.graphics.Image;

public final class MessagePanel
  extends BannerBase
{
  /**
   * Null until show, which creates one PanelButton in slot 0.
   */
  public MovingSprite[] buttons = null;
  /**
   * Holds the icon given to show, which is drawn beside the message rather than as the title.
   */
  private Image titleImage;
  private Image[] buttonImages;
  private int textX = 0;
  private int iconX = 0;
  private int titleFont = 0;
  private String title;
  private int messageFont = 0;
  private String message;
  private int titleY;
  private int messageY;
  /**
   * 0 while the title zooms in, 1 while it pulses.
   */
  private int phase = 0;
  /**
   * Added to 1.8 to give the title's scale. It is 8 at show, falls to 0, then oscillates near 0 to
   * 0.3.
   */
  private float zoom = 0.0F;
  private int alpha = 0;
  /**
   * In phase 1, true while zoom grows and false while it shrinks.
   */
  private boolean pulsing = false;
  /**
   * Pre-rendered title. titleDirty asks the next paint to draw the text into it.
   */
  private Image titleBitmap = null;
  private boolean titleDirty = false;
  protected static MessagePanel instance;

  // Phase 0 zooms the title in, phase 1 keeps it gently pulsing.
  private void updateZoom(long delta) {
    switch (this.phase) {
      case 0:
        if (this.zoom > 0.0F) {
          // zoom loses 8 per 800 of delta, so the zoom-in takes a delta total of 800. At zoom 4,
          // alpha is 255 - 127 = 128.
          this.zoom -= 8.0F * delta / 800.0F;
          if (this.zoom < 0.0F) {
            this.zoom = 0.0F;
            this.phase = 1;
          }
        } else {
          this.phase = 1;
        }
        this.alpha = 255 - (int)(this.zoom * 255.0F / 8.0F);
        break;
      case 1:
        this.alpha = 255;
        // zoom rises by delta / 1000 until it reaches 0.3, then falls until it reaches 0, then
        // flips back. Each end can be passed by one step.
        if (this.pulsing) {
          if (this.zoom < 0.3F) {
            this.zoom += 1.0F * delta / 1000.0F;
          } else {
            this.pulsing = !this.pulsing;
          }
        } else if (this.zoom > 0.0F) {
          this.zoom -= 1.0F * delta / 1000.0F;
        } else {
          this.pulsing = !this.pulsing;
        }
    }

  }

  public static MessagePanel getInstance(int width, int height, int baseY)
  {
    if (instance == null) {
      instance = new MessagePanel(width, height, baseY);
    }

    return instance;
  }

  private MessagePanel(int width, int height, int baseY) {
    super(width, height, baseY);
  }

  // Centers the icon and the text next to it as one block.
  private void layoutText(String text, Image iconImage) {
    // With originX 240, text 100 wide and icon 40, the icon is centered at 190 (170 to 210) and
    // the text at 260 (210 to 310), so the 140-wide row centers on 240. The text is measured with
    // font 0.
    int textWidth = FontManager.stringWidth(0, text);
    int iconWidth = iconImage.getWidth();
    int totalWidth = textWidth + iconWidth;
    this.iconX = this.originX - (totalWidth >> 1) + (iconWidth >> 1);
    this.textX = this.originX - (textWidth >> 1) + (totalWidth >> 1);
  }

  @Override
  public final void dismiss()
  {
    // Starts buttons[0]'s slide-out without checking released, and needs show to have run first.
    this.buttons[0].startSlideOut(200L);
  }

  @Override
  public final boolean clickButton(int index)
  {
    if (this.buttons[index].released) {
      this.buttons[index].startSlideOut(200L);
      return true;
    }
    return false;
  }

  @Override
  public final void update(long delta, boolean upPressed, boolean downPressed, int touchX, int touchY, boolean isNewTouch, boolean isTouchActive, boolean isTouchReleased)
  {
    if (this.panelState == 0) {
      return;
    }

    switch (this.panelState) {
      case 1:
        // The zoom keeps animating in every active state, sliding included.
        updateZoom(delta);

        if (this.slideOffset > 0.0F) {
          // Each frame removes an eighth of the remaining offset, scaled by getFrameScale(), plus 1,
          // so the offset reaches 0 instead of only approaching it.
          this.slideOffset -= this.slideOffset / 8.0F * getFrameScale() + 1.0F;
          if (this.slideOffset <= 0.0F) {
            this.panelState = 2;
            this.slideOffset = 0.0F;
            this.slideDistance = this.targetOffset;

            BubbleGame.resetTouchArrays();

            for (int b = 0; b < this.buttons.length; b++) {
              if (this.buttons[b] != null) {
                this.buttons[b].visible = true;
                this.buttons[b].startSlideIn(400L);
              }
            }
          }
        }

        break;
      case 2:
        updateZoom(delta);

        boolean buttonFinished = false;

        // The panel closes once any button has hidden itself.
        for (int b = 0; b < this.buttons.length; b++) {
          if (this.buttons[b] != null) {
            if (this.buttons[b].visible) {
              this.buttons[b].updateWithTouch(delta, touchX, touchY);
            }
            else {
              buttonFinished = true;
            }
          }
        }

        if (buttonFinished) {
          this.panelState = 3;
        }

        break;
      case 3:
        updateZoom(delta);
        this.slideDistance = Math.abs(this.targetOffset - this.slideOffset);

        // Eases out by an eighth of the remaining distance, scaled, plus 1.
        this.slideOffset += this.slideDistance / 8.0F * getFrameScale() + 1.0F;

        if (this.slideOffset >= this.targetOffset) {
          // Images are released, and state 0 makes paint return before they would be drawn.
          this.slideOffset = this.targetOffset;
          this.iconImage = null;
          this.panelImage = null;
          this.buttonImages = null;
          this.panelState = 0;
        }

        break;
    }
  }

  public final void show(String titleText, String messageText, int bannerCenterX, int bannerY, int textOffsetY, Image background, Image iconImage, Image buttonImage)
  {
    this.titleFont = 0;
    this.title = titleText;
    this.messageFont = 0;
    this.message = messageText;
    this.titleImage = iconImage;
    this.panelImage = background;
    // zoom 8 with phase 0 restarts the zoom-in, and pulsing true makes the first pulse grow.
    this.zoom = 8.0F;
    this.alpha = 255;
    this.phase = 0;
    this.pulsing = true;

    // This is ninety percent of background.getWidth(): 300 gives 300 - 30 = 270.
    int maxTextWidth = background.getWidth() - (background.getWidth() / 10 * 1);
    // A third of the background height is passed to setupBanner for the text.
    int availableHeight = background.getHeight() / 3;
    setupBanner(null, messageText, 0, new Image[] { buttonImage }, bannerCenterX, bannerY, background.getWidth(), background.getHeight(), maxTextWidth, availableHeight);

    // Called after setupBanner, and reads originX.
    layoutText(messageText, iconImage);

    int lineHeight = iconImage.getHeight() + FontManager.getHeight(0);
    // padding splits what the icon and one font-0 line leave of the background height into three.
    int padding = (background.getHeight() - lineHeight) / 3;

    // With background.getHeight() 120, iconImage.getHeight() 30 and font height 20, padding is 23, titleY is
    // bannerY + textOffsetY - 19 and messageY is bannerY + textOffsetY + 14.
    this.titleY = (bannerY + textOffsetY - (background.getHeight() >> 1) + padding + (padding / 6) + (iconImage.getHeight() >> 1));
    this.messageY = (bannerY + textOffsetY - (background.getHeight() >> 1) + padding + iconImage.getHeight() + (FontManager.getHeight(0) >> 1) + (padding / 2));

    // The title is rendered once into its own bitmap on the next paint.
    this.titleDirty = true;
    // Sized to the title plus one trailing space in font 0, at font 0's height. It stays blank
    // until the next paint.
    this.titleBitmap = Image.create(FontManager.stringWidth(0, new StringBuilder(String.valueOf(titleText)).append(" ").toString()), FontManager.getHeight(0));

    this.buttonImages = new Image[1];
    this.buttonImages[0] = buttonImage;
    this.buttons = new MovingSprite[1];
    // The only button: homeX is bannerCenterX and homeY is the background's bottom edge.
    this.buttons[0] = new PanelButton(this);
    this.buttons[0].setWidth(buttonImage.getWidth());
    this.buttons[0].setHeight(buttonImage.getHeight());
    this.buttons[0].homeX = bannerCenterX;
    this.buttons[0].homeY = (bannerY + (background.getHeight() >> 1));
    this.buttons[0].visible = false;
  }

  public final void setMessage(String messageText, Image iconImage)
  {
    // Only iconImage's width is used, and the drawn icon stays the one passed to show. The title
    // is left unchanged.
    layoutText(messageText, iconImage);
    this.message = messageText;
  }

  @Override
  public final void paint(CanvasPainter g)
  {
    if (this.panelState == 0) {
      return;
    }

    g.clipRect(0, 0, this.screenWidth, this.screenHeight);
    g.drawImage(this.panelImage, this.originX - (int)this.slideOffset, this.originY, 3);

    if (this.titleDirty) {
      // On this frame the title is drawn into its bitmap at half the measured width and height,
      // and is not shown on screen.
      FontManager.drawString(this.titleBitmap.getCanvas(), this.titleFont, this.title, FontManager.stringWidth(this.titleFont, new StringBuilder(String.valueOf(this.title)).append(" ").toString()) >> 1, FontManager.getHeight(this.titleFont) >> 1, 3, -1);

      this.titleDirty = false;
    }
    else if (this.zoom < 8.0F) {
      // Drawn at scale zoom + 1.8: 9.8 at the start, 1.8 at rest and up to about 2.1 while
      // pulsing.
      g.setAlpha(this.alpha);
      g.setScale(this.zoom + 1.8F, this.zoom + 1.8F);
      g.drawImage(this.titleBitmap, this.originX - (int)this.slideOffset, this.titleY, 3);
      // Scale and alpha are reset so the icon, message and button draw normally.
      g.setScale(1.0F, 1.0F);
      g.setAlpha(255);
    }

    // Icon and message share messageY, at the iconX and textX from layoutText.
    g.drawImage(this.titleImage, this.iconX - (int)this.slideOffset, this.messageY, 3);
    FontManager.drawString(g, this.messageFont, this.message, this.textX - (int)this.slideOffset, this.messageY, 3, -1);

    for (int b = 0; b < this.buttons.length; b++) {
      if (this.buttons[b] != null) {
        this.buttons[b].drawCentered(g, this.buttonImages[b], (int)this.buttons[b].homeX - (int)this.slideOffset, (int)this.buttons[b].homeY, true);
      }
    }
  }
}
