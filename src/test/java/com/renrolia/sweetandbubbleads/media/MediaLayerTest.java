/*
 * Checks the bubble board's rules by calling MediaLayer's static methods directly. Three of a
 * colour pop and the balls they held fall, a shot bounces off a side wall and sticks under the
 * ceiling, and the result turns to won or lost. The before method resets layout, mode and board
 * ahead of every test, because MediaLayer's fields are static and would otherwise carry over.
 */
package com.renrolia.sweetandbubbleads.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.LayerTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(LayerTestRunner.class)
public class MediaLayerTest
{
	@Before
	public void emptyBoard()
	{
		MediaLayer.layout(30, 0, 0, 400);
		MediaLayer.mode = 0;
		MediaLayer.fill(3, 0);
	}

	@Test
	public void threeOfOneColourPopAndTheBallsTheyHeldFall()
	{
		MediaLayer.grid[0][0] = 1;
		MediaLayer.grid[0][3] = 2;
		MediaLayer.place(0, 4, 1);
		assertEquals("two of a colour stay", 0, MediaLayer.popped);

		MediaLayer.grid[0][1] = 1;
		MediaLayer.grid[1][0] = 3;
		// Placing at [0][2] joins [0][0], [0][1] and [0][2] into three of colour 1, and the 3 at
		// [1][0] loses its hold and falls.
		MediaLayer.place(0, 2, 1);
		assertEquals(3, MediaLayer.popped);
		assertEquals("the ball hanging only from them falls", 1, MediaLayer.fallen);
		assertEquals(0, MediaLayer.grid[0][0] + MediaLayer.grid[0][1] + MediaLayer.grid[0][2] + MediaLayer.grid[1][0]);
		// 3 popped at 10 each plus 20 for the one fallen ball gives 50.
		assertEquals(3 * 10 + 20, MediaLayer.score);
	}

	@Test
	public void aShotBouncesOffTheSideWallAndSticksUnderTheCeiling()
	{
		MediaLayer.current = 1;
		assertTrue(MediaLayer.shoot(60, 250));
		assertTrue(MediaLayer.shotVX < 0);
		while(MediaLayer.flying)
			MediaLayer.step(20);
		assertTrue("it came back off the left wall", MediaLayer.shotVX > 0);
		int stuck = 0;
		for(int c = 0; c < MediaLayer.COLS; c++)
			stuck += MediaLayer.grid[0][c] == 1 ? 1 : 0;
		assertEquals(1, stuck);
		// A result of 0 means play goes on; the next test shows 1 for a win and 2 for a loss.
		assertEquals(0, MediaLayer.result);
	}

	@Test
	public void aClearedBoardWinsAndBallsAtTheLimitLose()
	{
		MediaLayer.grid[0][0] = 1;
		MediaLayer.grid[0][1] = 1;
		MediaLayer.place(0, 2, 1);
		assertEquals(1, MediaLayer.result);

		MediaLayer.fill(3, 11);
		MediaLayer.lower();
		assertEquals(0, MediaLayer.result);
		MediaLayer.lower();
		assertEquals("the ceiling brought the balls to the limit line", 2, MediaLayer.result);
		// Once the level is lost, shoot refuses and returns false.
		assertFalse(MediaLayer.shoot(100, 100));
	}
}
