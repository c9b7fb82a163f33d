/*
 * Gives callers one shared entry point to the app-list table: writes go straight to
 * AppInfoRepository, and reads get a filter built here. The instance is created from the
 * application context on the first getInstance call and reused after that.
 */
package org.jz.virtual.db.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.elrerel.virtual.SpaceApp;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.db.repository.AppInfoRepository;

public class AppInfoService implements DataService<AppInfo> {

	private static AppInfoService instance;
	private AppInfoRepository repository;

	public static AppInfoService getInstance() {
		if (instance == null) {
			instance = new AppInfoService(SpaceApp.getInstance().getApplicationContext());
		}
		return instance;
	}

	private AppInfoService(Context context) {
		repository = new AppInfoRepository(context);
	}

	public List<AppInfo> queryAppList(String id) {
		String selection = buildSelection(id);
		// A null selection returns every row. Rows come back ordered by display priority, lowest
		// first, with no row limit.
		return repository.queryItems("table_app_list", null, selection, null, null, null, "mDisplayPriority ASC", null);
	}

	public String buildSelection(String id) {
		// The id is matched as a substring, so "12" gives _id LIKE '%12%', which also matches 112
		// or 120. A null or empty id yields null and therefore no filter.
		if (!TextUtils.isEmpty(id)) {
			// quotes are doubled so the value stays inside the SQL literal
			return "_id LIKE '%" + id.replace("'", "''") + "%'";
		}
		return null;
	}

	/**
	 * 插入一条App记录
	 */
	@Override
	public long insertApp(AppInfo appInfo) {
		return repository.insertApp(appInfo);
	}

	/**
	 * 更新一条App
	 */
	@Override
	public int updateApp(AppInfo appInfo) {
		return repository.updateApp(appInfo);
	}

	/**
	 * 删除一条App
	 */
	@Override
	public int deleteApp(AppInfo appInfo) {
		return repository.deleteApp(appInfo);
	}

	@Override
	public void clearTable() {
		repository.clearTable();
	}
}
