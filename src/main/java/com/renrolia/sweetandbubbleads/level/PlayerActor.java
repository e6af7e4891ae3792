package com.renrolia.sweetandbubbleads.level;

import com.renrolia.sweetandbubbleads.ImageManager;
import com.renrolia.sweetandbubbleads.ScreenMetrics;

import javax.microedition.graphics.CanvasPainter;

/**
 * The player on the world map. homeX/homeY are its feet in world coordinates, and frameIndex is
 * its state, which LevelScreen reads to allow input and order the drawing:
 * -1 waits for the lock ahead to slide out (set by LevelScreen), 0 idle, 1 walking to the target,
 * 3 jumping off before a world change, 2 floating up, 5 hovering until the world has changed,
 * 4 floating down once it has (set by LevelScreen), then 0 again.
 * Animations, in LevelScreen's addFrame order: 0 quiet (image 121), 1 walk (120), 2 float (122),
 * 3 jump (123).
 */
final class PlayerActor extends Actor {

    private static final int[] IMAGES = {121, 120, 122, 123};

    /**
     * World the map shows; indexes levelStars and worldOpened.
     */
    int world;
    /**
     * 1 while walking on after a lock has slid out (RewardActor sets it); back to 0 on arrival.
     */
    int stage;
    /**
     * Height above the ground while jumping off or floating, in pixels.
     */
    private float lift;

    PlayerActor() {
        // Kind 6 is no other actor's, so pendingStart never touches the player.
        super(6, 4);
    }

    /**
     * Starts leaving the world: a jump, then floating up to frameIndex 5.
     */
    void onStart() {
        this.frameIndex = 3;
        this.lift = 0.0f;
        this.frames[3].reset();
    }

    /**
     * Walks at speed pixels per second toward targetX and stops there. A house reached that is
     * not shown yet slides in, which in turn brings in its lock.
     */
    void update(long delta, int targetX, Actor[] houses, Actor[] signs) {
        this.frames[this.animation()].update(delta);
        switch (this.frameIndex) {
            case -1:
                if (this.stage == 1) {
                    this.frameIndex = 1;
                }
                break;
            case 0:
                if (this.homeX != targetX) {
                    this.frameIndex = 1;
                }
                break;
            case 1:
                final float step = this.speed * delta / 1000.0f;
                if (Math.abs(targetX - this.homeX) <= step) {
                    this.homeX = targetX;
                    this.frameIndex = 0;
                    this.stage = 0;
                    final Actor house = houses[(int) this.homeX / LevelScreen.levelSpacing];
                    if (!house.visible) {
                        house.visible = true;
                        house.startSlideIn(300L);
                    }
                } else {
                    this.homeX += (targetX > this.homeX) ? step : -step;
                }
                break;
            case 3:
                if (this.frames[3].isFinished()) {
                    this.frameIndex = 2;
                }
                break;
            case 2:
                this.lift += this.speed * delta / 2000.0f;
                if (this.lift >= ScreenMetrics.eighthHeight) {
                    this.lift = ScreenMetrics.eighthHeight;
                    this.frameIndex = 5;
                }
                break;
            case 4:
                this.lift -= this.speed * delta / 2000.0f;
                if (this.lift <= 0.0f) {
                    this.lift = 0.0f;
                    this.frameIndex = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the current animation with the feet at homeY, raised by lift, at homeX on screen.
     */
    void drawCentered(CanvasPainter g) {
        final int animation = this.animation();
        this.frames[animation].draw(g, ImageManager.images[IMAGES[animation]],
                LevelScreen.toScreenX(this.homeX), (int) (this.homeY - this.lift), 33);
    }

    private int animation() {
        switch (this.frameIndex) {
            case 1:
                return 1;
            case 2:
            case 4:
            case 5:
                return 2;
            case 3:
                return 3;
            default:
                return 0;
        }
    }
}
