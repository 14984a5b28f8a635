/*
 * Prints the sample device's main screen instead of asserting: the activity title, the title and
 * count of each visible header, the user and system tab counts, the name and version of every row
 * in the main list, and the latest dialog's title and message if it is still showing.
 */
package com.renremex.systemuninstaller;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app on the sample device and prints its main screen: run with
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		SampleDevice.install();
		SystemUninstallerActivity activity = SampleDevice.start();
		System.out.println("== " + activity.getTitle());
		// Headers that are not visible on the current tab are skipped.
		for (int id : new int[] { R.id.userCount, R.id.moveCount, R.id.systemCount, R.id.setCount }) {
			View item = activity.findViewById(id);
			if (item.getVisibility() == View.VISIBLE) {
				System.out.println("header: " + text(item, R.id.title) + " " + text(item, R.id.count));
			}
		}
		System.out.println("tabs: 个人软件 " + text(activity.getWindow().getDecorView(), R.id.tagUserCount)
				+ " | 软件搬家 | 内置软件 " + text(activity.getWindow().getDecorView(), R.id.tagSystemCount)
				+ " | 功能设置");
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are built with no parent, which is enough for reading their text.
			View row = adapter.getView(i, null, null);
			System.out.println("  " + text(row, R.id.appname) + "  " + text(row, R.id.version));
		}
		Dialog notice = ShadowDialog.getLatestDialog();
		if (notice != null && notice.isShowing()) {
			System.out.println("notice: " + text(notice.getWindow().getDecorView(), R.id.title));
			System.out.println(text(notice.getWindow().getDecorView(), R.id.message));
		}
	}

	/**
	 * String.valueOf prints a null text as "null" rather than failing.
	 */
	private static String text(View parent, int id) {
		return String.valueOf(((TextView) parent.findViewById(id)).getText());
	}
}
