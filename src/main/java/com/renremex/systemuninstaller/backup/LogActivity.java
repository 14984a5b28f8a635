/*
 * Shows the saved uninstall log as a list, newest first. Each time the screen resumes, loadLogs
 * copies every row of DbHelper's log cursor into LogItem objects and the adapter is refilled.
 * getView then looks up a cached icon for each package through ApkCacheHelper, falling back to the
 * system default app icon. Each row shows the app name, or the package when the name is null, with
 * the package and the formatted date below it.
 */
package com.renremex.systemuninstaller.backup;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renremex.systemuninstaller.ApkCacheHelper;
import com.renremex.systemuninstaller.R;
import com.renremex.systemuninstaller.SystemUninstallerApp;
import com.renremex.systemuninstaller.UMengActivity;
import com.renremex.systemuninstaller.db.DbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 卸载记录：addLog保存的记录，最新的在前。
 */
public class LogActivity extends UMengActivity {

	/**
	 * One log row copied out of the cursor, so the cursor can be closed before the list is drawn;
	 * success holds the stored 0/1 as a boolean.
	 */
	static class LogItem {
		String pkg;
		String name;
		long date;
		boolean success;
	}

	private ListView mListView;
	private TextView mEmptyText;
	private LogAdapter mAdapter;
	private Drawable mDefaultIcon;
	private ApkCacheHelper mCacheHelper;
	/**
	 * Shared by all rows; it formats the stored millisecond date to the minute in the default time
	 * zone.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public static void lauch(Context context) {
		context.startActivity(new Intent(context, LogActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_layout);
		setTitle("卸载记录");
		mDefaultIcon = getResources().getDrawable(
				android.R.drawable.sym_def_app_icon);
		mCacheHelper = SystemUninstallerApp.getInstance().getApkCacheHelper();
		mListView = (ListView) findViewById(R.id.listview);
		mEmptyText = (TextView) findViewById(R.id.emptyText);
		mEmptyText.setText("没有卸载记录");
		mListView.setEmptyView(mEmptyText);
		mAdapter = new LogAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume, not only in onCreate, so entries added while
		// another screen was in front appear on return; clearing first keeps rows from being
		// listed twice.
		mAdapter.clear();
		mAdapter.addAll(loadLogs());
	}

	private List<LogItem> loadLogs() {
		ArrayList<LogItem> items = new ArrayList<LogItem>();
		Cursor cursor = SystemUninstallerApp.getInstance().getDbHelper()
				.getLogCursor();
		// getLogCursor returns null on a database error, so the list stays empty and the empty
		// text is shown.
		if (cursor == null) {
			return items;
		}
		try {
			// Column indices are looked up once, before the loop, rather than for every row.
			int pkgIndex = cursor.getColumnIndex(DbHelper.COLUMN_PKG);
			int nameIndex = cursor.getColumnIndex(DbHelper.COLUMN_APP_NAME);
			int dateIndex = cursor.getColumnIndex(DbHelper.COLUMN_DATE);
			int successIndex = cursor.getColumnIndex(DbHelper.COLUMN_SUCCESS);
			while (cursor.moveToNext()) {
				LogItem item = new LogItem();
				item.pkg = cursor.getString(pkgIndex);
				item.name = cursor.getString(nameIndex);
				item.date = cursor.getLong(dateIndex);
				item.success = cursor.getInt(successIndex) != 0;
				items.add(item);
			}
		} finally {
			// The cursor is closed in finally, so it is released even if reading a row throws.
			cursor.close();
		}
		return items;
	}

	class LogAdapter extends ArrayAdapter<LogItem> {
		LogAdapter() {
			super(LogActivity.this, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.log_item,
						parent, false);
			}
			LogItem item = getItem(position);
			// The icon comes from the cache saved for the package, which may hold no row or no
			// icon for an uninstalled app.
			ApkCacheHelper.ApkCache cache = mCacheHelper.load(item.pkg);
			((ImageView) convertView.findViewById(R.id.icon))
					.setImageDrawable(cache != null && cache.icon != null ? cache.icon
							: mDefaultIcon);
			((TextView) convertView.findViewById(R.id.appname))
					.setText(item.name != null ? item.name : item.pkg);
			((TextView) convertView.findViewById(R.id.date)).setText(item.pkg
					+ "\n" + mDateFormat.format(new Date(item.date)));
			// Log rows reuse the log_item layout but have no action, so the button is hidden on
			// every bind, including for recycled views.
			convertView.findViewById(R.id.btnOperation).setVisibility(View.GONE);
			return convertView;
		}
	}
}
