/*
 * Defines the SQLite schema at version 1. onCreate builds both tables the first time a new
 * database is opened, and onUpgrade leaves existing tables as they are.
 */
package org.jalratec.droidtesla.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the two tables TeslaContentProvider serves. The column order of
 * request_download_project matters: readers take user_name, search_in_title and
 * search_in_description by index (6, 9, 10).
 */
public class TeslaDatabaseHelper extends SQLiteOpenHelper {

	public TeslaDatabaseHelper(Context context, String name) {
		// A null factory gives default cursors; version 1 decides whether onCreate or onUpgrade
		// runs.
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE current_projects (_id INTEGER PRIMARY KEY AUTOINCREMENT, project_id TEXT,"
				+ " project_version TEXT, p_type TEXT, circuit_type TEXT, scheduled_deleting INTEGER)");
		// Counting _id as 0, user_name is column 6: _id, p_type, status, search_direction,
		// search_from, last_search_from, user_name; search_in_title and search_in_description
		// follow at 9 and 10.
		db.execSQL("CREATE TABLE request_download_project (_id INTEGER PRIMARY KEY AUTOINCREMENT, p_type TEXT,"
				+ " status INTEGER, search_direction TEXT, search_from TEXT, last_search_from TEXT, user_name TEXT,"
				+ " first_name TEXT, last_name TEXT, search_in_title TEXT, search_in_description TEXT,"
				+ " first_fetched_project_id TEXT, last_fetched_project_id TEXT, pr_first_fetched_project_id TEXT,"
				+ " pr_last_fetched_project_id TEXT)");
	}

	/**
	 * With the version fixed at 1 this is never called; raising the version with this empty body
	 * would keep the old tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
