// Stand-in for the ad/offer-wall SDK's banner ad view (the SDK's own obfuscated name kept): a
// plain vertical layout with a title TextView (id 2) and a TextView (id 3) saying it is an ad
// placeholder. Loads nothing.
package com.nono;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class A349bff8d9cbc48d3929092b83a81ea85 extends LinearLayout {

	private int mDelayTime;

	public A349bff8d9cbc48d3929092b83a81ea85(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
		TextView title = new TextView(activity);
		title.setId(2);
		title.setText("Ad");
		addView(title);
		TextView text = new TextView(activity);
		text.setId(3);
		text.setText("Ad placeholder: no ads are loaded here");
		addView(text);
	}

	public void setDelayTime(int seconds) {
		mDelayTime = seconds;
	}

	public void setBgColor(int color) {
		setBackgroundColor(color);
	}
}
