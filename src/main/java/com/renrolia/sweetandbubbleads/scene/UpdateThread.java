/*
 * Runs PulseScreen's animation loop on its own thread until running is cleared. Each pass measures
 * a clamped frame delta, waits out the frame budget and tracks frames per second. It then advances
 * waveOffset, three frame timers and the bubble's back-and-forth crossing. Everything it changes
 * lives on the PulseScreen instance or in PulseScreen's static timing fields, which draw reads.
 */
package com.renrolia.sweetandbubbleads.scene;

import com.renrolia.sweetandbubbleads.BubbleGame;
import com.renrolia.sweetandbubbleads.ScreenMetrics;

final class UpdateThread extends Thread {

    final PulseScreen outer;

    UpdateThread(PulseScreen outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final void run() {
        while (this.outer.running) {
            // lastFrameTime starts at 0, so the first delta is huge and is clamped to 100 ms, as
            // is any stall longer than that.
            PulseScreen.deltaTime = System.currentTimeMillis() - PulseScreen.lastFrameTime;
            PulseScreen.lastFrameTime = System.currentTimeMillis();
            if (PulseScreen.deltaTime > 100L) {
                PulseScreen.deltaTime = 100L;
            }
            // Frame limiter and frames-per-second counter
            while (System.currentTimeMillis() - this.outer.lastTick
                    < 1000 / ScreenMetrics.fpsSetting) {
                // Yields until the frame budget has passed; with fpsSetting 30, that is 1000 / 30
                // = 33 ms since lastTick.
                Thread.yield();
            }
            // fpsElapsed adds the time since the previous tick; once it reaches 1000 ms, the count
            // so far becomes fps and both values reset.
            this.outer.fpsElapsed = (int) (this.outer.fpsElapsed
                    + (System.currentTimeMillis() - this.outer.lastTick));
            if (this.outer.fpsElapsed < 1000) {
                this.outer.fpsCounter++;
            } else {
                this.outer.fps = this.outer.fpsCounter;
                this.outer.fpsElapsed = this.outer.fpsCounter = 0;
            }
            this.outer.lastTick = System.currentTimeMillis();
            this.outer.frameCount++;
            // delta * 512 / 10000 turns the rays once every 10 seconds; a 20 ms delta adds 1.024
            // steps.
            this.outer.waveOffset += ((PulseScreen.deltaTime << 9) / 10000.0f);
            this.outer.waveOffset %= 512.0f;
            this.outer.timerA = (int) (this.outer.timerA + PulseScreen.deltaTime);
            // Each set steps through 7 frames: every 80 ms here, every 85 ms and 90 ms for the
            // next two.
            if (this.outer.timerA >= 80) {
                this.outer.timerA = 0;
                this.outer.frameA = (this.outer.frameA + 1) % 7;
            }
            this.outer.timerB = (int) (this.outer.timerB + PulseScreen.deltaTime);
            if (this.outer.timerB >= 85) {
                this.outer.timerB = 0;
                this.outer.frameB = (this.outer.frameB + 1) % 7;
            }
            this.outer.timerC = (int) (this.outer.timerC + PulseScreen.deltaTime);
            if (this.outer.timerC >= 90) {
                this.outer.timerC = 0;
                this.outer.frameC = (this.outer.frameC + 1) % 7;
            }
            // While paused, the bubble neither moves nor animates.
            if (this.outer.pauseTimer > 0) {
                this.outer.pauseTimer = (int) (this.outer.pauseTimer - PulseScreen.deltaTime);
            } else {
                // The bubble holds its position while its animation is on frame 12 or 13.
                if (this.outer.bubble.getFrame() != 12
                        && this.outer.bubble.getFrame() != 13) {
                    if (!this.outer.movingUp) {
                        // For example, with bubbleSpeed 300 and delta 20 ms, the bubble moves 300
                        // * 20 / 1000 = 6 pixels.
                        this.outer.bobY = (int) (this.outer.bobY
                                + PulseScreen.bubbleSpeed * PulseScreen.deltaTime / 1000L);
                    } else {
                        this.outer.bobY = (int) (this.outer.bobY
                                - PulseScreen.bubbleSpeed * PulseScreen.deltaTime / 1000L);
                    }
                }
                if (!this.outer.movingUp) {
                    // Once past either edge, the bubble is clamped there, pauses for
                    // BubbleGame.randomInt(1000, 6000) ms and then reverses direction.
                    if (this.outer.bobY > ScreenMetrics.screenWidth + this.outer.bobRange) {
                        this.outer.bobY = ScreenMetrics.screenWidth + this.outer.bobRange;
                        this.outer.pauseTimer = BubbleGame.randomInt(1000, 6000);
                        this.outer.movingUp = !this.outer.movingUp;
                    }
                } else if (this.outer.bobY < -this.outer.bobRange) {
                    this.outer.bobY = -this.outer.bobRange;
                    this.outer.pauseTimer = BubbleGame.randomInt(1000, 6000);
                    this.outer.movingUp = !this.outer.movingUp;
                }
                // swayX is 0 at mid-screen and swayMax at the edges; with halfWidth 240, bobY 120
                // and swayMax 10, it is 120 * 10 / 240 = 5.
                this.outer.swayX = Math.abs(ScreenMetrics.halfWidth - this.outer.bobY)
                        * this.outer.swayMax / ScreenMetrics.halfWidth;
                this.outer.bubble.update(PulseScreen.deltaTime);
            }
        }
    }
}
