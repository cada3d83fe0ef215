/*
 * Stores GraphSeries rows in a SQLite table keyed by channel name, so each channel has at most one
 * trace. getSeries closes the helper after reading, while putSeries leaves the database open until
 * close is called. The log's channel names are held in a static field shared by all instances, not
 * in the database.
 */
package com.elleren;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the log graph's traces, one row per log channel name, and the channel names of the log
 * opened last, which GraphSettings offers.
 */
public final class GraphSeriesDatabase extends SQLiteOpenHelper {

	private static final String TABLE = "series";
	private static final String[] COLUMNS = { "name", "colour", "division" };

	/**
	 * Starts empty, so no channel is listed until setSeriesNames is called.
	 */
	private static String[] seriesNames = new String[0];

	public GraphSeriesDatabase(Context context) {
		super(context, "graph_series.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE series (name TEXT PRIMARY KEY, colour INTEGER, division INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void setSeriesNames(String[] names) {
		seriesNames = names;
	}

	/**
	 * The channel names of the log opened last, in log column order (column 0 is the time).
	 */
	public static String[] getSeriesNames() {
		return seriesNames;
	}

	public List<GraphSeries> getSeries() {
		List<GraphSeries> series = new ArrayList<GraphSeries>();
		Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				series.add(new GraphSeries(cursor.getString(0), cursor.getInt(1), cursor.getInt(2)));
			}
		} finally {
			cursor.close();
			// This closes the helper's database as well, not just the cursor.
			close();
		}
		return series;
	}

	/**
	 * Stores the trace, replacing the one stored for the same channel.
	 */
	public void putSeries(GraphSeries series) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[0], series.name);
		values.put(COLUMNS[1], series.colour);
		values.put(COLUMNS[2], series.division);
		// name is the primary key, so CONFLICT_REPLACE swaps out the old row instead of failing.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
