/*
 * Parses five ranking tables from a JSON object with keys table1 to table5 and answers lookups on
 * them. loadTables discards any old tables, allocates five slots and fills each through loadTable
 * and RankingTable.setCurrent; a JsonException reaching its outer catch clears everything, leaving
 * tables null. The static getters check that tables exists, that index is 0 to 4 and that the slot
 * is filled, otherwise returning the same defaults as RankingTable: -1, "nobody", "noavatar" or
 * Integer.MIN_VALUE.
 */
package app.raltator;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

final class RankingTables
{
	RankingTable[] tables;

	RankingTables()
	{
		
	}

	static int getRank(RankingTables rankingTables, int index)
	{
		int result = -1;

		if((rankingTables.tables != null) && (index >= 0) && (index < 5) && (rankingTables.tables[index] != null))
		{
			result = RankingTable.getPosition(rankingTables.tables[index]);
		}

		return result;
	}

	/**
	 * entryIndex counts the entries of the table from 0.
	 */
	static String getPlayerName(RankingTables rankingTables, int index, int entryIndex)
	{
		String result = "nobody";

		if((rankingTables.tables != null) && (index >= 0) && (index < 5) && (rankingTables.tables[index] != null))
		{
			result = RankingTable.getPlayerName(rankingTables.tables[index], entryIndex);
		}

		return result;
	}
	
	final void clear()
	{
		if(tables != null)
		{
			for(int i=0; i<tables.length; i++)
			{
				if(tables[i] != null)
				{
					RankingTable.clear(tables[i]);
			
					tables[i] = null;
				}
			}
		
			tables = null;
		}
	}

	/**
	 * Requires tables to be allocated and index to be 0 to 4; loadTables calls it only after
	 * creating the array.
	 */
	final void loadTable(int index, JsonArray array)
	{
		if(array == null)
		{
			// A null array gives a table with no ranked slots, only the current-player slot.
			tables[index] = new RankingTable(this, 0);
		}
		else
		{
			int num = array.length();
			
			tables[index] = new RankingTable(this, num);
			
			// The try is the loop body, so a bad element is printed and skipped while later
			// elements still load; count grows only on success, leaving no gaps.
			for (int i=0; i<num; i++)
			try
			{
				Object object = array.get(i);
				
				if (object == null) throw new JsonException("JSONArray[" + i + "] not found.");
				if (!(object instanceof JsonObject)) throw new JsonException("JSONArray[" + i + "] is not a JSONObject.");
				
				JsonObject entry = (JsonObject) object;
				
				RankingTable.addEntry(tables[index],
						entry.getString("name"),
						entry.getString("avatar"),
						entry.getInt("score")
						);
			}
			catch (JsonException exc)
			{
				exc.printStackTrace();
			}
		}
	}

	static void loadTables(RankingTables rankingTables, JsonObject tablesObject)
	{
		try
		{
			rankingTables.clear();
			rankingTables.tables = new RankingTable[5];
			
			for (int i=0; i<5; i++)
			{
				final String k = "table" + (i+1);
				
				Object object = tablesObject.opt(k);
				
				if (!(object instanceof JsonObject)) throw new JsonException("JSONObject[" + JsonObject.quote(k) + "] is not a JSONObject.");
				else
				{
					JsonObject table = (JsonObject) object;
					JsonArray array = null;
					
					// Only JsonObject.NULL skips the array and yields an empty table; any other
					// value that is not a JSONArray throws.
					if (table.opt("results") != JsonObject.NULL)
					{
						object = table.opt("results");
						if (!(object instanceof JsonArray)) throw new JsonException("JSONObject[" + JsonObject.quote("results") + "] is not a JSONArray.");
						
						array = (JsonArray) object;
					}
					
					rankingTables.loadTable(i, array);
					
					int position;
					
					// An unreadable currentposition is printed and treated as 0.
					try
					{
						position = table.getInt("currentposition");
					}
					catch (JsonException exc)
					{
						position = 0;
						exc.printStackTrace();
					}
					
					// Position 0 passes null fields to setCurrent, which rejects pos below 1, so
					// the slot stays empty and getRank returns -1. A nonzero position reads the
					// current fields, and a failure there reaches the outer catch and discards all
					// five tables.
					if (position != 0)
					{		
						RankingTable.setCurrent(rankingTables.tables[i],
								position,
								table.getString("currentname"),
								table.getString("currentavatar"),
								table.getInt("currentscore")
								);
					}
					else
					{
						RankingTable.setCurrent(rankingTables.tables[i],
								position,
								null,
								null,
								0
								);
					}
				}
			}
		}
		catch (JsonException exc)
		{
			exc.printStackTrace();
			rankingTables.clear();
		}
	}

	static String getAvatar(RankingTables rankingTables, int index, int entryIndex)
	{
		String result = "noavatar";
		
		if((rankingTables.tables != null) && (index >= 0) && (index < 5) && (rankingTables.tables[index] != null))
		{
			result = RankingTable.getAvatar(rankingTables.tables[index], entryIndex);
		}
		
		return result;
	}
	
	static int getBestScore(RankingTables rankingTables, int index, int entryIndex)
	{
		int result = Integer.MIN_VALUE;

		if((rankingTables.tables != null) && (index >= 0) && (index < 5) && (rankingTables.tables[index] != null))
		{
			result = RankingTable.getBestScore(rankingTables.tables[index], entryIndex);
		}

		return result;
	}
}
