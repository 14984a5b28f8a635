/*
 * Keeps one SQLite file with two tables: a name and icon cache with one row per package, and an
 * append-only uninstall log. saveApkCache replaces any cache row for the same package inside one
 * transaction and stores the icon as PNG bytes made by toPng. addLog appends a row, and the two
 * cursor methods read the tables back, the log newest first. All writes go through one static
 * lock. Each read and write method turns an SQLiteException into a null or -1 result instead of
 * throwing.
 */
package com.renremex.systemuninstaller.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.renremex.systemuninstaller.ApkCacheHelper;
import com.renremex.systemuninstaller.Debug;

import java.io.ByteArrayOutputStream;

/**
 * 数据库：备份软件的名称图标缓存表和卸载记录表。
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "systemuninstaller.db";
	/**
	 * Raising this runs onUpgrade, which drops both tables, so every cached icon and log row is
	 * lost.
	 */
	private static final int DB_VERSION = 1;

	public static final String TABLE_APK_CACHE = "apk_cache";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PKG = "pkg";
	public static final String COLUMN_APP_NAME = "appName";
	public static final String COLUMN_ICON = "icon";

	public static final String TABLE_LOG = "uninstall_log";
	/** 卸载时间，毫秒 */
	public static final String COLUMN_DATE = "date";
	/** addLog 收到的布尔值，存为0/1 */
	public static final String COLUMN_SUCCESS = "success";

	/**
	 * Edge in pixels used when a drawable reports no intrinsic size; for example, a ColorDrawable
	 * reports -1 and is drawn at 48 by 48.
	 */
	private static final int DEFAULT_ICON_SIZE = 48;

	/** 多个DbHelper实例(各自一个连接)写同一个文件时，写操作依次进行 */
	private static final Object sWriteLock = new Object();

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_APK_CACHE + " (" + COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PKG
				+ " TEXT, " + COLUMN_APP_NAME + " TEXT, " + COLUMN_ICON
				+ " BLOB)");
		db.execSQL("CREATE TABLE " + TABLE_LOG + " (" + COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PKG
				+ " TEXT, " + COLUMN_APP_NAME + " TEXT, " + COLUMN_DATE
				+ " INTEGER, " + COLUMN_SUCCESS + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_APK_CACHE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG);
		// Both tables are recreated with the current schema after being dropped.
		onCreate(db);
	}

	/**
	 * 缓存表所有行(pkg, appName, icon)，按写入先后排列。出错返回null。
	 */
	public Cursor getApkCacheCursor() {
		try {
			// Sorting by _id ASC gives insertion order; because saveApkCache deletes and
			// re-inserts, a package saved again moves to the end.
			return getReadableDatabase().query(TABLE_APK_CACHE, new String[] {
					COLUMN_ID, COLUMN_PKG, COLUMN_APP_NAME, COLUMN_ICON }, null,
					null, null, null, COLUMN_ID + " ASC");
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存一个软件的名称和图标(PNG)，同一包名的旧行被替换。返回行号，失败返回-1。
	 */
	public long saveApkCache(ApkCacheHelper.ApkCache apkCache) {
		// A row without a package could never be replaced by the delete below, so it is refused
		// with -1.
		if (apkCache == null || apkCache.pkgName == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_PKG, apkCache.pkgName);
		values.put(COLUMN_APP_NAME, apkCache.appName);
		byte[] icon = null;
		// Drawing or compressing may throw; the entry is still saved, with a NULL icon.
		try {
			icon = toPng(apkCache.icon);
		} catch (RuntimeException e) {
			Debug.i(DbHelper.class, "icon to png failed: " + e);
		}
		if (icon != null) {
			values.put(COLUMN_ICON, icon);
		} else {
			values.putNull(COLUMN_ICON);
		}
		synchronized (sWriteLock) {
			try {
				SQLiteDatabase db = getWritableDatabase();
				db.beginTransaction();
				try {
					// The delete and the insert form one transaction. If the insert returns -1,
					// the transaction is never marked successful, so endTransaction rolls the
					// delete back and the old row survives.
					db.delete(TABLE_APK_CACHE, COLUMN_PKG + "=?",
							new String[] { apkCache.pkgName });
					long id = db.insert(TABLE_APK_CACHE, null, values);
					if (id != -1) {
						db.setTransactionSuccessful();
					}
					// The id is returned from inside the try, and finally ends the transaction
					// before the value reaches the caller.
					return id;
				} finally {
					db.endTransaction();
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				return -1;
			}
		}
	}

	/**
	 * 增加一条卸载记录。返回行号，失败返回-1。
	 */
	public long addLog(String pkg, String appName, long date, boolean success) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_PKG, pkg);
		values.put(COLUMN_APP_NAME, appName);
		values.put(COLUMN_DATE, date);
		values.put(COLUMN_SUCCESS, success ? 1 : 0);
		synchronized (sWriteLock) {
			try {
				// insert itself returns -1 when the row cannot be written, so callers see the same
				// failure value either way.
				return getWritableDatabase().insert(TABLE_LOG, null, values);
			} catch (SQLiteException e) {
				e.printStackTrace();
				return -1;
			}
		}
	}

	/**
	 * 卸载记录(_id, pkg, appName, date, success)，最新的在前。出错返回null。
	 */
	public Cursor getLogCursor() {
		try {
			// Rows with equal dates are ordered by _id DESC, so the one inserted later comes
			// first.
			return getReadableDatabase().query(TABLE_LOG, new String[] {
					COLUMN_ID, COLUMN_PKG, COLUMN_APP_NAME, COLUMN_DATE,
					COLUMN_SUCCESS }, null, null, null, null,
					COLUMN_DATE + " DESC, " + COLUMN_ID + " DESC");
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 图标转为PNG数据；不是BitmapDrawable的先画到位图上。
	 */
	private static byte[] toPng(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		Bitmap bitmap = null;
		boolean recycle = false;
		// A BitmapDrawable with a null bitmap falls through to the drawing path below.
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		if (bitmap == null) {
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			if (width <= 0) {
				width = DEFAULT_ICON_SIZE;
			}
			if (height <= 0) {
				height = DEFAULT_ICON_SIZE;
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Only a bitmap made here is recycled; a BitmapDrawable's own bitmap still belongs to
			// that drawable.
			recycle = true;
			Canvas canvas = new Canvas(bitmap);
			// The bounds are saved and restored, so a drawable also shown on screen keeps its size
			// after being drawn here at the full bitmap size.
			Rect oldBounds = new Rect(drawable.getBounds());
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
			drawable.setBounds(oldBounds);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			bitmap.recycle();
		}
		// A failed compress yields null, which saveApkCache stores as a NULL icon.
		return ok ? out.toByteArray() : null;
	}
}
