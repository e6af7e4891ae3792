/*
 * Actor is a sprite whose draw scale is animated three ways at once: a linear slide-in or
 * slide-out tween (tweenMode 1 or 2), a damped wobble added through offsetX and offsetY, and a
 * vertical bob in bobOffset. update(delta) advances all three only while the actor is visible. It
 * calls the overridable hooks onActivate when a slide-in finishes, onDeactivate when a slide-out
 * finishes and onTweenEnd when a wobble settles, and the subclasses chain their next animation
 * from these hooks. drawAt and drawCentered read the same fields to set canvas scale, alpha and
 * position, then restore scale and alpha afterwards.
 */
package com.renrolia.sweetandbubbleads.level;

import com.renrolia.sweetandbubbleads.Animation2;
import com.renrolia.sweetandbubbleads.BubbleGame;
import com.renrolia.sweetandbubbleads.ScreenMetrics;

import javax.microedition.graphics.CanvasPainter;
import javax.microedition.graphics.Image;

public class Actor {

    /**
     * Shared by every Actor. IntroActor sets it when its slide-in ends, and the first actor of
     * kind 2 whose update sees it clears it and slides in.
     */
    public static boolean pendingStart = false;
    /**
     * One row per wobble segment. Column 0 is the offsetX turning point for that segment, and
     * column 1 is its negation, which is used when settling offsetY.
     */
    public float[][] wobbleTable;
    /**
     * Vertical pixel shift added to the drawn y; the bob in update moves it, and setBobOffset sets
     * it directly.
     */
    private float bobOffset;
    private float bobTarget;
    private int bobIndex;
    private float bobSpeed;
    /**
     * Milliseconds for a full slide; tweenElapsed counts up toward it.
     */
    private long tweenDuration;
    private long tweenElapsed;
    private long wobbleDuration;
    protected int frameIndex;
    /**
     * Drawing position for drawAt; drawCentered takes its position as arguments instead.
     */
    public float homeX;
    public float homeY;
    public float speed;
    protected int fadeStep;
    protected int fadeDuration;
    public boolean wobbling;
    /**
     * Segments still to play. The current row is wobbleTable.length - wobbleSegments, so this
     * field also acts as a countdown index.
     */
    public int wobbleSegments;
    /**
     * Peak swing as a scale fraction: the int amplitude divided by 256.
     */
    public float wobbleAmplitude;
    /**
     * Wobble offsets added to targetX and targetY when drawing; offsetY always moves opposite to
     * offsetX.
     */
    public float offsetX;
    public float offsetY;
    /**
     * 0 while offsetX moves down toward a negative turning point, 1 while it moves up toward a
     * positive one.
     */
    public int wobblePhase;
    /**
     * Current tweened scale: it goes from 0 to targetX on slide-in and from targetX back to 0 on
     * slide-out.
     */
    private float tweenX;
    private float tweenY;
    private boolean bobbing;
    /**
     * Fixed per subclass through the constructor; update tests for kind 2 when pendingStart is
     * set.
     */
    public int kind;
    protected Animation2[] frames;
    /**
     * 0 idle, 1 slide-in, 2 slide-out; the tween offset helpers return 0 when idle.
     */
    public int tweenMode;
    public boolean visible;
    /**
     * Resting scale factors, where 1.0 is unscaled; the tween runs between 0 and these values.
     */
    protected float targetX;
    protected float targetY;
    /**
     * Passed to setAlpha on each draw; 255 is restored after drawing.
     */
    protected int alpha;
    protected int maxAlpha;

    /**
     * All frameCount slots start null until initSingleFrame or addFrame fills them. The actor
     * starts hidden and idle, at full size and full opacity.
     */
    public Actor(int kind, int frameCount) {
        this.tweenX = 0.0f;
        this.tweenY = 0.0f;
        this.bobbing = false;
        this.kind = kind;
        this.frames = new Animation2[frameCount];
        this.tweenMode = 0;
        this.visible = false;
        this.targetX = 1.0f;
        this.targetY = 1.0f;
        this.alpha = 255;
        this.maxAlpha = 255;
    }

    /**
     * Returns tweenX - targetX while tweening, so adding it to targetX in the draw methods yields
     * tweenX. For example, with targetX 1.0 halfway through a slide-in, tweenX is 0.5 and the
     * result is -0.5.
     */
    private float tweenOffsetX() {
        float offset;
        switch (this.tweenMode) {
            case 1:
                offset = (this.targetX - this.tweenX) * -1.0f;
                break;
            case 2:
                offset = (this.targetX - this.tweenX) * -1.0f;
                break;
            default:
                offset = 0.0f;
                break;
        }
        return offset;
    }

    /**
     * Y counterpart of tweenOffsetX.
     */
    private float tweenOffsetY() {
        float offset;
        switch (this.tweenMode) {
            case 1:
                offset = (this.targetY - this.tweenY) * -1.0f;
                break;
            case 2:
                offset = (this.targetY - this.tweenY) * -1.0f;
                break;
            default:
                offset = 0.0f;
                break;
        }
        return offset;
    }

    /**
     * Zeroing tweenMode makes both offset helpers return 0, so draws fall back to targetX and
     * targetY.
     */
    private void resetTween() {
        this.tweenX = 0.0f;
        this.tweenY = 0.0f;
        this.tweenElapsed = 0L;
        this.tweenMode = 0;
    }

    /**
     * Called from update once a wobble has fully settled; it does nothing by default.
     */
    public void onTweenEnd() {
    }

    public final void setBobOffset(float value) {
        this.bobOffset = value;
    }

    /**
     * update moves bobOffset toward this first target at speed pixels per second, then keeps
     * picking new targets of the opposite sign.
     */
    public final void startBob(int index, float speed) {
        this.bobbing = true;
        this.bobIndex = index;
        this.bobSpeed = speed;
        this.bobTarget = BubbleGame.randomIntBelow(index);
    }

    /**
     * Overwrites slot 0, so the frames array needs at least one slot.
     */
    public final void initSingleFrame(int width, int height) {
        this.frames[0] = new Animation2(width, height, 100, 1);
    }

    /**
     * Fills the first empty slot; if every slot is taken, the call has no effect.
     */
    public final void addFrame(int width, int height, int duration, int count) {
        for (int idx = 0; idx < this.frames.length; idx++) {
            if (this.frames[idx] == null) {
                this.frames[idx] = new Animation2(width, height, duration, count);
                break;
            }
        }
    }

    // Damped swing: each segment reverses direction with a smaller amplitude
    public void startWobble(int segmentCount, long duration, int amplitude) {
        // segmentCount must be at least 1, since row 0 is written below. For startWobble(8, 120,
        // 20), the amplitude is 20 / 256 = 0.078125, and the first turning point is -0.078125.
        this.wobbling = true;
        this.wobbleTable = new float[segmentCount][2];
        this.wobbleSegments = this.wobbleTable.length;
        this.wobbleDuration = duration;
        this.wobbleAmplitude = amplitude / 256.0f;
        this.wobblePhase = 0;
        // Right after setup, wobbleSegments equals the table length, so step equals the full
        // amplitude. Each later row shrinks by amplitude / segmentCount.
        final float step = this.wobbleSegments * this.wobbleAmplitude / this.wobbleTable.length;
        this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][0] = step * -1.0f;
        this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][1] =
                this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][0] * -1.0f;
    }

    /**
     * delta is in milliseconds. Tween, wobble and bob advance only while visible, but the
     * pendingStart check at the end runs either way, so a hidden kind-2 actor can still be
     * started.
     */
    public void update(long delta) {
        if (this.visible) {
            if (this.tweenMode == 1) {
                this.tweenElapsed += delta;
                this.tweenX = this.tweenElapsed * this.targetX / this.tweenDuration;
                this.tweenY = this.tweenElapsed * this.targetY / this.tweenDuration;
                // Ends as soon as either axis reaches its target, since both grow at the same
                // relative rate.
                if (this.tweenX >= this.targetX || this.tweenY >= this.targetY) {
                    this.resetTween();
                    this.tweenMode = 0;
                    // The tween is cleared before the hook runs, so the hook can start a wobble or
                    // a new tween without it being reset.
                    this.onActivate();
                }
            }
            if (this.tweenMode == 2) {
                this.tweenElapsed += delta;
                // Runs linearly from the target down to 0. For a 300 ms slide-out with targetY
                // 1.0, tweenY is 0.5 after 150 ms.
                this.tweenX = this.targetX - this.tweenElapsed * this.targetX / this.tweenDuration;
                this.tweenY = this.targetY - this.tweenElapsed * this.targetY / this.tweenDuration;
                // Finishes only once a value drops below 0, then calls onDeactivate, where
                // subclasses such as PopupActor set visible to false.
                if (this.tweenX < 0.0f || this.tweenY < 0.0f) {
                    this.resetTween();
                    this.tweenMode = 0;
                    this.onDeactivate();
                }
            }
            if (this.wobbling) {
                // While more than one segment remains, offsetX swings between turning points, and
                // the row index starts at 0.
                if (this.wobbleSegments > 1) {
                    switch (this.wobblePhase) {
                        case 0:
                            this.offsetX +=
                                    delta * this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][0]
                                            / this.wobbleDuration;
                            this.offsetY +=
                                    delta * this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][0]
                                            / this.wobbleDuration * -1.0f;
                            // Reaching the negative turning point moves to the next row, which has
                            // a smaller positive target. With 8 segments and amplitude 0.078125,
                            // the second target is 7 * 0.078125 / 8 = 0.068359375.
                            if (this.offsetX
                                    <= this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][0]) {
                                this.wobbleSegments--;
                                final float step = this.wobbleSegments * this.wobbleAmplitude / this.wobbleTable.length;
                                this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][0] = step;
                                this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][1] =
                                        this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][0] * -1.0f;
                                this.wobblePhase = 1;
                            }
                            break;
                        case 1:
                            // offsetX rises by the row value's magnitude, and offsetY falls by the
                            // same amount, keeping the two opposite.
                            this.offsetX +=
                                    Math.abs(
                                            delta * this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][0]
                                                    / this.wobbleDuration);
                            this.offsetY +=
                                    delta * this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][0]
                                            / this.wobbleDuration * -1.0f;
                            // Past the positive target, the next row gets a negative target and
                            // the phase turns back to 0.
                            if (this.offsetX
                                    >= this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][0]) {
                                this.wobbleSegments--;
                                final float step = this.wobbleSegments * this.wobbleAmplitude / this.wobbleTable.length;
                                this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][0] = step * -1.0f;
                                this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][1] =
                                        this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][0] * -1.0f;
                                this.wobblePhase = 0;
                            }
                            break;
                    }
                } else if (this.wobbleSegments == 1) {
                    // Ending depends on offsetX alone: once it is exactly 0, wobbling stops and
                    // onTweenEnd runs.
                    if (this.offsetX != 0.0f) {
                        if (this.offsetX > 0.0f) {
                            final float absStep = Math.abs(
                                    delta * this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][0]
                                            / this.wobbleDuration);
                            this.offsetX = this.offsetX - absStep;
                            if (this.offsetX < 0.0f) {
                                this.offsetX = 0.0f;
                            }
                        } else if (this.offsetX < 0.0f) {
                            this.offsetX = Math.abs(
                                    delta * this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][0]
                                            / this.wobbleDuration) + this.offsetX;
                            if (this.offsetX > 0.0f) {
                                this.offsetX = 0.0f;
                            }
                        }
                        if (this.offsetY > 0.0f) {
                            this.offsetY -= Math.abs(
                                    delta * this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][1]
                                            / this.wobbleDuration);
                            if (this.offsetY < 0.0f) {
                                this.offsetY = 0.0f;
                            }
                        } else if (this.offsetY < 0.0f) {
                            this.offsetY += Math.abs(
                                    delta * this.wobbleTable[this.wobbleTable.length - this.wobbleSegments][1]
                                            / this.wobbleDuration);
                            if (this.offsetY > 0.0f) {
                                this.offsetY = 0.0f;
                            }
                        }
                    } else {
                        this.wobbling = false;
                        this.onTweenEnd();
                    }
                }
            }
            // bobOffset moves at bobSpeed pixels per second; for example, speed 20 and delta 50 ms
            // move it 1 pixel. Passing the target picks a new target of the opposite sign, and a
            // target of exactly 0 takes the decreasing branch.
            if (this.bobbing) {
                if (this.bobTarget > 0.0f) {
                    this.bobOffset += delta * this.bobSpeed / 1000.0f;
                    if (this.bobOffset > this.bobTarget) {
                        this.bobTarget = BubbleGame.randomIntBelow(this.bobIndex) * -1;
                    }
                } else {
                    this.bobOffset -= delta * this.bobSpeed / 1000.0f;
                    if (this.bobOffset < this.bobTarget) {
                        this.bobTarget = BubbleGame.randomIntBelow(this.bobIndex);
                    }
                }
            }
        }
        // Only a kind-2 actor reacts, and clearing the flag stops any other kind-2 actor from also
        // starting on it.
        if (pendingStart) {
            switch (this.kind) {
                case 2:
                    this.visible = true;
                    this.startSlideIn(300L);
                    pendingStart = false;
                    break;
            }
        }
    }

    public void onDraw(CanvasPainter canvas) {
    }

    /**
     * Draws only when visible, at homeX and at homeY shifted by bobOffset, using the combined
     * scale and the current alpha.
     */
    public final void drawAt(CanvasPainter canvas, Image image) {
        if (this.visible) {
            canvas.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            // Scale is the resting size plus the tween offset plus the wobble offset. Mid slide-in
            // with targetX 1.0, tweenX 0.4 and offsetX 0, it is 0.4.
            canvas.setScale(this.targetX + this.tweenOffsetX() + this.offsetX, this.targetY + this.tweenOffsetY() + this.offsetY);
            canvas.setAlpha(this.alpha);
            canvas.drawImage(image, (int) this.homeX,
                    (int) this.homeY + (int) this.bobOffset, 3);
            // Alpha and scale are put back so later draws on the same canvas are unaffected.
            canvas.setAlpha(255);
            canvas.setScale(1.0f, 1.0f);
        }
    }

    /**
     * Like drawAt, but at the given x and y. It shifts y by half of the image height times the
     * current Y scale offset, so the draw point follows the change in scaled height; skipOffset
     * turns that shift off.
     */
    public final void drawCentered(CanvasPainter canvas, Image image, int x, int y, boolean skipOffset) {
        float bobShift = 0.0f;
        if (this.visible) {
            canvas.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            // The tween offset takes precedence, and the wobble offset is used only when no tween
            // is running.
            if (this.tweenMode != 0) {
                if (!skipOffset) {
                    // For example, image height 100 and tweenOffsetY -0.5 give bobShift -50, which
                    // moves y 25 pixels down.
                    bobShift = image.getHeight() * this.tweenOffsetY();
                }
            } else if (this.wobbling && !skipOffset) {
                bobShift = image.getHeight() * this.offsetY;
            }
            canvas.setScale(this.targetX + this.tweenOffsetX() + this.offsetX,
                    this.targetY + this.tweenOffsetY() + this.offsetY);
            canvas.setAlpha(this.alpha);
            // The cast binds before the division, so bobShift is truncated to int and then halved
            // with integer division.
            canvas.drawImage(image, x, y - (int) bobShift / 2 + (int) this.bobOffset, 3);
            canvas.setAlpha(255);
            canvas.setScale(1.0f, 1.0f);
        }
    }

    public void onDeactivate() {
    }

    /**
     * Starts the scale growing from 0 toward targetX and targetY, and update calls onActivate when
     * it completes. visible must also be true for the tween to advance.
     */
    public final void startSlideIn(long duration) {
        this.tweenMode = 1;
        this.tweenX = 0.0f;
        this.tweenY = 0.0f;
        this.tweenDuration = duration;
        this.tweenElapsed = 0L;
    }

    public void onActivate() {
    }

    /**
     * Starts the scale at full targetX and targetY and shrinks it to 0, and update calls
     * onDeactivate at the end.
     */
    public final void startSlideOut(long duration) {
        this.tweenMode = 2;
        this.tweenX = this.targetX;
        this.tweenY = this.targetY;
        this.tweenDuration = duration;
        this.tweenElapsed = 0L;
    }

    /**
     * value is in 1/256 units, so 256 gives 1.0 and 128 gives 0.5.
     */
    public final void setY(int value) {
        this.targetY = value / 256.0f;
    }

    /**
     * 0.859375 is 220 in the 1/256 units used by getFixedX.
     */
    public final void shrinkX() {
        this.targetX = 0.859375f;
    }

    /**
     * Converts back to 1/256 units with truncation, so 1.0 gives 256.
     */
    public final int getFixedX() {
        return (int) (this.targetX * 256.0f);
    }

    public final int getFixedY() {
        return (int) (this.targetY * 256.0f);
    }

    /**
     * tweenOffsetX in 1/256 units, truncated toward zero; for example, -0.5 gives -128.
     */
    public final int getTweenFixedX() {
        int result;
        switch (this.tweenMode) {
            case 1:
                result = (int) ((this.targetX - this.tweenX) * -1.0f * 256.0f);
                break;
            case 2:
                result = (int) ((this.targetX - this.tweenX) * -1.0f * 256.0f);
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Y counterpart of getTweenFixedX.
     */
    public final int getTweenFixedY() {
        int result;
        switch (this.tweenMode) {
            case 1:
                result = (int) ((this.targetY - this.tweenY) * -1.0f * 256.0f);
                break;
            case 2:
                result = (int) ((this.targetY - this.tweenY) * -1.0f * 256.0f);
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Only tweenX is cleared and tweenMode stays as it was. During a tween, tweenOffsetX therefore
     * returns -targetX until the next update recomputes tweenX.
     */
    public final void resetTweenX() {
        this.tweenX = 0.0f;
    }

    public final float getBobOffset() {
        return this.bobOffset;
    }
}
