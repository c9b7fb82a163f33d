/*
 * Opens the SQLite file "foldingspace.db" at schema version 2 and builds its single app-list
 * table. Both onCreate and onUpgrade store the handle they receive and then run createTable. From
 * then on, getWritableDatabase returns that stored handle.
 */
package org.jz.virtual.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.jz.virtual.utils.Logger;

/**
 * 功能描述: 数据库
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHelper";


	private SQLiteDatabase database = null;

	public DatabaseHelper(Context context) {
		super(context, "foldingspace.db", null, 2);

	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		// Once a creation or upgrade callback has stored its handle, that handle is returned as
		// is; before that, the base helper opens the file itself.
		return database != null ? database : super.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		database = db;
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		database = db;
		// Upgrading only re-runs the creation SQL. Because that SQL uses CREATE TABLE IF NOT
		// EXISTS, an existing table keeps its current columns and rows.
		if (newVersion > oldVersion) {
			onCreate(db);
		}
	}

	private void createTable(SQLiteDatabase db) {

		//apk列表
		db.execSQL("CREATE TABLE IF NOT EXISTS table_app_list (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"packageName TEXT," +
				"path TEXT," +
				"fastOpen INTEGER," +
				"name TEXT," +
				"cloneCount INTEGER," +
				"icon BLOB," +
				"isFirstOpen INTEGER," +
				"mDisplayPriority INTEGER," +
				"mDeleteble INTEGER," +
				"isOnline INTEGER," +
				"shortcut INTEGER," +
				"url INTEGER," +
				"openType INTEGER," +
				"wifiable INTEGER," +
				"downloadUrl TEXT," +
				"download_path TEXT," +
				"wakeUp TEXT," +
				"intervalKey TEXT," +
				"keyUpdateCycle TEXT," +
				"mIconUrl TEXT" +
				");");
		Logger.debug(TAG, "createTable channel_list succeed");

	}


}
