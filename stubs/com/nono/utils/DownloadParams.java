// Stand-in for the ad/offer-wall SDK's download description: the 11-argument constructor the app
// calls. DownloadManager.download reads url, fileName, packageName and dir; the rest are kept only
// because the app passes them.
package com.nono.utils;

import java.io.File;

public class DownloadParams {

	public final int id;
	public final DownloadType type;
	public final int version;
	public final String url;
	public final String fileName;
	public final String packageName;
	public final File dir;
	public final int size;
	public final String iconUrl;
	public final String md5;
	public final int flag;

	public DownloadParams(int id, DownloadType type, int version, String url, String fileName,
			String packageName, File dir, int size, String iconUrl, String md5, int flag) {
		this.id = id;
		this.type = type;
		this.version = version;
		this.url = url;
		this.fileName = fileName;
		this.packageName = packageName;
		this.dir = dir;
		this.size = size;
		this.iconUrl = iconUrl;
		this.md5 = md5;
		this.flag = flag;
	}
}
