/*
 * One ranking row with player name, avatar and score, plus a reference to the table holding it.
 */
package app.raltator;

final class PlayerEntry
{
	final RankingTable owner;
	
	String name;
	String avatar;
	int score;
	
	PlayerEntry(RankingTable o, String playerName, String playerAvatar, int playerScore)
	{
		owner = o;
		name = playerName;
		avatar = playerAvatar;
		score = playerScore;
	}
}
