/*
 * Drives the batch-selection panel: a ListView of SelectItem<ApkInfo> rows with check images, a
 * count title and a bottom button. showUninstallList and showMoveList each clear every item's
 * selection, build a fresh MultiSelectAdapter and point the bottom button at the matching
 * listener. That listener gathers the selected ApkInfo and hands them to
 * SystemUninstallerActivity. mMode picks the wording of the count title, and both a
 * DataSetObserver and each check click recompute the count. hide drops the adapter, so counts and
 * button clicks see nothing until a show method runs again.
 */
package com.renremex.systemuninstaller;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BatchFram {
	private View baseView;
	private ListView mListView;
	private View mButtonView;
	private CountItem mCountItem;
	private MultiSelectAdapter mMultiSelectAdapter;
	private SystemUninstallerActivity mActivity;
	/**
	 * Holds one of SystemUninstallerActivity's page constants; only MOVE_PAGE changes the count
	 * title wording.
	 */
	private int mMode;

	public BatchFram(SystemUninstallerActivity activity, View view) {
		mActivity = activity;
		baseView = view;
		mListView = (ListView) baseView.findViewById(R.id.listview);

		mListView.setEmptyView(baseView.findViewById(R.id.emptyText));
		mCountItem = new CountItem(baseView.findViewById(R.id.countView));
		setSelectedCount(0);

		// Starts hidden with no adapter, so the bottom button does nothing until a show method
		// sets its listener.
		hide();

		mMode = SystemUninstallerActivity.USER_PAGE;

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row tap opens the app through the activity whatever its selection state. In
				// move mode the position goes through the filtered getItem override.
				SelectItem<ApkInfo> item = (SelectItem<ApkInfo>) parent
						.getItemAtPosition(position);
				mActivity.onItemClick(item.data);
			}
		});

		mButtonView = baseView.findViewById(R.id.bottom);
	}

	public void showUninstallList(ArrayList<SelectItem<ApkInfo>> list, int mode) {
		mMode = mode;
		// This title is short-lived: setSelectedCount at the end of the method replaces it.
		mCountItem.setTitle("点击批量卸载");
		mButtonView.setOnClickListener(mOnUnistallClickListener);
		// This changes the caller's own items, so a selection left over from an earlier batch
		// session is discarded.
		for (SelectItem<ApkInfo> item : list) {
			item.isSelected = false;
		}
		this.mMultiSelectAdapter = new MultiSelectAdapter(mActivity, list);

		// Recounts whenever the adapter reports a change, such as after onPackageRemoved removes a
		// row.
		mMultiSelectAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();

				setSelectedCount(getSelectedCount());
			}

			@Override
			public void onInvalidated() {
				super.onInvalidated();
			}
		});
		this.mListView.setAdapter(this.mMultiSelectAdapter);

		setSelectedCount(getSelectedCount());
	}

	private View.OnClickListener mOnUnistallClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mMultiSelectAdapter != null) {
				ArrayList<ApkInfo> list = mMultiSelectAdapter
						.getSelectedItems();
				if (list.size() > 0) {
					// The systemApp flag of one item is passed for the whole list.
					// getSelectedItems walks from the end, so this is the last selected row in
					// list order.
					mActivity.unInstallApp(list, list.get(0).systemApp);
				} else {
					mActivity.showToast("未勾选任何程序");
				}
			}
		}
	};
	private View.OnClickListener mOnMovelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mMultiSelectAdapter != null) {
				ArrayList<ApkInfo> list = mMultiSelectAdapter
						.getSelectedItems();
				if (list.size() > 0) {
					mActivity.showMoveWarning(null, list);
				} else {
					mActivity.showToast("未勾选任何程序");
				}
			}
		}
	};

	public void showMoveList(ArrayList<SelectItem<ApkInfo>> list) {
		mMode = SystemUninstallerActivity.MOVE_PAGE;
		// As in showUninstallList, the setSelectedCount call at the end overwrites this title.
		mCountItem.setTitle("点击批量移动");
		mButtonView.setOnClickListener(mOnMovelClickListener);
		for (SelectItem<ApkInfo> item : list) {
			item.isSelected = false;
		}
		// Only lists apps that can be moved and are still in internal storage
		this.mMultiSelectAdapter = new MultiSelectAdapter(mActivity, list) {
			// Repeats the base click handling (toggle, icon, count, row colour) but never calls
			// checkAdmin.
			@SuppressWarnings("unchecked")
			@Override
			public void onSelecteClick(View v) {
				SelectItem<ApkInfo> tempItem = (SelectItem<ApkInfo>) v
						.getTag();
				if (tempItem != null) {
					tempItem.isSelected = !tempItem.isSelected;
					((ImageView) v)
							.setImageResource(tempItem.isSelected ? R.drawable.check_on
									: R.drawable.check_off);
					
					setSelectedCount(getSelectedCount());
					View itemView = mListView.findViewWithTag("view_"
							+ tempItem.data.packageName);
					if (itemView != null) {
						itemView.setBackgroundColor(tempItem.isSelected ? selectedColor : normalColor);
					}
				}
			}

			// Counts only the rows that are movable and not on the SD card. For example, five
			// items where only the second and fourth qualify give a count of 2.
			@Override
			public int getCount() {
				int count = 0;
				int numCount = super.getCount();
				for (int i = 0; i < numCount; i++) {
					SelectItem<ApkInfo> temp = super.getItem(i);
					if (temp.data.canMove && (!temp.data.onSDCard)) {
						count++;
					}
				}
				return count;
			}

			// Maps a filtered position to the underlying item by scanning for qualifying rows.
			// With qualifying items at underlying indexes 1 and 3, position 0 gives index 1 and
			// position 1 gives index 3; any other position returns null. Each call is a linear
			// scan.
			@Override
			public SelectItem<ApkInfo> getItem(int position) {
				int num = -1;
				SelectItem<ApkInfo> temp = null;
				int numCount = super.getCount();
				for (int i = 0; i < numCount; i++) {
					SelectItem<ApkInfo> tempItem = super.getItem(i);
					if (tempItem.data.canMove && (!tempItem.data.onSDCard)) {
						num++;
						if (num == position) {
							temp = tempItem;
							break;
						}
					}
				}
				return temp;
			}
		};

		mMultiSelectAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				setSelectedCount(getSelectedCount());
			}

			@Override
			public void onInvalidated() {
				super.onInvalidated();
			}
		});
		mListView.setAdapter(this.mMultiSelectAdapter);
		setSelectedCount(getSelectedCount());
	}

	public void hide() {
		baseView.setVisibility(View.GONE);
		// Clearing the adapter makes getSelectedCount return 0 and both bottom listeners do
		// nothing.
		mListView.setAdapter(null);
		mMultiSelectAdapter = null;
	}

	public void show() {
		baseView.setVisibility(View.VISIBLE);
	}

	/**
	 * For example, a count of 3 in MOVE_PAGE gives the title "批量移动(3)", and in any other mode
	 * "批量卸载(3)".
	 */
	public void setSelectedCount(int count) {
		mCountItem.setTitle((mMode == SystemUninstallerActivity.MOVE_PAGE ? "批量移动("
				: "批量卸载(") + count + ")");
	}

	public void onPackageRemoved(SelectItem<ApkInfo> packageInfo) {
		if (mMultiSelectAdapter != null) {
			// With notify-on-change on, ArrayAdapter.remove calls notifyDataSetChanged, which
			// fires the registered observer and refreshes the count.
			mMultiSelectAdapter.setNotifyOnChange(true);
			mMultiSelectAdapter.remove(packageInfo);
		}
	}

	public void notifyDataSetChanged() {
		if (mMultiSelectAdapter != null) {
			mMultiSelectAdapter.notifyDataSetChanged();
		}
	}

	public int getSelectedCount() {
		if (mMultiSelectAdapter == null) {
			return 0;
		}
		int count = 0;
		// Goes through the adapter's getCount and getItem, so in move mode only the filtered rows
		// are counted.
		for (int i = mMultiSelectAdapter.getCount() - 1; i >= 0; i--) {
			SelectItem<ApkInfo> item = mMultiSelectAdapter.getItem(i);
			if (item.isSelected) {
				count++;
			}
		}
		return count;
	}

	class MultiSelectAdapter extends ArrayAdapter<SelectItem<ApkInfo>> {
		
		/**
		 * Field initializers run after the ArrayAdapter constructor, so getContext is already
		 * available here; the colours are read once per adapter.
		 */
		int selectedColor = getContext().getResources().getColor(
				R.color.listItem_selected);
		int normalColor = getContext().getResources().getColor(
				R.color.listItem_bg);
		
		public MultiSelectAdapter(Context context,
				List<SelectItem<ApkInfo>> objects) {
			super(context, 0, objects);
		}

		public ArrayList<ApkInfo> getSelectedItems() {
			ArrayList<ApkInfo> list = new ArrayList<ApkInfo>();
			for (int i = getCount() - 1; i >= 0; i--) {
				SelectItem<ApkInfo> item = getItem(i);
				if (item.isSelected) {
					list.add(item.data);
				}
			}
			return list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectItem<ApkInfo> selectItem = getItem(position);
			return selectItem.data.systemApp ? getSystemView(selectItem,
					position, convertView, parent) : getUserView(selectItem,
					position, convertView, parent);
		}

		@SuppressWarnings("unchecked")
		public void onSelecteClick(View v) {
			SelectItem<ApkInfo> tempItem = (SelectItem<ApkInfo>) v
					.getTag();
			if (tempItem != null) {
				tempItem.isSelected = !tempItem.isSelected;
				((ImageView) v)
						.setImageResource(tempItem.isSelected ? R.drawable.check_on
								: R.drawable.check_off);
				setSelectedCount(getSelectedCount());

				// Finds the row by the "view_" + packageName tag set in the getter methods, and
				// returns the first match. A row that is scrolled out of view is not found and is
				// simply skipped.
				View itemView = mListView.findViewWithTag("view_"
						+ tempItem.data.packageName);
				if (itemView != null) {
					itemView.setBackgroundColor(tempItem.isSelected ? selectedColor : normalColor);
				}
				if (tempItem.isSelected) {
					mActivity.checkAdmin(tempItem.data);
				}
			}
		}

		private View getUserView(SelectItem<ApkInfo> selectItem, int position,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.user_item,
						null);
			}
			// This tag is what onSelecteClick searches for to recolour the row.
			convertView.setTag("view_" + selectItem.data.packageName);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.appname = (TextView) convertView
					.findViewById(R.id.appname);
			viewHolder.appname.setSelected(true);
			viewHolder.tips = (TextView) convertView.findViewById(R.id.version);
			viewHolder.tips.setSelected(true);
			viewHolder.icon.setImageDrawable(selectItem.data.icon);
			viewHolder.appname.setText(selectItem.data.name);

			StringBuilder stringBuilder = new StringBuilder("大小:");
			stringBuilder.append(Formatter.formatFileSize(getContext(),
					selectItem.data.fileSize));
			stringBuilder.append(" ");
			if (selectItem.data.onSDCard) {
				stringBuilder.append("装于SD卡");
			} else {
				stringBuilder.append("装在手机");
			}

			viewHolder.tips.setText(stringBuilder.toString());

			final ImageView uninstall = ((ImageView) convertView
					.findViewById(R.id.uninstall));
			// Tagging the check image with its SelectItem lets the click handler find the item
			// without knowing its position.
			uninstall.setTag(selectItem);
			uninstall.setImageResource(selectItem.isSelected ? R.drawable.check_on
					: R.drawable.check_off);
			// The background is set on every bind, so a recycled row never keeps the colour of the
			// item it showed before.
			convertView.setBackgroundColor(selectItem.isSelected ? selectedColor : normalColor);

			uninstall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onSelecteClick(view);
				}
			});
			return convertView;
		}

		private View getSystemView(SelectItem<ApkInfo> selectItem,
				int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.system_item,
						null);
			}
			convertView.setTag("view_" + selectItem.data.packageName);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.appname = (TextView) convertView
					.findViewById(R.id.appname);
			viewHolder.appname.setSelected(true);
			viewHolder.tips = (TextView) convertView.findViewById(R.id.version);
			viewHolder.tips.setSelected(true);

			viewHolder.icon.setImageDrawable(selectItem.data.icon);
			viewHolder.appname.setText(selectItem.data.name);

			// lastIndexOf returns -1 only when the substring is missing. So "com.example.app" gets
			// the green tip, while "com.google.maps" or "com.android.phone" gets the red one.
			if (selectItem.data.packageName.lastIndexOf("android") == -1
					&& selectItem.data.packageName.lastIndexOf("google") == -1) {
				viewHolder.tips.setTextColor(Color.rgb(0x11, 0xcc, 0x11));
				viewHolder.tips.setText("建议谨慎删除");
			} else {
				viewHolder.tips.setTextColor(Color.rgb(0xcc, 0x11, 0x11));
				viewHolder.tips.setText("建议不要删除");
			}

			final ImageView uninstall = ((ImageView) convertView
					.findViewById(R.id.uninstall));
			uninstall.setTag(selectItem);
			uninstall.setImageResource(selectItem.isSelected ? R.drawable.check_on
					: R.drawable.check_off);
			convertView.setBackgroundColor(selectItem.isSelected ? selectedColor : normalColor);

			uninstall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onSelecteClick(view);
				}
			});
			return convertView;
		}
	}

	/**
	 * Groups a row's text and icon views while a row is being bound.
	 */
	static class ViewHolder {
		public TextView appname;
		public TextView tips;
		public ImageView icon;
	}

}
