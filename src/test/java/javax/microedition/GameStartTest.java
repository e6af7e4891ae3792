/*
 * Plays a new user's first start end to end on the real game thread, using GameRun's taps, keys
 * and waits. The run goes through the splash, the language picker, name entry, the daily reward
 * and its panel, to the main menu. It then checks that the typed name comes back from SYSDATA and
 * that a surface created again gets drawn on. After the test the game thread is stopped, so the
 * next test starts a fresh game.
 */
package javax.microedition;

import static javax.microedition.GameRun.pass;
import static javax.microedition.GameRun.tap;
import static javax.microedition.GameRun.tapUntil;
import static javax.microedition.GameRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrolia.sweetandbubbleads.BubbleGame;
import com.renrolia.sweetandbubbleads.DataStore;
import com.renrolia.sweetandbubbleads.MainScreen;
import com.renrolia.sweetandbubbleads.Midlet;
import com.renrolia.sweetandbubbleads.banner.BannerPanel;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(LayerTestRunner.class)
public class GameStartTest
{
	@After
	public void endTheGame() throws Exception
	{
		GameRun.stop();
	}

	/** A new user: splash, language, the online offer declined, a name, the daily reward, the menu. */
	@Test
	public void theGameStartsAndReachesTheMainMenu() throws Exception
	{
		GameRun.start();
		assertTrue("the language picker follows the splash", until(2, 10000));
		assertTrue(tapUntil(160, 208, 3, 5000));
		assertTrue("name entry", tapUntil(116, 407, 4, 5000));
		until(0, 1000);
		// Taps on the name keyboard; the assertion further down shows they enter "AÑB".
		tap(31, 317);
		tap(292, 317);
		tap(147, 383);
		assertTrue("the daily reward", tapUntil(160, 452, 5, 5000));
		until(0, 1500);
		// After the wait, two pixels on row 300 match, as they do when the panel covers that row.
		assertEquals("the panel shows between the reward's middle and bottom rows",
			GameRun.holder.shown.getPixel(40, 300), GameRun.holder.shown.getPixel(160, 300));
		assertTrue(tapUntil((int) BannerPanel.buttons[0].homeX, (int) BannerPanel.buttons[0].homeY, 995, 8000));
		until(0, 1500);
		assertTrue("the main menu", tapUntil((int) BubbleGame.hudLayer.buttons[0].homeX, (int) BubbleGame.hudLayer.buttons[0].homeY, 6, 10000));
		assertEquals("A\u00d1B", MainScreen.playerName.trim());
		// The name is blanked before SYSDATA is reopened, so the check reads it back from storage
		// and not from the field left in memory.
		MainScreen.playerName = "";
		DataStore.open("SYSDATA", 1);
		assertEquals("the name as stored", "A\u00d1B", MainScreen.playerName.trim());

		// A surface made again hands out another canvas, and the game draws on that one.
		GameRun.BitmapHolder again = new GameRun.BitmapHolder(AppState.getScreenWidth(), AppState.getScreenHeight());
		Midlet.ms_vMain.surface.surfaceCreated(again);
		pass(500);
		// A new ARGB_8888 bitmap starts all zero, so any non-zero pixel shows that the game
		// painted into the new holder during the pass.
		int[] pixels = new int[again.shown.getWidth() * again.shown.getHeight()];
		again.shown.getPixels(pixels, 0, again.shown.getWidth(), 0, 0, again.shown.getWidth(), again.shown.getHeight());
		assertTrue("drawn on", Arrays.stream(pixels).anyMatch(p -> p != 0));
	}
}
