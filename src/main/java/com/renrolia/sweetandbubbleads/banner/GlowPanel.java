/*
 * Singleton dialog with an optional icon ringed by rotating light rays, a title line, an inner
 * text panel and up to three buttons. It slides horizontally while a separate image at screen
 * center fades with it. show stores the images, many of them in static fields shared through the
 * single instance, lays out the buttons and sets glowRadius. update moves panelState from 1 (slide
 * in, fade up) to 2 (buttons and inner panel take input) to 3 (slide out, fade down) and back to
 * 0. It advances phase on each frame, and paint reads phase to turn the rays.
 */
package com.renrolia.sweetandbubbleads.banner;

import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.renrolia.sweetandbubbleads.BubbleGame;
import com.renrolia.sweetandbubbleads.FontManager;
import com.renrolia.sweetandbubbleads.ImageManager;
import com.renrolia.sweetandbubbleads.ScreenMetrics;
import com.renrolia.sweetandbubbleads.SinTable;
import com.renrolia.sweetandbubbleads.scene.MovingSprite;
import com.renrolia.sweetandbubbleads.ui.BannerBase;

import javax.microedition.graphics.CanvasPainter;
import javax.microedition.graphics.Image;
import javax.microedition.AppState;

public final class GlowPanel extends BannerBase
{
  /**
   * The ray radius in pixels, or -1 for no rays. paint scales it down while the panel is away from
   * its rest position.
   */
  public static int glowRadius = 0;
  public static MovingSprite[] buttons;
  public static Image[] buttonImages;
  /**
   * Vertical offset of the icon center from the top of the panel image.
   */
  public static int imageOffsetY;
  /**
   * Ray rotation kept in [0, 512), used as a SinTable index modulo 512.
   */
  static float phase = 0.0F;
  /**
   * Drawn at screen center behind the panel with the fade alpha, not inside the panel.
   */
  private static Image titleImage;
  /**
   * Fade of titleImage from 0 to 255, set by updateAlpha and exposed through getAlpha.
   */
  private int alpha = 0;
  protected static GlowPanel instance;

  // Fades the background image along with the slide offset.
  private void updateAlpha(int direction)
  {
    // alpha is the share of targetOffset already travelled: targetOffset 480 and slideOffset 120
    // give 360 * 255 / 480 = 191. Direction 0 floors at 0 and direction 1 caps at 255. A null
    // titleImage leaves alpha unchanged.
    if (titleImage != null)
    {
      if (direction == 0)
      {
        this.alpha = (int)((this.targetOffset - this.slideOffset) * 255.0F / this.targetOffset);

        if (this.alpha < 0)
        {
          this.alpha = 0;

          return;
        }

      }
      else if (direction == 1)
      {
        this.alpha = (int)((this.targetOffset - this.slideOffset) * 255.0F / this.targetOffset);
        if (this.alpha > 255)
          this.alpha = 255;
      }
    }
  }

  /**
   * Only the first call creates the panel. Later calls return it and ignore their arguments.
   */
  public static GlowPanel getInstance(int width, int height, int baseY)
  {
    if (instance == null) {
      instance = new GlowPanel(width, height, baseY);
    }

    return instance;
  }

  private GlowPanel(int width, int height, int baseY) {
    super(width, height, baseY);
  }

  @Override
  public final void update(long delta, boolean upPressed, boolean downPressed, int touchX, int touchY, boolean isNewTouch, boolean isTouchActive, boolean isTouchReleased)
  {
    if (this.panelState == 0) {
      return;
    }
    // This runs before the switch, so the inner panel receives the offset from before this frame's
    // step.
    this.panel.setPosition(this.slideOffset);

    switch (this.panelState) {
      case 1:
        if (slideOffset > 0.0F) {
          slideOffset -= slideOffset / 8.0F * getFrameScale() + 1.0F;

          if (slideOffset <= 0.0F) {
            panelState = 2;
            slideOffset = 0.0F;
            slideDistance = targetOffset;

            BubbleGame.resetTouchArrays();

            // The inner panel is shown only when the slide-in completes, together with the
            // buttons.
            this.panel.show();

            for (int b = 0; b < buttons.length; b++) {
              if (buttons[b] != null) {
                buttons[b].visible = true;
                buttons[b].startSlideIn(400L);
              }
            }
          }
        }

        // phase grows by delta * 512 / 10000, so a delta total of 10000 turns the rays once. A
        // delta of 20 adds 1.024.
        phase = ((phase + (delta << 9) / 10000.0F) % 512.0F);
        // It is called after the step, so alpha reaches 255 when slideOffset reaches 0. State 2
        // leaves it there.
        updateAlpha(1);

        break;
      case 2:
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
        this.panel.update(delta, upPressed, downPressed, touchX, touchY, isNewTouch, isTouchActive, isTouchReleased);

        phase = ((phase + (delta << 9) / 10000.0F) % 512.0F);

        // Closing needs both a hidden button and the inner panel reporting state 0.
        if ((buttonFinished) && (this.panel.getState() == 0)) {
          panelState = 3;
        }

        break;
      case 3:
        slideDistance = Math.abs(targetOffset - slideOffset);

        slideOffset += slideDistance / 8.0F * getFrameScale() + 1.0F;

        // buttonImages released here is the static array, so the next show must supply new images.
        if (slideOffset >= targetOffset)
        {
          slideOffset = targetOffset;
          iconImage = null;
          panelImage = null;
          buttonImages = null;
          panelState = 0;
        }

        phase = ((phase + (delta << 9) / 10000.0F) % 512.0F);
        // Fades titleImage down as the offset returns to targetOffset, reaching 0 on arrival.
        updateAlpha(0);

        break;
    }
  }

  public final void show(String text, String font, Image iconImage, int iconY, Image[] buttonImages, int centerX, int bannerY, Image background, Image titleImage, boolean alreadyRead)
  {
    this.iconImage = iconImage;
    imageOffsetY = iconY;
    this.panelImage = background;
    GlowPanel.titleImage = titleImage;

    // -1 disables the rays, and otherwise the radius is a third of screenWidth.
    glowRadius = alreadyRead ? this.screenWidth / 3 : -1;

    // The text area gets half the background height, plus a scaled 8 when AppState.densityIndex is
    // below 3.
    int textMaxY = background.getHeight() / 2;

    if (AppState.densityIndex < 3) {
      textMaxY += ImageManager.scaleAndShrink(8);
    }

    setupBanner(text, font, 1, buttonImages, centerX, bannerY, background.getWidth(), background.getHeight(), -1, textMaxY);

    GlowPanel.buttonImages = buttonImages;
    // There are always three slots, so buttonImages needs indexes 0 to 2. A null image leaves its
    // slot null, and update and paint skip it.
    GlowPanel.buttons = new MovingSprite[3];

    // Each non-null button overwrites maxHeight, so it ends as the height of the last one.
    int maxHeight = 0;

    for (int b = 0; b < buttons.length; b++)
    {
      if (GlowPanel.buttonImages[b] != null) {
        maxHeight = buttonImages[b].getHeight();
        buttons[b] = new GlowButton(this);
        buttons[b].setWidth(buttonImages[b].getWidth());
        buttons[b].setHeight(buttonImages[b].getHeight());
        buttons[b].visible = false;

        // Without a middle button the two outer ones are centered as a pair.
        if (((b == 0) || (b == 2)) && (buttonImages[1] == null) && (buttonImages[0] != null) && (buttonImages[2] != null))
        {
          int twoButtonsWidth = buttonImages[0].getWidth() + buttonImages[2].getWidth();

          // With background.getWidth() 400, buttons 80 and 80, and screenWidth 480, spacing is 60, so
          // homeX is 170 and 310.
          int spacing = (background.getWidth() - twoButtonsWidth) / (buttons.length + 1);

          if (b == 0)
            buttons[0].homeX = (screenWidth / 2 - spacing / 2 - buttonImages[0].getWidth() / 2);
          else if (b == 2)
            buttons[2].homeX = (screenWidth / 2 + spacing / 2 + buttonImages[2].getWidth() / 2);
        } else {
          // With a background 400 wide and buttons 80 wide, spacing is (400 - 240) / 4 = 40, and
          // the slots land at centerX - 120, centerX and centerX + 120.
          int totalWidth = buttonImages[b].getWidth() * 3;

          int spacing = (background.getWidth() - totalWidth) / (buttons.length + 1);

          buttons[b].homeX = (centerX - (background.getWidth() >> 1) + spacing * (b + 1) + buttonImages[b].getWidth() * (b + 1) - (buttonImages[b].getWidth() >> 1));
        }

        // Every button sits on the background's bottom edge.
        buttons[b].homeY = (bannerY + (background.getHeight() >> 1));
        GlowPanel.buttonImages[b] = buttonImages[b];
      }
    }

    // With an icon and non-empty text, the inner panel's center moves up from the bottom edge by a
    // third of maxHeight plus half of textHeight.
    if ((iconImage != null) && (!text.equals(""))) {
      this.panel.setCenterY(bannerY + (background.getHeight() >> 1) - maxHeight / 3 - textHeight / 2);
    }
  }

  @Override
  public final void paint(CanvasPainter g)
  {
    if (this.panelState == 0) {
      return;
    }

    g.clipRect(0, 0, this.screenWidth, this.screenHeight);

    // titleImage is drawn with the fade alpha. Alpha is then set back to 255 so later draws are
    // opaque.
    if ((this.alpha > 0) && (titleImage != null))
    {
      g.setAlpha(this.alpha);
      g.drawImage(titleImage, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 1 | 0x2);
      g.setAlpha(255);
    }

    // The panel image is placed by a corner computed as the origin minus half the panel size.
    g.drawImage(this.panelImage, this.originX - (this.panelWidth >> 1) - (int)this.slideOffset, this.originY - (this.panelHeight >> 1), 4 | 0x10);

    int labelY = this.originY - (this.panelHeight >> 1) + imageOffsetY;

    if (this.iconImage != null) {
      if (glowRadius >= 0)
      {
        // Radius and ray alpha shrink with the offset: screenWidth 480, glowRadius 160 and
        // slideOffset 240 give radius 80 and alpha 127.
        int radiusToUse = (int)((ScreenMetrics.screenWidth - this.slideOffset) * glowRadius / ScreenMetrics.screenWidth);

        int alphaToUse = (int)((ScreenMetrics.screenWidth - this.slideOffset) * 255.0F / ScreenMetrics.screenWidth);

        if ((radiusToUse > 0) && (alphaToUse > 0) && (alphaToUse < 256)) {
          g.setAlpha(alphaToUse);

          // Rotating rays behind the icon, drawn as triangles from the center.
          int offset = (int)phase;
          // The gradient is centered on the icon over radiusToUse. setShader(null) afterwards
          // keeps it off later drawing.
          g.setShader(new RadialGradient(ScreenMetrics.halfWidth - (int)this.slideOffset, labelY, radiusToUse, -1, 16777215, Shader.TileMode.CLAMP));

          int centerX = ScreenMetrics.halfWidth - (int)this.slideOffset;
          // There are eight rays, one every 64 steps, each spanning 32 steps, so rays and gaps are
          // equal. Adding 127 shifts x close to a quarter cycle from y, and >> 16 scales the table
          // value by the radius.
          for (int dir = 0; dir < 512; dir += 64) {
            int x1 = centerX + (SinTable.values[((dir + offset + 127) % 512)] * radiusToUse >> 16);
            int y1 = labelY + (SinTable.values[((dir + offset) % 512)] * radiusToUse >> 16);
            int x2 = centerX + (SinTable.values[((dir + offset + 32 + 127) % 512)] * radiusToUse >> 16);
            int y2 = labelY + (SinTable.values[((dir + offset + 32) % 512)] * radiusToUse >> 16);

            g.fillTriangle(centerX, labelY, x1, y1, x2, y2);
          }

          g.setShader((Shader) null);
          g.setAlpha(255);
        }
      }

      g.drawImage(this.iconImage, this.originX - (int)this.slideOffset, labelY, 3);

      // The title goes below the icon: a full font height lower when the inner panel is not
      // scrollable, and half a font height lower when it is.
      if (!this.title.equals(""))
      {
        if (!this.panel.isScrollable())
        {
          FontManager.drawString(g, this.fontId, this.title, this.originX - (int)this.slideOffset, labelY + (this.iconImage.getHeight() >> 1) + FontManager.getHeight(this.fontId), 3, -1);
        }
        else {
          FontManager.drawString(g, this.fontId, this.title, this.originX - (int)this.slideOffset, labelY + (this.iconImage.getHeight() >> 1) + (FontManager.getHeight(this.fontId) >> 1), 3, -1);
        }

      }

    }
    else if (!this.title.equals("")) {
      // Without an icon, the title is placed half a font height below labelY.
      FontManager.drawString(g, this.fontId, this.title, this.originX - (int)this.slideOffset, labelY + (FontManager.getHeight(this.fontId) >> 1), 3, -1);
    }

    // The inner panel is painted after the labels, then the buttons on top.
    this.panel.paint(g);

    for (int b = 0; b < buttons.length; b++)
      if (buttons[b] != null)
        buttons[b].drawCentered(g, GlowPanel.buttonImages[b], (int)buttons[b].homeX - (int)this.slideOffset, (int)buttons[b].homeY, true);
  }

  @Override
  public final boolean clickButton(int index)
  {
    // Only a released button starts startSlideOut(200L) and reports true.
    if (buttons[index].released) {
      buttons[index].startSlideOut(200L);
      return true;
    }
    return false;
  }

  /**
   * Current titleImage fade, from 0 to 255.
   */
  public final int getAlpha() {
    return this.alpha;
  }
}
