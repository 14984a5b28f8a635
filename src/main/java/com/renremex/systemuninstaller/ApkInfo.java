package com.renremex.systemuninstaller;

import android.graphics.drawable.Drawable;

/**
 * One installed package. Two ApkInfo objects are equal when their package names are, so a list
 * can find or remove an app through a new ApkInfo that holds only the package name.
 */
public class ApkInfo {
	public String packageName;
	public String name;
	public String versionName;
	public int uid;
	public Drawable icon;
	public boolean systemApp;
	public boolean onSDCard;
	public boolean canMove;
	public long fileSize;
	public long date;
	public String sourceDir;

	public ApkInfo(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ApkInfo
				&& packageName.equals(((ApkInfo) o).packageName);
	}

	@Override
	public int hashCode() {
		return packageName.hashCode();
	}
}
