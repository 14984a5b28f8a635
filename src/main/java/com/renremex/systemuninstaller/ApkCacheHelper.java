/*
 * Keeps an in-memory map from package name to cached app name and icon. The constructor fills the
 * map once from DbHelper's cursor. save writes to the database first and adds to the map only when
 * that write does not return -1. load reads only the map, so it returns null for any package that
 * was never loaded or saved. The constructor creates cacheDir if it is missing and otherwise just
 * keeps it.
 */
package com.renremex.systemuninstaller;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.renremex.systemuninstaller.db.DbHelper;

import java.io.File;
import java.util.HashMap;

public class ApkCacheHelper {
	private DbHelper mDbHelper;
	private Context context;
	private HashMap<String, ApkCache> mCacheMap;
	private File mCacheDir;

	public ApkCacheHelper(Context context, File cacheDir) {
		this.mCacheDir = cacheDir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		this.context = context;
		this.mDbHelper = new DbHelper(this.context);
		this.mCacheMap = new HashMap<String, ApkCache>();

		Debug.i("ApkCache +++");
		Cursor cursor = mDbHelper.getApkCacheCursor();
		if (cursor != null) {
			// On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
			// runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ApkCache apkCache = new ApkCache();
				apkCache.appName = cursor.getString(cursor
						.getColumnIndex("appName"));
				apkCache.pkgName = cursor.getString(cursor
						.getColumnIndex("pkg"));
				byte[] in = cursor.getBlob(cursor
						.getColumnIndex("icon"));
				// A null blob leaves icon null, so callers of load must handle a cached entry with
				// no icon.
				if (in != null) {
					apkCache.icon = new BitmapDrawable(
							BitmapFactory.decodeByteArray(in, 0, in.length));
				}

				// If two rows share a pkg value, the later row overwrites the earlier one in the
				// map.
				mCacheMap.put(apkCache.pkgName, apkCache);
				cursor.moveToNext();
			}
			cursor.close();
		}
		Debug.i("ApkCache ---");
	}

	public boolean save(String pkg, Drawable icon, String appname) {
		ApkCache apkCache = new ApkCache();
		apkCache.appName = appname;
		apkCache.pkgName = pkg;
		apkCache.icon = icon;
		// A failed write leaves the map untouched, so load never returns an entry the database
		// refused.
		if (mDbHelper.saveApkCache(apkCache) != -1) {
			mCacheMap.put(pkg, apkCache);
			return true;
		}
		return false;
	}

	public ApkCache load(String pkg) {
		return mCacheMap.get(pkg);
	}

	public static class ApkCache {
		public Drawable icon;
		public String appName;
		public String pkgName;
	}
}
