/*
 * Plain JUnit tests of RankingTables.loadTables and ApiException messages. answer builds a server
 * reply with table1 to table4 and an optional table5, and load parses it into new tables. Table
 * indexes start at 0, so table1 is index 0. The tests check the rows kept, the current player's
 * rank, the placeholder values, that any invalid reply empties every table, and how error codes
 * map to messages.
 */
package app.raltator;

import static org.junit.Assert.assertEquals;

import json.JsonObject;

import org.junit.Test;

public class RankingRulesTest
{
	private static final String ROW = "{\"name\":\"ANN\",\"avatar\":\"21234567\",\"score\":900}";
	private static final String EMPTY = "{\"results\":null,\"currentposition\":0}";

	private static JsonObject answer(String table1, String table5) throws Exception
	{
		return new JsonObject("{\"table1\":" + table1 + ",\"table2\":" + EMPTY + ",\"table3\":" + EMPTY
			+ ",\"table4\":" + EMPTY + (table5 == null ? "" : ",\"table5\":" + table5) + "}");
	}

	private static RankingTables load(String table1, String table5) throws Exception
	{
		RankingTables tables = new RankingTables();
		RankingTables.loadTables(tables, answer(table1, table5));
		return tables;
	}

	@Test
	public void loadsRowsAndCurrentPlayerSkippingBadEntries() throws Exception
	{
		// The entry with an empty name and the one with no avatar are dropped, so BOB moves up to
		// row 1 and row 2 is empty.
		RankingTables tables = load("{\"results\":[" + ROW + ",{\"name\":\"\",\"avatar\":\"1\",\"score\":5},{\"name\":\"NOAV\",\"score\":4},"
			+ "{\"name\":\"BOB\",\"avatar\":\"27654321\",\"score\":500}],\"currentposition\":\"2\",\"currentname\":\"BOB\","
			+ "\"currentavatar\":\"27654321\",\"currentscore\":500}", EMPTY);
		assertEquals("ANN", RankingTables.getPlayerName(tables, 0, 0));
		assertEquals("27654321", RankingTables.getAvatar(tables, 0, 1));
		assertEquals(500, RankingTables.getBestScore(tables, 0, 1));
		assertEquals("nobody", RankingTables.getPlayerName(tables, 0, 2));
		// currentposition arrives as the string "2" and still gives rank 2.
		assertEquals(2, RankingTables.getRank(tables, 0));
		// table5 has currentposition 0, which reads as rank -1.
		assertEquals(-1, RankingTables.getRank(tables, 4));
		// Index 5 has no table behind it, yet the getter gives the "noavatar" placeholder.
		assertEquals("noavatar", RankingTables.getAvatar(tables, 5, 0));
	}

	@Test
	public void anInvalidAnswerClearsAllTables() throws Exception
	{
		String good = "{\"results\":[" + ROW + "],\"currentposition\":0}";
		// Each reply is invalid in one way: table5 missing, table5 not an object, results not an
		// array, or a current position without currentname.
		String[][] bad = {
			{good, null},
			{good, "[]"},
			{"{\"results\":{},\"currentposition\":0}", EMPTY},
			{"{\"results\":[" + ROW + "],\"currentposition\":1,\"currentavatar\":\"1\",\"currentscore\":1}", EMPTY},
		};
		for(String[] answer : bad)
		{
			// Good data is loaded first each time, so the checks below prove the bad reply cleared
			// it.
			RankingTables tables = load(good, EMPTY);
			assertEquals("ANN", RankingTables.getPlayerName(tables, 0, 0));
			RankingTables.loadTables(tables, answer(answer[0], answer[1]));
			assertEquals("nobody", RankingTables.getPlayerName(tables, 0, 0));
			// An empty row reads as "nobody", Integer.MIN_VALUE and rank -1.
			assertEquals(Integer.MIN_VALUE, RankingTables.getBestScore(tables, 1, 0));
			assertEquals(-1, RankingTables.getRank(tables, 0));
		}
	}

	@Test
	public void errorCodesAddTheGroupToTheServerNumber()
	{
		assertEquals("Empty installationcode parameter.", new ApiException(ApiException.RANKING, "1").getMessage());
		assertEquals("Empty name parameter.", new ApiException(ApiException.SUBMIT, "6").getMessage());
		assertEquals("Invalid first execution date (yyyy-mm-dd hh:mm:ss).", new ApiException(ApiException.INSTALLATION, "8").getMessage());
		assertEquals("Configuration file not found. Have you updated build-impl.xml in order to generate the src.dat file during compilation?",
			new ApiException(ApiException.SETUP, "4").getMessage());
		// A code that is not a number, and an exception made with no code, both give "Unknown
		// error".
		assertEquals("Unknown error", new ApiException(ApiException.RANKING, "x").getMessage());
		assertEquals("Unknown error", new ApiException().getMessage());
	}
}
