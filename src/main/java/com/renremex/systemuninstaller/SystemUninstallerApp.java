package com.renremex.systemuninstaller;

import android.app.Application;
import android.os.Environment;

import com.renremex.systemuninstaller.db.DbHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The application: it backs apps up and keeps the uninstall log. backupApk and addLog are called
 * from worker threads too.
 */
public class SystemUninstallerApp extends Application {

	public static final String BACKUP_DIR = "SystemUninstaller/backup";
	public static final String APK_SUFFIX = ".apk";

	private static SystemUninstallerApp sInstance;

	private DbHelper mDbHelper;
	private ApkCacheHelper mApkCacheHelper;
	private final Object mCacheLock = new Object();

	public static SystemUninstallerApp getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mDbHelper = new DbHelper(this);
	}

	public DbHelper getDbHelper() {
		return mDbHelper;
	}

	/**
	 * The backup folder on external storage; each backup is named <package>.apk.
	 */
	public File getBackupDir() {
		return new File(Environment.getExternalStorageDirectory(), BACKUP_DIR);
	}

	/**
	 * The names and icons of the backed-up apps, created on first use.
	 */
	public ApkCacheHelper getApkCacheHelper() {
		synchronized (mCacheLock) {
			if (mApkCacheHelper == null) {
				mApkCacheHelper = new ApkCacheHelper(this, getBackupDir());
			}
			return mApkCacheHelper;
		}
	}

	/**
	 * Copies the app's apk into the backup folder as <package>.apk and keeps its name and icon.
	 */
	public synchronized boolean backupApk(ApkInfo apkInfo) {
		File dir = getBackupDir();
		dir.mkdirs();
		if (!copyFile(new File(apkInfo.sourceDir), new File(dir,
				apkInfo.packageName + APK_SUFFIX))) {
			return false;
		}
		getApkCacheHelper().save(apkInfo.packageName, apkInfo.icon, apkInfo.name);
		return true;
	}

	/**
	 * Adds an uninstall-log row with the current time.
	 */
	public void addLog(ApkInfo apkInfo, boolean success) {
		mDbHelper.addLog(apkInfo.packageName, apkInfo.name,
				System.currentTimeMillis(), success);
	}

	private static boolean copyFile(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
