/*
 * Converts app records to and from rows of table_app_list and runs their writes through the
 * BaseRepository helpers. toValues turns an AppInfo into column values, writing many columns only
 * when the field holds a usable value. fromCursor reads the cursor's rows back into AppInfo
 * objects, leaving out columns the query did not return. insertApp acts as an upsert: it first
 * tries an update keyed on _id and inserts only when no row changed.
 */
package org.jz.virtual.db.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jz.virtual.bean.AppBitmap;
import org.jz.virtual.bean.AppInfo;

/**
 * 功能描述：需要存储AppBean
 */
public class AppInfoRepository extends BaseRepository<AppInfo> implements DataRepository<AppInfo> {

	public AppInfoRepository(Context context) {
		super(context);
	}

	@Override
	public long insertApp(AppInfo appInfo) {
		// toValues returns null only for a null record, which sends this method straight to the -2
		// result without touching the database.
		ContentValues values = toValues(appInfo);
		if (values != null) {
			// Updating first keeps one row per id: a record whose _id already exists is
			// overwritten in place. A record with id 0 matches no row, because AUTOINCREMENT ids
			// start at 1, so it falls through to the insert.
			long updatedRows = updateApp(appInfo);
			if (updatedRows <= 0) {
				// Returns the new row id. It returns -1 if SQLite rejects the insert, and 0 if
				// insertItem caught an exception.
				return insertItem("table_app_list", null, values);
			}
		}
		// Reached both for a null record and after an update that changed rows, so -2 alone does
		// not tell the caller which case happened.
		return -2;
	}

	@Override
	public int updateApp(AppInfo appInfo) {
		ContentValues values = toValues(appInfo);
		// Only the columns present in toValues' result are rewritten. Fields left out there, such
		// as empty strings, a zero clone count or negative flags, keep their stored values.
		return updateItem("table_app_list", values, "_id = ?", new String[]{appInfo.id + ""});
	}

	@Override
	public int deleteApp(AppInfo appInfo) {
		// Rows are matched by primary key only; every other field of the record is ignored.
		return deleteItem("table_app_list", "_id = ?", new String[]{appInfo.id + ""});
	}


	@Override
	public ContentValues toValues(AppInfo appInfo) {

		if (appInfo == null) {
			return null;
		}
		ContentValues contentValues = null;

		int id = appInfo.id;
		String packageName = appInfo.packageName;
		String path = appInfo.path;
		boolean fastOpen = appInfo.fastOpen;
		AppBitmap icon = appInfo.icon;
		String name = appInfo.name;
		int cloneCount = appInfo.cloneCount;
		boolean isFirstOpen = appInfo.isFirstOpen;
		String mIconUrl = appInfo.mIconUrl;
		int mDeleteble = appInfo.mDeleteble;
		int mDisplayPriority = appInfo.mDisplayPriority;
		String downloadUrl = appInfo.downloadUrl;
		String downloadPath = appInfo.downloadPath;
		int isOnline = appInfo.isOnline;
		int openType = appInfo.openType;
		String url = appInfo.url;
		int wifiable = appInfo.wifiable;
		int shortcut = appInfo.shortcut;
		int wakeUp = appInfo.wakeUp;
		int intervalKey = appInfo.intervalKey;
		String keyUpdateCycle = appInfo.keyUpdateCycle;
		contentValues = new ContentValues();
		// Without _id in the values, SQLite assigns the next AUTOINCREMENT id on insert.
		if (id > 0) {
			contentValues.put("_id", id);
		}
		/** app快捷方式 **/
		if (shortcut >= 0) {
			contentValues.put("shortcut", shortcut);
		}
		if (!TextUtils.isEmpty(packageName)) {
			contentValues.put("packageName", packageName);
		}
		if (!TextUtils.isEmpty(path)) {
			contentValues.put("path", path);
		}
		// Boolean fields are always written as 1 or 0, so an update can reset them to false.
		if (fastOpen) {
			contentValues.put("fastOpen", 1);
		} else {
			contentValues.put("fastOpen", 0);
		}
		if (icon != null) {
			contentValues.put("icon", icon.getBytes());
		}
		if (!TextUtils.isEmpty(name)) {
			contentValues.put("name", name);
		}
		// A clone count of 0 is not written, so an update cannot bring a stored count back down to
		// 0.
		if (cloneCount > 0) {
			contentValues.put("cloneCount", cloneCount);
		}
		if (isFirstOpen) {
			contentValues.put("isFirstOpen", 1);
		} else {
			contentValues.put("isFirstOpen", 0);
		}
		if (!TextUtils.isEmpty(mIconUrl)) {
			contentValues.put("mIconUrl", mIconUrl);
		}

		if (!TextUtils.isEmpty(downloadUrl)) {
			contentValues.put("downloadUrl", downloadUrl);
		}
		if (!TextUtils.isEmpty(downloadPath)) {
			contentValues.put("download_path", downloadPath);
		}
		// A negative value for shortcut, isOnline, openType or wifiable counts as unset here and
		// leaves that column out of the values.
		if (isOnline >= 0) {
			contentValues.put("isOnline", isOnline);
		}
		if (openType >= 0) {
			contentValues.put("openType", openType);
		}
		if (!TextUtils.isEmpty(url)) {
			contentValues.put("url", url);
		}
		if (wifiable >= 0) {
			contentValues.put("wifiable", wifiable);
		}

		// wakeUp, keyUpdateCycle, mDeleteble and mDisplayPriority are written every time, and a
		// null keyUpdateCycle stores NULL. An intervalKey of 0 or below is skipped.
		contentValues.put("wakeUp", wakeUp);
		if (intervalKey > 0) {
			contentValues.put("intervalKey", intervalKey);
		}
		contentValues.put("keyUpdateCycle", keyUpdateCycle);

		contentValues.put("mDeleteble", mDeleteble);
		contentValues.put("mDisplayPriority", mDisplayPriority);

		return contentValues;
	}

	@Override
	public List<AppInfo> fromCursor(Cursor cursor) {
		List<AppInfo> appInfoList = new ArrayList<>();

		// Reads from the cursor's current position to the end and turns each row into a new
		// AppInfo. Any column the query did not select leaves that field at its default.
		while (cursor.moveToNext()) {

			AppInfo appInfo = new AppInfo();
			//id
			int idIndex = cursor.getColumnIndex("_id");
			if (isValidId(idIndex)) {
				appInfo.id = cursor.getInt(idIndex);
			}
			//packetName
			idIndex = cursor.getColumnIndex("packageName");
			if (isValidId(idIndex)) {
				appInfo.packageName = cursor.getString(idIndex);
			}
			//path
			idIndex = cursor.getColumnIndex("path");
			if (isValidId(idIndex)) {
				appInfo.path = cursor.getString(idIndex);
			}
			//fastOpen
			idIndex = cursor.getColumnIndex("fastOpen");
			if (isValidId(idIndex)) {

				// Any non-zero stored value reads as true, matching the 1 or 0 that toValues
				// writes.
				int fastOpen = cursor.getInt(idIndex);
				if (fastOpen == 0) {
					appInfo.fastOpen = false;
				} else {
					appInfo.fastOpen = true;
				}
			}
			//icon
			idIndex = cursor.getColumnIndex("icon");
			if (idIndex != -1) {
				byte[] data = cursor.getBlob(idIndex);
				// A NULL blob leaves icon null instead of wrapping it in an AppBitmap.
				if (data != null) {
					appInfo.icon = new AppBitmap(data);
				}
			}
			//name
			idIndex = cursor.getColumnIndex("name");
			if (isValidId(idIndex)) {
				appInfo.name = cursor.getString(idIndex);
			}
			//cloneCount
			idIndex = cursor.getColumnIndex("cloneCount");
			if (isValidId(idIndex)) {
				appInfo.cloneCount = cursor.getInt(idIndex);
			}
			//isFirstOpen
			idIndex = cursor.getColumnIndex("isFirstOpen");
			if (isValidId(idIndex)) {
				int isFirstOpen = cursor.getInt(idIndex);
				if (isFirstOpen == 0) {
					appInfo.isFirstOpen = false;
				} else {
					appInfo.isFirstOpen = true;
				}
			}

			//mIconUrl
			idIndex = cursor.getColumnIndex("mIconUrl");
			if (isValidId(idIndex)) {
				appInfo.mIconUrl = cursor.getString(idIndex);
			}
			//mDeleteble
			idIndex = cursor.getColumnIndex("mDeleteble");
			if (isValidId(idIndex)) {
				appInfo.mDeleteble = cursor.getInt(idIndex);
			}
			//mDisplayPriority
			idIndex = cursor.getColumnIndex("mDisplayPriority");
			if (isValidId(idIndex)) {
				appInfo.mDisplayPriority = cursor.getInt(idIndex);
			}

			//downloadUrl
			idIndex = cursor.getColumnIndex("downloadUrl");
			if (isValidId(idIndex)) {
				appInfo.downloadUrl = cursor.getString(idIndex);
			}
			//downloadPath
			idIndex = cursor.getColumnIndex("download_path");
			if (isValidId(idIndex)) {
				appInfo.downloadPath = cursor.getString(idIndex);
			}
			//isOnline
			idIndex = cursor.getColumnIndex("isOnline");
			if (isValidId(idIndex)) {
				appInfo.isOnline = cursor.getInt(idIndex);
			}
			//openType
			idIndex = cursor.getColumnIndex("openType");
			if (isValidId(idIndex)) {
				appInfo.openType = cursor.getInt(idIndex);
			}
			//url
			idIndex = cursor.getColumnIndex("url");
			if (isValidId(idIndex)) {
				appInfo.url = cursor.getString(idIndex);
			}
			//wifiable
			idIndex = cursor.getColumnIndex("wifiable");
			if (isValidId(idIndex)) {
				appInfo.wifiable = cursor.getInt(idIndex);
			}
			//shortcut
			idIndex = cursor.getColumnIndex("shortcut");
			if (isValidId(idIndex)) {
				appInfo.shortcut = cursor.getInt(idIndex);
			}

			//wakeUp
			idIndex = cursor.getColumnIndex("wakeUp");
			// A negative index means the same here as -1 does in isValidId: the column is not in
			// the result.
			if (idIndex >= 0) {
				appInfo.wakeUp = cursor.getInt(idIndex);
			}
			//interval
			idIndex = cursor.getColumnIndex("intervalKey");
			if (idIndex >= 0) {
				appInfo.intervalKey = cursor.getInt(idIndex);
			}
			//key update cycle
			idIndex = cursor.getColumnIndex("keyUpdateCycle");
			if (idIndex >= 0) {
				appInfo.keyUpdateCycle = cursor.getString(idIndex);
			}
			appInfoList.add(appInfo);
		}
		return appInfoList;
	}

	@Override
	public void clearTable() {
		// A null where clause deletes every row in the table.
		deleteItem("table_app_list", null, null);
	}

	@Override
	public List<AppInfo> queryAll() {
		return null;
	}
}
