/*
 * show() fills a three-slot message ring. When the banner is closed, it lays out the first message
 * and starts a PopUpUpdater thread. That thread keeps calling limitFrameRate, which runs the
 * opening, holding and closing steps, while paint reads the same fields to draw. The static state
 * is shared with the updater, whose loop ends when state returns to 0. After a close, the next
 * queued message is laid out in the same call, so state becomes 1 again and the loop continues.
 */
package com.renrolia.sweetandbubbleads.ui;

import com.renrolia.sweetandbubbleads.FontManager;

import javax.microedition.graphics.CanvasPainter;

/**
 * Singleton banner that grows down from the top edge, holding the current message and up to two
 * queued ones in a three-slot array used as a ring.
 */
public final class PopUpBuffer extends BaseWidget
{
  private static Thread updater = null;
  private static PopUpBuffer instance = null;
  // 0 = closed, 1 = opening, 2 = showing, 3 = closing
  static int state = 0;
  private String[] messages = new String[3];
  private int font;
  private int fillColor;
  private int borderColor;
  private int boxWidth;
  private int padding;
  /**
   * Growth per step while opening; while closing, the amount already retracted.
   */
  private float speed;
  private long elapsed;
  private float currentHeight;
  private float contentHeight;
  private float textX;
  private int textWidth;
  /**
   * Slot of the message on screen; queued counts the messages waiting after it.
   */
  private int messageIndex = 0;
  private int queued;
  
  private PopUpBuffer(int screenWidth, int screenHeight, int targetFps)
  {
    super(screenWidth, screenHeight, targetFps);
  }
  
  public static PopUpBuffer getInstance(int screenWidth, int screenHeight, int targetFps)
  {
    if (instance == null) {
      instance = new PopUpBuffer(screenWidth, screenHeight, targetFps);
    }
    return instance;
  }
  
  /**
   * padding is an eighth of the font height, or 2 when that eighth is 1 or less: 16 gives 2, 24
   * gives 3, 8 gives 2. The banner opens to two font heights plus padding, and the method sets
   * state 1.
   */
  private void layout()
  {
    this.padding = (FontManager.getHeight(this.font) / 8 > 1 ? FontManager.getHeight(this.font) / 8 : 2);
    this.textWidth = (FontManager.getHeight(this.font) * this.messages[this.messageIndex].length());
    this.contentHeight = (FontManager.getHeight(this.font) * 2 + this.padding);
    this.currentHeight = 0.0F;
    this.speed = this.contentHeight;
    this.textWidth = FontManager.stringWidth(this.font, this.messages[this.messageIndex]);
    // Text that fits is centred, longer text starts at the right edge and scrolls through
    if (this.textWidth < this.boxWidth - (this.padding << 1)) {
      this.textX = ((screenWidth >> 1) - (this.textWidth >> 1));
    } else {
      this.textX = ((screenWidth >> 1) + (this.boxWidth >> 1));
    }
    this.elapsed = 0L;
    state = 1;
  }
  
  public final synchronized int getState()
  {
    return state;
  }
  
  /**
   * When closed, this starts fresh at slot 0 with font 1 and fixed colours. Otherwise it writes
   * into the slot queued places after the current one; index 2 with one already queued writes slot
   * 0. A third waiting message is logged and dropped.
   */
  public final void show(String messageText, int boxWidthValue)
  {
    if (state == 0)
    {
      this.messageIndex = 0;
      this.queued = 0;
      this.messages[0] = messageText;
      this.font = 1;
      this.fillColor = -2005453784;
      this.borderColor = 1157627903;
      this.boxWidth = boxWidthValue;
      layout();
      (updater = new PopUpUpdater(this)).start();
    }
    else if (this.queued < 2)
    {
      this.queued += 1;
      this.messages[(this.messageIndex + this.queued) % this.messages.length] = messageText;
    }
    else
    {
      System.out.println("PopUp-buffer sobre pasado, se ignorar\u00ef\u00bf\u00bd: " + messageText);
    }
  }
  
  public final void paint(CanvasPainter canvas)
  {
    if ((state != 0) && (this.messages[this.messageIndex] != null))
    {
      canvas.clipRect(0, 0, screenWidth, screenHeight);
      canvas.setColor(this.borderColor);
      // The border colour fills the whole banner, and the fill colour is inset by padding on the
      // sides and bottom.
      canvas.fillRect((screenWidth >> 1) - (this.boxWidth >> 1), 0, this.boxWidth, (int)this.currentHeight);
      canvas.setColor(this.fillColor);
      canvas.fillRect((screenWidth >> 1) - (this.boxWidth >> 1) + this.padding, 0, this.boxWidth - (this.padding << 1), (int)this.currentHeight - this.padding);
      canvas.setAlpha(255);
      canvas.clipRect((screenWidth >> 1) - (this.boxWidth >> 1) + this.padding, 0, this.boxWidth - (this.padding << 1), (int)this.contentHeight);
      // The text's y follows currentHeight, so the text slides down with the banner.
      FontManager.drawString(canvas, this.font, this.messages[this.messageIndex], (int)this.textX, (int)this.currentHeight - (int)this.contentHeight / 2 - this.padding, 6, -1);
      canvas.clipRect(0, 0, screenWidth, screenHeight);
      canvas.setAlpha(255);
    }
  }
  
  /**
   * Each call advances one animation step, and the updater thread calls it continuously.
   */
  @Override
  protected final void limitFrameRate()
  {
    super.limitFrameRate();
    switch (state)
    {
    default: 
      break;
    case 1: 
      if (this.currentHeight < this.contentHeight)
      {
        // Eases out: with contentHeight 34 and scale 1, the first step is 34 / 6 + 0.5 ≈ 6.17,
        // leaving speed ≈ 28.33.
        this.currentHeight += this.speed / 6.0F * getFrameScale() + 0.5F;
        this.speed -= this.speed / 6.0F * getFrameScale();
        if (this.currentHeight >= this.contentHeight) {
          this.currentHeight = this.contentHeight;
        }
      }
      else
      {
        // Zeroed so that closing starts retracting from nothing.
        this.speed = 0.0F;
        state = 2;
      }
      break;
    case 2: 
      // Fitting text is held for 3000 ms. Longer text moves left by boxWidth every 2800 ms and
      // closes once its right end passes x 0.
      if (this.textWidth < this.boxWidth - (this.padding << 1))
      {
        this.elapsed += this.frameDeltaMs;
        if (this.elapsed > 3000L) {
          state = 3;
        }
      }
      else
      {
        this.textX -= (float)(this.frameDeltaMs * this.boxWidth) / 2800.0F;
        if (this.textX + this.textWidth < 0.0F) {
          state = 3;
        }
      }
      break;
    case 3: 
      if (this.currentHeight > 0.0F)
      {
        // Closing accelerates: speed grows by a sixth of itself plus 0.5 each step, and the height
        // is contentHeight minus speed.
        this.currentHeight = (this.contentHeight - this.speed);
        this.speed += this.speed / 6.0F * getFrameScale() + 0.5F;
        if (this.currentHeight < 0.0F) {
          this.currentHeight = 0.0F;
        }
      }
      else
      {
        state = 0;
        // Show the next queued message, if any
        if (this.queued > 0)
        {
          this.queued -= 1;
          this.messageIndex = (this.messageIndex + 1) % this.messages.length;
          layout();
        }
      }
      break;
    }
  }
}
