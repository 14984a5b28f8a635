package com.renremex.systemuninstaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part: a device that holds a few sample packages, each with a real apk file, and the
 * app's launcher activity started on it from the manifest.
 */
public class SampleDevice {
	public static final String NOTES = "com.example.notes"; // user app, movable, on the phone
	public static final String MUSIC = "com.example.music"; // user app, already on the SD card
	public static final String GAME = "com.example.game"; // user app that can't move
	public static final String BROWSER = "com.android.browser"; // system app

	public static File install() {
		Application app = RuntimeEnvironment.getApplication();
		File root = app.getDir("device", 0);
		add(new File(root, "data/app/" + NOTES + "-1.apk"), NOTES, "记事本", 0,
				PackageInfo.INSTALL_LOCATION_AUTO, 1000L);
		add(new File(root, "mnt/asec/" + MUSIC + "-1/pkg.apk"), MUSIC, "音乐播放器",
				ApplicationInfo.FLAG_EXTERNAL_STORAGE, PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL, 3000L);
		add(new File(root, "data/app/" + GAME + "-1.apk"), GAME, "小游戏", 0,
				PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY, 2000L);
		add(new File(root, "system/app/Browser.apk"), BROWSER, "浏览器",
				ApplicationInfo.FLAG_SYSTEM, PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY, 500L);
		return root;
	}

	static PackageInfo add(File apk, String pkg, String label, int flags, int location, long size) {
		apk.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(apk);
			out.write(new byte[(int) size]);
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		apk.setLastModified(1356998400000L + size * 1000); // the bigger, the newer
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.installLocation = location;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		return info;
	}

	/** Starts the launcher activity and lets its app list load. */
	public static SystemUninstallerActivity start() {
		SystemUninstallerActivity activity = Robolectric
				.buildActivity(SystemUninstallerActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Runs what the main thread has queued until the app's worker threads are done. */
	public static void idle() {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
