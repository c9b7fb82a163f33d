/*
 * Supplies shared SQLite access for repositories. Subclasses map their type to ContentValues and
 * back from a Cursor, and this class runs inserts, queries, updates and deletes through the helper
 * it gets from DatabaseManager. Each write runs in its own transaction and catches
 * RuntimeException, logging it and returning a default. Callers therefore see a zero id or count
 * rather than an exception.
 */
package org.jz.virtual.db.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.jz.virtual.db.DatabaseHelper;
import org.jz.virtual.db.DatabaseManager;
import org.jz.virtual.utils.Logger;

public abstract class BaseRepository<T> {

	//row id没找到，数据库row id为从1开始
	public static final int DEFAULT_ROW_ID = 0;
	//每次查询limit
	public static final int DEFAULT_LIMIT = 30;
	private static final String TAG = "BaseRepository";
	protected DatabaseHelper helper;

	public BaseRepository(Context context) {
		this.helper = DatabaseManager.getInstance(context).getHelper();
	}

	public abstract ContentValues toValues(T t);

	public abstract <T> List<T> fromCursor(Cursor cursor);

	public long insertItem(String tableName, String nullColumn, ContentValues contentValues) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// If insert throws, this 0 is what gets returned.
		long id = DEFAULT_ROW_ID;
		db.beginTransaction();
		try {
			id = db.insert(tableName, nullColumn, contentValues);
			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			Logger.error(TAG, "insertItem error. ", e);
		} finally {
			// endTransaction commits only if setTransactionSuccessful has run; after an exception,
			// the insert is rolled back.
			db.endTransaction();
		}
		return id;
	}

	public <T> List<T> queryItems(String tableName, String[] columns, String selection, String[] selectArgs, String groupBy, String having, String sortOrder, Integer limit) {
		List<T> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			if (limit != null) {
				// The limit is passed as text, so 30 becomes "30"; a null limit takes the call
				// below, with no LIMIT clause.
				cursor = helper.getReadableDatabase().query(tableName, columns, selection, selectArgs, groupBy, having, sortOrder, "" + limit);
			} else {
				cursor = helper.getReadableDatabase().query(tableName, columns, selection, selectArgs, groupBy, having, sortOrder);
			}
			// fromCursor must read every row it needs before returning, because the finally block
			// closes the cursor right afterwards.
			return fromCursor(cursor);
		} catch (RuntimeException e) {
			Logger.error(TAG, "query error. ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Only reached after a query error, and returns an empty list.
		return list;
	}

	public int updateItem(String tableName, ContentValues contentValues, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = 0;
		db.beginTransaction();
		try {
			count = db.update(tableName, contentValues, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			Logger.error(TAG, "updateItem error. ", e);
		} finally {
			// As with insert, a caught exception skips setTransactionSuccessful, so the update is
			// rolled back and 0 is returned.
			db.endTransaction();
		}
		return count;
	}

	public int deleteItem(String tableName, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();

		int count = 0;
		db.beginTransaction();
		try {
			count = db.delete(tableName, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			Logger.error(TAG, "deleteItem error. ", e);
		} finally {
			db.endTransaction();
		}
		return count;
	}

	public boolean isValidId(int idIndex) {
		// Cursor.getColumnIndex returns -1 for a column that is not in the result set.
		return idIndex != -1;
	}

}
