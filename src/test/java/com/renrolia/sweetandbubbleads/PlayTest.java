package com.renrolia.sweetandbubbleads;

import static javax.microedition.GameRun.key;
import static javax.microedition.GameRun.pass;
import static javax.microedition.GameRun.tap;
import static javax.microedition.GameRun.tapUntil;
import static javax.microedition.GameRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrolia.sweetandbubbleads.banner.ChoicePanel;
import com.renrolia.sweetandbubbleads.level.LevelScreen;
import com.renrolia.sweetandbubbleads.media.MediaLayer;
import com.renrolia.sweetandbubbleads.ui.BannerBase;

import java.lang.reflect.Field;

import javax.microedition.ActivityMain;
import javax.microedition.GameRun;
import javax.microedition.LayerTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.RankingServer;

/** The play states as a player meets them: a world bought, the shop, a round won and lost (and the video offer after it), the pause menu, a zen record. */
@RunWith(LayerTestRunner.class)
public class PlayTest
{
	@After
	public void endTheGame() throws Exception
	{
		GameRun.stop();
	}

	/** A new user past the splash (skipped by a key) with the English strings. */
	static void start() throws Exception
	{
		GameRun.start();
		for(int i = 0; i < 30 && BubbleGame.state != 2; i++)
		{
			key(23);
			until(2, 300);
		}
		assertTrue(tapUntil(160, 208, 3, 5000));
	}

	/** The world map, standing on level 1. */
	static void toTheMap() throws Exception
	{
		start();
		BubbleGame.requestState(50);
		assertTrue(until(50, 10000));
		LevelScreen.levelProgress[0] = 0;
	}

	/** A round under way: the map's level 1, or zen as the main menu starts it (its intro already seen). */
	static void play(int mode) throws Exception
	{
		if(mode == 0)
			toTheMap();
		else
		{
			start();
			BubbleGameScreen.dialogShown[0] = true;
			BubbleGameScreen2.introShown = true;
			DataStore.open("PLYDATA", 1);
		}
		BubbleGameScreen2.playMode = mode;
		BubbleGame.requestState(101);
		assertTrue(until(106, 40000));
	}

	static void clearBoard()
	{
		for(int r = 0; r < MediaLayer.ROWS; r++)
			for(int c = 0; c < MediaLayer.COLS; c++)
				MediaLayer.grid[r][c] = 0;
	}

	/** Shoots straight up from the shooter, as a finger lifted over the board does. */
	static void shootUp() throws Exception
	{
		tap(MediaLayer.left + MediaLayer.COLS * MediaLayer.size / 2, 200);
	}

	/** A pile of one colour down to the limit line; a ball of another colour shot into it loses. */
	static void shootIntoAFullBoard() throws Exception
	{
		clearBoard();
		for(int r = 0; MediaLayer.cellY(r) + (MediaLayer.size >> 1) <= MediaLayer.limitY; r++)
			for(int c = 0; c < MediaLayer.COLS; c++)
				MediaLayer.grid[r][c] = MediaLayer.valid(r, c) ? 2 : 0;
		MediaLayer.current = 1;
		shootUp();
	}

	@Test
	public void theShopSellsAnItemForItsPriceAndNothingForTooFewCoins() throws Exception
	{
		toTheMap();
		BubbleGameScreen2.coins = 70;
		BubbleGame.requestState(100);
		assertTrue(until(100, 10000));
		for(int i = 0; i < 100 && BubbleGameScreen.scrollOffset > 0; i++)
			pass(100);
		pass(300);

		// A tap the game thread misses (it was busy) buys nothing: tap until one lands.
		for(int i = 0; i < 10 && BubbleGameScreen2.itemCounts[0] == 0; i++)
			tap(BubbleGameScreen.slotX[0], BubbleGameScreen.slotBaseY);
		assertEquals(1, BubbleGameScreen2.itemCounts[0]);
		assertEquals(70 - 40, BubbleGameScreen2.coins);

		tap(BubbleGameScreen.slotX[1], BubbleGameScreen.slotBaseY + (BubbleGameScreen.slotHeight >> 1));
		tap(BubbleGameScreen.slotX[1], BubbleGameScreen.slotBaseY + (BubbleGameScreen.slotHeight >> 1));
		assertEquals("60 coins are too many", 0, BubbleGameScreen2.itemCounts[1]);
		assertEquals(30, BubbleGameScreen2.coins);

		BubbleGameScreen2.itemCounts = new int[3];
		BubbleGameScreen2.coins = 0;
		DataStore.open("PLYDATA", 1);
		DataStore.open("SYSDATA", 1);
		assertEquals("the purchase is stored", 1, BubbleGameScreen2.itemCounts[0]);
		assertEquals("and the coins it took", 30, BubbleGameScreen2.coins);
	}

	@Test
	public void theNextWorldOpensForItsPriceAndNotForTooFewCoins() throws Exception
	{
		toTheMap();
		BubbleGameScreen2.coins = 199;
		// The arrow under the board goes to world 2, locked for 200; a tap on its board buys it.
		for(int i = 0; i < 20 && LevelScreen.currentWorld == 0; i++)
			tap(160, 258);
		assertEquals(1, LevelScreen.currentWorld);
		for(int i = 0; i < 10 && BubbleGame.objectLayer.getState() == 0; i++)
		{
			tap(160, 169);
			pass(500);
		}
		assertTrue("199 is too few", !LevelScreen.worldOpened[1] && BubbleGame.objectLayer.getState() != 0);
		for(int i = 0; i < 20 && BubbleGame.objectLayer.getState() != 0; i++)
			tap(160, 335);
		pass(1000);

		BubbleGameScreen2.coins = 300;
		for(int i = 0; i < 10 && !LevelScreen.worldOpened[1]; i++)
		{
			tap(160, 169);
			pass(500);
		}
		assertTrue(LevelScreen.worldOpened[1]);
		assertEquals(100, BubbleGameScreen2.coins);

		LevelScreen.worldOpened[1] = false;
		BubbleGameScreen2.coins = 0;
		DataStore.open("PLYDATA", 1);
		DataStore.open("SYSDATA", 1);
		assertTrue("the world is stored", LevelScreen.worldOpened[1]);
		assertEquals("and the coins it took", 100, BubbleGameScreen2.coins);
	}

	@Test
	public void aClearedBoardWinsTheLevelAndItsResultIsKept() throws Exception
	{
		play(0);
		int coins = BubbleGameScreen2.coins;
		clearBoard();
		MediaLayer.grid[0][3] = 1;
		MediaLayer.grid[0][4] = 1;
		MediaLayer.current = 1;
		shootUp();
		assertTrue("won", until(990, 10000));
		for(int i = 0; i < 100 && !BubbleGameScreen.transition.visible; i++)
			pass(100);
		pass(500);
		assertEquals("10 coins for the level", coins + 10, BubbleGameScreen2.coins);

		for(int i = 0; i < 20 && BubbleGame.state != 50; i++)
		{
			key(23);
			until(50, 500);
		}
		assertEquals("OK goes back to the map", 50, BubbleGame.state);
		// The map has read PLYDATA back.
		assertEquals(30, LevelScreen.levelScores[0][0]);
		assertEquals("level 2 opens", 1, LevelScreen.levelStars[0]);
	}

	@Test
	public void ballsAtTheLimitLoseTheLevelAndItsAdShowsOnTheWayToTheVideoOffer() throws Exception
	{
		play(0);
		// An ad loaded, as the main menu's play loads one: the first level played shows it on leaving.
		ActivityMain.instance.requestInterstitialAd();
		shootIntoAFullBoard();
		assertTrue("lost", until(991, 10000));
		assertTrue(ActivityMain.isInterstitialReady());
		assertTrue("the corner leaves to the video offer", tapUntil(2, 2, 994, 10000));
		assertTrue("the interstitial was shown", !ActivityMain.isInterstitialReady());
		assertEquals(0, LevelScreen.levelStars[0]);

		// No video left: PLAY gives no candies, and the offer closes to the map.
		int coins = BubbleGameScreen2.coins;
		assertTrue("PLAY", tapUntil((int) ChoicePanel.buttons[0].homeX, (int) ChoicePanel.buttons[0].homeY, 995, 8000));
		closeToTheMap(330);
		assertEquals(coins, BubbleGameScreen2.coins);
	}

	@Test
	public void theSecondLevelShowsNoAdAndTheOfferedVideoGivesCandies() throws Exception
	{
		play(0);
		BubbleGameScreen2.adCounter = 1;
		ActivityMain.instance.requestInterstitialAd();
		shootIntoAFullBoard();
		assertTrue("lost", until(991, 10000));
		assertTrue(tapUntil(2, 2, 994, 10000));
		assertTrue("the ad is kept for the offer", ActivityMain.isInterstitialReady());

		int coins = BubbleGameScreen2.coins;
		assertTrue("PLAY", tapUntil((int) ChoicePanel.buttons[0].homeX, (int) ChoicePanel.buttons[0].homeY, 995, 8000));
		pass(500);
		assertEquals("10 candies for the video", coins + 10, BubbleGameScreen2.coins);
		closeToTheMap(390);
	}

	/** OK on the panel, at its height. */
	static void closeToTheMap(int okY) throws Exception
	{
		assertTrue(tapUntil(160, okY, 50, 10000));
	}

	@Test
	public void thePauseMenuStopsThePlayAndResumesIt() throws Exception
	{
		play(1);
		key(4);
		assertTrue("paused", until(107, 5000));
		long chrono = BubbleGameScreen2.chrono;
		pass(1000);
		assertEquals(chrono, BubbleGameScreen2.chrono);
		// A keyboard's arrows move through the menu too.
		BubbleGame.useNumericKeys = true;
		key(20);
		assertEquals(1, ReelPicker.currentIndex);
		key(19);
		assertEquals(0, ReelPicker.currentIndex);

		assertTrue("resume", tapUntil(160, ReelPicker.originY, 106, 8000));
		pass(300);
		assertTrue(BubbleGameScreen2.chrono > chrono);
	}

	@Test
	public void aZenRecordSentToARankingOfTooFewPlayersIsReportedInvalid() throws Exception
	{
		// With no other players the tables come back with empty rows, which the game rejects.
		RankingServer ranking = RankingServer.start(0);
		System.setProperty("raltator.url", ranking.getUrl());
		try
		{
			play(1);
			MainScreen.playerName = "ANN     ";
			MainScreen.playerPassword = "21234567";
			MediaLayer.score = 2500;
			shootIntoAFullBoard();
			assertTrue("the zen result", until(992, 10000));
			for(int i = 0; i < 100 && MainScreen.scoreA != 2500; i++)
				tap(160, 40);
			assertTrue("the offer to send it", tapUntil(160, 355, 3, 10000));
			Field message = BannerBase.class.getDeclaredField("message");
			message.setAccessible(true);
			for(int i = 0; i < 20 && GameScreen.subState == -1; i++)
			{
				tap(204, 407);
				pass(300);
			}
			for(int i = 0; i < 100 && !LanguageLoader.strings[60].equals(message.get(BubbleGame.objectLayer)); i++)
				pass(200);
			assertEquals("the dialog that says so", LanguageLoader.strings[60], message.get(BubbleGame.objectLayer));
		}
		finally
		{
			System.clearProperty("raltator.url");
			ranking.stop();
		}
	}

	@Test
	public void messagesArrivingWhileOthersShowEachGetTheirTurn() throws Exception
	{
		start();
		BubbleGame.backgroundLayer.show("A", 200);
		BubbleGame.backgroundLayer.show("B", 200);
		// Each later message comes while the one before it is showing, in the popup's next slot.
		for(String message : new String[] {"C", "D", null})
		{
			for(int i = 0; i < 400 && BubbleGame.backgroundLayer.getState() != 3; i++)
				pass(50);
			for(int i = 0; i < 400 && BubbleGame.backgroundLayer.getState() == 3; i++)
				pass(50);
			if(message != null)
				BubbleGame.backgroundLayer.show(message, 200);
		}
		assertTrue("D shows", BubbleGame.backgroundLayer.getState() != 0);
	}

	@Test
	public void aZenRecordIsKeptInTableA() throws Exception
	{
		play(1);
		int coins = BubbleGameScreen2.coins;
		MediaLayer.score = 2500;
		shootIntoAFullBoard();
		assertTrue("the zen result", until(992, 10000));
		for(int i = 0; i < 100 && MainScreen.scoreA != 2500; i++)
			tap(160, 40);
		assertEquals(2500, MainScreen.scoreA);
		assertEquals("a coin for each 1000 points", coins + 2, BubbleGameScreen2.coins);

		MainScreen.scoreA = 0;
		DataStore.open("RNKDATA", 1);
		assertEquals("the record is stored", 2500, MainScreen.scoreA);
	}
}
