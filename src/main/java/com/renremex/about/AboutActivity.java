/*
 * Shows the about screen with the app label, the installed version when the package manager
 * reports one, and a fixed message. Other code opens it through the static launcher, which starts
 * it from any given context.
 */
package com.renremex.about;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.renremex.systemuninstaller.R;
import com.renremex.systemuninstaller.UMengActivity;

/**
 * 关于：程序名称、版本和说明。
 */
public class AboutActivity extends UMengActivity {

	public static void lauch(Context context) {
		context.startActivity(new Intent(context, AboutActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setTitle("关于");
		// For a versionName of "1.2" the label reads "<app name> v1.2". A null version or a
		// NameNotFoundException leaves just the app name.
		StringBuilder appName = new StringBuilder(getString(R.string.app_name));
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			if (packageInfo.versionName != null) {
				appName.append(" v");
				appName.append(packageInfo.versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.appNameView)).setText(appName);
		((TextView) findViewById(R.id.message)).setText(R.string.about_message);
	}
}
