/*
 * Checks the first screen after start: the tab counts show three user packages and one system
 * package, and the user list holds the three user apps with the newest first.
 */
package com.renremex.systemuninstaller;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startListsUserAndSystemAppsWithTheirCounts() {
		SampleDevice.install();
		SystemUninstallerActivity activity = SampleDevice.start();

		assertEquals("3", ((TextView) activity.findViewById(R.id.tagUserCount)).getText().toString());
		assertEquals("1", ((TextView) activity.findViewById(R.id.tagSystemCount)).getText().toString());
		ListAdapter users = ((ListView) activity.findViewById(R.id.list)).getAdapter();
		assertEquals(3, users.getCount());
		// the default sort is by install time, newest first
		assertEquals(SampleDevice.MUSIC, ((SelectItem<ApkInfo>) users.getItem(0)).data.packageName);
		assertEquals(SampleDevice.NOTES, ((SelectItem<ApkInfo>) users.getItem(2)).data.packageName);
	}
}
