/*
 * Lists the apks in the backup folder and reinstalls one through the system installer. loadBackups
 * filters the folder for .apk files, sorts them by modification time and looks up each package's
 * saved name and icon in ApkCacheHelper. onResume refills the adapter on every return to the
 * screen. BackupAdapter binds each item to a log_item row whose button passes the file to
 * install().
 */
package com.renremex.systemuninstaller.backup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renremex.systemuninstaller.ApkCacheHelper;
import com.renremex.systemuninstaller.R;
import com.renremex.systemuninstaller.SystemUninstallerApp;
import com.renremex.systemuninstaller.UMengActivity;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 软件还原：列出备份文件夹中的apk，点击安装按钮打开系统安装界面。
 */
public class BackupActivity extends UMengActivity {

	/**
	 * The standard apk MIME type, which the system installer matches for ACTION_VIEW.
	 */
	public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	/**
	 * pkg comes from the file name, not from the apk contents, so a renamed file is looked up
	 * under its new name.
	 */
	static class BackupItem {
		File file;
		String pkg;
		String name;
		Drawable icon;
	}

	private ListView mListView;
	private TextView mEmptyText;
	private BackupAdapter mAdapter;
	private Drawable mDefaultIcon;
	/**
	 * SimpleDateFormat is not thread-safe. It is used here only from getView on the UI thread.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public static void lauch(Context context) {
		context.startActivity(new Intent(context, BackupActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_layout);
		setTitle("软件还原");
		mDefaultIcon = getResources().getDrawable(
				android.R.drawable.sym_def_app_icon);
		mListView = (ListView) findViewById(R.id.listview);
		mEmptyText = (TextView) findViewById(R.id.emptyText);
		mEmptyText.setText("没有已备份的软件");
		// With the empty view set, the list shows the fixed text whenever the adapter has no
		// items.
		mListView.setEmptyView(mEmptyText);
		mAdapter = new BackupAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is cleared and refilled on every resume, so returning from the installer shows
		// the folder as it is now. onCreate only sets up an empty adapter.
		mAdapter.clear();
		mAdapter.addAll(loadBackups());
	}

	/**
	 * 备份文件夹中的apk，最新的在前；名称和图标取自备份时保存的缓存，没有时用文件名和默认图标。
	 */
	private List<BackupItem> loadBackups() {
		ArrayList<BackupItem> items = new ArrayList<BackupItem>();
		SystemUninstallerApp app = SystemUninstallerApp.getInstance();
		File dir = app.getBackupDir();
		File[] files = dir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {
				return file.isFile()
						&& file.getName().endsWith(SystemUninstallerApp.APK_SUFFIX);
			}
		});
		// A missing folder makes listFiles return null. That case and an empty folder both give an
		// empty list.
		if (files == null || files.length == 0) {
			return items;
		}
		Arrays.sort(files, new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				long l = lhs.lastModified();
				long r = rhs.lastModified();
				if (l != r) {
					// The larger lastModified sorts first, so files stamped 2000 and 1000 order
					// the 2000 one ahead. Equal times fall back to name order.
					return l > r ? -1 : 1;
				}
				return lhs.getName().compareTo(rhs.getName());
			}
		});
		ApkCacheHelper cacheHelper = app.getApkCacheHelper();
		for (File file : files) {
			BackupItem item = new BackupItem();
			item.file = file;
			String fileName = file.getName();
			// Strips the ".apk" suffix, so com.example.app.apk gives com.example.app. That is the
			// package name backupApk used for both the file name and the cache entry.
			item.pkg = fileName.substring(0, fileName.length()
					- SystemUninstallerApp.APK_SUFFIX.length());
			ApkCacheHelper.ApkCache cache = cacheHelper.load(item.pkg);
			if (cache != null && cache.appName != null) {
				item.name = cache.appName;
			} else {
				item.name = fileName;
			}
			item.icon = cache != null && cache.icon != null ? cache.icon
					: mDefaultIcon;
			items.add(item);
		}
		return items;
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), APK_MIME_TYPE);
		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, "无法打开安装程序", Toast.LENGTH_SHORT).show();
		}
	}

	class BackupAdapter extends ArrayAdapter<BackupItem> {
		BackupAdapter() {
			super(BackupActivity.this, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.log_item,
						parent, false);
			}
			final BackupItem item = getItem(position);
			((ImageView) convertView.findViewById(R.id.icon))
					.setImageDrawable(item.icon);
			((TextView) convertView.findViewById(R.id.appname))
					.setText(item.name);
			((TextView) convertView.findViewById(R.id.date))
					.setText(mDateFormat.format(new Date(item.file.lastModified()))
							+ "  "
							+ Formatter.formatFileSize(BackupActivity.this,
									item.file.length()));
			Button button = (Button) convertView.findViewById(R.id.btnOperation);
			// The button's visibility and text are set on every bind.
			button.setVisibility(View.VISIBLE);
			button.setText("安装");
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					install(item.file);
				}
			});
			return convertView;
		}
	}
}
