/*
 * Stores one ranking: ranked players fill the first slots of entries in arrival order, tracked by
 * count, and the last slot holds the current player, whose rank is in position. Reads outside 0 to
 * count-1 return defaults. After clear, entries is null, so the writers and getPosition must not
 * run on that table.
 */
package app.raltator;

final class RankingTable
{
	final RankingTables owner;
	
	PlayerEntry[] entries;
	int count;
	int position;
	
	RankingTable(RankingTables o, int num)
	{
		owner = o;
		// Negative num becomes 0; num 3 gives 4 slots, 0 to 2 for ranked players and 3 for the
		// current one.
		entries = new PlayerEntry[(num < 0 ? 0 : num) + 1];
		count = 0;
	}
	
	static String getPlayerName(RankingTable table, int entryIndex)
	{
		String result = "nobody";

		if((entryIndex >= 0) && (entryIndex < table.count))
		{
			result = table.entries[entryIndex].name;
		}

		return result;
	}

	static void clear(RankingTable table)
	{
		if(table.entries != null)
		{
			for(int i=0; i<table.entries.length; i++)
			{
				table.entries[i] = null;
			}
			
			table.entries = null;
			table.count = 0;
		}
	}
	
	static void setCurrent(RankingTable table, int pos, String name, String avatar, int score)
	{
		// Only the first valid call fills the slot, and pos must be at least 1.
		if ((table.entries[table.entries.length-1] == null) &&
			(pos > 0) &&
			(name != null) &&
			(name.length() > 0) &&
			(avatar != null)
		)
		{
			table.position = pos;
			table.entries[table.entries.length-1] = new PlayerEntry(table, name, avatar, score);
		}
	}
	
	static void addEntry(RankingTable table, String name, String avatar, int score)
	{
		// Entries past capacity, or with an empty name or null avatar, are dropped without
		// advancing count.
		if ((table.count < table.entries.length-1) &&
			(name != null) &&
			(name.length() > 0) &&
			(avatar != null)
		)
		{
			table.entries[table.count] = new PlayerEntry(table, name, avatar, score);
			table.count += 1;
		}
	}
	
	static int getPosition(RankingTable table)
	{
		return table.entries[table.entries.length-1] != null ? table.position : -1;
	}
	
	static String getAvatar(RankingTable table, int entryIndex)
	{
		return ((entryIndex >= 0) && (entryIndex < table.count)) ? table.entries[entryIndex].avatar : "noavatar";
	}
	
	static int getBestScore(RankingTable table, int entryIndex)
	{
		return ((entryIndex >= 0) && (entryIndex < table.count)) ? table.entries[entryIndex].score : Integer.MIN_VALUE;
	}
}
