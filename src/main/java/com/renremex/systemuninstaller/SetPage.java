/*
 * Builds a settings screen as a vertical stack of grouped rows, each inflated from a small layout,
 * and sends row clicks and checkbox toggles back to the owning activity or to helper services. The
 * constructor only inflates the root, so onCreate must run first: it creates mConfigHelper, finds
 * mLinearLayout and fills the update and revert text views that onClick and updateSetPage use
 * later. Every row carries a string tag. Text rows keep it on the row view and are dispatched by
 * onClick; checkbox rows keep it on the CheckBox, and onCheckedChanged stores the new state under
 * that tag as a preference key. The "tagUpdate" and "tagReinstall1.1" flags decide whether a
 * marker drawable appears on the update and revert rows, and clicking either row clears both its
 * flag and its marker.
 */
package com.renremex.systemuninstaller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renremex.about.AboutActivity;
import com.renremex.systemuninstaller.backup.BackupActivity;
import com.renremex.systemuninstaller.backup.LogActivity;
import com.feedback.UMFeedbackService;
import com.nono.IUpdateListener;
import com.nono.TheConnect;

public class SetPage implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	static final String AD_FREE = "adFree";

	/**
	 * Only the HIAPK branch of onClick reads this; it starts empty and is parsed as it stands.
	 */
	static public String APP_LINK = "";

	private static final String REVERT = "revert";
	private static final String LOG = "log";

	private static final String ABOUT_US = "aboutUs";
	private static final String SHARE_FRIEND = "shareFriend";
	private static final String STAR_RATE = "starRate";

	private static final String CHECK_UPDATE = "checkUpdate";

	private static final String FEED_BACK = "feedBack";

	private static final String HOW_TO_ROOT = "howToRoot";
	private static final String WHY_ROOT = "whyRoot";
	private static final String CHECK_ROOT = "checkRoot";

	private static final String SHORT_CUT = "SHORT_CUT";

	private static final String HIAPK = "hiapk";

	private static final String SHOW_OFFER = "showOffer";
	private static final String WAPTW = "waptw";

	/**
	 * Inflated without a parent; the caller attaches it through getBaseView.
	 */
	ViewGroup baseView;
	SystemUninstallerActivity mActivity;
	LinearLayout mLinearLayout;
	ConfigHelper mConfigHelper;
	/**
	 * Holds an int; no method shown here reads or writes it.
	 */
	int point;

	TextView updateTextView;
	TextView updateDetailTextView;
	TextView reverTextView;

	public SetPage(SystemUninstallerActivity context) {
		mActivity = context;
		baseView = (ViewGroup) LayoutInflater.from(mActivity).inflate(
				R.layout.set_layout, null);
	}

	public View getBaseView() {
		return baseView;
	}

	public void onCreate() {
		mConfigHelper = new ConfigHelper(mActivity);
		setupViews();

		final Drawable arrowDrawable = mActivity.getResources().getDrawable(
				R.drawable.right_arrow);
		View view;
		// This group is added before the others, so when ads are enabled it sits at the top of the
		// list.
		if (TheConnect.getInstance(mActivity).isShowAd()) {
			ViewGroup group = createGroup();

			group.addView(createLabel("软件推荐"));
			view = createText(SHOW_OFFER, "热门免费应用推荐", "免费下载实用热门软件装备您的手机",
					arrowDrawable);
			((TextView) view.findViewById(R.id.textView2))
					.setTextColor(0xff208cc0);
			group.addView(view);
			mLinearLayout.addView(group);
		}

		ViewGroup group2 = createGroup();
		group2.addView(createLabel("备份还原"));

		// The boolean passed here is only a fallback; createCheckBox prefers the value already
		// stored under "autoBackUp".
		group2.addView(createCheckBox("autoBackUp", "自动备份软件",
				"自动备份已卸载的程序已供还原", mConfigHelper.isAutoBackUp()));

		group2.addView(createDivider());
		view = createText(REVERT, "软件还原", "还原被删除的程序与数据", arrowDrawable);
		// Kept so that a later REVERT click can remove the marker drawable from this title.
		reverTextView = (TextView) view.findViewById(R.id.textView1);
		// Shows the marker in the right-hand compound drawable slot only while the flag is true;
		// nothing here clears it except the REVERT click.
		if (mConfigHelper.getBoolean("tagReinstall1.1", false)) {
			reverTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.new_point, 0);
		}
		group2.addView(view);

		group2.addView(createDivider());
		group2.addView(createText(LOG, "卸载记录", "软件卸载的记录", arrowDrawable));
		mLinearLayout.addView(group2);

		ViewGroup group = createGroup();
		group.addView(createLabel("常规设置"));
		group.addView(createCheckBox("checkClear", "删除残留文件",
				"卸载软件时提示删除软件残留文件", mConfigHelper.isCheckClear()));
		group.addView(createDivider());
		group.addView(createCheckBox("openShakeDetector", "摇晃切换模式",
				"摇晃手机切换单选或者多选模式", mConfigHelper.openShakeDetector()));

		group.addView(createDivider());
		group.addView(createCheckBox("silentUninstall", "静默卸载模式",
				"一键卸载，免去繁琐的提示", mConfigHelper.isSilentUninstall()));
		group.addView(createDivider());
		group.addView(createCheckBox("checkMove", "软件移动提示", "新装软件可以移至SD卡的给予提示",
				mConfigHelper.isCheckMove()));
		group.addView(createDivider());
		group.addView(createText(SHORT_CUT, "创建桌面快捷方式", "创建快捷方式方便快速打开软件",
				arrowDrawable));
		mLinearLayout.addView(group);

		ViewGroup group3 = createGroup();
		group3.addView(createLabel("关于ROOT权限"));
		group3.addView(createText(CHECK_ROOT, "ROOT权限检测", "检测权限是否已获得root权限",
				arrowDrawable));
		group3.addView(createDivider());
		group3.addView(createText(WHY_ROOT, "为什么要获取ROOT权限",
				"为什么软件需要获取root权限", arrowDrawable));
		group3.addView(createDivider());
		group3.addView(createText(HOW_TO_ROOT, "ROOT教程", "怎样让手机获得root权限",
				arrowDrawable));
		mLinearLayout.addView(group3);

		ViewGroup group4 = createGroup();
		group4.addView(createLabel("其他"));

		group4.addView(createText(FEED_BACK, "建议反馈", "将建议或者bug反馈给作者", arrowDrawable));
		group4.addView(createDivider());
		view = createText(CHECK_UPDATE, "检测更新", "检测是否有较新版本", arrowDrawable);
		// Both views are kept because updateSetPage changes the marker and subtitle, and the
		// CHECK_UPDATE click clears the marker.
		updateTextView = (TextView) view.findViewById(R.id.textView1);
		updateDetailTextView = (TextView) view.findViewById(R.id.textView2);
		group4.addView(view);

		group4.addView(createDivider());
		group4.addView(createText(STAR_RATE, "软件评价", "如果您觉得软件还可以的话请给我们好评",
				arrowDrawable));
		group4.addView(createDivider());
		group4.addView(createText(SHARE_FRIEND, "分享软件", "将自带软件深度卸载软件分享给好友使用",
				arrowDrawable));
		// If the package lookup throws, the About row shows "0.0" as the version suffix.
		String versionString = "0.0";
		try {
			versionString =
			mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		group4.addView(createDivider());
		group4.addView(createText(ABOUT_US, "关于我们", "关于自带软件深度卸载"+versionString, arrowDrawable));

		mLinearLayout.addView(group4);

		// Must come last, because it sets the marker and subtitle on the update row and looks up
		// the "autoBackUp" checkbox inside mLinearLayout, all of which only exist once the groups
		// above have been added.
		updateSetPage();
	}

	/**
	 * Searches only within baseView, not the whole activity window.
	 */
	protected View findViewById(int layoutId) {
		return baseView.findViewById(layoutId);
	}

	private void setupViews() {
		mLinearLayout = (LinearLayout) findViewById(R.id.baseLayout);
	}

	private TextView createLabel(String string) {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView label = (TextView) inflater.inflate(R.layout.label_item, null,
				false);
		label.setText(string);
		return label;
	}

	private View createDivider() {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, the attachToRoot flag has no effect, and the inflated divider itself
		// is returned.
		View divider = inflater.inflate(R.layout.divider_item, null, true);
		return divider;
	}

	/**
	 * The tag goes on the CheckBox, not on the row, so onCheckedChanged can read it from
	 * buttonView.
	 */
	private View createCheckBox(final String tag, String text, String text2,
			boolean ischeck) {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.checkbox_item, null, false);
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		textView1.setText(text);

		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		textView2.setText(text2);

		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
		checkBox.setTag(tag);

		// The stored preference wins over the ischeck default; a key that has never been written
		// falls back to ischeck.
		checkBox.setChecked(mConfigHelper.getBoolean(tag, ischeck));
		// The listener is attached after setChecked, so the initial state does not call
		// onCheckedChanged or write the preference again.
		checkBox.setOnCheckedChangeListener(this);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap anywhere on the row toggles the box through the same listener, but only
				// while the box is enabled.
				if (checkBox.isEnabled()) {
					checkBox.setChecked(!checkBox.isChecked());
				}
			}
		});

		return view;
	}

	/**
	 * The drawable only controls whether the layout's arrow image is shown; null hides it, and the
	 * drawable itself is never applied.
	 */
	private View createText(String tag, String text, String text2,
			Drawable drawable) {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.text_item, null, false);
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		textView1.setText(text);

		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		textView2.setText(text2);

		ImageView rightArrow = (ImageView) view.findViewById(R.id.imageView1);
		if (drawable == null) {
			rightArrow.setVisibility(View.GONE);
		}

		// The row view carries the tag, and onClick reads it back from the clicked view.
		view.setTag(tag);
		view.setOnClickListener(this);
		return view;
	}

	private ViewGroup createGroup() {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup group = (ViewGroup) inflater.inflate(R.layout.group_item,
				null, false);
		return group;
	}

	@Override
	public void onClick(View v) {
		// Every comparison below calls equals on the constant, so a null tag matches no branch and
		// the click does nothing.
		String tag = (String) v.getTag();
		if (CHECK_ROOT.equals(tag)) {
			mActivity.checkRoot();
		}

		else if (WHY_ROOT.equals(tag)) {
			mActivity.whyRoot();
		}

		else if (HOW_TO_ROOT.equals(tag)) {
			mActivity.howToRoot();
		}

		else if (SHORT_CUT.equals(tag)) {
			mActivity.createShortCut();
		}

		else if (SHOW_OFFER.equals(tag)) {
			TheConnect.getInstance(mActivity).showAppOffers(mActivity, false);
		}

		else if (AD_FREE.equals(tag)) {
			mActivity.noAd();
		} else if (FEED_BACK.equals(tag)) {
			UMFeedbackService.openUmengFeedbackSDK(mActivity);
		} else if (CHECK_UPDATE.equals(tag)) {
			showToast("正在检查新版本...");
			TheConnect.getInstance(mActivity).update(mActivity,
					new IUpdateListener() {

						@Override
						public void onUpdateReturned(int updateStatus) {
							// 0 opens the update dialog, 1 reports no new version, 2 a network
							// failure and 3 a failed check; any other status is ignored silently.
							switch (updateStatus) {

							case 0:
								TheConnect.getInstance(mActivity)
										.showUpdateDialog(mActivity);
								break;
							case 1: {
								showToast("没有新版本");
								break;
							}

							case 2: {
								showToast("连接网络失败,请重试");
								break;
							}
							case 3: {
								showToast("检测更新失败");
								break;
							}
							}
						}
					});
			// The flag and the marker are cleared as soon as the check starts, before any result
			// arrives.
			mConfigHelper.putBoolean("tagUpdate", false);
			updateTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (STAR_RATE.equals(tag)) {
			mActivity.search(SystemUninstallerActivity.SearchType.market, mActivity.getPackageName());
		} else if (SHARE_FRIEND.equals(tag)) {
			String content = "推荐一款超好用的程序管理软件，可轻松卸载系统程序，下载地址:"
					+ mConfigHelper.getAppLink();
			Uitils.shareFriends(mActivity, "自带软件深度卸载分享", content);
		} else if (ABOUT_US.equals(tag)) {
			AboutActivity.lauch(mActivity);
		} else if (WAPTW.equals(tag)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://android.waptw.com"));
			// Any exception from startActivity, such as no activity able to handle the intent, is
			// swallowed without feedback.
			try {
				mActivity.startActivity(intent);
			} catch (Exception e) {
			}
		} else if (REVERT.equals(tag)) {
			BackupActivity.lauch(mActivity);
			// The marker is cleared after BackupActivity is launched, so it stays hidden from then
			// on.
			mConfigHelper.putBoolean("tagReinstall1.1", false);
			reverTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (LOG.equals(tag)) {
			LogActivity.lauch(mActivity);
		} else if (HIAPK.equals(tag)) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(APP_LINK));
				mActivity.startActivity(intent);
			} catch (Exception e1) {
			}
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String tag = (String) buttonView.getTag();
		// Only turning silent uninstall on is checked. If openSilentUninstall returns false,
		// setChecked(false) calls this method again with false, which stores false; the return
		// then stops true from ever being stored.
		if ("silentUninstall".equals(tag)) {
			if (isChecked) {
				if (!mActivity.openSilentUninstall()) {
					buttonView.setChecked(false);
					return;
				}

			}
		} else if ("checkMove".equals(tag)) {

		}

		// Every other tag, and silent uninstall once accepted, stores the new state under its tag.
		mConfigHelper.putBoolean(tag, isChecked);
	}

	private void showToast(String text) {
		Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Public so it can be called again after onCreate to refresh the update row and the
	 * auto-backup checkbox from stored settings.
	 */
	public void updateSetPage() {
		// 检测更新提示
		if (mConfigHelper.getBoolean("tagUpdate", false)) {
			// Only ever adds the marker; removing it is left to the CHECK_UPDATE click.
			updateTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.new_point, 0);
		}

		// 有新软件更新
		if (mConfigHelper.hasNewApp()) {
			// Red text together with the "new version" message when hasNewApp is true; otherwise
			// the default subtitle text is set back.
			updateDetailTextView.setTextColor(Color.RED);
			updateDetailTextView.setText("发现新版，请马上更新！");
		} else {
			updateDetailTextView.setText("检测是否有较新版本");
		}

		((CheckBox) mLinearLayout.findViewWithTag("autoBackUp"))
				.setChecked(mConfigHelper.isAutoBackUp());
	}

}
