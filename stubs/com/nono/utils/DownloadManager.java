// Stand-in for the ad/offer-wall SDK's downloader: hands the download on to the platform's
// android.app.DownloadManager (one Request for the params' url, to dir/name).
package com.nono.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class DownloadManager {

	private static final String TAG = "nono";

	private static DownloadManager sInstance;

	private DownloadManager() {
	}

	public static synchronized DownloadManager getInstanse(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadManager();
		}
		return sInstance;
	}

	/**
	 * Enqueues the download with the platform's DownloadManager and returns its id, or -1 when it
	 * could not be enqueued. The listener is not called (the app passes null).
	 */
	public long download(Context context, DownloadParams params, Object listener) {
		if (params == null || TextUtils.isEmpty(params.url)) {
			Log.w(TAG, "download: no url");
			return -1;
		}
		try {
			Uri uri = Uri.parse(params.url);
			android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(uri);
			String name = params.fileName;
			if (TextUtils.isEmpty(name)) {
				name = uri.getLastPathSegment();
			}
			if (TextUtils.isEmpty(name)) {
				name = (TextUtils.isEmpty(params.packageName) ? "download" : params.packageName) + ".apk";
			}
			request.setTitle(name);
			if (params.dir != null) {
				request.setDestinationUri(Uri.fromFile(new File(params.dir, name)));
			}
			android.app.DownloadManager dm = (android.app.DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			if (dm == null) {
				Log.w(TAG, "download: no DownloadManager");
				return -1;
			}
			return dm.enqueue(request);
		} catch (RuntimeException e) {
			Log.w(TAG, "download: could not enqueue " + params.url, e);
			return -1;
		}
	}
}
