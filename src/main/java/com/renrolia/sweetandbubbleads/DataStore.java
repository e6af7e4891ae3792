/*
 * Saves and loads game state held in static fields of other classes, one record per named record
 * store. open picks a direction and then runs the SYN_ helpers over that store's fields in a fixed
 * order. Each helper either reads the next value at the shared cursor muCacheRMS_pos (mode 1) or
 * writes it there (mode 0), and returns the value to assign back. The single field list therefore
 * defines the byte layout both ways, and reordering, adding or removing a field shifts everything
 * read after it.
 */
package com.renrolia.sweetandbubbleads;

import javax.microedition.d.RecordStore;
import javax.microedition.d.RecordStoreException;

public final class DataStore
{
	private static RecordStore	 store = null;
	private static byte[]	muCacheRMS_Store = null;
	private static String	 muCacheRMS_StoreName = null;
	private static int   muCacheRMS_pos;
	private static int   muCacheRMS_mode;

	/**
	 * Ints take four big-endian bytes; in read mode the argument is ignored and the stored value
	 * is returned.
	 */
	private static int SYN_i(int i)
	{
		if(muCacheRMS_mode == 1)
		{
			i = readInt(muCacheRMS_Store, muCacheRMS_pos);
			muCacheRMS_pos += 4;
			return i;
		}
		muCacheRMS_pos += writeInt(i, muCacheRMS_Store, muCacheRMS_pos);
		return i;
	}
	
	/**
	 * Writes the most significant byte first, e.g. 300 becomes 00 00 01 2C, and returns 4 so the
	 * caller can advance its cursor.
	 */
	private static int writeInt(int i, byte[] data, int pos)
	{
		data[pos++] = (byte)((i >> 24) & 0xFF);
		data[pos++] = (byte)((i >> 16) & 0xFF);
		data[pos++] = (byte)((i >>  8) & 0xFF);
		data[pos++] = (byte)( i        & 0xFF);
		return 4;
	}
	
	/**
	 * Masking each byte with 255 undoes sign extension, so 00 00 01 2C gives 300 and FF FF FF FF
	 * gives -1.
	 */
	private static int readInt(byte[] data, int pos)
	{
		int i = 0;
		try{
			i = (data[pos] & 255)<<24;
		}catch(Exception ex){System.out.println("Fallo RMD "+ex);}
		return i + ((data[pos+1] & 255)<<16) + ((data[pos+2] & 255)<<8) + (data[pos+3] & 255);
	}
	/**
	 * Strings are a length byte followed by one byte per char. Only the low 8 bits of each char
	 * are kept, so chars above 255 do not round-trip, and because the length byte is read signed
	 * only lengths 0 to 127 do.
	 */
	private static String SYN_s(String s)
	{
		char chars[];
		if(muCacheRMS_mode == 1)
		{
			s = "";
			int i = muCacheRMS_Store[muCacheRMS_pos++];
			for(int j = 0; j < i; j++)
				s += (char)(muCacheRMS_Store[muCacheRMS_pos++] & 0xFF);

			return s;
		}
		muCacheRMS_Store[muCacheRMS_pos++] = (byte)s.length();
		chars = s.toCharArray();
		for(int k = 0; k < chars.length; k++)
			muCacheRMS_Store[muCacheRMS_pos++] = (byte)chars[k];
		
		return s;
	}

	// Mode 1 loads the named record store into the static fields, mode 0 saves them to it.
	public static void open(String storeName, int mode)
	{
		muCacheRMS_StoreName = storeName;
		muCacheRMS_mode = mode;
		muCacheRMS_pos = 0;
		if(muCacheRMS_mode == 1)
		{
			muCacheRMS_Store = null;
			store = null;
			try
			{
				// Opens without creating; a missing store throws into the catch, which deletes the
				// name and leaves every field at its current value.
				store = RecordStore.openRecordStore(storeName, false);
				int j = store.getNumRecords();
				if(j == 0){
					store.closeRecordStore();
					deleteRecord(storeName);
				}else{
					// Record IDs start at 1; with several records, only the last one is kept.
					for(int k = 0; k < j; k++)
						muCacheRMS_Store = store.getRecord(k + 1);
					// An empty record counts as no data, so the field block below is skipped.
					if(muCacheRMS_Store.length == 0)
						muCacheRMS_Store = null;
					store.closeRecordStore();
					}
			}catch(Exception _ex){deleteRecord(storeName);}
		}else{
			// Save mode serializes into a fixed 1024-byte buffer, so all fields of one store must
			// fit in it.
			muCacheRMS_Store = new byte[1024];
		}
		if(muCacheRMS_Store != null)
		{
			if(storeName.equals("PLYDATA"))
			{
				com.renrolia.sweetandbubbleads.DebugConsole.visible = SYN_b(com.renrolia.sweetandbubbleads.DebugConsole.visible);
				Midlet.ms_zMIDletVersion = SYN_s(Midlet.ms_zMIDletVersion);
				com.renrolia.sweetandbubbleads.level.LevelScreen.active = SYN_b(com.renrolia.sweetandbubbleads.level.LevelScreen.active);
				com.renrolia.sweetandbubbleads.level.LevelScreen.levelProgress = SYN_ai(com.renrolia.sweetandbubbleads.level.LevelScreen.levelProgress);
				com.renrolia.sweetandbubbleads.level.LevelScreen.currentWorld = SYN_i(com.renrolia.sweetandbubbleads.level.LevelScreen.currentWorld);
				// Star bytes are a count byte, then one raw byte per level.
				byte stars[] = com.renrolia.sweetandbubbleads.level.LevelScreen.levelStars;
				if(muCacheRMS_mode == 1)
				{
					stars = new byte[muCacheRMS_Store[muCacheRMS_pos++]];
					for(int k = 0; k < stars.length; k++)
						stars[k] = muCacheRMS_Store[muCacheRMS_pos++];

				}else{
					muCacheRMS_Store[muCacheRMS_pos++] = (byte)stars.length;
					for(int l = 0; l < stars.length; l++)
						muCacheRMS_Store[muCacheRMS_pos++] = stars[l];

				}
				com.renrolia.sweetandbubbleads.level.LevelScreen.levelStars = stars;
				// Scores are a row-count byte, then every row length, then all ints row by row;
				// two rows of three take 1 + 2 + 24 = 27 bytes.
				int scores[][] = com.renrolia.sweetandbubbleads.level.LevelScreen.levelScores;
				if(muCacheRMS_mode == 1)
				{
					scores = new int[muCacheRMS_Store[muCacheRMS_pos++]][];
					for(int i1 = 0; i1 < scores.length; i1++)
						scores[i1] = new int[muCacheRMS_Store[muCacheRMS_pos++]];

					for(int j1 = 0; j1 < scores.length; j1++)
					{
						for(int k1 = 0; k1 < scores[j1].length; k1++)
						{
							scores[j1][k1] = readInt(muCacheRMS_Store, muCacheRMS_pos);
							muCacheRMS_pos += 4;
						}

					}

				}else{

					muCacheRMS_Store[muCacheRMS_pos++] = (byte)scores.length;
					for(int l1 = 0; l1 < scores.length; l1++)
						muCacheRMS_Store[muCacheRMS_pos++] = (byte)scores[l1].length;

					for(int i2 = 0; i2 < scores.length; i2++)
					{
						for(int j2 = 0; j2 < scores[i2].length; j2++)
							muCacheRMS_pos += writeInt(scores[i2][j2], muCacheRMS_Store, muCacheRMS_pos);
					}
				}
				com.renrolia.sweetandbubbleads.level.LevelScreen.levelScores = scores;
				com.renrolia.sweetandbubbleads.level.LevelScreen.worldOpened = SYN_abool(com.renrolia.sweetandbubbleads.level.LevelScreen.worldOpened);
				com.renrolia.sweetandbubbleads.BubbleGameScreen2.itemCounts = SYN_ai(com.renrolia.sweetandbubbleads.BubbleGameScreen2.itemCounts);
				com.renrolia.sweetandbubbleads.BubbleGameScreen2.savedPlayerExtraValue = SYN_i(com.renrolia.sweetandbubbleads.BubbleGameScreen2.savedPlayerExtraValue);
			}else if(storeName.equals("SYSDATA")){
					com.renrolia.sweetandbubbleads.BubbleGameScreen2.introShown = SYN_b(com.renrolia.sweetandbubbleads.BubbleGameScreen2.introShown);
					com.renrolia.sweetandbubbleads.BubbleGameScreen2.coins = SYN_i(com.renrolia.sweetandbubbleads.BubbleGameScreen2.coins);
					com.renrolia.sweetandbubbleads.BubbleGameScreen2.savedSystemExtraValue = SYN_i(com.renrolia.sweetandbubbleads.BubbleGameScreen2.savedSystemExtraValue);
					com.renrolia.sweetandbubbleads.BubbleGame.counter = SYN_i(com.renrolia.sweetandbubbleads.BubbleGame.counter);
					com.renrolia.sweetandbubbleads.MainScreen.playerName = SYN_s(com.renrolia.sweetandbubbleads.MainScreen.playerName);
					com.renrolia.sweetandbubbleads.MainScreen.playerPassword = SYN_s(com.renrolia.sweetandbubbleads.MainScreen.playerPassword);
					com.renrolia.sweetandbubbleads.BubbleGame.vibrationOn = SYN_b(com.renrolia.sweetandbubbleads.BubbleGame.vibrationOn);
					com.renrolia.sweetandbubbleads.LanguageLoader.languageIndex = SYN_i(com.renrolia.sweetandbubbleads.LanguageLoader.languageIndex);
					// An exception while syncing this last flag is printed, and open still goes on
					// to the save step.
					try{
					com.renrolia.sweetandbubbleads.scene.BubbleScene.sysDataSent = SYN_b(com.renrolia.sweetandbubbleads.scene.BubbleScene.sysDataSent);
					}catch(Exception ex){ex.printStackTrace();}
				}else if(storeName.equals("RNKDATA")){
					com.renrolia.sweetandbubbleads.MainScreen.tableAccepted = SYN_abool(com.renrolia.sweetandbubbleads.MainScreen.tableAccepted);
					com.renrolia.sweetandbubbleads.MainScreen.tableUnlocked = SYN_abool(com.renrolia.sweetandbubbleads.MainScreen.tableUnlocked);
					com.renrolia.sweetandbubbleads.MainScreen.scoreA = SYN_i(com.renrolia.sweetandbubbleads.MainScreen.scoreA);
					com.renrolia.sweetandbubbleads.MainScreen.scoreB = SYN_i(com.renrolia.sweetandbubbleads.MainScreen.scoreB);
					com.renrolia.sweetandbubbleads.MainScreen.tableA = SYN_aas(com.renrolia.sweetandbubbleads.MainScreen.tableA);
					com.renrolia.sweetandbubbleads.MainScreen.tableB = SYN_aas(com.renrolia.sweetandbubbleads.MainScreen.tableB);
				}
			if(muCacheRMS_mode == 0)
			{
				// Only the pos bytes actually written are copied; the old store is deleted and
				// recreated, so it ends up with a single record.
				DatosBackup = new byte[muCacheRMS_pos];
				System.arraycopy(muCacheRMS_Store, 0, DatosBackup, 0, muCacheRMS_pos);
				muCacheRMS_Store = null;
				if(deleteRecord(muCacheRMS_StoreName))
				{
					store = null;
					try
					{
						store = RecordStore.openRecordStore(muCacheRMS_StoreName, true);
						// If pos exceeds store.getSizeAvailable(), nothing is written and the deleted data is not
						// replaced.
						if(muCacheRMS_pos <= store.getSizeAvailable())
						{
							store.addRecord(DatosBackup, muCacheRMS_pos);
						}
						store.closeRecordStore();
					}catch(Exception _ex){deleteRecord(muCacheRMS_StoreName);}
				}
			}
		}
	}

	/**
	 * Booleans are one byte, and on reading only 1 counts as true.
	 */
	private static boolean SYN_b(boolean flag)
	{
		if(muCacheRMS_mode == 1)
		{
			flag = muCacheRMS_Store[muCacheRMS_pos++] == 1;
			return flag;
		}
		muCacheRMS_Store[muCacheRMS_pos++] = (byte)(flag ? 1 : 0);
		return flag;
	}

	/**
	 * Int arrays are a count byte, then four bytes per element; the count is read signed, so
	 * arrays over 127 elements do not load back.
	 */
	private static int[] SYN_ai(int values[])
	{
		if(muCacheRMS_mode == 1)
		{
			values = new int[muCacheRMS_Store[muCacheRMS_pos++]];
			for(int i = 0; i < values.length; i++)
			{
				values[i] = readInt(muCacheRMS_Store, muCacheRMS_pos);
				muCacheRMS_pos += 4;
			}
			return values;
		}
		muCacheRMS_Store[muCacheRMS_pos++] = (byte)values.length;
		for(int j = 0; j < values.length; j++)
			muCacheRMS_pos += writeInt(values[j], muCacheRMS_Store, muCacheRMS_pos);
		return values;
	}

	@SuppressWarnings("unused")
	private static boolean[] SYN_abool(boolean[] flag)
	{
		if(muCacheRMS_mode == 1)
		{
			flag = new boolean[muCacheRMS_Store[muCacheRMS_pos++]];
			for(int i = 0; i < flag.length; i++)
				flag[i] = muCacheRMS_Store[muCacheRMS_pos++] == 1;

			return flag;
		}
		muCacheRMS_Store[muCacheRMS_pos++] = (byte)flag.length;
		for(int j = 0; j < flag.length; j++)
			muCacheRMS_Store[muCacheRMS_pos++] = (byte)(flag[j] ? 1 : 0);

		return flag;
	}

	/**
	 * Tables are a row-count byte, then for each row a string-count byte followed by each string
	 * in the SYN_s layout.
	 */
	private static String[][] SYN_aas(String table[][])
	{
		char chars[];
		if(muCacheRMS_mode == 1)
		{
			int i = muCacheRMS_Store[muCacheRMS_pos++];
			table = new String[i][];
			for(int k = 0; k < i; k++)
			{
				table[k] = new String[muCacheRMS_Store[muCacheRMS_pos++]];
				for(int i1 = 0; i1 < table[k].length; i1++)
				{
					table[k][i1] = "";
					int j = muCacheRMS_Store[muCacheRMS_pos++];
					for(int j1 = 0; j1 < j; j1++)
						table[k][i1] += (char)(muCacheRMS_Store[muCacheRMS_pos++] & 0xFF);

				}

			}

			return table;
		}

		muCacheRMS_Store[muCacheRMS_pos++] = (byte)table.length;
		for(int l = 0; l < table.length; l++)
		{
			muCacheRMS_Store[muCacheRMS_pos++] = (byte)table[l].length;
			for(int j1 = 0; j1 < table[l].length; j1++)
			{
				muCacheRMS_Store[muCacheRMS_pos++] = (byte)table[l][j1].length();
				chars = table[l][j1].toCharArray();
				for(int k1 = 0; k1 < chars.length; k1++)
					muCacheRMS_Store[muCacheRMS_pos++] = (byte)chars[k1];

			}

		}
		return table;
	}
	/**
	 * Holds the bytes of the last save after the work buffer is dropped; addRecord writes from it.
	 */
	private static byte[] DatosBackup;

	/**
	 * Returns true on success and when RecordStoreException is thrown. Returns false on any other
	 * exception.
	 */
	private static boolean deleteRecord(String s)
	{
		store = null;
		try
		{
			// Opening with create true means a missing store is created and then deleted, so the
			// delete is reached either way, and store ends as null.
			store = RecordStore.openRecordStore(s, true);
			if(store != null)
			{
				store.closeRecordStore();
				RecordStore.deleteRecordStore(s);
				store = null;
			}
		}catch(RecordStoreException _ex){return true;}catch(Exception _ex){return false;}
		return true;
	}
}
