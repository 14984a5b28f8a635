// Stand-in for the ad/offer-wall SDK's update-check callback: TheConnect.update answers here.
package com.nono;

public interface IUpdateListener {

	/** 0 = a new version (see TheConnect.getUpdateMsg), 1 = no new version, 2 = network failed, 3 = check failed. */
	void onUpdateReturned(int updateStatus);
}
