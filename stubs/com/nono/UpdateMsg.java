// Stand-in for the ad/offer-wall SDK's update message: what TheConnect.getUpdateMsg returns when
// a new version is known. Only the fields the app reads.
package com.nono;

public class UpdateMsg {

	public String softVer;
	public String softUrl;
	public String memo;

	public UpdateMsg() {
	}

	public UpdateMsg(String softVer, String softUrl, String memo) {
		this.softVer = softVer;
		this.softUrl = softUrl;
		this.memo = memo;
	}
}
