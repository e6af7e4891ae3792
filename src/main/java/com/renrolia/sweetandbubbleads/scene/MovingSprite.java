/*
 * Sprite built on Actor that adds a centred hit box, a straight-line slide, an alpha fade and
 * per-frame press and release detection. slideTo sets a distance and an angle that moveSlide
 * covers over slideDuration ms by moving homeX and homeY; setTargetAlpha sets the alpha that fade
 * approaches over fadeDuration ms. update only advances motion. updateWithTouch also reads
 * BubbleGame.touchState[0] and the pointer: tapped is set while a press is held inside the box,
 * and released is set when the pointer lifts inside after pressing there. Both stay false while
 * sliding. onStart resets the slide state.
 */
package com.renrolia.sweetandbubbleads.scene;

import com.renrolia.sweetandbubbleads.BubbleGame;
import com.renrolia.sweetandbubbleads.SoundManager;
import com.renrolia.sweetandbubbleads.level.Actor;

public class MovingSprite extends Actor {
  /**
   * Counts consecutive frames the pointer is held inside the box; it drops to 0 as soon as it is
   * not.
   */
  private int clickCount;
  private int slideDuration;
  private float angle;
  private float targetOffset;
  private float slideY;
  private float offsetX;
  private float offsetY;
  public boolean tapped;
  public boolean released;
  public boolean sliding;
  private int hitWidth;
  private int hitHeight;
  /**
   * Set on the first frame of a press inside the box and needed for a release to count.
   */
  private boolean slideUp;
  public boolean fadeEnabled;
  public MovingSprite(int width, int height) {
    super(8, 0);
    // The hit box, hitWidth by hitHeight, is centred on homeX, homeY.
    hitWidth = width;
    hitHeight = height;
    slideUp = false;
    fadeEnabled = true;
  }

  public MovingSprite(int width, int height, boolean fade) {
    super(8, 0);
    hitWidth = width;
    hitHeight = height;
    slideUp = false;
    fadeEnabled = fade;
    // Without fade, alpha and maxAlpha both start at 120, so fade leaves alpha alone until
    // setTargetAlpha changes maxAlpha.
    if (!fadeEnabled) {
        maxAlpha = 120;
        alpha = 120;
    }
  }

  private void moveSlide(long delta) {
    // onStart sets slideY and targetOffset to 0, so its zero slideDuration is not divided by here.
    if (slideY != targetOffset) {
        // Example: a targetOffset of 100 over 220 ms with delta 22 gives steps of 10, so ten
        // frames; the next line clamps the last step.
        float step = delta*targetOffset/slideDuration;
        if (slideY + step > targetOffset) step = targetOffset - slideY;
        slideY += step;
        // angle is in degrees: 0 moves homeX right, and 90 lowers homeY.
        offsetX = (float) Math.cos(angle*3.1415926535897931D/180D);
        offsetY = (float) Math.sin(angle*3.1415926535897931D/180D);
        homeX += offsetX*step;
        homeY -= step*offsetY;
        if (slideY >= targetOffset) {
            slideY = targetOffset;
            if (sliding) BubbleGame.resetTouchArrays();
            sliding = false;
        }
    }
  }

  private void fade(long delta) {
    if (alpha < maxAlpha) {
        // fadeStep is the whole gap from setTargetAlpha, so 255 to 0 over 660 ms moves about 12.75
        // per 33 ms frame.
        alpha += fadeStep*delta/fadeDuration;
        if (alpha > maxAlpha) alpha = maxAlpha;
    } else if (alpha > maxAlpha) {
        alpha -= fadeStep*delta/fadeDuration;
        if (alpha < maxAlpha) alpha = maxAlpha;
    }
  }

  public final void slideTo(float distance, float direction) {
    slideDuration = 220;
    slideY = 0.0F;
    targetOffset = distance;
    angle = direction;
    // With a distance of 0, sliding is not set and moveSlide does nothing.
    if (slideY != targetOffset) sliding = true;
  }

  public final void setTargetAlpha(int target) {
    maxAlpha = target;
    fadeStep = Math.abs(maxAlpha - alpha);
    fadeDuration = 660;
  }

  @Override
  public final void startWobble(int count, long period, int amplitude) {
    if (wobbling) {
        // These are Actor's offsets, not this class's private ones, so a wobble already running
        // restarts from rest.
        super.offsetX = 0.0F;
        super.offsetY = 0.0F;
    }
    super.startWobble(count, period, amplitude);
    // Touch-started wobbles play no sound here, because tapped is already true when they start.
    if (!tapped && !released) SoundManager.playSfx(5, false);
  }

  @Override
  public final void update(long delta) {
    super.update(delta);
    // Press tracking does not carry over frames that run only update.
    slideUp = false;
    if (!sliding)
        if (clickCount == 1 && tapped) startWobble(10, 80L, 40);
    moveSlide(delta);
    fade(delta);
  }

  public final void updateWithTouch(long delta, int pointerX, int pointerY) {
    super.update(delta);
    boolean hit = false;
    // Touch states 1 and 2 count as pressed; the box excludes its edges and halves sizes by
    // shifting, so a width of 41 gives 20 either side.
    if (visible && tweenMode == 0
        && (BubbleGame.touchState[0] == 1 || BubbleGame.touchState[0] == 2)
        && pointerX > homeX - (hitWidth>>1) && pointerX < homeX + (hitWidth>>1)
        && pointerY > homeY - (hitHeight>>1) && pointerY < homeY + (hitHeight>>1)) {
      if (clickCount == 0) {
          slideUp = true;
          SoundManager.playSfx(30, false);
      }
      clickCount++;
      hit = true;
    } else {
      clickCount = 0;
      hit = false;
    }
    tapped = hit && !sliding;
    hit = false;
    // a release counts only if the press started on this sprite
    if (visible && tweenMode == 0 &&
        BubbleGame.touchState[0] == 0 && slideUp
        && pointerX > homeX - (hitWidth>>1) && pointerX < homeX + (hitWidth>>1)
        && pointerY > homeY - (hitHeight>>1) && pointerY < homeY + (hitHeight>>1)) {
        hit = true;
        BubbleGame.resetTouchArrays();
    }
    released = hit && !sliding;
    if (BubbleGame.touchState[0] == 0 || BubbleGame.touchState[0] == -1)
        slideUp = false;
    if (!sliding)
        if (clickCount == 1 && tapped) startWobble(10, 80L, 40);
    moveSlide(delta);
    fade(delta);
  }

  public final void setWidth(int width) {
    hitWidth = width;
  }

  public final void setHeight(int height) {
    hitHeight = height;
  }

  public final void onStart() {
    if (fadeEnabled) {
        // Only fading sprites are reset to full opacity.
        alpha = 255;
        maxAlpha = alpha;
    }
    slideDuration = 0;
    slideY = 0.0F;
    targetOffset = 0.0F;
    sliding = false;
    slideUp = false;
  }
}
