/*
 * Robolectric tests of the background path: package broadcasts reach the manifest receiver, which
 * posts a move notice on install or shows a prompt to clean leftovers on uninstall, and
 * MoveService carries out the alert, move and clear actions. setUp installs the sample device and
 * patches the receiver's filter. broadcast sends one package intent, and runService drives a
 * MoveService through its worker looper and then the main looper. The tests then read back
 * notifications, dialogs, started services and toasts.
 */
package com.renremex.systemuninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.text.format.Formatter;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		SampleDevice.install();
		// Robolectric registers the manifest's receivers with their actions only, dropping the
		// filter's <data android:scheme="package"/>, so no package: broadcast would match it.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			// The data scheme is added to the first matching receiver only. If none is found,
			// setUp fails, so every test here fails too; otherwise the tests that expect no notice
			// or no prompt could pass without any broadcast being delivered.
			if (wrapper.broadcastReceiver instanceof PackageIntentReceiver) {
				wrapper.intentFilter.addDataScheme("package");
				return;
			}
		}
		fail("PackageIntentReceiver is not registered from the manifest");
	}

	/** Sends a package broadcast through the system, as the manifest receiver gets it. */
	private void broadcast(String action, String pkg, boolean replacing) {
		Intent intent = new Intent(action, Uri.parse("package:" + pkg));
		// EXTRA_REPLACING separates the remove step of an update from a real uninstall; the last
		// test expects true to suppress the cleaning prompt.
		intent.putExtra(Intent.EXTRA_REPLACING, replacing);
		app.sendBroadcast(intent);
		SampleDevice.idle();
	}

	/** Runs an intent through a MoveService on the IntentService's own worker thread. */
	private MoveService runService(Intent intent, ShellCommand shell) {
		// The service is only created; onStartCommand is then called by hand, after any shell has
		// been swapped in.
		MoveService service = Robolectric.buildService(MoveService.class, intent).create().get();
		if (shell != null) {
			// The shell is set after create and before onStartCommand, so the intent is handled
			// with it; null keeps the service's own shell.
			ReflectionHelpers.setField(service, "mShellCommand", shell);
		}
		service.onStartCommand(intent, 0, 1);
		// IntentService hands work to its own looper. Idling that looper runs the handler, and
		// idling the main looper afterwards runs the toasts and dialogs the work posted back.
		Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
		shadowOf(worker).idle();
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	/** Turns a switch of the settings page off by tapping it, as the user does. */
	private void switchOff(String tag) {
		SystemUninstallerActivity activity = SampleDevice.start();
		SetPage setPage = ReflectionHelpers.getField(activity, "mSetPage");
		CheckBox box = (CheckBox) setPage.baseView.findViewWithTag(tag);
		// The switch must start checked, so that the tap turns it off rather than on.
		assertTrue(box.isChecked());
		box.performClick();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static File leftover(String pkg, int bytes) throws IOException {
		// The method writes Android/data/<pkg>/files/cache.dat with the given number of zero
		// bytes. It returns Android/data/<pkg>, the folder a clear is expected to delete; for
		// example, 4096 bytes are reported as the formatted size of 4096.
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + pkg + "/files");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "cache.dat"));
		out.write(new byte[bytes]);
		out.close();
		return dir.getParentFile();
	}

	@Test
	public void installOfMovableAppNotifiesWithNameAndSizeAndTapStartsMoveService() throws Exception {
		broadcast(Intent.ACTION_PACKAGE_ADDED, SampleDevice.NOTES, false);

		List<Notification> all = notifications();
		assertEquals(1, all.size());
		Notification n = all.get(0);
		assertEquals("软件移动提醒", n.tickerText.toString());
		assertEquals("软件移动提醒(来自系统软件深度卸载)", shadowOf(n).getContentTitle().toString());
		// The saving shown is the app's size, 1000 bytes, formatted for the device.
		assertEquals("记事本可移动到SD卡，可节省" + Formatter.formatFileSize(app, 1000),
				shadowOf(n).getContentText().toString());
		// Sending the notice's PendingIntent records the service start that a user's tap would
		// cause.
		n.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedService();
		assertEquals(MoveService.class.getName(), tap.getComponent().getClassName());
		assertEquals(MoveService.ACTION_ALERTDIALOG, tap.getIntExtra(MoveService.EXTRA_ACTION, -1));
		assertEquals(SampleDevice.NOTES, tap.getStringExtra(MoveService.EXTRA_PKG));
		assertEquals("记事本", tap.getStringExtra(MoveService.EXTRA_NAME));
	}

	@Test
	public void noInstallNoticeForAppsThatCannotMoveOrAreOnSdCardOrWithTheSettingOff() {
		// Per the test's name, neither of these apps qualifies: one cannot move and one is already
		// on the SD card.
		broadcast(Intent.ACTION_PACKAGE_ADDED, SampleDevice.GAME, false);
		broadcast(Intent.ACTION_PACKAGE_ADDED, SampleDevice.MUSIC, false);
		assertTrue(notifications().isEmpty());

		// After the move setting is off, the same install that notified in the first test must
		// post nothing.
		switchOff("checkMove");
		broadcast(Intent.ACTION_PACKAGE_ADDED, SampleDevice.NOTES, false);
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void moveAlertConfirmedMovesTheAppThroughTheRootShell() {
		Intent alert = new Intent(app, MoveService.class);
		alert.putExtra(MoveService.EXTRA_ACTION, MoveService.ACTION_ALERTDIALOG);
		alert.putExtra(MoveService.EXTRA_NAME, "记事本");
		alert.putExtra(MoveService.EXTRA_PKG, SampleDevice.NOTES);
		runService(alert, null);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The alert is shown from a service with no activity window, so it needs a system alert
		// window type.
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog.getWindow().getAttributes().type);
		assertTrue(text(dialog, R.id.message).startsWith("注意:将记事本移动至SD卡"));
		// Confirming does not move in place; it starts a second MoveService with ACTION_MOVE,
		// which is run next to reach the toast.
		dialog.findViewById(R.id.positiveText).performClick();
		Intent move = shadowOf(app).getNextStartedService();
		assertEquals(MoveService.ACTION_MOVE, move.getIntExtra(MoveService.EXTRA_ACTION, -1));
		assertEquals(SampleDevice.NOTES, move.getStringExtra(MoveService.EXTRA_PKG));

		runService(move, null);
		assertEquals("移动软件完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moveFailsWhenTheShellCannotInstallAndOpensDetailsWithoutRoot() throws Exception {
		Intent move = new Intent(app, MoveService.class);
		move.putExtra(MoveService.EXTRA_ACTION, MoveService.ACTION_MOVE);
		move.putExtra(MoveService.EXTRA_PKG, SampleDevice.NOTES);
		String apk = app.getPackageManager().getApplicationInfo(SampleDevice.NOTES, 0).sourceDir;
		// Deleting the installed APK makes the install through the shell fail, which produces the
		// failure toast.
		assertTrue(new File(apk).delete());
		runService(move, null);
		assertEquals("移动软件失败", ShadowToast.getTextOfLatestToast());

		ShellCommand noRoot = new ShellCommand();
		// An su command that cannot run means no root. The service then opens the app's details
		// screen instead, with the APK still deleted.
		noRoot.su = new ShellCommand.SH("no-such-su");
		runService(move, noRoot);
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:" + SampleDevice.NOTES, details.getDataString());
	}

	@Test
	public void uninstallLeftoversAreOfferedAndClearedByMoveService() throws IOException {
		// The same 4096 bytes appear, formatted, in both the prompt and the final toast.
		File dir = leftover(SampleDevice.GAME, 4096);
		broadcast(Intent.ACTION_PACKAGE_REMOVED, SampleDevice.GAME, false);

		Dialog dialog = ShadowDialog.getLatestDialog();
		String size = Formatter.formatFileSize(app, 4096);
		assertEquals("检测到已卸载的软件(" + SampleDevice.GAME + ")残留了" + size + "的文件，是否清理？",
				text(dialog, R.id.message));
		dialog.findViewById(R.id.positiveText).performClick();
		Intent clear = shadowOf(app).getNextStartedService();
		assertEquals(MoveService.ACTION_CLEAR, clear.getIntExtra(MoveService.EXTRA_ACTION, -1));

		runService(clear, null);
		// A successful clear removes the whole Android/data/<pkg> folder.
		assertFalse(dir.exists());
		assertEquals("清理成功已为您节省" + size + "空间", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noClearPromptWhenNothingLeftOnReplacementOrWithTheSettingOff() throws IOException {
		// The notes app has no leftover folder, and the game's removal is marked as replacing, so
		// neither may prompt.
		broadcast(Intent.ACTION_PACKAGE_REMOVED, SampleDevice.NOTES, false);
		leftover(SampleDevice.GAME, 10);
		broadcast(Intent.ACTION_PACKAGE_REMOVED, SampleDevice.GAME, true);
		assertNull(ShadowDialog.getLatestDialog());

		switchOff("checkClear");
		// The result is compared with the dialog already latest, not with null, so only a new
		// dialog caused by the broadcast fails the check.
		Dialog before = ShadowDialog.getLatestDialog();
		broadcast(Intent.ACTION_PACKAGE_REMOVED, SampleDevice.GAME, false);
		assertEquals(before, ShadowDialog.getLatestDialog());
	}
}
