/*
 * Manages the SQLite database "scoreDb" at version 1, which holds a scores table and an events
 * table. Static methods work on eventsTable through a database handle the caller supplies: they
 * insert, load all, count, find a rowid by timestamp and delete by rowid. insertEvent and
 * deleteEvent close the handle they are given, so callers must obtain a new database before the
 * next call.
 */
package com.app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ScoreDbHelper extends SQLiteOpenHelper {
	
	/**
	 * Binds the timestamp as a query argument and returns the SQLite rowid from column 0 of the
	 * "rowid, *" projection for the first matching row, or -1 when no row matches.
	 */
	public static int getEventRowId(SQLiteDatabase db,String timeStamp){
		// a null timestamp never matches a row
		if (timeStamp == null)
			return -1;
		Cursor c = null;
		StringBuilder absQuery = new StringBuilder("SELECT rowid, * FROM ")
		.append("eventsTable")
		.append(" WHERE  ")
		.append("timestamp")
		.append(" = ?")
		.append(" limit 1");
		c = db.rawQuery(absQuery.toString(), new String[] { timeStamp });
		int rowId = -1;
		if(c != null && c.moveToFirst())
		rowId = (int) c.getLong(0);
		if(c != null) c.close();
		return rowId;
	}

	/**
	 * Reads every row of eventsTable in cursor order into an EventSender holding the event key and
	 * timestamp. An empty table yields an empty list.
	 */
	public static List<EventSender> loadEvents(SQLiteDatabase db) {
		List<EventSender> events = new ArrayList<EventSender>();
		String selectQuery = "SELECT  * FROM eventsTable";
		Cursor c = db.rawQuery(selectQuery, null);
		EventSender eventSender =null;
		if (c.moveToFirst()) {
            do {
            	eventSender = new EventSender();
            	Log.i("SqlDatabaseHelper","Event details from Db: "+c.getString(c
                        .getColumnIndexOrThrow("event")));
            	Log.i("SqlDatabaseHelper","Event details 1 from Db: "+c.getString(c
                        .getColumnIndexOrThrow("timestamp")));
            	eventSender.setEventKey(c.getString(c
                        .getColumnIndexOrThrow("event")));
            	eventSender.setEventTime(c.getString(c
                        .getColumnIndexOrThrow("timestamp")));
            	events.add(eventSender);
            } while (c.moveToNext());
        }
		c.close();
		return events;
	}

	public static void deleteEvent(SQLiteDatabase db, int rowId) {
		db.delete("eventsTable", "rowid = ?",
                new String[] { String.valueOf(rowId) });
		// Closing here leaves the caller's handle unusable after the delete.
		db.close();
	}

	static void insertEvent(SQLiteDatabase db, String eventKey, String eventTime) {
		 ContentValues values = new ContentValues();
	     values.put("event", eventKey);
	     values.put("timestamp", eventTime);
		 db.insert("eventsTable", null, values);
		 // As in deleteEvent, the caller's handle is closed after the insert.
		 db.close();
	}

	private static final String CREATE_HIGH_SCORES_TABLE = "CREATE TABLE "
			+ "scoresTable" + "(" + "_id" + " INTEGER PRIMARY KEY,"
			+ "applabel" + " TEXT," + "score" + " TEXT,"
			+ "level" + " INTEGER," + "levelcleared" + " INTEGER,"
			+ "timestamp" + " TEXT" + ")";
	
	private static final String CREATE_EVENTS_TABLE = "CREATE TABLE "
			+ "eventsTable" + "(" + "_id" + " INTEGER PRIMARY KEY,"
			+ "event" + " TEXT," + "timestamp" + " TEXT"
			+ ")";

	/**
	 * Version 1 is passed to SQLiteOpenHelper, and raising it makes onUpgrade run on existing
	 * databases.
	 */
	public ScoreDbHelper(Context context) {
		super(context, "scoreDb", null,
				1);

	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_HIGH_SCORES_TABLE);
		db.execSQL(CREATE_EVENTS_TABLE);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops both tables with all their rows, and then onCreate rebuilds them empty.
		db.execSQL("DROP TABLE IF EXISTS " + "scoresTable");
		db.execSQL("DROP TABLE IF EXISTS " + "eventsTable");
		onCreate(db);
	}

	public static int countEvents(SQLiteDatabase db) {
		int rowCount = 0;
		String selectQuery = "SELECT  * FROM eventsTable";
		Cursor c = db.rawQuery(selectQuery, null);
		
		// The count comes from the size of a cursor over every column of every row.
		rowCount = c.getCount();
		c.close();
		return rowCount;
	}
	
	
}
