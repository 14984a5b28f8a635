/*
 * Drives the settings page of the launcher activity on the sample device: it finds each row by its
 * view tag, clicks it, and checks what the click left behind in stored ConfigHelper values,
 * toasts, dialogs, started or broadcast intents and badges. setUp writes the sample packages
 * before each test. tearDown resets the TheConnect and PointHelper singletons, which outlive each
 * activity, so an update message, ad-free flag or point count set by one test does not reach the
 * next. Several tests start a second activity to show that a choice is read back on start. Private
 * fields such as mSetPage and mShellCommand are reached through ReflectionHelpers.
 */
package com.renremex.systemuninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nono.A349bff8d9cbc48d3929092b83a81ea85;
import com.nono.PointHelper;
import com.nono.TheConnect;
import com.nono.UpdateMsg;
import com.renremex.systemuninstaller.backup.BackupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The packages and their apk files must exist before SampleDevice.start(), since the
		// activity lists what the package manager holds when it starts.
		SampleDevice.install();
	}

	@After
	public void tearDown() {
		// The update, ad-free and points tests change these singletons, so they are put back to no
		// message, ads on and zero points after every test.
		TheConnect.getInstance(app).setUpdateMsg(null);
		TheConnect.getInstance(app).setAdFree(false);
		PointHelper.getInstanse(app).setPoints(0);
	}

	/**
	 * Settings rows are found by tag. Where the tag sits on the CheckBox itself, the row is its
	 * parent, so a click goes to the row. When nothing carries the tag, findViewWithTag gives
	 * null, null is not a CheckBox, and null is returned; the offers test relies on this.
	 */
	private static View row(SystemUninstallerActivity a, String tag) {
		SetPage page = ReflectionHelpers.getField(a, "mSetPage");
		View v = page.baseView.findViewWithTag(tag);
		return v instanceof CheckBox ? (View) v.getParent() : v;
	}

	/**
	 * Looks the tag up again inside the row to reach the CheckBox whose checked state the tests
	 * compare.
	 */
	private static CheckBox box(SystemUninstallerActivity a, String tag) {
		return (CheckBox) row(a, tag).findViewWithTag(tag);
	}

	/**
	 * Replaces the activity's shell with a fresh ShellCommand. For the no-root case its su is
	 * given the name no-such-su, and the tests then expect the activity's root requests to fail.
	 */
	private static void root(SystemUninstallerActivity a, boolean root) {
		ShellCommand sc = new ShellCommand();
		if (!root) {
			sc.su = new ShellCommand.SH("no-such-su");
		}
		ReflectionHelpers.setField(a, "mShellCommand", sc);
	}

	/**
	 * Clicks a row, drains the main looper so posted work runs, and returns the next activity
	 * intent the app started, or null if there is none. Callers that check toasts or broadcasts
	 * ignore the result.
	 */
	private Intent click(SystemUninstallerActivity a, String tag) {
		row(a, tag).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private ApkInfo apk(String pkg) throws Exception {
		PackageManager pm = app.getPackageManager();
		// Builds an ApkInfo for an installed sample package through Uitils.createApkInfo, from the
		// package manager's PackageInfo with null as the third argument.
		return Uitils.createApkInfo(pm, pm.getPackageInfo(pkg, 0), null);
	}

	private static boolean badge(TextView v) {
		// Index 2 of getCompoundDrawables is the right-hand drawable, and the tests treat its
		// presence as the new-item badge.
		return v.getCompoundDrawables()[2] != null;
	}

	@Test
	public void tappedSwitchesAreKeptForTheNextStart() {
		SystemUninstallerActivity a = SampleDevice.start();
		// Root is granted before the clicks; without it turning silent uninstall on is undone, as
		// the next test shows.
		root(a, true);
		String[] tags = { "autoBackUp", "checkClear", "openShakeDetector", "silentUninstall", "checkMove" };
		boolean[] was = new boolean[tags.length];
		for (int i = 0; i < tags.length; i++) {
			was[i] = box(a, tags[i]).isChecked();
			row(a, tags[i]).performClick();
		}
		SystemUninstallerActivity b = SampleDevice.start();
		for (int i = 0; i < tags.length; i++) {
			assertEquals(tags[i], !was[i], box(b, tags[i]).isChecked());
		}
		ConfigHelper c = new ConfigHelper(app);
		assertEquals(!was[0], c.isAutoBackUp());
		assertEquals(!was[1], c.isCheckClear());
		assertEquals(!was[2], c.openShakeDetector());
		assertTrue(c.isSilentUninstall());
		assertEquals(!was[4], c.isCheckMove());
	}

	@Test
	public void withoutRootSilentUninstallGoesBackOffAndRootCheckFails() {
		SystemUninstallerActivity a = SampleDevice.start();
		root(a, false);
		// With the failing shell, turning silentUninstall on shows the root failure dialog and
		// leaves both the box and the stored value off. The checkRoot row then reports the failure
		// by toast.
		row(a, "silentUninstall").performClick();
		assertEquals("获取ROOT权限失败", text(ShadowDialog.getLatestDialog(), R.id.title));
		assertFalse(box(a, "silentUninstall").isChecked());
		assertFalse(new ConfigHelper(app).isSilentUninstall());
		click(a, "checkRoot");
		assertEquals("无法获取ROOT权限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsOfTheSettingsPage() {
		SystemUninstallerActivity a = SampleDevice.start();
		root(a, true);
		// Clears intents queued by earlier starts, so each click() returns the intent from its own
		// row.
		shadowOf(app).clearNextStartedActivities();

		click(a, "SHORT_CUT");
		// The shortcut row sends a broadcast rather than starting an activity, so the last
		// broadcast is read and its action and name extra are checked.
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("深度卸载", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals("桌面快捷方式已创建", ShadowToast.getTextOfLatestToast());
		click(a, "checkRoot");
		assertEquals("获取ROOT权限成功", ShadowToast.getTextOfLatestToast());
		click(a, "whyRoot");
		assertEquals("为什么要获取ROOT权限", text(ShadowDialog.getLatestDialog(), R.id.title));
		// The howToRoot link goes to a search page, and the rating row opens the market page for
		// the app's own package name.
		assertTrue(click(a, "howToRoot").getDataString().startsWith("http://m.baidu.com/s?"));
		assertEquals("market://details?id=" + app.getPackageName(), click(a, "starRate").getDataString());
		click(a, "feedBack");
		assertEquals("Feedback is not available here", ShadowToast.getTextOfLatestToast());
		// ads are on: the offers row and the user page's offers button are there
		click(a, "showOffer");
		assertEquals("The offer wall is not available here", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnAppOffer).getVisibility());

		// The About intent is handed to a real AboutActivity, to check the name with version and
		// the message it shows.
		Intent about = click(a, "aboutUs");
		Context ab = Robolectric.buildActivity(com.renremex.about.AboutActivity.class, about).setup().get();
		assertEquals("自带软件深度卸载 v1.0", ((TextView) ((android.app.Activity) ab).findViewById(R.id.appNameView)).getText().toString());
		assertEquals(app.getString(R.string.about_message),
				((TextView) ((android.app.Activity) ab).findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void restoreListsTheBackupsAndInstallsThem() throws Exception {
		// Storing this flag as true before start makes the revert row show its badge. Clicking the
		// row clears the badge and stores false; the read defaults to true, so false proves it was
		// written.
		new ConfigHelper(app).putBoolean("tagReinstall1.1", true);
		SystemUninstallerActivity a = SampleDevice.start();
		SetPage page = ReflectionHelpers.getField(a, "mSetPage");
		assertTrue(badge(page.reverTextView));
		Intent open = click(a, "revert");
		assertFalse(badge(page.reverTextView));
		assertFalse(new ConfigHelper(app).getBoolean("tagReinstall1.1", true));

		// A backup screen built from the same intent before any backup exists shows an empty list
		// and the empty-list text.
		BackupActivity empty = Robolectric.buildActivity(BackupActivity.class, open).setup().get();
		assertEquals(0, ((ListView) empty.findViewById(R.id.listview)).getAdapter().getCount());
		TextView emptyText = (TextView) empty.findViewById(R.id.emptyText);
		assertEquals("没有已备份的软件", emptyText.getText().toString());
		assertEquals(View.VISIBLE, emptyText.getVisibility());

		ApkInfo notes = apk(SampleDevice.NOTES);
		// After notes is backed up, a fresh BackupActivity lists exactly that one entry, showing
		// its label.
		assertTrue(SystemUninstallerApp.getInstance().backupApk(notes));
		BackupActivity b = Robolectric.buildActivity(BackupActivity.class, open).setup().get();
		ListView list = (ListView) b.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("记事本", ((TextView) item.findViewById(R.id.appname)).getText().toString());
		// The row's icon must be the very object that the app's apk cache returns for the package.
		assertSame(SystemUninstallerApp.getInstance().getApkCacheHelper().load(SampleDevice.NOTES).icon,
				((android.widget.ImageView) item.findViewById(R.id.icon)).getDrawable());
		// The row's button starts ACTION_VIEW with the apk MIME type on the backup file, whose
		// path ends in the package name plus .apk.
		item.findViewById(R.id.btnOperation).performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(BackupActivity.APK_MIME_TYPE, install.getType());
		assertTrue(install.getData().getPath().endsWith("/" + SampleDevice.NOTES + ".apk"));
	}

	@Test
	public void uninstallLogListsNewestFirstWithDates() throws Exception {
		SystemUninstallerActivity a = SampleDevice.start();
		// The log intent is taken before anything is logged; the LogActivity built from it
		// afterwards reads both entries.
		Intent open = click(a, "log");
		// Notes is logged first and the game second, so newest first puts the game at position 0.
		SystemUninstallerApp.getInstance().addLog(apk(SampleDevice.NOTES), true);
		SystemUninstallerApp.getInstance().addLog(apk(SampleDevice.GAME), false);
		android.app.Activity log = Robolectric.buildActivity(
				com.renremex.systemuninstaller.backup.LogActivity.class, open).setup().get();
		ListView list = (ListView) log.findViewById(R.id.listview);
		ListAdapter ad = list.getAdapter();
		assertEquals(2, ad.getCount());
		View first = ad.getView(0, null, list);
		assertEquals("小游戏", ((TextView) first.findViewById(R.id.appname)).getText().toString());
		String date = ((TextView) first.findViewById(R.id.date)).getText().toString();
		// The date line starts with the package name, a newline and today's date in yyyy-MM-dd, so
		// this check needs the log entry and the assertion to fall on the same day.
		assertTrue(date, date.startsWith(SampleDevice.GAME + "\n" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		assertEquals("记事本", ((TextView) ad.getView(1, null, list).findViewById(R.id.appname)).getText().toString());
	}

	@Test
	public void updateCheckAfterStartAndFromTheRow() {
		SystemUninstallerActivity a = SampleDevice.start();
		Dialog firstRun = ShadowDialog.getLatestDialog();
		// Five seconds of looper time let the update check after start run. With no update message
		// the latest dialog is still the first-run one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(firstRun, ShadowDialog.getLatestDialog());
		// The manual check first shows a checking toast and then a no-new-version toast.
		click(a, "checkUpdate");
		assertEquals("没有新版本", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("正在检查新版本..."));

		// With a version 2.0 message set, the next start shows the update dialog with the version
		// in its title and the notes as its message. Confirming queues exactly one DownloadManager
		// request for its URL.
		TheConnect.getInstance(app).setUpdateMsg(new UpdateMsg("2.0", "http://example.com/su.apk", "修复问题"));
		SystemUninstallerActivity b = SampleDevice.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("更新提示:2.0", text(d, R.id.title));
		assertEquals("修复问题", text(d, R.id.message));
		d.findViewById(R.id.positiveText).performClick();
		assertEquals("下载更新包...", ShadowToast.getTextOfLatestToast());
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals("http://example.com/su.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

		// A third start shows the dialog again. Declining it leaves the badges on the settings tab
		// and on the update row, and the detail text says a new version exists.
		SystemUninstallerActivity c = SampleDevice.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		d = ShadowDialog.getLatestDialog();
		assertEquals("更新提示:2.0", text(d, R.id.title));
		d.findViewById(R.id.negativeText).performClick();
		SetPage page = ReflectionHelpers.getField(c, "mSetPage");
		assertTrue(badge((TextView) c.findViewById(R.id.tagSetNewPoint)));
		assertTrue(badge(page.updateTextView));
		assertEquals("发现新版，请马上更新！", page.updateDetailTextView.getText().toString());
		// the app link from the update goes into the share text
		Intent share = click(c, "shareFriend");
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("下载地址:http://example.com/su.apk"));
		// With an update pending, the row opens an AlertDialog and clears its own badge. Opening
		// the settings tab (radio3) clears the tab's badge.
		click(c, "checkUpdate");
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
		assertFalse(badge(page.updateTextView));
		((android.widget.RadioButton) c.findViewById(R.id.radio3)).performClick();
		assertFalse(badge((TextView) c.findViewById(R.id.tagSetNewPoint)));
	}

	@Test
	public void pointsDialogSaysNotEnoughWithoutPoints() {
		SystemUninstallerActivity a = SampleDevice.start();
		// With zero points, noAd shows the remove-ads dialog, whose message ends with the current
		// points of 0. Confirming only toasts that points are short, and isAdFree stays false.
		a.noAd();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("去广告", text(d, R.id.title));
		assertTrue(text(d, R.id.message).endsWith("您的当前积分：0"));
		d.findViewById(R.id.positiveText).performClick();
		assertEquals("积分不足,请下载应用免费获取积分", ShadowToast.getTextOfLatestToast());
		assertFalse(new ConfigHelper(app).isAdFree());
	}

	@Test
	public void givenPointsRemoveAdsAndTheNextStartHasNoOffers() {
		// One point is enough: confirming stores ad-free, and a second noAd call only toasts that
		// ads are already removed.
		PointHelper.getInstanse(app).setPoints(1);
		SystemUninstallerActivity a = SampleDevice.start();
		a.noAd();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveText).performClick();
		assertEquals("去广告成功,重新进入软件生效", ShadowToast.getTextOfLatestToast());
		assertTrue(new ConfigHelper(app).isAdFree());
		a.noAd();
		assertEquals("您已经成功去除广告,重新进入软件生效", ShadowToast.getTextOfLatestToast());

		// A banner container is added to the content view. Even with ad-free stored, initAd on the
		// running activity still puts a view of that class as the banner's first child.
		RelativeLayout banner = new RelativeLayout(a);
		banner.setId(View.generateViewId());
		((ViewGroup) a.findViewById(android.R.id.content)).addView(banner);
		AdViewHelper.initAd(a, banner.getId());
		assertTrue(banner.getChildAt(0) instanceof A349bff8d9cbc48d3929092b83a81ea85);

		// A new start drops the offers row, so row() returns null, and it hides the offers button.
		SystemUninstallerActivity b = SampleDevice.start();
		assertNull(row(b, "showOffer"));
		assertEquals(View.GONE, b.findViewById(R.id.btnAppOffer).getVisibility());
	}

	@Test
	public void autoBackUpQuestionSetsTheAnswerAndUninstalls() throws Exception {
		SystemUninstallerActivity a = SampleDevice.start();
		root(a, true);
		ArrayList<ApkInfo> list = new ArrayList<ApkInfo>(Arrays.asList(apk(SampleDevice.NOTES)));
		// Answering yes stores auto backup on, ticks its box and goes on to the warning dialog.
		// Answering no stores it off, unticks the box and starts the system delete screen for
		// notes.
		a.showOpenAutoBackUpDlg(list, false);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveText).performClick();
		assertTrue(new ConfigHelper(app).isAutoBackUp());
		assertTrue(box(a, "autoBackUp").isChecked());
		assertEquals("警告", text(ShadowDialog.getLatestDialog(), R.id.title));

		a.showOpenAutoBackUpDlg(list, false);
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeText).performClick();
		assertFalse(new ConfigHelper(app).isAutoBackUp());
		assertFalse(box(a, "autoBackUp").isChecked());
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + SampleDevice.NOTES, delete.getDataString());
	}
}
