/*
 * Lists every installed package except this app into a user list and a system list, and lets the
 * user uninstall, back up, move between phone and SD card, launch or look up each one. Four pager
 * pages (user, move, system, settings) share two backing lists, which the list adapters, the move
 * page and the batch frame all read. Uninstall and move go through a lazily created root shell
 * when su is available, and otherwise hand off to the platform uninstaller or the app-details
 * screen. Long jobs run on worker threads and report to one shared progress dialog through
 * uiHandler message codes. A package broadcast receiver and a rescan in onResume keep the lists in
 * step with the device.
 */
package com.renremex.systemuninstaller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.nono.IUpdateListener;
import com.nono.Logger;
import com.nono.PointHelper;
import com.nono.TheConnect;
import com.nono.UpdateMsg;
import com.nono.UpdatePointsLinstener;
import com.nono.utils.DownloadManager;
import com.nono.utils.DownloadParams;
import com.nono.utils.DownloadType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own listener for the tip switcher factory, the button bar, shake events,
 * pager scrolling, list clicks and the tab radio group, so every one of those callbacks lands in a
 * method of this class and reads the shared fields directly.
 */
public class SystemUninstallerActivity extends UMengActivity implements
		ViewSwitcher.ViewFactory, ButtonItem.OnButtonItemClickListener,
		ShakeDetector.OnShakeListener, ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * 搜索方式
	 * 
	 */
	enum SearchType {
		/**
		 * Targets for search(); the menus in this class only pass baidu or google, while search()
		 * can also build the market, easou and soso forms.
		 */
		easou, soso, baidu, google, market
	}

	/**
	 * Rotates a tip string array in the tip switcher: each what=0 message shows one tip and
	 * schedules the next one 5000 ms later, so a single message keeps the loop going until the
	 * messages are removed.
	 */
	class TipHandler extends Handler {

		/**
		 * Tips currently shown; while this is null a what=0 message does nothing and the loop
		 * ends.
		 */
		String[] tipsArray;
		/**
		 * Next position to show; it is not reset when the array changes, so it wraps to 0 only
		 * once it reaches the new length (index 3 with a new two-item array restarts at 0).
		 */
		int index;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && tipsArray != null) {
				// Wrap before reading, so the index is always in range even after a shorter array
				// replaces a longer one.
				if (index >= tipsArray.length) {
					index = 0;
				}
				mTipsSwitcher.setText("小贴士:" + tipsArray[index]);
				index++;
				// Rescheduling from inside the handler is what makes the rotation repeat.
				sendEmptyMessageDelayed(0, 5000);
			}
		}

		/**
		 * Swaps the array without touching the pending message, so a loop already running picks it
		 * up at its next tick.
		 */
		public void setTips(int resId) {
			tipsArray = getResources().getStringArray(resId);
		}

		public void showTips(int resId) {
			tipsArray = getResources().getStringArray(resId);
			// Dropping pending what=0 messages first keeps only one loop alive; without it each
			// call would add another chain and the tips would change faster.
			removeMessages(0);
			sendEmptyMessage(0);
		}

	}

	/**
	 * Rescans installed non-system packages after the user may have moved or removed apps
	 * elsewhere, refreshing size, date, location and movability of existing user entries and
	 * dropping entries whose package is gone.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void> {

		PackageManager packageManager;
		/**
		 * Snapshot of the user list taken on the UI thread in the constructor; matched entries are
		 * removed from this copy, never from the live list.
		 */
		ArrayList<SelectItem<ApkInfo>> userApks;
		/**
		 * Fresh scan results built in the background and read only in onPostExecute.
		 */
		ArrayList<ApkInfo> installedApks;

		public RefreshTask(PackageManager packageManager) {
			super();
			this.packageManager = packageManager;
			userApks = new ArrayList<SelectItem<ApkInfo>>();
			userApks.addAll(mUserArrayList);
			installedApks = new ArrayList<ApkInfo>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<PackageInfo> packageInfos = getPackageManager()
					.getInstalledPackages(0);
			for (PackageInfo packageInfo : packageInfos) {
				if (packageInfo.packageName.equals(getPackageName())) {
					continue;
				}
				// System packages are skipped, so this task never refreshes or removes entries of
				// the system list.
				boolean system = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM);
				if (!system) {
					ApkInfo apkInfo = new ApkInfo(packageInfo.packageName);
					apkInfo.versionName = packageInfo.versionName;
					apkInfo.uid = packageInfo.applicationInfo.uid;
					// FLAG_EXTERNAL_STORAGE tells whether the package is installed on the SD card;
					// this drives the move direction later.
					apkInfo.onSDCard = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
					apkInfo.canMove = Uitils.canBeOnSdCard(packageManager,
							packageInfo.applicationInfo);

					// publicSourceDir is preferred and sourceDir is the fallback; when both are
					// empty the size, date and path keep the defaults of a new ApkInfo.
					if (!TextUtils.isEmpty(packageInfo.applicationInfo.publicSourceDir)) {
						File file = new File(
								packageInfo.applicationInfo.publicSourceDir);
						apkInfo.fileSize = file.length();
						apkInfo.date = file.lastModified();
						apkInfo.sourceDir = packageInfo.applicationInfo.publicSourceDir;

					} else if (!TextUtils.isEmpty(packageInfo.applicationInfo.sourceDir)) {
						File file = new File(
								packageInfo.applicationInfo.sourceDir);
						apkInfo.fileSize = file.length();
						apkInfo.date = file.lastModified();
						apkInfo.sourceDir = packageInfo.applicationInfo.sourceDir;
					}
					installedApks.add(apkInfo);

				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A task cancelled by a newer refresh or by onDestroy must not touch the lists.
			if (isCancelled()) {
				return;
			}
			// One probe item is reused for every lookup; indexOf compares it with the snapshot
			// entries through SelectItem's own equals.
			SelectItem<ApkInfo> selectItem = new SelectItem<ApkInfo>(null);
			for (ApkInfo apkInfo : installedApks) {
				selectItem.data = apkInfo;
				int index = userApks.indexOf(selectItem);
				if (index >= 0) {
					SelectItem<ApkInfo> temp = userApks.get(index);
					// Only the scanned fields are copied onto the existing entry, so its label,
					// icon and selection state stay as they were.
					temp.data.fileSize = apkInfo.fileSize;
					temp.data.date = apkInfo.date;
					temp.data.sourceDir = apkInfo.sourceDir;
					temp.data.onSDCard = apkInfo.onSDCard;
					temp.data.canMove = apkInfo.canMove;
					// Removing each match leaves in the snapshot only entries the scan did not
					// find: with A, B, C listed and only A and C installed, B is left over.
					userApks.remove(index);
				}

			}
			// Leftover entries are removed from every list; packages installed since the snapshot
			// are not added here, that is left to the package-added broadcast.
			for (SelectItem<ApkInfo> tempSelectItem : userApks) {
				onPackageRemove(tempSelectItem.data.packageName);
			}
			// Each consumer of the shared lists is told to redraw, with null checks because any of
			// them may not exist yet.
			if (mUserListAdapter != null) {
				mUserListAdapter.notifyDataSetChanged();
			}
			if (mSystemListAdapter != null) {
				mSystemListAdapter.notifyDataSetChanged();
			}
			if (mBatchFram != null) {
				mBatchFram.notifyDataSetChanged();
			}
			if (mMovePage != null) {
				mMovePage.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Keeps the lists in step with installs and removals reported by the system while the activity
	 * is registered.
	 */
	class IntentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Debug.i(IntentReceiver.class, intent.getAction());
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				Uri data = intent.getData();
				// For a package: URI the scheme-specific part is the package name.
				String pkgName = data.getEncodedSchemeSpecificPart();
				boolean isReplace = intent.getBooleanExtra(
						Intent.EXTRA_REPLACING, false);
				// EXTRA_REPLACING is true when the removal is part of an update; such removals are
				// not logged, but the entry is still removed and the following ADDED broadcast
				// puts it back.
				if (!isReplace) {
					// 非更新操作
					for (SelectItem<ApkInfo> item : mSystemArrayList) {
						if (item.data.packageName.equals(pkgName)) {
							SystemUninstallerApp.getInstance()
									.addLog(item.data, true);
						}
					}
					for (SelectItem<ApkInfo> item : mUserArrayList) {
						if (item.data.packageName.equals(pkgName)) {
							SystemUninstallerApp.getInstance()
									.addLog(item.data, true);
						}
					}
				}
				onPackageRemove(pkgName);
			} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				// Adds that arrive before setupViews has created the adapters are ignored, since
				// onPackageAdd writes to both without null checks.
				if (mUserListAdapter == null || mSystemListAdapter == null) {
					return;
				}
				Uri data = intent.getData();
				String pkgName = data.getEncodedSchemeSpecificPart();
				onPackageAdd(pkgName);

			}
		}

	}

	/**
	 * Page indexes; they must match the order views are added to the pager in setupViews and the
	 * radio ids mapped in onCheckedChanged.
	 */
	public static final int USER_PAGE = 0;
	public static final int MOVE_PAGE = 1;
	public static final int SYSTEM_PAGE = 2;
	public static final int SET_PAGE = 3;

	private ShakeDetector mShakeDetector;
	private ConfigHelper mConfigHelper;
	private TextSwitcher mTipsSwitcher;
	/**
	 * Backing list of the user adapter, also handed to the move page; counts are read from it
	 * right after adapter add and remove, so the adapter is expected to write through to it.
	 */
	private ArrayList<SelectItem<ApkInfo>> mUserArrayList;
	/**
	 * Backing list of the system adapter, used the same way as the user list.
	 */
	private ArrayList<SelectItem<ApkInfo>> mSystemArrayList;
	private RefreshTask mRefreshTask;
	/**
	 * Set when the user was sent to the system app-details screen to move an app; onResume
	 * consumes it and starts a rescan.
	 */
	private boolean mRefresh = false;
	/**
	 * The one progress dialog that uiHandler updates; each showProgressDialog call replaces it, so
	 * messages always reach the newest dialog.
	 */
	private ProgressDialog mProgressDialog;
	private MovePage mMovePage;
	private BatchFram mBatchFram;
	private ButtonItem mButtonItem;
	private int mCurrentPage;
	private TipHandler mTipHandler;
	private CountItem mMoveCountItem;
	private CountItem mUserCountItem;
	private CountItem mSystemCountItem;
	private CountItem mSetCountItem;
	private SetPage mSetPage;
	private IntentReceiver mIntentReceiver;
	private ViewPager mViewPager;
	private RadioGroup mTabRadioGroup;
	private ListView mUserListView;
	private UserListAdapter mUserListAdapter;
	private ListView mSystemListView;
	private SystemListAdapter mSystemListAdapter;
	private View mTagLayout;
	private ImageView mTagImage;
	private View mTagCountLayout;
	private TextView mTagUserCount;
	private TextView mTagSystemCount;
	private TextView mTagSetNewPoint;
	private Drawable mDefaultIcon;
	private Vibrator mVibrator;
	/**
	 * Name of the boolean extra read in onActivityResult, picked by SDK level.
	 */
	private static String APP_CHG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? "chg"
			: "com.android.settings.changed";

	private View mKeyLayout;
	private EditText mKeyWordView;
	private InputMethodManager mInputMethodManager;

	/**
	 * Receives progress messages from worker threads so the dialog is only touched on the main
	 * thread: what=0 dismisses and shows the optional toast text in obj, what=1 sets obj as the
	 * message, what=2 advances progress by one, what=3 dismisses and shows the move-complete
	 * toast.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (msg.obj != null) {
					showToast((String) msg.obj);
				}
			} else if (msg.what == 1) {
				if (mProgressDialog != null) {
					SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
							(String) msg.obj);
					spannableStringBuilder.setSpan(new ForegroundColorSpan(
							Color.BLACK), 0, spannableStringBuilder.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					mProgressDialog.setMessage(spannableStringBuilder);
				}
			} else if (msg.what == 2) {
				if (mProgressDialog != null) {
					mProgressDialog.incrementProgressBy(1);
				}
			} else if (msg.what == 3) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				showToast("移动完成");
			}
		}

	};
	/**
	 * Root shell helper; null until initShellCommand first runs, after which the same instance is
	 * reused.
	 */
	private ShellCommand mShellCommand;
	/**
	 * Refilled on every updateActiveAdmins call; it holds nothing between calls that the code
	 * relies on.
	 */
	final ArrayList<ComponentName> mActiveAdmins = new ArrayList<ComponentName>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters below: the lists and TipHandler must exist before setupViews, which hands
		// the lists to adapters and starts the tips, and setupViews must run before loadApps,
		// which clears and fills those adapters.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 开启统计服务
		MobclickAgent.setDefaultReportPolicy(this, 0);
		// 错误统计
		MobclickAgent.onError(this);
		// 有新的用户反馈回复时弹窗提示
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
		Logger.config("system", 0);
		// The update check is posted 5 seconds after creation rather than run during start-up.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				update();
			}
		}, 1000 * 5);
		mDefaultIcon = getResources().getDrawable(
				android.R.drawable.sym_def_app_icon);
		mConfigHelper = new ConfigHelper(this);
		mShakeDetector = new ShakeDetector(this);
		mShakeDetector.registerOnShakeListener(this);
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mUserArrayList = new ArrayList<SelectItem<ApkInfo>>();
		mSystemArrayList = new ArrayList<SelectItem<ApkInfo>>();
		mTipHandler = new TipHandler();
		mCurrentPage = USER_PAGE;
		setupViews();
		loadApps();
		mIntentReceiver = new IntentReceiver();
		IntentFilter intent = new IntentFilter();
		intent.addAction(Intent.ACTION_PACKAGE_ADDED);
		intent.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, so the filter needs this scheme to match
		// them.
		intent.addDataScheme("package");
		registerReceiver(mIntentReceiver, intent);

		// The flag is cleared before the dialog is shown, so the first-run dialog appears once
		// even if the user leaves without answering.
		if (mConfigHelper.isFirstRun()) {
			mConfigHelper.setFirstRun(false);
			onFirstRunApp();
		}
		// Either flag lights the new-item badge on the settings tab; both are cleared when the
		// settings page is selected.
		if (mConfigHelper.getBoolean("tagSet1.1", false)
				|| mConfigHelper.getBoolean("tagUpdateSet", false)) {
			mTagSetNewPoint.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.new_point, 0);
		}
	}

	/**
	 * Asks the update service for a status: code 0 shows the update dialog unless that version was
	 * declined, code 1 shows the bind dialog when binding is enabled, and afterwards any non-empty
	 * download URL from the update message is saved as the app link.
	 */
	private void update() {
		TheConnect.getInstance(this).update(this, new IUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatusCode) {
				switch (updateStatusCode) {

				case 0:

					UpdateMsg updateMsg = TheConnect
							.getInstance(getApplicationContext())
							.getUpdateMsg();
					// Defaults to true, and declining stores false under the version string, so a
					// declined version never prompts again while a new version string does.
					if (mConfigHelper.getBoolean(updateMsg.softVer, true)) {
						showUpdateDialog(SystemUninstallerActivity.this);
					}
					break;

				case 1:
					boolean bindEnable = TheConnect.getInstance(
							SystemUninstallerActivity.this).isBindEnable();
					if (bindEnable) {
						TheConnect
								.getInstance(getApplicationContext())
								.showBindDialog(SystemUninstallerActivity.this);

					}
				default:
					break;
				}
				UpdateMsg updateMsg = TheConnect
						.getInstance(getApplicationContext()).getUpdateMsg();
				if (updateMsg != null
						&& !TextUtils.isEmpty(updateMsg.softUrl)) {
					mConfigHelper.setAppLink(updateMsg.softUrl);
				}
			}
		});

	}

	/**
	 * Builds the update dialog on the given activity's UI thread, whatever thread calls this; it
	 * does nothing when no update message is held.
	 */
	public void showUpdateDialog(final Activity context) {
		final UpdateMsg updateMsg = TheConnect.getInstance(context)
				.getUpdateMsg();

		if (updateMsg != null) {
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							SystemUninstallerActivity.this);
					builder.setTitle("更新提示:" + updateMsg.softVer);
					builder.setMessage(updateMsg.memo);
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Declining remembers this version and raises the flags that
									// light the settings badge and the settings page entry, then
									// refreshes the settings page so the entry shows now.
									mConfigHelper.putBoolean(updateMsg.softVer,
											false);
									mConfigHelper.putBoolean("tagUpdateSet",
											true);
									mConfigHelper.putBoolean("tagUpdate", true);
									mConfigHelper.setNewApp(true);
									mTagSetNewPoint
											.setCompoundDrawablesWithIntrinsicBounds(
													0,
													0,
													R.drawable.new_point, 0);
									mSetPage.updateSetPage();
								}
							});

					builder.setPositiveButton("更新",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Toast.makeText(
											context.getApplicationContext(),
											"下载更新包...", Toast.LENGTH_SHORT)
											.show();
									// The package is downloaded to the app cache directory in both
									// storage states.
									if (Environment.getExternalStorageState()
											.equals(
													Environment.MEDIA_MOUNTED)) {
										// 有SD卡
										DownloadParams downloadParams = new DownloadParams(
												0, DownloadType.Normal, 0,
												updateMsg.softUrl, "",
												context.getPackageName(),
												context.getCacheDir(), 0, null,
												null, which);
										DownloadManager.getInstanse(context)
												.download(context,
														downloadParams, null);
									} else {
										// 没SD卡
										DownloadParams downloadParams = new DownloadParams(
												0, DownloadType.Normal, 0,
												updateMsg.softUrl, "",
												context.getPackageName(),
												context.getCacheDir(), 0, null,
												null, which);
										DownloadManager.getInstanse(context)
												.download(context,
														downloadParams, null);
									}
								}
							});
					// Showing can throw, for example if the activity is finishing; the error is
					// only printed.
					try {
						builder.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * Explains the root requirement on first run and, on confirm, probes for su in the background
	 * while offering a home-screen shortcut.
	 */
	private void onFirstRunApp() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		SpannableStringBuilder cs = new SpannableStringBuilder("请仔细阅读下面内容");
		cs.setSpan(new ForegroundColorSpan(Color.RED) {

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setFakeBoldText(true);
			}

		}, 0, cs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setTitle(cs.toString());
		cs = new SpannableStringBuilder("本程序支持卸载系统内置软件，但卸载系统内置软件必须先获得root权限才能正常使用。\n"
				+ "如您想卸载内置软件并且您的手机已经拥有root权限，在点击确认继续操作后，权限管理工具会弹出对话框询问是否让自带软件深度卸载获得最高权限，请点击");
		// Start offset of the text appended next, so the bold span covers only that text.
		int start = cs.length();
		cs.append("允许(allow)");
		cs.setSpan(new StyleSpan(Typeface.BOLD) {

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setFakeBoldText(true);
				super.updateDrawState(ds);

			}

			@Override
			public void updateMeasureState(TextPaint paint) {
				paint.setFakeBoldText(true);
				super.updateMeasureState(paint);

			}

		}, start, cs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cs.append("\n如果您的手机未root请查看功能设置中的获取root权限教程");

		builder.setMessage(cs.toString());

		builder.setPositiveButton("确认继续", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// initShellCommand runs shell commands and waits for them, so the probe is moved
				// off the main thread.
				new Thread() {

					@Override
					public void run() {
						super.run();
						initShellCommand();
						if (mShellCommand.canSU()) {
							// Silent uninstall is switched on only when root works and the option
							// is still off; the settings checkbox, found by its tag, is then
							// ticked on the UI thread so the page matches the stored value.
							if (!mConfigHelper.isSilentUninstall()) {
								mConfigHelper.setSilentUninstall(true);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										CheckBox silentUninstall = (CheckBox) mSetPage
												.getBaseView()
												.findViewWithTag(
														"silentUninstall");
										silentUninstall.setChecked(true);

									}
								});

							}

						}

					}

				}.start();
				// The shortcut dialog is shown at once and does not wait for the root probe.
				showShortCutDlg();
			}
		});
		builder.show();

	}

	/**
	 * Builds the header count items, button bar, tip switcher and the four pager pages, wires list
	 * adapters and their count observers, and restores batch mode if it was left on.
	 */
	private void setupViews() {
		mMoveCountItem = new CountItem(findViewById(R.id.moveCount));
		mMoveCountItem.setTitle("软件搬家");
		mMoveCountItem.setCount("");
		mMoveCountItem.show(false);
		mUserCountItem = new CountItem(findViewById(R.id.userCount));
		mUserCountItem.setTitle("个人软件");
		mSystemCountItem = new CountItem(findViewById(R.id.systemCount));
		mSystemCountItem.setTitle("内置软件");
		mSystemCountItem.show(false);
		mSetCountItem = new CountItem(findViewById(R.id.setCount));
		mSetCountItem.setTitle("功能设置");
		mSetCountItem.setCount("");
		mSetCountItem.show(false);

		mButtonItem = new ButtonItem(findViewById(R.id.modeSwitcher));
		mButtonItem.setBatchMode(mConfigHelper.isBatchMode());
		mButtonItem.setOnButtonItemClickListener(this);

		mTipsSwitcher = (TextSwitcher) findViewById(R.id.tipSwitcher);
		mTipsSwitcher.setFactory(this);
		mTipsSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_in));
		mTipsSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_out));
		// mTipHandler must already exist here, which is why onCreate creates it before calling
		// this method.
		mTipHandler.showTips(R.array.user_tips_array);
		View userPage = View.inflate(this, R.layout.userpage_layout, null);
		mKeyLayout = userPage.findViewById(R.id.keyLayout);
		mKeyLayout.findViewById(R.id.cloaseButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The close button only unchecks the search checkbox in the button bar.
						mButtonItem.mSearchCheckBox.setChecked(false);
					}
				});
		mKeyWordView = (EditText) userPage.findViewById(R.id.keyWord);
		mKeyWordView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mUserListAdapter != null) {
					// The user list is refiltered on every edit, including the clear done by
					// onShowSearch.
					mUserListAdapter.updateKeyWord(s.toString());
				}
			}
		});
		mUserListView = (ListView) userPage.findViewById(R.id.list);
		mUserListView.setOnItemClickListener(this);
		mUserListAdapter = new UserListAdapter(this, mUserArrayList);
		mUserListAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				super.onChanged();
				// The user count is taken from the backing list, while the system observer uses
				// the adapter count, so a user filter does not change the shown user count.
				mUserCountItem.setCount(mUserArrayList.size());
			}

			@Override
			public void onInvalidated() {
				super.onInvalidated();
			}
		});

		View btnAppOffer = userPage.findViewById(R.id.btnAppOffer);
		boolean showAd = TheConnect.getInstance(this).isShowAd();
		// The offers button is wired only when ads are enabled and hidden otherwise.
		if (showAd) {
			btnAppOffer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TheConnect.getInstance(getActivity()).showAppOffers(
							getActivity(), false);
				}
			});
		} else {
			btnAppOffer.setVisibility(View.GONE);
		}
		mSystemListView = (ListView) View.inflate(this,
				R.layout.listview_layout, null);
		mSystemListView.setOnItemClickListener(this);
		mSystemListAdapter = new SystemListAdapter(this, mSystemArrayList);
		mSystemListAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				super.onChanged();
				mSystemCountItem.setCount(mSystemListAdapter.getCount());
			}

			@Override
			public void onInvalidated() {
				super.onInvalidated();
			}
		});
		mSetPage = new SetPage(this);
		mSetPage.onCreate();
		mMovePage = new MovePage(this, mUserArrayList, mButtonItem);
		mTagLayout = findViewById(R.id.tagLayout);
		mTagImage = (ImageView) findViewById(R.id.tagImage);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// View order sets the page indexes, so it must stay USER_PAGE, MOVE_PAGE, SYSTEM_PAGE,
		// SET_PAGE.
		List<View> viewList = new ArrayList<View>();
		viewList.add(userPage);
		viewList.add(mMovePage.getView());
		viewList.add(mSystemListView);
		viewList.add(mSetPage.baseView);
		mViewPager.setAdapter(new ViewPagerAdapter(viewList));
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(USER_PAGE);
		mBatchFram = new BatchFram(this, findViewById(R.id.batchView));
		mTabRadioGroup = (RadioGroup) findViewById(R.id.tabbar);
		mTabRadioGroup.setOnCheckedChangeListener(this);

		mTagCountLayout = findViewById(R.id.tagCountLayout);
		mTagUserCount = (TextView) findViewById(R.id.tagUserCount);
		mTagSystemCount = (TextView) findViewById(R.id.tagSystemCount);
		mTagSetNewPoint = (TextView) findViewById(R.id.tagSetNewPoint);
		// The user and system count items write their numbers into the tab labels instead of their
		// own views from here on.
		mUserCountItem.mCountView = mTagUserCount;
		mSystemCountItem.mCountView = mTagSystemCount;
		mUserListView.setAdapter(mUserListAdapter);
		mSystemListView.setAdapter(mSystemListAdapter);
		// Runs last because onClickBatch needs the batch frame, the pager and the tab views built
		// above.
		if (mConfigHelper.isBatchMode()) {
			onClickBatch();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The shake detector runs only while the activity is in the foreground.
		mShakeDetector.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mShakeDetector.start();
		// A pending refresh is consumed once; a still-running older scan is cancelled so its
		// onPostExecute returns early and only the new results are applied.
		if (mRefresh) {
			mRefresh = false;
			if (mRefreshTask != null) {
				mRefreshTask.cancel(true);
			}
			mRefreshTask = new RefreshTask(getPackageManager());
			mRefreshTask.execute();
		}
	}

	/**
	 * Shows the keyboard for the keyword field or hides it using the decor view's window token;
	 * returns false when no input manager is available.
	 */
	private boolean setInputMethodVisibility(boolean visible) {
		if (mInputMethodManager != null) {
			if (visible) {
				return mInputMethodManager.showSoftInput(mKeyWordView, 0);
			} else {
				return mInputMethodManager.hideSoftInputFromWindow(
						getWindow().getDecorView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back first leaves batch mode and only otherwise asks to quit; returning true for back
		// keeps the default handler from finishing the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mConfigHelper.isBatchMode()) {
				onClickExitBatch();
				mButtonItem.setBatchMode(false);
			} else {
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("确认退出自带软件深度卸载？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		// Registered in onCreate, so it must be unregistered before the activity goes away.
		if (mIntentReceiver != null) {
			unregisterReceiver(mIntentReceiver);
		}
		if (mRefreshTask != null && !mRefreshTask.isCancelled()) {
			mRefreshTask.cancel(true);
		}
		TheConnect.getInstance(this).getPushAd();
		// Stops the tip loop, which would otherwise keep rescheduling itself after the activity is
		// destroyed.
		mTipHandler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Fills both lists from the installed packages with a non-cancellable progress bar, publishing
	 * each package to the UI thread as it is built.
	 */
	private void loadApps() {
		mProgressDialog = new ProgressDialog(new ContextThemeWrapper(this,
				R.style.DamiTheme_AlertDialog), R.style.DamiTheme_AlertDialog);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle("正在加载应用程序");
		// With 120 installed apps the maximum is 119, and skipping this app's own package gives
		// 119 progress steps, so the bar ends full when both calls report the same count.
		mProgressDialog.setMax(getPackageManager().getInstalledApplications(0)
				.size() - 1);
		mProgressDialog.setProgress(0);
		mProgressDialog.show();
		AsyncTask<Void, ApkInfo, Boolean> task = new AsyncTask<Void, ApkInfo, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				List<PackageInfo> packageInfos = getPackageManager()
						.getInstalledPackages(0);
				for (PackageInfo packageInfo : packageInfos) {
					if (packageInfo.packageName.equals(getPackageName())) {
						continue;
					}
					// Uitils.createApkInfo decides systemApp, which selects the list the item goes
					// into.
					ApkInfo apkInfo = Uitils.createApkInfo(
							getPackageManager(), packageInfo, mDefaultIcon);
					publishProgress(apkInfo);

				}
				return true;

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Automatic notify is switched off for the bulk load so each add does not redraw;
				// onPostExecute notifies once, and onPackageRemove turns notify back on.
				mUserListAdapter.setNotifyOnChange(false);
				mUserListAdapter.clear();
				mSystemListAdapter.setNotifyOnChange(false);
				mSystemListAdapter.clear();
			}

			@Override
			protected void onProgressUpdate(ApkInfo... values) {
				super.onProgressUpdate(values);
				SelectItem<ApkInfo> selectItem = new SelectItem<ApkInfo>(
						values[0]);
				// Runs on the UI thread, so adding to the adapters here is allowed even though the
				// package data came from the background.
				if (selectItem.data.systemApp) {
					mSystemListAdapter.add(selectItem);
					mSystemCountItem.setCount(mSystemArrayList.size());
				} else {
					mUserListAdapter.add(selectItem);
					mUserCountItem.setCount(mUserArrayList.size());
				}
				mProgressDialog.incrementProgressBy(1);

			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				mUserListAdapter.notifyDataSetChanged();
				mSystemListAdapter.notifyDataSetChanged();
				if (mBatchFram != null) {
					mBatchFram.notifyDataSetChanged();
				}
				if (mMovePage != null) {
					mMovePage.notifyDataSetChanged();
				}
				// Sorting happens once after all packages arrive, in the stored sort mode.
				sortAdapter();
				mProgressDialog.cancel();

			}

		};
		task.execute();

	}

	/**
	 * Creates each view of the tip switcher; marking it selected lets a marquee-ellipsized text
	 * scroll.
	 */
	@Override
	public View makeView() {
		TextView tv = (TextView) View.inflate(this, R.layout.tip_view, null);
		tv.setSelected(true);
		return tv;
	}

	@Override
	public void onClickSort() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("请选择软件列表排序方式");
		// The current sort mode is preselected; choosing one stores it and resorts both lists at
		// once.
		builder.setSingleChoiceItems(R.array.sort_array,
				mConfigHelper.getSortMode(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mConfigHelper.setSortMode(which);
						sortAdapter();
						dialog.dismiss();
					}

				});
		builder.show();

	}

	/**
	 * Enters batch mode and stores it, shows the batch frame with the list of the current page
	 * (user or system only) and hides the pager, tabs and tag header.
	 */
	@Override
	public void onClickBatch() {
		mConfigHelper.setBatchMode(true);
		mBatchFram.show();
		if (mCurrentPage == USER_PAGE) {
			mBatchFram.showUninstallList(mUserArrayList, mCurrentPage);
		} else if (mCurrentPage == SYSTEM_PAGE) {
			mBatchFram.showUninstallList(mSystemArrayList, mCurrentPage);
		}
		mViewPager.setVisibility(View.GONE);
		mTabRadioGroup.setVisibility(View.GONE);

		mTagLayout.setVisibility(View.GONE);
		mTagCountLayout.setVisibility(View.GONE);
		mTipHandler.showTips(R.array.mutil_tips_array);
	}

	@Override
	public void onClickExitBatch() {
		// Leaving batch mode restores the normal views and shows the tips and count item of the
		// current page, when that is the user or system page.
		mConfigHelper.setBatchMode(false);
		mBatchFram.hide();
		mViewPager.setVisibility(View.VISIBLE);
		mTabRadioGroup.setVisibility(View.VISIBLE);
		mTagLayout.setVisibility(View.VISIBLE);
		mTagCountLayout.setVisibility(View.VISIBLE);
		if (mCurrentPage == USER_PAGE) {
			mTipHandler.showTips(R.array.user_tips_array);
			mUserCountItem.show(true);
		} else if (mCurrentPage == SYSTEM_PAGE) {
			mTipHandler.showTips(R.array.system_tips_array);
			mSystemCountItem.show(true);
		}
	}

	@Override
	public void onShowSearch(boolean show) {
		// Clearing the keyword also resets the user list filter through the text watcher.
		setInputMethodVisibility(show);
		mKeyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		mKeyWordView.setText("");

	}

	@Override
	public void onClickMoveTo() {
		mMovePage.onMoveClick();

	}

	/**
	 * Both adapters use the comparator for the stored mode, so the two lists always share one
	 * order.
	 */
	private void sortAdapter() {
		mUserListAdapter
				.sort(SortMethods.getComparator(mConfigHelper.getSortMode()));
		mSystemListAdapter
				.sort(SortMethods.getComparator(mConfigHelper.getSortMode()));

	}

	@Override
	public void onShake() {
		// Shaking toggles batch mode only on the user and system pages and only when the setting
		// is on; a 50 ms vibration confirms it.
		if (mCurrentPage != SET_PAGE && mCurrentPage != MOVE_PAGE
				&& mConfigHelper.openShakeDetector()) {
			mVibrator.vibrate(50);
			if (mConfigHelper.isBatchMode()) {
				onClickExitBatch();
				mButtonItem.setBatchMode(false);
			} else {
				onClickBatch();
				mButtonItem.setBatchMode(true);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Tab changes drive the pager; onPageSelected checks the matching radio back, and
	 * RadioGroup.check on the id already checked makes no callback, so the two do not loop.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio0:
			mViewPager.setCurrentItem(USER_PAGE);
			break;
		case R.id.radio1:
			mViewPager.setCurrentItem(MOVE_PAGE);

			break;
		case R.id.radio2:
			mViewPager.setCurrentItem(SYSTEM_PAGE);

			break;
		case R.id.radio3:
			mViewPager.setCurrentItem(SET_PAGE);

			break;
		}
	}

	@Override
	public void onPageSelected(int position) {

		// The tab marker slides from the old page offset to the new one: with a marker 120 px
		// wide, going from page 0 to page 2 moves it from 0 to 240 px, and fillAfter keeps it
		// there.
		if (mCurrentPage != position) {
			int width = mTagImage.getWidth();
			TranslateAnimation animation = new TranslateAnimation(mCurrentPage
					* width, position * width, 0, 0);
			animation.setDuration(300);
			animation.setFillAfter(true);
			mTagImage.startAnimation(animation);
		}
		// mCurrentPage is updated before the switch because onClickBatch and onClickExitBatch
		// below read it to choose the list and tips.
		mCurrentPage = position;
		switch (mCurrentPage) {
		case USER_PAGE:
			mTabRadioGroup.check(R.id.radio0);
			mUserCountItem.show(true);
			mMoveCountItem.show(false);
			mSystemCountItem.show(false);
			mSetCountItem.show(false);
			if (mConfigHelper.isBatchMode()) {
				onClickBatch();
				mButtonItem.setBatchMode(true);
			} else {
				onClickExitBatch();
				mButtonItem.setBatchMode(false);
			}
			mTipsSwitcher.setVisibility(View.VISIBLE);
			mTipHandler.showTips(R.array.user_tips_array);
			mButtonItem.mSortButton.setVisibility(View.VISIBLE);
			mButtonItem.mBatchButton.setVisibility(View.VISIBLE);
			mButtonItem.mSearchCheckBox.setVisibility(View.VISIBLE);
			mButtonItem.mMoveToButton.setVisibility(View.GONE);
			break;
		case MOVE_PAGE:
			mTabRadioGroup.check(R.id.radio1);
			mUserCountItem.show(false);
			mMoveCountItem.show(true);
			mSystemCountItem.show(false);
			mSetCountItem.show(false);
			mButtonItem.mSortButton.setVisibility(View.GONE);
			mButtonItem.mBatchButton.setVisibility(View.GONE);
			mButtonItem.mSearchCheckBox.setVisibility(View.GONE);
			mButtonItem.mMoveToButton.setVisibility(View.VISIBLE);
			mTipsSwitcher.setVisibility(View.VISIBLE);
			mTipHandler.showTips(R.array.move_tips_array);
			break;

		case SYSTEM_PAGE:
			mTabRadioGroup.check(R.id.radio2);
			// Each time the system page is shown, root is checked off the main thread and a toast
			// reports failure; the shell helper is created only on the first check.
			new Thread() {

				@Override
				public void run() {
					if (!initShellCommand().canSU()) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showToast("获取root权限失败");
							}
						});
					}
				}

			}.start();
			mUserCountItem.show(false);
			mMoveCountItem.show(false);
			mSystemCountItem.show(true);
			mSetCountItem.show(false);
			mButtonItem.mSortButton.setVisibility(View.VISIBLE);
			mButtonItem.mBatchButton.setVisibility(View.VISIBLE);
			mButtonItem.mSearchCheckBox.setVisibility(View.GONE);
			mButtonItem.mMoveToButton.setVisibility(View.GONE);
			if (mConfigHelper.isBatchMode()) {
				onClickBatch();
				mButtonItem.setBatchMode(true);
			} else {
				onClickExitBatch();
				mButtonItem.setBatchMode(false);
			}
			mTipsSwitcher.setVisibility(View.VISIBLE);
			mTipHandler.showTips(R.array.system_tips_array);
			break;
		case SET_PAGE:
			mTabRadioGroup.check(R.id.radio3);
			mUserCountItem.show(false);
			mMoveCountItem.show(false);
			mSystemCountItem.show(false);
			mSetCountItem.show(true);
			mTipsSwitcher.setVisibility(View.GONE);
			mButtonItem.mSortButton.setVisibility(View.GONE);
			mButtonItem.mBatchButton.setVisibility(View.GONE);
			mButtonItem.mSearchCheckBox.setVisibility(View.GONE);
			mButtonItem.mMoveToButton.setVisibility(View.GONE);
			// Visiting the settings page clears both badge flags and removes the badge.
			mConfigHelper.putBoolean("tagSet1.1", false);
			mConfigHelper.putBoolean("tagUpdateSet", false);
			mTagSetNewPoint.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the adapter of whichever list was clicked, so both lists share this
		// handler.
		@SuppressWarnings("unchecked")
		SelectItem<ApkInfo> item = (SelectItem<ApkInfo>) parent
				.getItemAtPosition(position);
		onItemClick(item.data);
	}

	/**
	 * Shows an action menu for one app whose title holds its install date and package name, with a
	 * different menu for system apps, non-movable user apps and movable user apps, plus an
	 * uninstall button.
	 */
	public void onItemClick(final ApkInfo apkInfo) {

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		View customTitleView = View.inflate(this, R.layout.custom_title_view,
				null);
		StringBuilder temp = new StringBuilder();
		temp.append("安装日期:");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		temp.append(format.format(new Date(apkInfo.date)));
		TextView date = (TextView) customTitleView.findViewById(R.id.date);
		date.setSelected(true);
		// The date view gets the text before the package name is appended, so it shows only the
		// date.
		date.setText(temp.toString());
		temp.append("\n包名:");
		temp.append(apkInfo.packageName);
		TextView textView = (TextView) customTitleView
				.findViewById(R.id.pkgName);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setSelected(true);
		textView.setText(temp.toString());
		builder.setTitle(temp.toString());
		// The menu indexes below must match the order of items in the string arrays used.
		if (apkInfo.systemApp) {
			builder.setItems(R.array.system_item_click_array,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
							case 0:
								ArrayList<ApkInfo> apkInfos = new ArrayList<ApkInfo>();
								apkInfos.add(apkInfo);
								showBackupProgressDlg(apkInfos, new Runnable() {

									@Override
									public void run() {
										showToast("备份完成");
									}
								});
								break;
							case 1:
								Uitils.tryLaunchActivity(
										SystemUninstallerActivity.this,
										apkInfo.packageName);
								break;

							case 2:
								Uitils.showInstalledAppDetails(
										SystemUninstallerActivity.this,
										apkInfo.packageName);
								break;
							case 3:
								// For system apps items 3 and 4 search by package name and items 5
								// and 6 by label.
								search(SearchType.baidu, apkInfo.packageName);
								break;
							case 4:
								search(SearchType.google, apkInfo.packageName);
								break;

							case 5:
								search(SearchType.baidu, apkInfo.name);
								break;
							case 6:
								search(SearchType.google, apkInfo.name);
								break;
							}

						}

					});

		} else if (!apkInfo.canMove) {
			builder.setItems(R.array.user_item_click_array,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
							case 0:
								ArrayList<ApkInfo> apkInfos = new ArrayList<ApkInfo>();
								apkInfos.add(apkInfo);
								showBackupProgressDlg(apkInfos, new Runnable() {

									@Override
									public void run() {
										showToast("备份完成");
									}
								});
								break;
							case 1:
								Uitils.tryLaunchActivity(
										SystemUninstallerActivity.this,
										apkInfo.packageName);
								break;

							case 2:
								Uitils.showInstalledAppDetails(
										SystemUninstallerActivity.this,
										apkInfo.packageName);
								break;
							case 3:
								search(SearchType.baidu, apkInfo.name);
								break;
							case 4:
								search(SearchType.google, apkInfo.name);
								break;

							}

						}

					});

		} else {
			// The first item's label depends on where the app is now, so its meaning changes
			// between the two directions.
			builder.setItems(new String[] {
					apkInfo.onSDCard ? "移动至手机" : "移动至SD卡", "备份软件",
					"打开软件", "查看应用详情", "百度搜索该程序名称", "谷歌搜索该程序名称" },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							final ArrayList<ApkInfo> arrayList = new ArrayList<ApkInfo>();
							switch (which) {
							case 0:
								arrayList.add(apkInfo);
								// Moving to the SD card first shows a warning, while moving back
								// to the phone starts at once.
								if (!apkInfo.onSDCard) {
									showMoveWarning(apkInfo.name, arrayList);
								} else {
									move(arrayList);
								}
								break;
							case 1:
								ArrayList<ApkInfo> apkInfos = new ArrayList<ApkInfo>();
								apkInfos.add(apkInfo);
								showBackupProgressDlg(apkInfos, new Runnable() {

									@Override
									public void run() {
										showToast("备份完成");
									}
								});
								break;
							case 2:
								Uitils.tryLaunchActivity(
										SystemUninstallerActivity.this,
										apkInfo.packageName);
								break;

							case 3:
								Uitils.showInstalledAppDetails(
										SystemUninstallerActivity.this,
										apkInfo.packageName);
								break;
							case 4:
								search(SearchType.baidu, apkInfo.name);
								break;
							case 5:
								search(SearchType.google, apkInfo.name);
								break;
							}

						}

					});
		}
		builder.setPositiveButton("卸载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<ApkInfo> apkInfos = new ArrayList<ApkInfo>();
				apkInfos.add(apkInfo);
				// A single-app uninstall passes that app's own systemApp flag, which selects the
				// root or normal path.
				unInstallApp(apkInfos, apkInfos.get(0).systemApp);
			}
		});
		builder.setNegativeButton("返回", null);
		builder.show();

	}

	/**
	 * Shows formatted file size and package name of one app in a plain dialog.
	 */
	private void showApkDetail(final ApkInfo apkInfo) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(apkInfo.name);
		StringBuffer temp = new StringBuffer();
		temp.append("大小:");
		temp.append(Formatter.formatFileSize(this, apkInfo.fileSize));

		temp.append("\n包名:");
		temp.append(apkInfo.packageName);

		builder.setMessage(temp.toString());
		builder.setNegativeButton("确定", null);
		builder.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debug.d("onActivityResult requestCode：" + requestCode + " resultCode:"
				+ resultCode);
		// A cancelled result carrying data only has its change flag logged; nothing else reacts to
		// it.
		if (resultCode == RESULT_CANCELED && data != null) {
			boolean changed = data.getBooleanExtra(APP_CHG, false);
			Debug.i("onActivityResult changed:" + changed);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Moves apps between phone and SD card, returning at once for a null or empty list; without
	 * root each app's details screen is opened and a rescan is queued for onResume.
	 */
	public void move(final ArrayList<ApkInfo> apkInfos) {
		if (apkInfos == null || apkInfos.size() <= 0) {
			return;
		}
		initShellCommand();
		if (!mShellCommand.canSU()) {
			for (ApkInfo apkInfo : apkInfos) {
				try {
					startActivity(Uitils.getInstalledAppDetailsIntent(apkInfo.packageName));
					mRefresh = true;
				} catch (Exception e) {
				}
			}

		} else {
			// The progress maximum is the number of apps, and each app sends one what=2 step
			// whether it succeeds or fails.
			showProgressDialog("移动软件进度", "请稍后...", apkInfos.size());
			new Thread(new Runnable() {

				@Override
				public void run() {
					boolean success = true;
					for (ApkInfo apkInfo : apkInfos) {
						uiHandler
								.obtainMessage(1,
										"正在移动\"" + apkInfo.name + "\"...")
								.sendToTarget();
						// The first argument is the opposite of the app's current location, so
						// each app moves away from where it is.
						ShellCommand.CommandResult commandResult = mShellCommand.su
								.moveTo(!apkInfo.onSDCard, apkInfo.sourceDir,
										apkInfo.packageName);
						// A failed move falls back to the details screen for that app and queues a
						// rescan; the loop still continues with the remaining apps.
						if (!commandResult.success()) {
							success = false;
							try {
								startActivity(Uitils
										.getInstalledAppDetailsIntent(apkInfo.packageName));
								mRefresh = true;
							} catch (Exception e) {
							}
						}
						uiHandler.sendEmptyMessage(2);

					}
					// The completion toast appears only when every move succeeded; otherwise the
					// dialog is just dismissed.
					Message.obtain(uiHandler, 0, success ? "移动软件完成" : null)
							.sendToTarget();
				}
			}).start();

		}

	}

	/**
	 * Creates the shell helper once and, when su works and /system is not writable, remounts
	 * /system read-write; synchronized because it is called from the UI thread and from worker
	 * threads.
	 */
	private synchronized ShellCommand initShellCommand() {
		if (mShellCommand == null) {
			mShellCommand = new ShellCommand();
			if (mShellCommand.canSU()) {
				File file = new File("/system/app");
				if (!file.canWrite()) {
					// Device used for the remount when /proc/mounts has no line containing
					// /system.
					String systemPartition = "/dev/block/mtdblock3";
					FileReader fileReader = null;
					try {
						fileReader = new FileReader("/proc/mounts");
						BufferedReader bufferedReader = new BufferedReader(
								fileReader);
						String line;
						while ((line = bufferedReader.readLine()) != null) {
							if (TextUtils.isEmpty(line)
									|| !line.contains("/system")) {
								continue;
							}

							// The device is the text before the first space of the first /system
							// line, so a line starting with a device path, then a space and
							// /system, yields that device path.
							systemPartition = line.substring(0, line.indexOf(" "));
							Debug.d(systemPartition);
							break;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (fileReader != null) {
							try {
								fileReader.close();
							} catch (IOException e) {
							}
						}
					}
					// The remount runs even if reading /proc/mounts failed, using the default
					// device.
					mShellCommand.su.runWaitFor("mount -o remount,rw "
							+ systemPartition + " /system");

				}
			}

		}
		return mShellCommand;
	}

	private void showNoRootDlg() {

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("获取ROOT权限失败");
		builder.setMessage("获取ROOT权限失败，可能由于您的手机未拥有root权限或者获取权限提示时您选择了拒绝！\n"
				+ "未获取ROOT权限讲不能使用一下功能：\n内置软件下载；静默卸载模式");
		builder.setPositiveButton("ROOT教程",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						howToRoot();
					}
				});
		builder.setNeutralButton("重新获取ROOT权限",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showRerootDlg();
					}
				});

		builder.setNegativeButton("取消", null);
		builder.show();

	}

	private void showRerootDlg() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("重新获取ROOT权限");
		builder.setMessage("知道您手机中的权限管理软件(Superuser)，将自带软件深度卸载在拒绝列表中删除，重新进入自带软件深度卸载软件获取权限即可!");
		builder.setPositiveButton("我知道了", null);
		builder.show();

	}

	/**
	 * Creates and shows a new non-cancellable horizontal progress dialog with the given maximum
	 * and stores it in mProgressDialog, where uiHandler finds it.
	 */
	private ProgressDialog showProgressDialog(String title, String message,
			int max) {
		mProgressDialog = new ProgressDialog(new ContextThemeWrapper(this,
				R.style.DamiTheme_AlertDialog), R.style.DamiTheme_AlertDialog);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(title);
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				message);
		spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
				spannableStringBuilder.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mProgressDialog.setMessage(spannableStringBuilder);
		mProgressDialog.setMax(max);
		mProgressDialog.setProgress(0);
		mProgressDialog.show();
		return mProgressDialog;
	}

	/**
	 * Uninstalls through the root shell on a worker thread, doing nothing for an empty list;
	 * system apps also have their apk and odex files deleted, and any app whose pm uninstall fails
	 * is handed to the normal uninstaller.
	 */
	private void unInstallAppSilent(final List<ApkInfo> unInstallList,
			final boolean systemApp) {
		if (unInstallList.size() == 0) {
			return;
		}
		initShellCommand();
		if (systemApp) {
			showProgressDialog("卸载软件进度", "请稍后...", unInstallList.size());
			new Thread(new Runnable() {

				@Override
				public void run() {
					boolean seccess = true;
					for (ApkInfo apkInfo : unInstallList) {
						// The auto-backup setting is read for each app, so a backup happens before
						// that app's files are touched.
						if (mConfigHelper.isAutoBackUp()) {
							uiHandler
									.obtainMessage(1,
											"正在备份\"" + apkInfo.name + "\"...")
									.sendToTarget();
							SystemUninstallerApp.getInstance().backupApk(
									apkInfo);
						}
						uiHandler
								.obtainMessage(1,
										"正在卸载\"" + apkInfo.name + "\"...")
								.sendToTarget();
						// The regex anchors at the end, so only a trailing apk becomes odex: a
						// source path ending in Foo.apk gives Foo.odex in the same folder.
						File odexFile = new File(apkInfo.sourceDir.replaceAll(
								"apk$", "odex"));
						File apkFile = new File(apkInfo.sourceDir);
						if (odexFile.exists()) {
							// Paths are quoted before being put into the shell command.
							mShellCommand.su.runWaitFor("rm " + ShellCommand.quote(odexFile.getPath()));
						}
						mShellCommand.su.runWaitFor("rm " + ShellCommand.quote(apkFile.getPath()));
						ShellCommand.CommandResult commandResult = mShellCommand.su
								.runWaitFor("pm uninstall " + apkInfo.packageName);
						if (!commandResult.success()) {
							seccess = false;
							Uitils.unInstallAppNormal(
									SystemUninstallerActivity.this,
									apkInfo.packageName);
						}
						// One progress step per app, sent after both success and fallback.
						uiHandler.sendEmptyMessage(2);

					}
					// Obj is null unless every app succeeded, so the done toast appears only for a
					// clean run.
					Message.obtain(uiHandler, 0, seccess ? "卸载完成" : null)
							.sendToTarget();
				}
			}).start();
		} else {
			showProgressDialog("卸载软件进度", "请稍后...", unInstallList.size());
			new Thread(new Runnable() {

				@Override
				public void run() {
					boolean seccess = true;
					for (ApkInfo apkInfo : unInstallList) {
						if (mConfigHelper.isAutoBackUp()) {
							uiHandler
									.obtainMessage(1,
											"正在备份\"" + apkInfo.name + "\"...")
									.sendToTarget();
							SystemUninstallerApp.getInstance().backupApk(
									apkInfo);
						}
						uiHandler
								.obtainMessage(1,
										"正在卸载\"" + apkInfo.name + "\"...")
								.sendToTarget();
						ShellCommand.CommandResult commandResult = mShellCommand.su
								.runWaitFor("pm uninstall " + apkInfo.packageName);
						if (!commandResult.success()) {
							seccess = false;
							Uitils.unInstallAppNormal(
									SystemUninstallerActivity.this,
									apkInfo.packageName);
						}
						uiHandler.sendEmptyMessage(2);

					}
					Message.obtain(uiHandler, 0, seccess ? "卸载完成" : null)
							.sendToTarget();
				}
			}).start();

		}
	}

	/**
	 * Uninstalls one app at a time through the system uninstaller; for system apps the files are
	 * first deleted with root, which needs initShellCommand to have run, as unInstallApp does
	 * first.
	 */
	private void unInstallAppNormal(final List<ApkInfo> unInstallList,
			boolean systemApp) {
		if (systemApp) {

			for (ApkInfo apkInfo : unInstallList) {
				if (mConfigHelper.isAutoBackUp()) {
					SystemUninstallerApp.getInstance().backupApk(apkInfo);
				}
				File odexFile = new File(apkInfo.sourceDir.replaceAll("apk$",
						"odex"));
				File apkFile = new File(apkInfo.sourceDir);
				if (odexFile.exists()) {
					mShellCommand.su.runWaitFor("rm " + ShellCommand.quote(odexFile.getPath()));
				}
				mShellCommand.su.runWaitFor("rm " + ShellCommand.quote(apkFile.getPath()));
				Uitils.unInstallAppNormal(this, apkInfo.packageName);
			}
		} else {
			// With auto-backup on, user apps go through the backup warning instead of being
			// uninstalled at once.
			if (!mConfigHelper.isAutoBackUp()) {
				for (ApkInfo apkInfo : unInstallList) {
					Uitils.unInstallAppNormal(this, apkInfo.packageName);
				}
			} else {
				showBackupUserWarning(unInstallList);

			}

		}

	}

	/**
	 * Asks whether to back up the listed apps before uninstalling them, then uninstalls them
	 * either after the backup finishes or straight away.
	 */
	private void showBackupUserWarning(final List<ApkInfo> unInstallList) {

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("卸载前是否先备份:");
		boolean first = true;
		boolean isBackup = false;
		for (ApkInfo apkInfo : unInstallList) {
			if (!first) {
				stringBuilder.append(",");
			}
			first = false;
			// isBackup stays false only for an empty list, in which case the loop below has
			// nothing to uninstall.
			isBackup = true;
			// Names are quoted and comma-separated, so two apps give "A","B" after the prompt
			// text.
			stringBuilder.append("\"");
			stringBuilder.append(apkInfo.name);
			stringBuilder.append("\"");
		}
		if (!isBackup) {
			for (ApkInfo apkInfo : unInstallList) {
				Uitils.unInstallAppNormal(this, apkInfo.packageName);
			}
			return;
		}
		stringBuilder.append("？如不备份，该程序与数据将无法还原！");
		CustomDialog.Builder builder2 = new CustomDialog.Builder(this);
		builder2.setTitle("警告");
		builder2.setMessage(stringBuilder.toString());
		builder2.setPositiveButton("备份", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The uninstall runs as the finish step of the backup, so it starts only after
				// every app is backed up.
				showBackupProgressDlg(unInstallList, new Runnable() {

					@Override
					public void run() {
						for (ApkInfo apkInfo : unInstallList) {
							Uitils.unInstallAppNormal(
									SystemUninstallerActivity.this,
									apkInfo.packageName);
						}
					}

				});
			}
		});
		builder2.setNegativeButton("不备份", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				for (ApkInfo apkInfo : unInstallList) {
					Uitils.unInstallAppNormal(
							SystemUninstallerActivity.this,
							apkInfo.packageName);
				}
			}
		});
		builder2.show();

	}

	/**
	 * Backs up each app on a worker thread with progress, then dismisses the dialog and runs
	 * finishRunnable on the main thread.
	 */
	private void showBackupProgressDlg(final List<ApkInfo> unInstallList,
			final Runnable finishRunnable) {
		showProgressDialog("备份进度", "请稍后...", unInstallList.size());
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (ApkInfo apkInfo : unInstallList) {
					uiHandler.obtainMessage(1,
							"正在备份\"" + apkInfo.name + "\"...").sendToTarget();
					SystemUninstallerApp.getInstance().backupApk(apkInfo);
					uiHandler.sendEmptyMessage(2);

				}
				// The dismiss message is queued before the finish runnable, so the dialog closes
				// before finishRunnable runs.
				Message.obtain(uiHandler, 0, null).sendToTarget();
				uiHandler.post(finishRunnable);
			}
		}).start();
	}

	/**
	 * Asks once whether to turn on auto-backup, stores the answer, refreshes the settings page and
	 * then re-enters unInstallApp with the same arguments.
	 */
	public void showOpenAutoBackUpDlg(final List<ApkInfo> unInstallList,
			final boolean systemApp) {
		mConfigHelper.setFirstUninstall(false);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否开启自动备份功能?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mConfigHelper.setAutoBackUp(true);
				mSetPage.updateSetPage();
				unInstallApp(unInstallList, systemApp);
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mConfigHelper.setAutoBackUp(false);
				mSetPage.updateSetPage();

				unInstallApp(unInstallList, systemApp);

			}
		});
		builder.show();

	}

	/**
	 * Entry point for every uninstall: the systemApp flag applies to the whole list, system apps
	 * need root and a confirmation, and user apps are confirmed and uninstalled silently only when
	 * root works and silent mode is on.
	 */
	public void unInstallApp(final List<ApkInfo> unInstallList,
			final boolean systemApp) {
		// An empty list returns before the shell helper is created.
		if (unInstallList.size() == 0) {
			return;
		}
		initShellCommand();
		if (systemApp) {
			if (mShellCommand.canSU()) {
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				DialogInterface.OnClickListener uninstallListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mConfigHelper.isSilentUninstall()) {
							unInstallAppSilent(unInstallList, systemApp);
						} else {
							unInstallAppNormal(unInstallList, systemApp);
						}
					}
				};

				// Several apps get a batch title and a name list, so three apps read as a count of
				// 3 followed by A,B,C.
				if (unInstallList.size() != 1) {
					builder.setTitle("批量卸载软件");
					SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
							"已选择");
					stringBuilder.append(String.valueOf(unInstallList.size()));
					stringBuilder.append("款软件:");
					boolean first = true;
					for (ApkInfo apkInfo : unInstallList) {
						if (!first) {
							stringBuilder.append(",");
						}
						first = false;
						stringBuilder.append(apkInfo.name);

					}
					stringBuilder.append(".\n确定卸载吗?\n");
					// The red span starts here so it covers only the warning line.
					int start = stringBuilder.length();
					stringBuilder
							.append("注意：卸载系统程序有风险，请确保卸载后不会影响您系统的正常运行!");
					stringBuilder.setSpan(new ForegroundColorSpan(Color.RED),
							start, stringBuilder.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setMessage(stringBuilder);
				} else {
					builder.setTitle("卸载软件");
					SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
							"确定卸载\"" + unInstallList.get(0).name + "\"吗?\n");
					int start = stringBuilder.length();
					stringBuilder
							.append("注意：卸载系统程序有风险，请确保卸载后不会影响您系统的正常运行!");
					stringBuilder.setSpan(new ForegroundColorSpan(Color.RED),
							start, stringBuilder.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setMessage(stringBuilder);
				}
				builder.setPositiveButton("确定", uninstallListener);
				builder.setNegativeButton("取消", null);
				builder.show();
			} else {

				showNoRootDlg();

			}
		} else {
			// Without root or with silent mode off, user apps go straight to the normal path,
			// which may still show the backup warning.
			if (mShellCommand.canSU() && mConfigHelper.isSilentUninstall()) {
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				DialogInterface.OnClickListener uninstallListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						unInstallAppSilent(unInstallList, systemApp);
					}

				};

				if (unInstallList.size() != 1) {
					builder.setTitle("批量卸载软件");
					StringBuilder stringBuilder = new StringBuilder("已选择");
					stringBuilder.append(unInstallList.size());
					stringBuilder.append("款软件:");
					boolean first = true;
					for (ApkInfo apkInfo : unInstallList) {
						if (!first) {
							stringBuilder.append(",");
						}
						first = false;
						stringBuilder.append(apkInfo.name);

					}
					stringBuilder.append(".\n确定卸载吗?");
					builder.setMessage(stringBuilder.toString());
				} else {
					builder.setTitle("卸载软件");
					builder.setMessage("确定卸载\"" + unInstallList.get(0).name + "\"吗?");
				}
				builder.setPositiveButton("确定", uninstallListener);
				builder.setNegativeButton("取消", null);
				builder.show();
			} else {
				unInstallAppNormal(unInstallList, systemApp);
			}
		}
	}

	/**
	 * When USB debugging is off, explains that silent uninstall needs it and offers to open the
	 * developer settings screen.
	 */
	private void showSilentTips() {
		boolean adbEnabled = Settings.Secure.getInt(getContentResolver(),
				Settings.Secure.ADB_ENABLED, 0) != 0;
		if (!adbEnabled) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("请仔细阅读下面内容");
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
					"开启静默卸载可免去卸载程序系统繁琐的提示，并在卸载软件同时删除垃圾文件。\n启用静默卸载模式需要打开USB调试模式，打开USB调试模式的方法：设置->应用程序->开发->USB调试(打上勾)");
			// The bold span starts at the length of the fixed prefix, so only the settings path at
			// the end is emphasised.
			stringBuilder.setSpan(
					new StyleSpan(Typeface.BOLD) {

						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setFakeBoldText(true);
							super.updateDrawState(ds);
						}

						@Override
						public void updateMeasureState(TextPaint paint) {
							paint.setFakeBoldText(true);
							super.updateMeasureState(paint);
						}

					}, "开启静默卸载可免去卸载程序系统繁琐的提示，并在卸载软件同时删除垃圾文件。\n启用静默卸载模式需要打开USB调试模式，打开USB调试模式的方法："
							.length(), stringBuilder.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setMessage(stringBuilder.toString());
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									"android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
							intent.setComponent(new ComponentName(
									"com.android.settings",
									"com.android.settings.DevelopmentSettings"));
							// Opening the explicit developer settings component can fail on
							// devices that lack it; the failure is ignored.
							try {
								startActivity(intent);
							} catch (Exception e) {
							}
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();
		}
	}

	/**
	 * Same USB debugging check, but the settings screen is started without catching a missing
	 * component.
	 */
	private void checkeUSBOpen() {
		boolean adbEnabled = Settings.Secure.getInt(getContentResolver(),
				Settings.Secure.ADB_ENABLED, 0) != 0;
		if (!adbEnabled) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("请启用USB调试模式");
			builder.setMessage("我们检测到您手机未开启USB调试模式，静默卸载模式需要打开USB调试模式才能正常使用，请点击确定按钮转到USB调试模式页面进行开启。");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(
							"android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
					intent.setComponent(new ComponentName(
							"com.android.settings",
							"com.android.settings.DevelopmentSettings"));
					startActivity(intent);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		}
	}

	/**
	 * Returns true whenever su is available, even when the USB debugging tips are shown; without
	 * su it shows the no-root dialog and returns false.
	 */
	public boolean openSilentUninstall() {
		boolean silentUninstallEnable = false;
		initShellCommand();
		if (!mShellCommand.canSU()) {
			showNoRootDlg();
		} else {
			showSilentTips();
			silentUninstallEnable = true;
		}
		return silentUninstallEnable;
	}

	public void whyRoot() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("为什么要获取ROOT权限");
		builder.setMessage("自带软件深度卸载可以卸载系统内置软件，但卸载系统内置软件必须先获取ROOT权限才能正常使用。\n静默卸载模式可去除卸载软件繁琐的提示，也需要ROOT权限才能正常使用。\n所以自带软件深度卸载需要获取ROOT权限以便您更好的体验！");
		builder.setPositiveButton("我知道了", null);
		builder.show();

	}

	/**
	 * Searches for root instructions for this device's model name.
	 */
	public void howToRoot() {
		search(SearchType.baidu, Build.MODEL + " root教程");

	}

	public void checkRoot() {
		initShellCommand();
		if (!mShellCommand.canSU()) {
			showToast("无法获取ROOT权限");
		} else {
			showToast("获取ROOT权限成功");
		}
	}

	/**
	 * Builds a search or market URL for the key and opens it with ACTION_VIEW; market keys are
	 * appended as-is and all others are URL-encoded.
	 */
	void search(SearchType type, String key) {
		StringBuilder urlBuffer = new StringBuilder();
		if (type == SearchType.baidu) {
			urlBuffer.append("http://m.baidu.com/s?from=1588a&word=");
			urlBuffer.append(URLEncoder.encode(key));
		} else if (type == SearchType.google) {
			urlBuffer.append("http://www.google.com.hk/search?q=");
			urlBuffer.append(URLEncoder.encode(key));
		} else if (type == SearchType.market) {
			urlBuffer.append("market://details?id=");
			urlBuffer.append(key);
		} else if (type == SearchType.easou) {
			urlBuffer.append("http://wap.easou.com/?q=");
			urlBuffer.append(URLEncoder.encode(key));
		} else if (type == SearchType.soso) {
			urlBuffer
					.append("http://fwd.3g.qq.com:8080/forward.jsp?bid=735&cd_f=72061&key=");
			urlBuffer.append(URLEncoder.encode(key));
		}
		// A missing handler for the URL is ignored, and the analytics event is sent only when
		// startActivity did not throw.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(urlBuffer.toString());
			intent.setData(uri);
			startActivity(intent);
			MobclickAgent.onEvent(this, "search", "type_" + type);
		} catch (Exception e) {
		}

	}

	void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Removes a package from every list by building a probe item from the name alone and letting
	 * each list match it with its own equality.
	 */
	private void onPackageRemove(String packageName) {
		SelectItem<ApkInfo> selectItem = new SelectItem<ApkInfo>(new ApkInfo(
				packageName));
		if (mSystemListAdapter != null) {
			// Notify is turned back on, since loadApps turned it off, so the removal redraws the
			// list and updates the count observers.
			mSystemListAdapter.setNotifyOnChange(true);
			mSystemListAdapter.remove(selectItem);
		}
		if (mUserListAdapter != null) {
			mUserListAdapter.setNotifyOnChange(true);
			mUserListAdapter.remove(selectItem);
		}

		if (mBatchFram != null) {
			mBatchFram.onPackageRemoved(selectItem);
		}
		if (mMovePage != null) {
			mMovePage.onPackageRemoved(selectItem);
		}

	}

	/**
	 * Adds a newly installed package to the user or system list, resorts and refreshes every view;
	 * a package that is already gone again is ignored.
	 */
	private void onPackageAdd(String packageName) {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					packageName, 0);
			ApkInfo apkInfo = Uitils.createApkInfo(getPackageManager(),
					packageInfo, mDefaultIcon);
			SelectItem<ApkInfo> selectItem = new SelectItem<ApkInfo>(apkInfo);
			if (selectItem.data.systemApp) {
				mSystemListAdapter.add(selectItem);
				mSystemCountItem.setCount(mSystemArrayList.size());
			} else {
				mUserListAdapter.add(selectItem);
				mUserCountItem.setCount(mUserArrayList.size());
			}
			// The new item was appended at the end, so the lists are resorted to keep the chosen
			// order.
			sortAdapter();
			mUserListAdapter.notifyDataSetChanged();
			mSystemListAdapter.notifyDataSetChanged();
			if (mBatchFram != null) {
				mBatchFram.notifyDataSetChanged();
			}
			if (mMovePage != null) {
				mMovePage.notifyDataSetChanged();
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
	}

	/**
	 * Copies the currently active device admins into mActiveAdmins; the null check covers the
	 * platform returning null when no admin is active.
	 */
	void updateActiveAdmins() {
		mActiveAdmins.clear();
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		List<ComponentName> cur = devicePolicyManager.getActiveAdmins();
		if (cur != null) {
			for (int i = 0; i < cur.size(); i++) {
				mActiveAdmins.add(cur.get(i));
			}
		}
	}

	/**
	 * Returns true, after showing a dialog that offers to deactivate it, when the app has an
	 * active device admin component; false means no admin was found.
	 */
	public boolean checkAdmin(ApkInfo apkInfo) {
		ComponentName componentName = isEnableAdmin(apkInfo.packageName);
		if (componentName != null) {
			showDisableAdminDlg(apkInfo.name, componentName);
			return true;
		}
		return false;

	}

	private void showDisableAdminDlg(String appName,
			final ComponentName componentName) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("该程序激活了设置管理器功能，如需卸载，请进入设置取消激活！");
		builder.setPositiveButton("进入设置",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						disableAdmin(componentName);
					}
				});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Refreshes the admin list and returns the first active admin component owned by the package,
	 * or null.
	 */
	private ComponentName isEnableAdmin(String packageName) {
		updateActiveAdmins();
		for (ComponentName activeAdmin : mActiveAdmins) {
			if (activeAdmin.getPackageName().equals(packageName)) {
				return activeAdmin;
			}
		}
		return null;

	}

	/**
	 * Opens the admin screen for the component, falling back to the admin list screen; if neither
	 * exists nothing happens.
	 */
	private void disableAdmin(ComponentName componentName) {
		try {
			Intent intent = new Intent();
			intent.setClassName("com.android.settings",
					"com.android.settings.DeviceAdminAdd");
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
					componentName);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			try {
				Intent intent = new Intent();
				intent.setClassName("com.android.settings",
						"com.android.settings.DeviceAdminSettings");
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
						componentName);
				startActivity(intent);
			} catch (ActivityNotFoundException e2) {
			}
		}
	}

	/**
	 * Tells an ad-free user that the change needs a restart; otherwise fetches the point balance
	 * and shows the ad-removal dialog, passing -1 when the fetch fails.
	 */
	public void noAd() {
		if (mConfigHelper.isAdFree()) {
			showToast("您已经成功去除广告,重新进入软件生效");
		} else {
			PointHelper.getInstanse(this).getPoints(new UpdatePointsLinstener() {

				@Override
				public void getUpdatePointsFailed(String message) {
					showFreeDialog(SystemUninstallerActivity.this, -1);
				}

				@Override
				public void getUpdatePoints(String message, int points) {
					showFreeDialog(SystemUninstallerActivity.this, points);
				}
			});
		}

	}

	/**
	 * Offers to remove ads for AdViewHelper.FREE points, showing the balance or an unknown marker
	 * when point is negative.
	 */
	public void showFreeDialog(final Context context, final int point) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("去广告");
		StringBuilder message = new StringBuilder("好消息！只需");
		message.append(AdViewHelper.FREE);
		message.append("积分即可去除烦人的广告显示！\n免费下载安装推荐软件即可获得积分，所有推荐软件均为免费实用软件，请放心下载！\n");
		message.append("您的当前积分：");
		if (point < 0) {
			message.append("未知");
		} else {
			message.append(point);
		}
		builder.setMessage(message.toString());
		builder.setPositiveButton("去广告", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An unknown balance of -1 is always below the price, so it leads to the offers
				// wall instead of spending points.
				if (point < AdViewHelper.FREE) {
					TheConnect.getInstance(context).showAppOffers(context,
							true);
					showToast("积分不足,请下载应用免费获取积分");
				} else {
					// The ad-free flag is stored right after the spend request, without waiting
					// for its outcome.
					PointHelper.getInstanse(context).spendPoints("adfree",
							AdViewHelper.FREE, null);
					mConfigHelper.setAdFree(true);
					showToast("去广告成功,重新进入软件生效");
				}
			}
		});
		builder.setNeutralButton("免费获积分", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				TheConnect.getInstance(context).showAppOffers(context, true);
			}
		});
		builder.setNegativeButton("关闭", null);
		builder.show();

	}

	/**
	 * Offers to add a home-screen shortcut to this activity.
	 */
	private void showShortCutDlg() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否创建桌面快捷方式?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				createShortCut();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	public void createShortCut() {
		Intent intent = new Intent(this, SystemUninstallerActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		Uitils.installShortcut(this, intent, "深度卸载",
				R.drawable.ic_launcher);
		showToast("桌面快捷方式已创建");
	}

	/**
	 * Warns before moving an app to the SD card, using a generic word when the name is empty, and
	 * calls move with the list on confirm.
	 */
	public void showMoveWarning(String appName, final ArrayList<ApkInfo> apkInfos) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("温馨提示");
		StringBuilder temp = new StringBuilder();
		temp.append("注意:将");
		temp.append(TextUtils.isEmpty(appName) ? "程序" : appName);
		temp.append("移动至SD卡可能造成该程序桌面插件失效，开机不能自启等影响！这属Android系统原因，与本程序无关，是否确认移动？");
		builder.setMessage(temp);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				move(apkInfos);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
}
