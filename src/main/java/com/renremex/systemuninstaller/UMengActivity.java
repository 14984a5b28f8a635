package com.renremex.systemuninstaller;

import android.app.Activity;

import com.mobclick.android.MobclickAgent;

/**
 * Base activity that reports its resume and pause to the analytics agent.
 */
public class UMengActivity extends Activity {

	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
