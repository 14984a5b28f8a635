/*
 * Takes uninstall, moving to and from the SD card, and backup through the activity's own rows,
 * dialogs and tabs on the sample device. Each test starts the activity and then swaps its private
 * mShellCommand through shell(): a RootShell records every command and still runs it, while
 * noRoot() gives a shell whose root requests fail. Clicks go through helpers that drain the main
 * looper and wait for worker threads with SampleDevice.idle(). After that the test reads the
 * latest dialog or toast, the recorded commands, the started intents or the files under the sample
 * device folder.
 */
package com.renremex.systemuninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UninstallMoveBackupTest {
	private Application app;
	/**
	 * Root of the sample device folder returned by SampleDevice.install(), used to build the
	 * expected apk paths.
	 */
	private File device;
	/**
	 * Set only by start(); every helper that touches the activity needs start() to have run first.
	 */
	private SystemUninstallerActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		device = SampleDevice.install();
	}

	private void start() {
		activity = SampleDevice.start();
	}

	/** The root shell, keeping the commands it is given. */
	static class RootShell extends ShellCommand.SH {
		final List<String> commands = new ArrayList<String>();

		RootShell() {
			super("su");
		}

		@Override
		public ShellCommand.CommandResult runWaitFor(String cmd) {
			// The command is recorded before it runs, so it is kept even if running it fails.
			commands.add(cmd);
			return super.runWaitFor(cmd);
		}
	}

	/**
	 * Installs su as the root shell of a fresh ShellCommand in the activity and returns it with
	 * its own type, so a RootShell's commands can be read later.
	 */
	private <T extends ShellCommand.SH> T shell(T su) {
		ShellCommand shell = new ShellCommand();
		shell.su = su;
		ReflectionHelpers.setField(activity, "mShellCommand", shell);
		return su;
	}

	private void noRoot() {
		shell(new ShellCommand.SH("no-such-su"));
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void click(Dialog d, int id) {
		// Unlike a bare performClick, this waits for worker threads, so the results of the
		// confirmed action can be checked next.
		d.findViewById(id).performClick();
		SampleDevice.idle();
	}

	private void tab(int radio) {
		// Tabs are radio buttons in the tabbar. As used here, radio0 is user apps, radio1 moving,
		// radio2 system apps and radio3 settings.
		activity.findViewById(R.id.tabbar).findViewById(radio).performClick();
		SampleDevice.idle();
	}

	/** The row tagged tag (the package, or "view_" + it in the check lists) wherever it shows. */
	private View row(String tag) {
		// Searches the whole window, so a tag is found on whichever tab or page shows it. A
		// missing row fails the test at once instead of giving null.
		View row = activity.getWindow().getDecorView().findViewWithTag(tag);
		if (row == null) {
			throw new AssertionError("no row " + tag);
		}
		return row;
	}

	/** Clicks the row's uninstall (or check) button. */
	private void clickRow(String tag) {
		row(tag).findViewById(R.id.uninstall).performClick();
		SampleDevice.idle();
	}

	/** Ticks a switch of the settings page. */
	private void setting(String key) {
		tab(R.id.radio3);
		row(key).performClick();
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	private static void assertOpens(Intent intent, String action, String pkg) {
		// The intent must carry the given action and name the package through a package: URI.
		assertEquals(action, intent.getAction());
		assertEquals("package:" + pkg, intent.getDataString());
	}

	private static String last(RootShell root) {
		// The newest command sent to root; fails with an index error if none was sent.
		return root.commands.get(root.commands.size() - 1);
	}

	private static File backup(String pkg) {
		// A package's backup is expected as package name plus .apk in the app's backup directory.
		return new File(SystemUninstallerApp.getInstance().getBackupDir(), pkg + ".apk");
	}

	@Test
	public void uninstallUserApp() {
		start();
		// With root but silent mode off, the click hands over to the system delete screen.
		clickRow(SampleDevice.NOTES); // root, silent mode off
		assertOpens(nextStarted(), Intent.ACTION_DELETE, SampleDevice.NOTES);

		setting("silentUninstall");
		tab(R.id.radio0);
		RootShell root = shell(new RootShell());
		clickRow(SampleDevice.NOTES);
		assertEquals("确定卸载\"记事本\"吗?", text(dialog(), R.id.message));
		click(dialog(), R.id.positiveText);
		ProgressDialog progress = (ProgressDialog) dialog();
		// The progress dialog counted one package and is closed when the job ends.
		assertEquals(1, progress.getProgress());
		assertFalse(progress.isShowing());
		assertEquals("卸载完成", ShadowToast.getTextOfLatestToast());
		assertEquals("pm uninstall " + SampleDevice.NOTES, last(root));
		// A silent uninstall runs pm uninstall as root and starts no activity.
		assertNull(nextStarted());

		noRoot();
		clickRow(SampleDevice.GAME);
		assertOpens(nextStarted(), Intent.ACTION_DELETE, SampleDevice.GAME);

		setting("autoBackUp");
		tab(R.id.radio0);
		clickRow(SampleDevice.GAME);
		assertEquals("警告", text(dialog(), R.id.title));
		assertTrue(text(dialog(), R.id.message).contains("\"小游戏\""));
		click(dialog(), R.id.positiveText);
		// The backup is a full copy of the 2000-byte apk written by SampleDevice, made before the
		// delete screen opens.
		assertEquals(2000L, backup(SampleDevice.GAME).length());
		assertOpens(nextStarted(), Intent.ACTION_DELETE, SampleDevice.GAME);

		// Once the game is an active device admin, a click shows a message telling the user to
		// deactivate it in settings, and nothing is started.
		shadowOf((DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(SampleDevice.GAME, "Admin"));
		clickRow(SampleDevice.GAME);
		assertEquals("该程序激活了设置管理器功能，如需卸载，请进入设置取消激活！", text(dialog(), R.id.message));
		assertNull(nextStarted());
	}

	@Test
	public void uninstallSystemApps() throws Exception {
		// An odex beside Browser.apk and a second system app, Clock, let the test check that the
		// odex is removed too and that a batch holds two apps.
		File browser = new File(device, "system/app/Browser.apk");
		File odex = new File(device, "system/app/Browser.odex");
		odex.createNewFile();
		File clock = new File(device, "system/app/Clock.apk");
		SampleDevice.add(clock, "com.example.clock", "时钟", ApplicationInfo.FLAG_SYSTEM, 1, 700L);
		start();
		noRoot();
		tab(R.id.radio2);
		// Without root, opening the system tab toasts a failure, and a row click then shows the
		// root failure dialog.
		assertEquals("获取root权限失败", ShadowToast.getTextOfLatestToast());
		clickRow(SampleDevice.BROWSER);
		assertEquals("获取ROOT权限失败", text(dialog(), R.id.title));

		RootShell root = shell(new RootShell());
		setting("silentUninstall");
		tab(R.id.radio2);
		clickRow(SampleDevice.BROWSER);
		assertEquals("卸载软件", text(dialog(), R.id.title));
		// The confirm message ends in a warning covered by a red ForegroundColorSpan; the text
		// from the span start to the end is compared.
		Spanned message = (Spanned) ((TextView) dialog().findViewById(R.id.message)).getText();
		ForegroundColorSpan red = message.getSpans(0, message.length(), ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, red.getForegroundColor());
		assertEquals("注意：卸载系统程序有风险，请确保卸载后不会影响您系统的正常运行!",
				message.subSequence(message.getSpanStart(red), message.length()).toString());
		click(dialog(), R.id.positiveText);
		assertFalse(browser.exists());
		assertFalse(odex.exists());
		assertTrue(root.commands.contains("rm '" + browser + "'")); // as root: /system/app stays closed
		assertEquals("pm uninstall " + SampleDevice.BROWSER, last(root));
		assertEquals("卸载完成", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		setting("silentUninstall"); // off again: the normal way, for a batch
		tab(R.id.radio2);
		activity.findViewById(R.id.batch).performClick();
		SampleDevice.idle();
		// In batch mode the rows are tagged view_ plus the package, and their button ticks the
		// row.
		clickRow("view_" + SampleDevice.BROWSER);
		clickRow("view_com.example.clock");
		activity.findViewById(R.id.bottom).performClick();
		assertEquals("批量卸载软件", text(dialog(), R.id.title));
		assertTrue(text(dialog(), R.id.message).startsWith("已选择2款软件:"));
		click(dialog(), R.id.positiveText);
		// The clock apk is deleted, and the delete screens then open clock first and browser
		// second, the reverse of the order in which they were ticked.
		assertFalse(clock.exists());
		assertOpens(nextStarted(), Intent.ACTION_DELETE, "com.example.clock");
		assertOpens(nextStarted(), Intent.ACTION_DELETE, SampleDevice.BROWSER);
	}

	@Test
	public void moveApps() {
		start();
		RootShell root = shell(new RootShell());
		tab(R.id.radio1);
		View page = (View) activity.findViewById(R.id.moveMode).getParent();
		TextView tips = (TextView) page.findViewById(R.id.move_tips);
		TextView button = (TextView) activity.findViewById(R.id.moveTo);
		// Of the sample apps, only notes is counted as movable to the SD card, and the button
		// shows how many rows are ticked.
		assertEquals("共1个软件可以移动至SD卡", tips.getText().toString());
		assertEquals("移至SD卡(0)", button.getText().toString());
		clickRow("view_" + SampleDevice.NOTES);
		assertEquals("移至SD卡(1)", button.getText().toString());
		button.performClick();
		assertEquals("温馨提示", text(dialog(), R.id.title));
		click(dialog(), R.id.positiveText);
		assertEquals("移动软件完成", ShadowToast.getTextOfLatestToast());
		// Moving to the SD card reinstalls the quoted apk path with pm install -r -s.
		assertEquals("pm install -r -s '" + new File(device, "data/app/" + SampleDevice.NOTES + "-1.apk") + "'",
				last(root));

		// This radio1 lies inside the move page, not the tab bar; it switches to moving to the
		// phone, which lists music from the SD card.
		page.findViewById(R.id.radio1).performClick();
		SampleDevice.idle();
		assertEquals("共1个软件可以移动至手机", tips.getText().toString());
		assertEquals("移至手机(0)", button.getText().toString());
		clickRow("view_" + SampleDevice.MUSIC);
		ShadowToast.reset();
		button.performClick(); // to the phone: no warning
		SampleDevice.idle();
		assertEquals("移动软件完成", ShadowToast.getTextOfLatestToast());
		// Moving back to the phone uses pm install -r -f and starts no activity.
		assertTrue(last(root).startsWith("pm install -r -f '"));
		assertNull(nextStarted());

		// With music's apk deleted and its row still ticked, the move opens the app details screen
		// for music and shows no toast.
		new File(device, "mnt/asec/" + SampleDevice.MUSIC + "-1/pkg.apk").delete();
		ShadowToast.reset();
		button.performClick(); // the row stays checked
		SampleDevice.idle();
		assertOpens(nextStarted(), Settings.ACTION_APPLICATION_DETAILS_SETTINGS, SampleDevice.MUSIC);
		assertNull(ShadowToast.getTextOfLatestToast());

		noRoot();
		// The dialogs are reset so that a null dialog() proves none opens without root; the
		// details screen opens straight away.
		ShadowDialog.reset();
		button.performClick();
		assertNull(dialog());
		assertOpens(nextStarted(), Settings.ACTION_APPLICATION_DETAILS_SETTINGS, SampleDevice.MUSIC);
	}

	@Test
	public void backupFromTheAppMenu() {
		start();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Clicking notes' list item opens its menu dialog, whose list has the backup entry at
		// position 1.
		int position = list.getPositionForView(row(SampleDevice.NOTES));
		list.performItemClick(row(SampleDevice.NOTES), position, position);
		ListView items = (ListView) ((ViewGroup) dialog().findViewById(R.id.content)).getChildAt(0);
		assertEquals("备份软件", items.getAdapter().getItem(1));
		items.performItemClick(null, 1, 1);
		SampleDevice.idle();
		assertEquals("备份完成", ShadowToast.getTextOfLatestToast());
		// The backup is the whole 1000-byte notes apk.
		assertEquals(1000L, backup(SampleDevice.NOTES).length());
		// A separate ApkCacheHelper over the backup folder reads back the saved name and a
		// non-null icon, so both were stored with the backup.
		ApkCacheHelper.ApkCache kept = new ApkCacheHelper(app,
				SystemUninstallerApp.getInstance().getBackupDir()).load(SampleDevice.NOTES);
		assertEquals("记事本", kept.appName);
		assertTrue(kept.icon != null);
	}
}
