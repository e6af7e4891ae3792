package com.renrolia.sweetandbubbleads.loader;

import android.app.Activity;

import app.raltator.ProgressListener;
import app.raltator.RaltaTor;

/**
 * The game's side of the online ranking (RaltaTor). One operation runs at a time: callers start it
 * only while isIdle(), then poll isIdle() and read the outcome with getLoadState(). Tables are
 * 0 (zen) and 1 (endless); a row holds a score, a name and a password (RaltaTor's avatar).
 */
public final class LoaderFacade implements ProgressListener {

	/** The operation is still running. */
	public static final int LOADING = 1;
	/** The last operation failed (no answer, refused or unusable). */
	public static final int FAILED = 2;
	/** The last operation succeeded. */
	public static final int DONE = 3;

	/** Rows read per table: the ranking shows five. */
	private static final int ROWS = 5;

	private static LoaderFacade instance;

	private LoaderFacade() {
	}

	/**
	 * Starts the ranking client on the first call; later calls return the same object.
	 */
	public static LoaderFacade getInstance(Activity activity) {
		if (instance == null) {
			instance = new LoaderFacade();
			RaltaTor.init(instance, activity);
		}

		return instance;
	}

	public boolean isIdle() {
		return RaltaTor.isIdle();
	}

	/**
	 * LOADING while an operation runs, then DONE or FAILED for the one that ended last.
	 */
	public int getLoadState() {
		if (!RaltaTor.isIdle()) {
			return LOADING;
		}

		return RaltaTor.isOnlineReady() ? DONE : FAILED;
	}

	/**
	 * Fetches the first rows of every table; RaltaTor has no single-table request, so table only
	 * names the one the caller will read.
	 */
	public static void fetchRankings(int tableCount, int table) {
		RaltaTor.requestResults(ROWS);
		RaltaTor.requestAllTables();
		RaltaTor.requestCurrentPosition();
		RaltaTor.fetchRankings();
	}

	/**
	 * Sends the player's name, password and best score of each of the tableCount tables.
	 */
	public static void submitScores(int tableCount, String name, String password, int[] scores) {
		RaltaTor.setPlayerName(name);
		RaltaTor.setAvatar(password);
		RaltaTor.setBestScoreTable1(scores[0]);

		if (tableCount > 1) {
			RaltaTor.setBestScoreTable2(scores[1]);
		}

		RaltaTor.submitScore();
	}

	/**
	 * Checks the connection alone: the client makes sure it holds an installation code, asking the
	 * server for one if needed. Succeeds when it does.
	 */
	public static void checkConnection() {
		RaltaTor.initSession();
	}

	/**
	 * Field 0 is the score, 1 the name and 2 the password of row row in table table. Rows not
	 * loaded read "nobody" as name.
	 */
	public static String getEntry(int table, int row, int field) {
		switch (field) {
			case 0:
				return "" + RaltaTor.getBestScore(table, row);
			case 1:
				return RaltaTor.getPlayerName(table, row);
			default:
				return RaltaTor.getAvatar(table, row);
		}
	}

	// The outcome is read from RaltaTor's idle and online-ready flags instead, so these only
	// satisfy the listener RaltaTor calls.
	public void onStart() {
	}

	public void onSuccess() {
	}

	public void onFailure() {
	}
}
