/*
 * Static helpers around the package manager and common intents. They build an ApkInfo from a
 * PackageInfo, decide whether an app may sit on the SD card, and open app details, launch an app,
 * start the uninstaller, add a launcher shortcut or share text. The details and uninstall intents
 * carry FLAG_ACTIVITY_NEW_TASK, so a non-activity context can start them.
 */
package com.renremex.systemuninstaller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

public class Uitils {

	/**
	 * Fills every field of one package's ApkInfo. The apk file gives the size and the date.
	 */
	public static ApkInfo createApkInfo(PackageManager packageManager,
			PackageInfo packageInfo, Drawable defaultIcon) {
		ApplicationInfo applicationInfo = packageInfo.applicationInfo;
		ApkInfo apkInfo = new ApkInfo(packageInfo.packageName);
		apkInfo.name = applicationInfo.loadLabel(packageManager).toString();
		apkInfo.icon = applicationInfo.loadIcon(packageManager);
		if (apkInfo.icon == null) {
			apkInfo.icon = defaultIcon;
		}
		apkInfo.versionName = packageInfo.versionName;
		apkInfo.uid = applicationInfo.uid;
		apkInfo.systemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
		apkInfo.onSDCard = (applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
		apkInfo.canMove = canBeOnSdCard(packageManager, applicationInfo);
		// publicSourceDir is preferred because it names the publicly readable apk, which can
		// differ from sourceDir for forward-locked apps. sourceDir is used when publicSourceDir is
		// empty.
		apkInfo.sourceDir = TextUtils.isEmpty(applicationInfo.publicSourceDir) ? applicationInfo.sourceDir
				: applicationInfo.publicSourceDir;
		// Without a path, fileSize and date stay 0. File.length and lastModified also give 0 for a
		// file that does not exist.
		if (!TextUtils.isEmpty(apkInfo.sourceDir)) {
			File file = new File(apkInfo.sourceDir);
			apkInfo.fileSize = file.length();
			apkInfo.date = file.lastModified();
		}
		return apkInfo;
	}

	/**
	 * A user app can live on the SD card when it is there already or its manifest allows it.
	 */
	public static boolean canBeOnSdCard(PackageManager packageManager,
			ApplicationInfo info) {
		// System apps are refused first. Then an app already on external storage is accepted
		// without consulting its manifest.
		if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			return false;
		}
		if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
			return true;
		}
		try {
			// Only the manifest locations auto and preferExternal qualify. Any other value gives
			// false, as does a package that is no longer found.
			int location = packageManager.getPackageInfo(info.packageName, 0).installLocation;
			return location == PackageInfo.INSTALL_LOCATION_AUTO
					|| location == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static Intent getInstalledAppDetailsIntent(String packageName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void showInstalledAppDetails(Context context,
			String packageName) {
		// If no activity handles the details intent, nothing happens.
		try {
			context.startActivity(getInstalledAppDetailsIntent(packageName));
		} catch (ActivityNotFoundException e) {
		}
	}

	public static void tryLaunchActivity(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		// An app with no launcher entry gets a short toast instead of a launch attempt.
		if (intent == null) {
			Toast.makeText(context, "该程序无法打开", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Opens the system's uninstall screen for the package.
	 */
	public static void unInstallAppNormal(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:"
				+ packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void installShortcut(Context context, Intent intent,
			String name, int iconRes) {
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// duplicate=false asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, iconRes));
		context.sendBroadcast(shortcut);
	}

	public static void shareFriends(Context context, String title,
			String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// The chooser uses the same title as the subject.
		context.startActivity(Intent.createChooser(intent, title));
	}
}
