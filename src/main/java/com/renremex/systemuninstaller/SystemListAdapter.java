/*
 * Shows each SelectItem<ApkInfo> as a row with icon, name, a colour-coded advice tip and an
 * uninstall button, and passes button taps to the activity. convertView is reused when offered,
 * but its child views are looked up again on every bind, because the ViewHolder is never stored on
 * the row. A tap uninstalls the single item unless the activity's checkAdmin returns true for it.
 */
package com.renremex.systemuninstaller;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SystemListAdapter extends
		ArrayAdapter<SelectItem<ApkInfo>> {

	private SystemUninstallerActivity mDeepUninstallerActivity = null;

	static class ViewHolder {

		public ImageView icon;
		public TextView appname;
		public TextView tips;

	}

	private final LayoutInflater mInflater;

	public SystemListAdapter(SystemUninstallerActivity context,
			ArrayList<SelectItem<ApkInfo>> apks) {
		// Passes 0 as the layout resource because getView always inflates R.layout.system_item
		// itself.
		super(context, 0, apks);
		mInflater = LayoutInflater.from(context);
		mDeepUninstallerActivity = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final SelectItem<ApkInfo> data = getItem(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.system_item, parent, false);
		}

		// Set on every bind, so a recycled row always carries its current item's package name.
		convertView.setTag(data.data.packageName);
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView) convertView.findViewById(R.id.icon);
		holder.appname = (TextView) convertView.findViewById(R.id.appname);
		// Marked as selected so that marquee scrolling, if the layout enables it, can run without
		// focus.
		holder.appname.setSelected(true);
		holder.tips = (TextView) convertView.findViewById(R.id.version);
		holder.tips.setSelected(true);

		holder.icon.setImageDrawable(data.data.icon);
		holder.appname.setText(data.data.name);
		// lastIndexOf != -1 just means "contains", and it is case-sensitive: "com.google.maps"
		// gets the red tip, "com.example.app" the green one.
		if (data.data.packageName.lastIndexOf("android") != -1 || data.data.packageName.lastIndexOf("google") != -1) {
			holder.tips.setTextColor(Color.rgb(204, 17, 17));
			holder.tips.setText("建议不要删除");
		} else {
			holder.tips.setTextColor(Color.rgb(17, 204, 17));
			holder.tips.setText("建议谨慎删除");
		}

		View unInstall = convertView.findViewById(R.id.uninstall);
		// The click handler reads the item back from this tag rather than from the captured
		// variable.
		unInstall.setTag(data);
		unInstall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectItem<ApkInfo> data = (SelectItem<ApkInfo>) v.getTag();
				if (data != null) {
					// Uninstalling goes ahead only when checkAdmin returns false; the item is
					// wrapped in a one-element list and passed with its systemApp flag.
					if (!mDeepUninstallerActivity.checkAdmin(data.data)) {
						ArrayList<ApkInfo> apkInfos = new ArrayList<ApkInfo>();
						apkInfos.add(data.data);
						mDeepUninstallerActivity.unInstallApp(apkInfos,
								data.data.systemApp);
					}
				}
			}
		});

		return convertView;
	}

}
