// Stand-in for the ad/offer-wall SDK's kind of download; the app only uses Normal.
package com.nono.utils;

public enum DownloadType {
	Normal
}
