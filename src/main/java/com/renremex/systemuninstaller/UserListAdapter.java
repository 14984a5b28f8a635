/*
 * Adapts the activity's list of selectable user apps to rows showing icon, name, version, size and
 * an uninstall button. Filtering is recomputed on each call, because getCount and getItem both
 * rescan the whole backing list, so positions always refer to matching rows in backing-list order.
 * The uninstall button hands the row's app to the activity.
 */
package com.renremex.systemuninstaller;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the user apps with an uninstall button. With a key word set, only the rows whose name or
 * package name holds it are shown; getCount and getItem count those rows only.
 */
public class UserListAdapter extends ArrayAdapter<SelectItem<ApkInfo>> {

	private SystemUninstallerActivity mDeepUninstallerActivity;
	private final LayoutInflater mInflater;
	/**
	 * Every string contains the empty string, so with no key word every row matches.
	 */
	private String mKeyWord = "";

	public UserListAdapter(SystemUninstallerActivity context,
			ArrayList<SelectItem<ApkInfo>> apks) {
		super(context, 0, apks);
		mInflater = LayoutInflater.from(context);
		mDeepUninstallerActivity = context;
	}

	public void updateKeyWord(String keyWord) {
		// The key word is lower-cased once here, and matches lower-cases the package name and
		// label on each check, so the test ignores case.
		mKeyWord = keyWord.toLowerCase();
		notifyDataSetChanged();
	}

	private boolean matches(ApkInfo apkInfo) {
		return apkInfo.packageName.toLowerCase().contains(mKeyWord)
				|| (apkInfo.name != null && apkInfo.name.toLowerCase().contains(mKeyWord));
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < super.getCount(); i++) {
			if (matches(super.getItem(i).data)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public SelectItem<ApkInfo> getItem(int position) {
		int index = -1;
		for (int i = 0; i < super.getCount(); i++) {
			SelectItem<ApkInfo> item = super.getItem(i);
			// index counts matching rows only. With rows A, B and C where only A and C match,
			// position 1 returns C.
			if (matches(item.data) && ++index == position) {
				return item;
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SelectItem<ApkInfo> data = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_item, parent, false);
		}
		convertView.setTag(data.data.packageName);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView appname = (TextView) convertView.findViewById(R.id.appname);
		appname.setSelected(true);
		TextView tips = (TextView) convertView.findViewById(R.id.version);
		tips.setSelected(true);

		icon.setImageDrawable(data.data.icon);
		appname.setText(data.data.name);
		tips.setText("版本:" + data.data.versionName + " 大小:"
				+ Formatter.formatFileSize(getContext(), data.data.fileSize));

		View unInstall = convertView.findViewById(R.id.uninstall);
		// The item rides on the button's tag, so a click reads the app bound most recently, even
		// after the view is recycled for another position.
		unInstall.setTag(data);
		unInstall.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				SelectItem<ApkInfo> data = (SelectItem<ApkInfo>) v.getTag();
				// Uninstall goes ahead only when checkAdmin returns false. The activity then gets
				// a one-element list and the app's systemApp flag.
				if (data != null && !mDeepUninstallerActivity.checkAdmin(data.data)) {
					ArrayList<ApkInfo> apkInfos = new ArrayList<ApkInfo>();
					apkInfos.add(data.data);
					mDeepUninstallerActivity.unInstallApp(apkInfos,
							data.data.systemApp);
				}
			}
		});
		return convertView;
	}
}
