/*
 * Singleton message box that opens by growing its height outwards from its centre, optionally
 * inside a coloured frame, shows wrapped text, then closes the same way. One of showSimple,
 * showWithIcon or showWithButtons sets the size and style and calls init, which leaves the box
 * hidden. show() then starts it, update() runs the opening, shown and closing states once per
 * frame, and paint() draws from the same fields. Text taller than the text area auto-scrolls into
 * place and can then be scrolled by keys or drag; dismiss() and hide() end it.
 */
package com.renrolia.sweetandbubbleads.ui;

import com.renrolia.sweetandbubbleads.BubbleGame;
import com.renrolia.sweetandbubbleads.FontManager;

import javax.microedition.graphics.CanvasPainter;
import javax.microedition.graphics.Image;

public final class Notification2
  extends BaseWidget
{
  private static Notification2 instance;
  /**
   * Set in init to the mean of screen width and height divided by 64; a 240x320 screen gives 280 /
   * 64 = 4 pixels.
   */
  private static int verticalPadding;
  /**
   * Set in init to the same mean divided by 32, e.g. 8 pixels on 240x320, and taken from both
   * sides of the text area width.
   */
  private static int horizontalPadding;
  /**
   * Frame delta used for scrolling, capped at 150 ms so one long frame cannot jump the text far.
   */
  private static long lastDelta = 0L;
  /**
   * Scroll step for that delta in 16.16: one box height per displayTime milliseconds.
   */
  private static long stepSize = 0L;
  private static Image[] icons;
  private final int idleLimit;
  /**
   * Milliseconds for auto-scroll to move the text by one box height.
   */
  private long displayTime;
  private int width;
  private int height;
  /**
   * Outer height including the frame, used as the starting velocity of the frame's opening.
   */
  private int baseHeight;
  /**
   * A value of -1 makes show() open the box instantly and hide() do nothing; paint draws the
   * background only when this is positive.
   */
  private int backColor;
  /**
   * A value of -1 stops paint from drawing the outer frame.
   */
  private int iconColor;
  private String[] text;
  private int textAreaWidth;
  private int textAreaHeight;
  private int lineSpacing;
  private int totalTextHeight;
  private int fontHeight;
  private int font;
  // 0 = hidden, 1 = opening, 2 = shown, 3 = closing
  private int state;
  // Slide, velocity and scroll values are 16.16 fixed point
  private int slideVelocity;
  /**
   * Current drawn box height; it grows to height << 16 while opening and shrinks back to 0 while
   * closing.
   */
  private int slideOffset;
  private int iconVelocity;
  /**
   * Current frame height, growing towards height + 2 * padding.
   */
  private int iconSlide;
  /**
   * Frame thickness; with 0 there is no frame and opening waits only on slideOffset.
   */
  private int padding;
  private int centerX;
  private int centerY;
  private boolean scrollable;
  private long stepDelta;
  /**
   * Added to the text's y position; it starts at the full text height and auto-scroll brings it
   * down to 0.
   */
  private int scrollOffset;
  /**
   * Set when auto-scroll reaches 0; manual scrolling and the arrows need it.
   */
  private boolean atEdge;
  /**
   * Milliseconds since the last manual scroll or tap, counted up to 1500; auto-scroll runs once it
   * reaches 1500.
   */
  private int idleTime;
  private int arrowOffset;
  private int buttonX;
  private int ticks;
  private int touchY;
  private int prevTouchY;
  /**
   * Set by dismiss(); it blocks manual scrolling and the arrows and starts the replay timer in
   * update.
   */
  private boolean dismissed;
  /**
   * Milliseconds since dismissal with scrolling finished; past 3000 the auto-scroll replays.
   */
  private int closeTimer;
  private boolean swipeUp;
  private boolean swipeDown;
  private boolean pressed;
  
  private Notification2(int screenWidth, int screenHeight, int targetFps)
  {
    super(screenWidth, screenHeight, targetFps);
    this.displayTime = 2000L;
    this.idleLimit = 1500;
  }
  
  /**
   * Only the first call's arguments matter, and later calls return the existing instance. The
   * width comes from the base class's screenWidth.
   */
  public static Notification2 getInstance(int screenHeight, int targetFps)
  {
    if (instance == null) {
      instance = new Notification2(screenWidth, screenHeight, targetFps);
    }
    return instance;
  }
  
  /**
   * Arms pressed when a new touch lands strictly inside the box, clears it on release, and returns
   * true only while a touch that began inside is still held. A touch that starts outside never
   * counts, even if it moves in.
   */
  private boolean checkTap(int x, int y, boolean isNewTouch, boolean isTouchActive, boolean isTouchReleased)
  {
    if (isNewTouch) {
      if ((x > this.centerX - (this.width >> 1)) && (x < this.centerX + (this.width >> 1)) && (y > this.centerY - (this.height >> 1)) && (y < this.centerY + (this.height >> 1))) {
        this.pressed = true;
      } else {
        this.pressed = false;
      }
    }
    if (isTouchReleased) {
      this.pressed = false;
    }
    return (isTouchActive) && (this.pressed);
  }
  
  /**
   * Derives the layout from width, height and padding, so the show* methods set those first. It
   * also resets scroll and slide values and puts the widget back in state 0, so show() must
   * follow.
   */
  private void init(String message, int font, int lineSpacing, int centerX, int centerY, int backColor)
  {
    this.state = 0;
    this.font = font;
    this.text = new String[] { message };
    this.centerX = centerX;
    this.centerY = centerY;
    this.backColor = backColor;
    horizontalPadding = (screenWidth + screenHeight) / 2 / 32;
    verticalPadding = (screenWidth + screenHeight) / 2 / 64;
    this.textAreaWidth = (this.width - horizontalPadding * 2);
    this.textAreaHeight = (this.height - verticalPadding * 2);
    this.fontHeight = FontManager.getHeight(font);
    this.lineSpacing = (lineSpacing < 0 ? this.fontHeight : lineSpacing);
    // The value returned by wrapText is used as the line count; 5 lines at spacing 16 give 80 px,
    // which is scrollable if the text area is shorter.
    this.totalTextHeight = (this.lineSpacing * FontManager.wrapText(this.text, this.textAreaWidth, font));
    if (this.totalTextHeight <= this.textAreaHeight)
    {
      this.scrollable = false;
      // A vertical padding of 4 gives 12 - 2 = 10 px.
      this.buttonX = (verticalPadding * 3 - verticalPadding / 2);
      this.arrowOffset = this.buttonX - this.arrowOffset / 3;
    }
    else
    {
      this.scrollable = true;
    }
    // The text starts pushed down by its own height so that auto-scroll can bring it into place.
    this.scrollOffset = (this.totalTextHeight << 16);
    this.atEdge = false;
    this.dismissed = false;
    this.closeTimer = 0;
    this.slideOffset = 0;
    // Opening starts at full velocity, the height in 16.16, and update eases it out.
    this.slideVelocity = (this.height << 16);
    if (this.padding > 0)
    {
      this.iconSlide = 0;
      this.iconVelocity = (this.baseHeight << 16);
    }
    this.ticks = 0;
    // The base-class slideOffset, which paint subtracts from every x coordinate, and velocity are
    // cleared too.
    super.slideOffset = 0.0F;
    this.velocity = 0.0F;
  }
  
  /**
   * Acts only when hidden. With backColor -1 the box appears fully open at once and skips state 1.
   */
  public final void show()
  {
    if (this.state == 0)
    {
      if (this.backColor == -1)
      {
        this.slideOffset = (this.height << 16);
        this.state = 2;
      }
      else
      {
        this.state = 1;
      }
    }
  }
  
  public final void setCenterY(int newY)
  {
    this.centerY = newY;
  }
  
  /**
   * Advances one frame of the current state. deltaTime is in milliseconds, and the touch flags are
   * the ones checkTap reads.
   */
  public final void update(long deltaTime, boolean upPressed, boolean downPressed, int touchX, int touchY, boolean isNewTouch, boolean isTouchActive, boolean isTouchReleased)
  {
    super.limitFrameRate();
    if (this.state == 0) {
      return;
    }
    switch (this.state)
    {
    case 1: 
      // Opening continues until the box, and the frame if there is one, reach full size.
      if ((this.slideOffset < this.height << 16) && ((this.padding == 0) || (this.iconSlide < this.height + (this.padding << 1) << 16)))
      {
        // Each step is a quarter of the velocity times the frame scale, plus one pixel (65536).
        // With height 100 and scale 1, the velocity is 6553600 and the step is 1703936 (26 px).
        // The velocity then falls to 4849664 and the next step is 1277952 (19.5 px), so the growth
        // eases out.
        this.stepDelta = ((this.slideVelocity >> 2) * getFrameScale() + 65536);
        this.slideVelocity = ((int)(this.slideVelocity - this.stepDelta));
        // Math.abs keeps the box growing whatever the sign of stepDelta.
        this.slideOffset = ((int)(this.slideOffset + Math.abs(this.stepDelta)));
        if (this.slideOffset > this.height << 16) {
          this.slideOffset = (this.height << 16);
        }
      }
      else
      {
        this.slideOffset = (this.height << 16);
        // Setting idleTime to the limit makes auto-scroll begin on the first shown frame.
        this.idleTime = 1500;
        this.state = 2;
      }
      if (this.padding > 0)
      {
        if (this.iconSlide < this.height + (this.padding << 1) << 16)
        {
          this.stepDelta = ((this.iconVelocity >> 2) * getFrameScale() + 65536);
          this.iconVelocity = ((int)(this.iconVelocity - this.stepDelta));
          this.iconSlide = ((int)(this.iconSlide + Math.abs(this.stepDelta)));
          if (this.iconSlide > this.height + (this.padding << 1) << 16) {
            this.iconSlide = (this.height + (this.padding << 1) << 16);
          }
        }
        else
        {
          this.iconSlide = (this.height + (this.padding << 1) << 16);
        }
      }
      break;
    case 2: 
      if (this.scrollable)
      {
        // The drag direction comes from comparing this frame's touch y with the last one; a finger
        // moving down sets swipeUp, which raises scrollOffset.
        if ((isTouchActive) && (checkTap(touchX, touchY, isNewTouch, isTouchActive, isTouchReleased)))
        {
          this.prevTouchY = this.touchY;
          this.touchY = touchY;
          if (this.prevTouchY < this.touchY)
          {
            this.swipeUp = true;
            this.swipeDown = false;
          }
          else if (this.prevTouchY > this.touchY)
          {
            this.swipeUp = false;
            this.swipeDown = true;
          }
          else
          {
            this.swipeUp = false;
            this.swipeDown = false;
          }
        }
        else
        {
          // -1 marks that no touch is in progress.
          this.touchY = -1;
          this.prevTouchY = -1;
          this.swipeUp = false;
          this.swipeDown = false;
        }
        lastDelta = deltaTime > 150L ? 150L : deltaTime;
        // A 50 ms frame with height 100 gives 50 * 6553600 / 2000 = 163840, which is 2.5 px;
        // manual scrolling moves twice that.
        stepSize = lastDelta * (this.height << 16) / this.displayTime;
        // Manual scrolling needs auto-scroll to have finished and no dismissal. Raising the offset
        // is allowed only while it is below the text height minus the area height.
        if ((this.atEdge) && (!this.dismissed) && ((upPressed) || (this.swipeUp) ) && (this.scrollOffset >> 16 < this.totalTextHeight - this.textAreaHeight))
        {
          this.scrollOffset = ((int)(this.scrollOffset + (stepSize << 1)));
          this.idleTime = 0;
          if (this.scrollOffset > this.totalTextHeight << 16) {
            this.scrollOffset = (this.totalTextHeight << 16);
          }
        }
        else if ((this.atEdge) && (!this.dismissed) && ((downPressed) || (this.swipeDown)) && (this.scrollOffset > 0))
        {
          this.scrollOffset = ((int)(this.scrollOffset - (stepSize << 1)));
          this.idleTime = 0;
          if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
          }
        }
        else if ((this.scrollOffset > 0) && (this.idleTime >= 1500))
        {
          // Automatic scrolling after the text has been left alone for a while
          this.scrollOffset = ((int)(this.scrollOffset - stepSize));
          // Reaching 0 ends auto-scroll. The same branch also returns manually scrolled text to 0
          // after 1500 ms without input.
          if (this.scrollOffset <= 0)
          {
            this.atEdge = true;
            this.scrollOffset = 0;
          }
        }
        // Holding a touch inside the box after auto-scroll has finished keeps resetting the idle
        // timer, which delays the return to 0.
        if ((checkTap(touchX, touchY, isNewTouch, isTouchActive, isTouchReleased)) && (this.atEdge)) {
          this.idleTime = 0;
        } else if (this.idleTime < 1500) {
          this.idleTime = ((int)(this.idleTime + deltaTime));
        }
        // After dismissal, once scrolling is finished, this waits over 3000 ms and then replays
        // the auto-scroll from the full text height; the box stays in state 2 until hide() is
        // called.
        if ((this.dismissed) && (isScrollFinished()))
        {
          this.closeTimer = ((int)(this.closeTimer + deltaTime));
          if (this.closeTimer > 3000L)
          {
            this.closeTimer = 0;
            this.atEdge = false;
            this.scrollOffset = (this.totalTextHeight << 16);
          }
        }
      }
      this.ticks += 1;
      break;
    case 3: 
      // Closing ends when the box height reaches 0, or, with a frame, when either the box or the
      // frame reaches 0.
      if ((this.slideOffset > 0) && ((this.padding == 0) || (this.iconSlide > 0)))
      {
        // Uses the same easing as opening, restarted from full velocity by hide().
        this.stepDelta = ((this.slideVelocity >> 2) * getFrameScale() + 65536);
        this.slideVelocity = ((int)(this.slideVelocity - this.stepDelta));
        this.slideOffset = ((int)(this.slideOffset - Math.abs(this.stepDelta)));
        if (this.slideOffset < 0) {
          this.slideOffset = 0;
        }
      }
      else
      {
        this.slideOffset = 0;
        this.state = 0;
      }
      if (this.iconSlide > 0)
      {
        this.stepDelta = ((this.iconVelocity >> 2) * getFrameScale() + 65536);
        this.iconVelocity = ((int)(this.iconVelocity - this.stepDelta));
        this.iconSlide = ((int)(this.iconSlide - Math.abs(this.stepDelta)));
        if (this.iconSlide < 0) {
          this.iconSlide = 0;
        }
      }
      else
      {
        this.iconSlide = 0;
      }
      break;
    }
  }
  
  /**
   * Re-runs init with the current font, spacing, position and colour, which sets state 0, so
   * show() must be called again.
   */
  public final void setText(String text)
  {
    init(text, this.font, this.lineSpacing, this.centerX, this.centerY, this.backColor);
  }
  
  /**
   * Plain box with no frame or icons, font 1 and a fixed background colour; width and height are
   * the box itself. An exception during setup is printed instead of thrown.
   */
  public final void showSimple(String text, int lineSpacing, int centerX, int centerY, int width, int height)
  {
    try
    {
      this.padding = 0;
      this.width = width;
      this.height = height;
      icons = null;
      init(text, 1, lineSpacing, centerX, centerY, 575817824);
    }
    catch (Exception e)
    {
      System.out.println("Notification error!");
    }
  }
  
  /**
   * width and height are the outer size, and the box is shrunk by padding on each side. For
   * example, 200x100 with padding 10 gives a 180x80 box inside a frame that opens to 100 px. A
   * line spacing of -1 means the font height.
   */
  public final void showWithIcon(String text, int font, int centerX, int centerY, int width, int height, int backColor, int padding, int iconColor)
  {
    try
    {
      this.padding = padding;
      this.iconColor = iconColor;
      this.width = (width - padding * 2);
      this.height = (height - padding * 2);
      this.baseHeight = height;
      icons = null;
      init(text, font, -1, centerX, centerY, backColor);
    }
    catch (Exception e)
    {
      System.out.println("Notification error!");
    }
  }
  
  /**
   * No frame fill (iconColor -1) and no background (backColor 0). icons[0] and icons[1] replace
   * the drawn arrows, so the array needs at least two images.
   */
  public final void showWithButtons(String text, int centerX, int centerY, int width, int height, int padding, Image[] icons)
  {
    try
    {
      this.padding = padding;
      this.iconColor = -1;
      this.width = (width - padding * 2);
      this.height = (height - padding * 2);
      this.baseHeight = height;
      Notification2.icons = icons;
      init(text, 1, -1, centerX, centerY, 0);
    }
    catch (Exception e)
    {
      System.out.println("Notification error!");
    }
  }
  
  /**
   * Draws in layers: frame, translucent background, clipped text, then arrows or icon images.
   * Everything is centred on centerX and centerY, with heights taken from the current slide
   * values.
   */
  public final void paint(CanvasPainter g)
  {
    if (this.state == 0) {
      return;
    }
    g.clipRect(0, 0, screenWidth, screenHeight);
    if ((this.padding > 0) && (this.iconColor != -1))
    {
      g.setColor(this.iconColor);
      g.fillRoundRect(this.centerX - (this.width >> 1) - this.padding - (int)super.slideOffset, this.centerY - (this.iconSlide >> 16 >> 1), this.width + (this.padding << 1), this.iconSlide >> 16, 18, 18);
    }
    if (this.backColor > 0)
    {
      g.setColor(this.backColor);
      g.setAlpha(80);
      g.fillRoundRect(this.centerX - (this.width >> 1) - (int)super.slideOffset, this.centerY - (this.slideOffset >> 16 >> 1), this.width, this.slideOffset >> 16, 20, 20);
      g.setAlpha(255);
    }
    // Text appears only once the box is more than a twelfth of its full height, clipped to the
    // open box minus the vertical padding.
    if (this.slideOffset > (this.height << 16) / 12)
    {
      g.clipRect(0, this.centerY - (this.slideOffset >> 16 >> 1) + verticalPadding, screenWidth, (this.slideOffset >> 16) - (verticalPadding << 1));
      // Non-scrollable text is drawn at centerY. Scrollable text is offset by half the area height
      // minus half the text height, plus scrollOffset.
      FontManager.drawLines(g, this.font, this.text, this.centerX - (int)super.slideOffset, this.centerY + (this.scrollable ? (this.textAreaHeight >> 1) - (this.totalTextHeight >> 1) + (this.scrollOffset >> 16) : 0), this.textAreaWidth, this.lineSpacing, 1, 2, true);
      g.clipRect(0, 0, screenWidth, screenHeight);
      if (icons == null)
      {
        // Blinking scroll arrows drawn as triangles
        g.setColor(255, 0, 0);
        if ((this.state == 2) && (this.atEdge) && (!this.dismissed))
        {
          // The up arrow shows while text remains past the area; both arrows blink with
          // BubbleGame.isPulsePhase(100).
          if ((this.scrollOffset >> 16 < this.totalTextHeight - this.textAreaHeight) && (BubbleGame.isPulsePhase(100)))
          {
            int up = this.centerX - (int)super.slideOffset;
            int upy = this.centerY - (this.height >> 1) - this.arrowOffset;
            int upLeft = this.centerX - (int)super.slideOffset - (this.buttonX >> 1);
            int upLefty = this.centerY - (this.height >> 1);
            int upRight = this.centerX - (int)super.slideOffset + (this.buttonX >> 1);
            int upRighty = this.centerY - (this.height >> 1);
            g.fillTriangle(up, upy, upLeft, upLefty, upRight, upRighty);
          }
          // The down arrow shows while scrollOffset is above 0.
          if (this.scrollOffset > 0)
          {
            if (BubbleGame.isPulsePhase(100))
            {
              int down = this.centerX - (int)super.slideOffset;
              int downy = this.centerY + (this.height >> 1) + this.arrowOffset;
              int downLeft = this.centerX - (int)super.slideOffset - (this.buttonX >> 1);
              int downLefty = this.centerY + (this.height >> 1);
              int downRight = this.centerX - (int)super.slideOffset + (this.buttonX >> 1);
              int downRighty = this.centerY + (this.height >> 1);
              g.fillTriangle(down, downy, downLeft, downLefty, downRight, downRighty);
            }
          }
        }
      }
      else if ((this.state == 2) && (this.atEdge) && (!this.dismissed))
      {
        // The images sit half their height beyond the top and bottom edges, and only while manual
        // scrolling is possible.
        g.drawImage(icons[0], this.centerX - (int)super.slideOffset, this.centerY - (this.height >> 1) - (icons[0].getHeight() >> 1), 3);
        g.drawImage(icons[1], this.centerX - (int)super.slideOffset, this.centerY + (this.height >> 1) + (icons[1].getHeight() >> 1), 3);
      }
    }
  }
  
  /**
   * True once auto-scroll has reached 0, and always true for text that fits.
   */
  public final boolean isScrollFinished()
  {
    return (this.atEdge) || (!this.scrollable);
  }
  
  public final void dismiss()
  {
    this.dismissed = true;
  }
  
  public final int getState()
  {
    return this.state;
  }
  
  public final boolean isScrollable()
  {
    return this.scrollable;
  }
  
  /**
   * Ignored when backColor is below 0 or the state is not opening or shown. Otherwise it resets
   * both velocities and starts closing from whatever size has been reached.
   */
  public final void hide()
  {
    if ((this.backColor < 0) || ((this.state != 1) && (this.state != 2))) {
      return;
    }
    this.slideVelocity = (this.height << 16);
    if (this.padding > 0) {
      this.iconVelocity = (this.height + (this.padding << 1) << 16);
    }
    this.state = 3;
  }
}
