/*
 * Robolectric tests that run the static RaltaTor against a RankingServer started for each test.
 * setUp passes the server's URL through the raltator.url property, resets RaltaTor's static flags,
 * then runs init with a listener that records its callbacks in CALLS. Each asynchronous call is
 * followed by awaitIdle, and isOnlineReady then tells whether that operation succeeded. The tests
 * cover the installation code kept in shared preferences, submitting and fetching rankings, the
 * fetch flags and a submission without a name.
 */
package app.raltator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import json.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.RankingServer;

@RunWith(RobolectricTestRunner.class)
public class RaltaTorTest
{
	private RankingServer server;
	private Activity activity;

	/**
	 * Shared by all tests; a test that checks it clears it first.
	 */
	private static final StringBuffer CALLS = new StringBuffer();
	private static final ProgressListener LISTENER = new ProgressListener()
	{
		public void onStart() { CALLS.append("start "); }
		public void onSuccess() { CALLS.append("success "); }
		public void onFailure() { CALLS.append("failure "); }
	};

	@Before
	public void setUp() throws Exception
	{
		server = RankingServer.start(0);
		System.setProperty("raltator.url", server.getUrl());
		// RaltaTor is static and the sandbox keeps it between tests.
		RaltaTor.initialized = false;
		RaltaTor.available = false;
		// A real Activity gives RaltaTor its shared preferences.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		RaltaTor.init(LISTENER, activity);
		awaitIdle();
	}

	@After
	public void tearDown()
	{
		System.clearProperty("raltator.url");
		server.stop();
	}

	private static void awaitIdle() throws InterruptedException
	{
		// Polls at most 200 times every 50 ms, 10 seconds in all, then asserts idle, so a stuck
		// request fails here and not in a later check.
		for(int i = 0; i < 200 && !RaltaTor.isIdle(); i++) Thread.sleep(50);
		assertTrue(RaltaTor.isIdle());
	}

	private static void submit(String name, String avatar, int score1, int score2) throws InterruptedException
	{
		// The tests use eight-character names padded with spaces and eight-digit avatars, and
		// expect them back unchanged.
		RaltaTor.setPlayerName(name);
		RaltaTor.setAvatar(avatar);
		RaltaTor.setBestScoreTable1(score1);
		RaltaTor.setBestScoreTable2(score2);
		RaltaTor.submitScore();
		awaitIdle();
		assertTrue(RaltaTor.isOnlineReady());
	}

	@Test
	public void initialisesAndObtainsAnInstallationCode() throws Exception
	{
		RaltaTor.initSession();
		awaitIdle();
		assertTrue(RaltaTor.isOnlineReady());
		String saved = activity.getSharedPreferences("CON_CONF", 0).getString("JSON_CONF", "");
		// The code held in sessionData must match the one saved under CON_CONF/JSON_CONF.
		assertEquals(RaltaTor.sessionData.getString("installationcode"), new JsonObject(saved).getString("installationcode"));
		assertFalse(new JsonObject(saved).getString("installationcode").equals("-1"));
	}

	@Test
	public void submittedScoresComeBackInTheTablesWithThePlayerPosition() throws Exception
	{
		// ANN leads table 0 with 900 against 500, and BOB leads table 1 with 700 against 100; BOB
		// submits last, so he is the current player.
		submit("ANN     ", "21234567", 900, 100);
		submit("BOB     ", "27654321", 500, 700);
		RaltaTor.requestResults(5);
		RaltaTor.requestAllTables();
		RaltaTor.requestCurrentPosition();
		RaltaTor.fetchRankings();
		awaitIdle();
		assertTrue(RaltaTor.isOnlineReady());
		assertEquals("ANN     ", RaltaTor.getPlayerName(0, 0));
		assertEquals("27654321", RaltaTor.getAvatar(0, 1));
		assertEquals(500, RaltaTor.getBestScore(0, 1));
		// BOB is second in table 0 and first in table 1.
		assertEquals(2, RaltaTor.getRank(0));
		assertEquals("BOB     ", RaltaTor.getPlayerName(1, 0));
		assertEquals(1, RaltaTor.getRank(1));
		// Table 2 has no rows, so row 0 reads as the placeholder "nobody".
		assertEquals("nobody", RaltaTor.getPlayerName(2, 0));
	}

	@Test
	public void aFetchSendsOnlyTheFlagsRequestedAndReportsItsOutcome() throws Exception
	{
		submit("ANN     ", "21234567", 900, 100);
		// Cleared so that only the two fetches below are recorded.
		CALLS.setLength(0);
		RaltaTor.requestResults(5);
		RaltaTor.requestAllTables();
		RaltaTor.fetchRankings();
		awaitIdle();
		assertTrue(RaltaTor.isOnlineReady());
		assertEquals("ANN     ", RaltaTor.getPlayerName(0, 0));
		// The server refuses a fetch without a results count.
		RaltaTor.requestAllTables();
		RaltaTor.fetchRankings();
		awaitIdle();
		assertFalse(RaltaTor.isOnlineReady());
		// Each fetch reports onStart and then one outcome.
		assertEquals("start success start failure ", CALLS.toString());
	}

	@Test
	public void aScoreWithoutNameIsNotSent() throws Exception
	{
		// No player name is set, so submitScore must fail.
		RaltaTor.setAvatar("21234567");
		RaltaTor.setBestScoreTable1(900);
		RaltaTor.submitScore();
		awaitIdle();
		assertFalse(RaltaTor.isOnlineReady());
	}
}
