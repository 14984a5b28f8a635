/*
 * Finds what an uninstalled package left on external storage and, when something is there, asks
 * the user in a system-alert dialog whether to clear it. findClearInfo collects the candidate
 * paths that exist into a serializable ClearInfo. showClear sizes them, builds the dialog, and on
 * confirmation hands the ClearInfo and the size to MoveService as intent extras. ClearInfo walks
 * the directory trees recursively to sum sizes and to delete.
 */
package com.renremex.systemuninstaller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.WindowManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * After an uninstall, finds the files the package left on external storage and offers to clear
 * them.
 */
public class ClearHelper {

	private Context mContext;

	public ClearHelper(Context context) {
		// The caller's context is not kept; only the application context is, so the helper holds
		// no activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * What a package leaves on external storage: Android/data/<pkg>, Android/obb/<pkg> and a
	 * top-level folder named after the package.
	 */
	public static ClearInfo findClearInfo(String pkg) {
		ClearInfo clearInfo = new ClearInfo(pkg);
		File root = Environment.getExternalStorageDirectory();
		File[] candidates = new File[] {
				new File(root, "Android/data/" + pkg),
				new File(root, "Android/obb/" + pkg), new File(root, pkg) };
		// Only candidates that exist at call time are recorded, so an empty ClearInfo means
		// nothing was found and showClear returns without a dialog.
		for (File file : candidates) {
			if (file.exists()) {
				clearInfo.files.add(file.getAbsolutePath());
			}
		}
		return clearInfo;
	}

	/**
	 * When anything is left, a system-alert dialog asks whether to clear it; MoveService deletes
	 * it.
	 */
	public void showClear(final String pkg) {
		final ClearInfo clearInfo = findClearInfo(pkg);
		if (clearInfo.isEmpty()) {
			return;
		}
		final long size = clearInfo.getSize();
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle("温馨提示");
		StringBuilder message = new StringBuilder();
		message.append("检测到已卸载的软件(");
		message.append(pkg);
		message.append(")残留了");
		message.append(Formatter.formatFileSize(mContext, size));
		message.append("的文件，是否清理？");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mContext, MoveService.class);
				intent.putExtra(MoveService.EXTRA_ACTION, MoveService.ACTION_CLEAR);
				intent.putExtra(MoveService.EXTRA_OBJ, clearInfo);
				intent.putExtra(MoveService.EXTRA_SIZE, size);
				mContext.startService(intent);
			}
		});
		builder.setNegativeButton("取消", null);
		CustomDialog d = builder.create(true);
		// The window type is set before show(). With an application context there is no activity
		// window to attach to, so the dialog relies on the system-alert type to appear.
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		d.show();
	}

	public static class ClearInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public String pkg;
		public ArrayList<String> files = new ArrayList<String>();

		public ClearInfo(String pkg) {
			this.pkg = pkg;
		}

		public boolean isEmpty() {
			return files.isEmpty();
		}

		public long getSize() {
			long size = 0;
			for (String path : files) {
				size += sizeOf(new File(path));
			}
			return size;
		}

		public boolean deleteFiles() {
			boolean ok = true;
			for (String path : files) {
				ok &= delete(new File(path));
			}
			return ok;
		}

		/**
		 * A plain file counts its own length. For a directory that length is replaced by the sum
		 * of its children, so a folder holding files of 10 and 20 bytes counts as 30. listFiles
		 * returns null for a plain file, which ends the recursion.
		 */
		private static long sizeOf(File file) {
			long size = file.length();
			File[] children = file.listFiles();
			if (children != null) {
				size = 0;
				for (File child : children) {
					size += sizeOf(child);
				}
			}
			return size;
		}

		/**
		 * Children go first because File.delete fails on a non-empty directory. One failure
		 * anywhere makes the result false, but the remaining files are still tried.
		 */
		private static boolean delete(File file) {
			boolean ok = true;
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					ok &= delete(child);
				}
			}
			return file.delete() && ok;
		}
	}
}
