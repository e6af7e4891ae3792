/*
 * Animates a sprite strip: the sheet is split into equal-width frames with per-frame durations,
 * update advances the frame from accumulated time, and draw clips to one frame and shifts the
 * whole sheet under that clip. Per-sequence state lives in parallel arrays indexed by currentSeq,
 * which every constructor sets to 0 and sizes for one sequence.
 */
package com.renrolia.sweetandbubbleads;

public final class Animation2
{
  private int[] frameWidths;
  private int[] frameHeights;

  private byte[] currentFrame;
  private byte[] frameCounts;

  private int[][] frameDurations;
  
  private int[] loopCount;
  private int elapsed;
  private int currentSeq;
  
  private boolean[] looping;
  private boolean finished;
  int frameOffset;

  /**
   * Frame width is the sheet width divided by frameCount with integer division, e.g. 300 pixels
   * and 4 frames give 75. frameCount is stored as a byte, so it must stay within 1 to 127 for the
   * end-of-strip check in update to match.
   */
  public Animation2(int widthSheet, int heightSheet, int delay, int frameCount)
  {
	        frameWidths = new int[1];
	        frameWidths[0] = widthSheet/frameCount;

	        frameHeights = new int[1];
	        frameHeights[0] = heightSheet;

	        frameDurations = new int[1][frameCount];
	        for(int i=0; i < frameDurations[0].length; i++)
	            frameDurations[0][i] = delay;
	        elapsed = 0;

	        frameCounts = new byte[1];
	        frameCounts[0] = (byte)frameCount;

	        currentFrame = new byte[1];
	        currentFrame[0] = 0;

	        currentSeq = 0;
            finished = false;
            loopCount = new int[1];
            looping = new boolean[1];
            looping[0] = true;
  }
  
  public Animation2(int widthSheet, int heightSheet, int[] delays, int frameCount)
  {
	        frameWidths = new int[1];
	        frameWidths[0] = widthSheet/frameCount;

	        frameHeights = new int[1];
	        frameHeights[0] = heightSheet;

	        frameDurations = new int[1][frameCount];
	        for(int i=0; i < frameDurations[0].length; i++)
	            frameDurations[0] = delays;
	        elapsed = 0;

	        frameCounts = new byte[1];
	        frameCounts[0] = (byte)frameCount;

	        currentFrame = new byte[1];
	        currentFrame[0] = 0;

	        currentSeq = 0;

            finished = false;
            loopCount = new int[1];
            looping = new boolean[1];
            looping[0] = true;
  }

  /**
   * Only sequence 0 is set up, with its frame count taken from the length of frameDurations[0];
   * the width and height arrays are used as passed.
   */
  public Animation2(int[] frameWidths, int[] frameHeights, int[][] frameDurations)
  {
        this.frameWidths = frameWidths;

        this.frameHeights = frameHeights;

        frameCounts = new byte[1];

        currentFrame = new byte[1];

        loopCount = new int[1];
        looping = new boolean[1];
        for(int i=0; i < looping.length; i++)
            looping[i] = true;

        this.frameDurations = frameDurations;
        elapsed = 0;

        for(int i=0; i <= 0; i++)
        {
            frameCounts[i] = (byte)frameDurations[i].length;
            currentFrame[i] = 0;
        }

        currentSeq = 0;

        finished = false;
  }

  public final void reset()
  {
        currentFrame[currentSeq] = 0;
        finished = false;
        currentFrame[currentSeq] = 0;
        loopCount[currentSeq] = 0;
        elapsed = 0;
  }

  public final void setFrame(int f)
  {
        currentFrame[currentSeq] = (byte)f;
  }

  public final void resetLoopCount()
  {
        loopCount[currentSeq] = 0;
  }

  /**
   * Advances at most one frame per call, once elapsed reaches the current frame's duration;
   * elapsed then restarts at 0 and drops any overshoot. Example: with 100 per frame, two calls of
   * 60 give 120, so the frame moves on and elapsed becomes 0.
   */
  public final void update(long delta)
  {
        elapsed += delta;
        // finished stays true only for the call that stepped past the last frame.
        finished = false;

        if(elapsed >= frameDurations[currentSeq][currentFrame[currentSeq]])
        {
            currentFrame[currentSeq]++;

            if(currentFrame[currentSeq] == frameCounts[currentSeq])
            {
                finished = true;

                // Looping wraps to frame 0 and counts a loop. Otherwise the frame stays on the
                // last one, and finished turns true again each time that frame's duration passes.
                if(looping[currentSeq])
                {
                    currentFrame[currentSeq] = 0;
                    loopCount[currentSeq]++;
                }
                else
                    currentFrame[currentSeq] = (byte)(frameCounts[currentSeq] - 1);
            }

            elapsed = 0;
        }
  }

  public final int getFrame()
  {
        return currentFrame[currentSeq];
  }
  
  public final int getFrameCount()
  {
        return frameDurations[currentSeq].length;
  }

  public final void draw(javax.microedition.graphics.CanvasPainter g, javax.microedition.graphics.Image img, int x, int y, int anchor)
  {
        // Each anchor bit replaces the offset chosen by the bits checked before it.
        int dy = 0;
        int dx = 0;
        if((anchor&0x20)!=0)
            dy = -frameHeights[currentSeq];
        if((anchor&0x08)!=0)
            dx = -frameWidths[currentSeq];
        if((anchor&0x02)!=0)
            dy = -(frameHeights[currentSeq]>>1);
        if((anchor&0x01)!=0)
            dx = -(frameWidths[currentSeq]>>1);
        x += dx;
        y += dy;
        g.clipRect(x,y,frameWidths[currentSeq], frameHeights[currentSeq]);
        // Sequences are stacked vertically in the sheet, e.g. sequence 2 with 40-pixel rows gives
        // an offset of 80.
        frameOffset = currentSeq == 0? 0: currentSeq * frameHeights[currentSeq-1];
        // Shifting left by frame times width puts the current frame under the clip, e.g. frame 2
        // of 75-pixel frames draws the sheet at x - 150.
        g.drawImage(img, x - currentFrame[currentSeq]*frameWidths[currentSeq],  y - frameOffset, 0);
        g.clipRect(0,0,ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
  }

  public final void disableLooping()
  {
        looping[currentSeq] = false;
  }

  public final int getWidth()
  {
        return frameWidths[currentSeq];
  }

  public final int getHeight()
  {
        return frameHeights[currentSeq];
  }

  public final boolean isFinished()
  {
        return finished;
  }

  public final int getLoopCount()
  {
        return loopCount[currentSeq];
  }
}
