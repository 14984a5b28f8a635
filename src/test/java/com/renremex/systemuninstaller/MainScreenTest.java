/*
 * Robolectric tests of the main screen: page tabs and swipes, sorting and search, the per-app
 * menus, batch mode entered by button or by shake, the back key, list updates from package
 * broadcasts and on resume, and text contrast. setUp installs the sample device and adds an
 * accelerometer. start builds and sets up SystemUninstallerActivity, then idles. The small helpers
 * find views, click and idle, read the latest dialog and its list, and print a list's packages as
 * one space-separated string for comparison. Private fields are reached with ReflectionHelpers
 * where no view exposes them.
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	Application app;
	File root;
	ActivityController<SystemUninstallerActivity> controller;
	SystemUninstallerActivity a;
	/**
	 * Registered with the sensor manager in setUp, before any activity starts, so a shake listener
	 * has a sensor to attach to; shake() sends its events.
	 */
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		root = SampleDevice.install();
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
	}

	void start() {
		// setup runs create, start, postCreate, resume and makes the window visible; the following
		// idle lets posted work finish.
		controller = Robolectric.buildActivity(SystemUninstallerActivity.class).setup();
		SampleDevice.idle();
		a = controller.get();
	}

	View v(int id) {
		return a.findViewById(id);
	}

	int vis(int id) {
		return v(id).getVisibility();
	}

	/** The shown child of the button bar: 1 is the batch bar. */
	int bar() {
		return ((ViewSwitcher) v(R.id.modeSwitcher)).getDisplayedChild();
	}

	void back() {
		// Only the key-down event is sent, straight to onKeyDown; that is enough to ask for exit
		// or to leave batch mode.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	void click(int id) {
		v(id).performClick();
		SampleDevice.idle();
	}

	Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	String dialogText(int id) {
		return String.valueOf(((TextView) dialog().findViewById(id)).getText());
	}

	ListView dialogItems() {
		// The dialog's list is taken as the first child of its content area.
		return (ListView) ((ViewGroup) dialog().findViewById(R.id.content)).getChildAt(0);
	}

	void clickDialogItem(int position) {
		// performItemClick with a null view still calls the list's item click listener with that
		// position and id.
		dialogItems().performItemClick(null, position, position);
		SampleDevice.idle();
	}

	void clickDialogButton(int id) {
		dialog().findViewById(id).performClick();
		SampleDevice.idle();
	}

	void clickRow(ListView list, String pkg) {
		for (int i = 0; i < list.getCount(); i++) {
			// Rows hold SelectItem<ApkInfo> and are matched by package; if no row matches,
			// AssertionError is thrown so a missing row fails clearly.
			if (pkg.equals(((SelectItem<ApkInfo>) list.getItemAtPosition(i)).data.packageName)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(pkg + " not listed");
	}

	String rows(ListAdapter adapter) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			s.append(((SelectItem<ApkInfo>) adapter.getItem(i)).data.packageName).append(' ');
		}
		// trim drops the trailing space, for example "com.example.music com.example.notes
		// com.example.game"; an empty adapter gives "".
		return s.toString().trim();
	}

	ListView systemList() {
		return (ListView) ReflectionHelpers.getField(a, "mSystemListView");
	}

	ListView users() {
		return (ListView) v(R.id.list);
	}

	/** The tip last written: Robolectric's ShadowViewAnimator keeps TextSwitcher's "next" child fixed. */
	String tip() {
		return ((TextView) ((TextSwitcher) v(R.id.tipSwitcher)).getNextView()).getText().toString();
	}

	Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	void shake() {
		// Each shake waits 1.5 s before its event. The reading 30, 20, 9.8 has a magnitude of
		// about 37.4 m/s², far above gravity's 9.8.
		SystemClock.sleep(1500);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 30, 20, 9.8f }).build());
		SampleDevice.idle();
	}

	void broadcast(String action, String pkg) {
		app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
		SampleDevice.idle();
	}

	void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at x 300 and moves left in 20 px steps, each stamped (300 - x) / 2
		// ms after the start: x 280 comes at 10 ms and x 20 at 140 ms. It lifts at 150 ms, a fast
		// 280 px fling, and one second of idle lets the pager settle.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		for (int x = 280; x >= 20; x -= 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + (300 - x) / 2, MotionEvent.ACTION_MOVE, x, 100, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 20, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void tabBarAndSwipeSwitchPagesWithTheirHeaderButtonsAndTips() {
		start();
		ViewPager pager = (ViewPager) v(R.id.viewpager);
		List<String> systemTips = Arrays.asList(a.getResources().getStringArray(R.array.system_tips_array));
		click(R.id.radio2);
		assertEquals(SystemUninstallerActivity.SYSTEM_PAGE, pager.getCurrentItem());
		assertEquals(View.VISIBLE, vis(R.id.systemCount));
		assertEquals(View.GONE, vis(R.id.userCount));
		assertEquals(View.VISIBLE, vis(R.id.batch));
		// The tip carries the prefix "小贴士:", which is stripped before the text is looked up in the
		// array.
		int shown = systemTips.indexOf(tip().substring("小贴士:".length()));
		assertTrue(shown >= 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// After 5 s of idle the next tip is shown, wrapping with the modulo; for example, with 4
		// tips, index 3 is followed by 0.
		assertEquals("小贴士:" + systemTips.get((shown + 1) % systemTips.size()), tip());

		// A left swipe from the system page lands on the settings page and checks its tab as well.
		swipeLeft(pager);
		assertEquals(SystemUninstallerActivity.SET_PAGE, pager.getCurrentItem());
		assertTrue(((RadioButton) v(R.id.radio3)).isChecked());
		assertEquals(View.VISIBLE, vis(R.id.setCount));
		assertEquals(View.GONE, vis(R.id.tipSwitcher));
		assertEquals(View.GONE, vis(R.id.sort));

		click(R.id.radio1); // from the settings page, whose tip line is hidden
		assertEquals(View.VISIBLE, vis(R.id.moveCount));
		assertEquals(View.VISIBLE, vis(R.id.moveTo));
		assertEquals(View.VISIBLE, vis(R.id.tipSwitcher));
		assertTrue(Arrays.asList(a.getResources().getStringArray(R.array.move_tips_array))
				.contains(tip().substring("小贴士:".length())));
	}

	@Test
	public void sortDialogSortsBothListsAndKeepsTheChoice() {
		// A second system app gives the system list two rows whose order the sort can reverse.
		SampleDevice.add(new File(root, "system/app/Camera.apk"), "com.android.camera", "相机",
				ApplicationInfo.FLAG_SYSTEM, PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY, 300L);
		start();
		ListView system = systemList();
		assertEquals("com.android.browser com.android.camera", rows(system.getAdapter()));
		click(R.id.sort);
		assertEquals(SortMethods.SORTMETHOD_DEFAULT, dialogItems().getCheckedItemPosition());
		clickDialogItem(0); // 按名称排序
		assertFalse(dialog().isShowing());
		// SORTMETHOD_NAME_DOWN: by name, from the last to the first
		assertEquals("com.example.music com.example.notes com.example.game", rows(users().getAdapter()));
		assertEquals("com.android.camera com.android.browser", rows(system.getAdapter()));
		click(R.id.sort);
		// Reopening the dialog checks the method chosen last, not the default.
		assertEquals(0, dialogItems().getCheckedItemPosition());
	}

	@Test
	public void searchFiltersUserListByNameOrPackageAndClosingShowsAll() {
		start();
		click(R.id.search);
		assertEquals(View.VISIBLE, vis(R.id.keyLayout));
		EditText key = (EditText) v(R.id.keyWord);
		shadowOf(a).setCurrentFocus(key); // the field takes the focus as it shows (old target SDK)
		key.setText("Music");
		// One key is Latin text and the other is part of the notes app's name, so both matching
		// paths are used.
		assertEquals(SampleDevice.MUSIC, rows(users().getAdapter()));
		key.setText("记事");
		assertEquals(SampleDevice.NOTES, rows(users().getAdapter()));
		click(R.id.cloaseButton);
		assertFalse(((CheckBox) v(R.id.search)).isChecked());
		assertEquals(View.GONE, vis(R.id.keyLayout));
		assertEquals("", key.getText().toString());
		assertEquals(3, users().getAdapter().getCount());

		shadowOf(a).setCurrentFocus(null); // closing with nothing focused
		click(R.id.search);
		click(R.id.cloaseButton);
		assertEquals(View.GONE, vis(R.id.keyLayout));
	}

	@Test
	public void appMenuOfAUserAppThatCannotMoveDoesEachItem() {
		start();
		// The expected install time is a fixed base time plus 2000 s, in the same pattern the menu
		// title uses.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1356998400000L + 2000L * 1000));
		String[] started = { Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + SampleDevice.GAME,
				Intent.ACTION_VIEW + " http://m.baidu.com/s?from=1588a&word=%E5%B0%8F%E6%B8%B8%E6%88%8F",
				Intent.ACTION_VIEW + " http://www.google.com.hk/search?q=%E5%B0%8F%E6%B8%B8%E6%88%8F" };
		// The menu is opened five times and each item is chosen once. Items 2 to 4 start the
		// activities listed above. Items 0 and 1 only show toasts, which are checked after the
		// loop.
		for (int i = 0; i < 5; i++) {
			clickRow(users(), SampleDevice.GAME);
			assertEquals("安装日期:" + date + "\n包名:" + SampleDevice.GAME, dialogText(R.id.title));
			assertEquals(5, dialogItems().getCount());
			Dialog menu = dialog();
			clickDialogItem(i);
			assertFalse(menu.isShowing());
			if (i >= 2) {
				Intent intent = nextActivity();
				assertEquals(started[i - 2], intent.getAction() + " " + intent.getDataString());
			}
		}
		assertTrue(ShadowToast.showedToast("备份完成"));
		// The backup copy must be as long as the game's APK, 2000 bytes.
		assertEquals(2000L, new File(SystemUninstallerApp.getInstance().getBackupDir(), SampleDevice.GAME + ".apk")
				.length());
		assertTrue(ShadowToast.showedToast("该程序无法打开"));

		clickRow(users(), SampleDevice.GAME);
		Dialog menu = dialog();
		clickDialogButton(R.id.negativeText); // 返回
		assertFalse(menu.isShowing());
		// Returning must start nothing, unlike the uninstall button tested next.
		assertNull(nextActivity());
		clickRow(users(), SampleDevice.GAME);
		clickDialogButton(R.id.positiveText); // 卸载
		Intent delete = nextActivity();
		assertEquals(Intent.ACTION_DELETE + " package:" + SampleDevice.GAME, delete.getAction() + " "
				+ delete.getDataString());
	}

	@Test
	public void appMenuOfASystemAppSearchesItsPackageAndOfAMovableAppMovesIt() {
		start();
		click(R.id.radio2);
		clickRow(systemList(), SampleDevice.BROWSER);
		// A system app's menu has 7 items. A user app that cannot move has 5, and a movable one
		// has 6, with 移动至SD卡 first.
		assertEquals(7, dialogItems().getCount());
		clickDialogItem(3); // 百度搜索该程序包名
		assertEquals("http://m.baidu.com/s?from=1588a&word=com.android.browser", nextActivity().getDataString());

		click(R.id.radio0);
		clickRow(users(), SampleDevice.NOTES);
		assertEquals(6, dialogItems().getCount());
		assertEquals("移动至SD卡", dialogItems().getAdapter().getItem(0));
		clickDialogItem(0);
		assertTrue(dialogText(R.id.message).contains("移动至SD卡"));
		clickDialogButton(R.id.positiveText);
		assertEquals("移动软件完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void batchModeChecksRowsAndUninstallsTheChecked() {
		start();
		click(R.id.batch);
		// Batch mode swaps the pager for the batch view and shows the batch button bar.
		assertEquals(View.VISIBLE, vis(R.id.batchView));
		assertEquals(View.GONE, vis(R.id.viewpager));
		assertEquals(1, bar());
		ListView list = (ListView) v(R.id.batchView).findViewById(R.id.listview);
		// Three rows are laid out, one per user app.
		assertEquals(3, list.getChildCount());
		click(R.id.bottom);
		assertEquals("未勾选任何程序", ShadowToast.getTextOfLatestToast());
		// The first row is the music app, as the delete intent below confirms.
		list.getChildAt(0).findViewById(R.id.uninstall).performClick();
		assertEquals("批量卸载(1)", ((TextView) v(R.id.countView).findViewById(R.id.title)).getText());
		click(R.id.bottom);
		Intent delete = nextActivity();
		assertEquals(Intent.ACTION_DELETE + " package:" + SampleDevice.MUSIC, delete.getAction() + " "
				+ delete.getDataString());

		BatchFram batch = ReflectionHelpers.getField(a, "mBatchFram");
		// showMoveList is called directly with the user list; it switches the batch view to moving
		// and resets the count to 0.
		batch.showMoveList(ReflectionHelpers.<ArrayList<SelectItem<ApkInfo>>>getField(a, "mUserArrayList"));
		SampleDevice.idle();
		TextView title = (TextView) v(R.id.countView).findViewById(R.id.title);
		assertEquals("批量移动(0)", title.getText());
		list.getChildAt(0).findViewById(R.id.uninstall).performClick(); // the only movable app
		assertEquals("批量移动(1)", title.getText());
		click(R.id.exitBatch);
		assertEquals(View.GONE, vis(R.id.batchView));
		assertEquals(View.VISIBLE, vis(R.id.viewpager));
		assertEquals(0, bar());
	}

	@Test
	public void shakeTogglesBatchModeWhichIsKeptAndBackKeyLeavesIt() {
		start();
		shake();
		assertEquals(View.VISIBLE, vis(R.id.batchView));
		// The activity is destroyed and rebuilt, and batch mode must come back on by itself.
		controller.pause().stop().destroy();
		start();
		assertEquals(1, bar());
		assertEquals(View.VISIBLE, vis(R.id.batchView));
		assertEquals(3, ((ListView) v(R.id.batchView).findViewById(R.id.listview)).getCount());
		back();
		assertEquals(View.GONE, vis(R.id.batchView));
		assertEquals(0, bar());
		// In batch mode the back key only leaves that mode; it does not ask to exit or finish.
		assertFalse(a.isFinishing());
	}

	@Test
	public void shakeIsIgnoredOnTheSettingsPageAndWhenItsSettingIsOff() {
		start();
		click(R.id.radio3);
		// A shake on the settings page must not enter batch mode.
		shake();
		assertEquals(View.GONE, vis(R.id.batchView));
		v(R.id.viewpager).findViewWithTag("openShakeDetector").performClick(); // 摇晃切换模式
		click(R.id.radio0);
		shake();
		assertEquals(View.GONE, vis(R.id.batchView));
	}

	@Test
	public void backKeyAsksAndConfirmFinishes() {
		start();
		back();
		// In normal mode the back key asks first; the activity finishes only after confirmation.
		assertEquals("确认退出自带软件深度卸载？", dialogText(R.id.message));
		clickDialogButton(R.id.positiveText);
		assertTrue(a.isFinishing());
	}

	@Test
	public void packageRemovedLeavesEveryListAndIsLoggedAndAddedJoinsInSortOrder() {
		start();
		TextView moveTips = (TextView) v(R.id.move_tips);
		assertEquals("共1个软件可以移动至SD卡", moveTips.getText());
		// The package manager drops the app before the broadcast, so a later rescan cannot bring
		// it back.
		shadowOf(app.getPackageManager()).deletePackage(SampleDevice.NOTES);
		broadcast(Intent.ACTION_PACKAGE_REMOVED, SampleDevice.NOTES);
		assertEquals("com.example.music com.example.game", rows(users().getAdapter()));
		assertEquals("2", ((TextView) v(R.id.tagUserCount)).getText());
		assertEquals("共0个软件可以移动至SD卡", moveTips.getText());
		Cursor log = SystemUninstallerApp.getInstance().getDbHelper().getLogCursor();
		log.moveToFirst();
		// Columns 1 and 2 are pkg and appName in getLogCursor's projection, and the first row is
		// the newest log.
		assertEquals(SampleDevice.NOTES + " 记事本", log.getString(1) + " " + log.getString(2));
		log.close();

		// A 2500-byte internal user app with automatic install location is movable, so the count
		// goes back to 1.
		SampleDevice.add(new File(root, "data/app/com.example.zip-1.apk"), "com.example.zip", "压缩",
				0, PackageInfo.INSTALL_LOCATION_AUTO, 2500L);
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.zip");
		assertEquals("com.example.music com.example.zip com.example.game", rows(users().getAdapter()));
		assertEquals("3", ((TextView) v(R.id.tagUserCount)).getText());
		assertEquals("共1个软件可以移动至SD卡", moveTips.getText());
	}

	@Test
	public void backFromDetailsOpenedByAMoveRefreshesSizeAndSdCardAndDropsGoneApps() {
		start();
		// Without root the move opens the details screen, the route that a return to the activity
		// must refresh.
		ReflectionHelpers.setField(a, "mShellCommand", noRoot());
		clickRow(users(), SampleDevice.NOTES);
		clickDialogItem(0); // 移动至SD卡
		clickDialogButton(R.id.positiveText);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextActivity().getAction());
		// moved on the details screen; meanwhile the game went away without a broadcast
		SampleDevice.add(new File(root, "mnt/asec/" + SampleDevice.NOTES + "-1/pkg.apk"), SampleDevice.NOTES,
				"记事本", ApplicationInfo.FLAG_EXTERNAL_STORAGE, PackageInfo.INSTALL_LOCATION_AUTO, 4000L);
		shadowOf(app.getPackageManager()).deletePackage(SampleDevice.GAME);
		// The activity gets no broadcast for either change; only this pause and resume lets it see
		// them.
		controller.pause().resume();
		SampleDevice.idle();
		assertEquals("com.example.music com.example.notes", rows(users().getAdapter()));
		ApkInfo notes = ((SelectItem<ApkInfo>) users().getItemAtPosition(1)).data;
		assertTrue(notes.onSDCard);
		assertEquals(4000L, notes.fileSize);
		assertEquals("共0个软件可以移动至SD卡", ((TextView) v(R.id.move_tips)).getText());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headerDialogListsAndProgressShowDarkTextOnLightAndButtonsHoldTheirText() {
		// With auto backup on, the uninstall button first offers a backup, whose confirm shows the
		// ProgressDialog checked below.
		new ConfigHelper(app).setAutoBackUp(true);
		start();
		assertReadable((TextView) v(R.id.search));
		click(R.id.sort);
		assertReadable(dialogRow());
		clickRow(users(), SampleDevice.GAME);
		assertReadable(dialogRow());
		ReflectionHelpers.setField(a, "mShellCommand", noRoot());
		a.getWindow().getDecorView().findViewWithTag(SampleDevice.GAME).findViewById(R.id.uninstall).performClick();
		SampleDevice.idle();
		clickDialogButton(R.id.positiveText); // 备份
		assertTrue(dialog() instanceof ProgressDialog);
		assertReadable((TextView) dialog().findViewById(android.R.id.message));
		dialog().dismiss();
		click(R.id.radio3);
		// Without root, turning on silent uninstall shows a dialog with a button to get root
		// again.
		a.getWindow().getDecorView().findViewWithTag("silentUninstall").performClick(); // no root
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Button reroot = (Button) dialog().findViewById(R.id.neutralText);
		assertEquals("重新获取ROOT权限", reroot.getText().toString());
		// The button's laid-out text must fit its height less the top and bottom padding, so no
		// line is clipped.
		assertTrue(reroot.getLayout().getHeight() <= reroot.getHeight() - reroot.getTotalPaddingTop()
				- reroot.getTotalPaddingBottom());
	}

	TextView dialogRow() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lays the dialog out
		return (TextView) dialogItems().getChildAt(0);
	}

	/** The text's colour, or its span's, stands out from the plain colour behind it. */
	static void assertReadable(TextView text) {
		int color = text.getCurrentTextColor();
		if (text.getText() instanceof Spanned) {
			Spanned s = (Spanned) text.getText();
			for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
				// When several spans exist, the last one returned sets the colour that is checked.
				color = span.getForegroundColor();
			}
		}
		View behind = text;
		// The walk goes up the parents until a view with a plain colour background is found; the
		// check below fails if none exists.
		while (!(behind.getBackground() instanceof ColorDrawable) && behind.getParent() instanceof View) {
			behind = (View) behind.getParent();
		}
		assertTrue(text.getText() + " has no plain colour behind it", behind.getBackground() instanceof ColorDrawable);
		int background = ((ColorDrawable) behind.getBackground()).getColor();
		// Brightness must differ by more than 128: black on white differs by 255 and passes, while
		// 128 grey on white differs by 127 and fails.
		assertTrue(text.getText() + "", Math.abs(luma(color) - luma(background)) > 128);
	}

	static int luma(int color) {
		// The weights 0.299, 0.587 and 0.114 are scaled by 1000 and divided back with integer
		// division; for example, pure red 255 gives 76245 / 1000 = 76.
		return (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
	}

	static ShellCommand noRoot() {
		ShellCommand shell = new ShellCommand();
		// An su command that cannot run leaves the shell without root.
		shell.su = new ShellCommand.SH("no-such-su");
		return shell;
	}
}
