/*
 * Finds a RelativeLayout by id in the given activity and sets up the shared TheConnect instance:
 * ad-free points are set to FREE, and ad-free mode is turned on when ConfigHelper reports it. It
 * then builds an A349bff8d9cbc48d3929092b83a81ea85 view, recolours it and adds it to that layout.
 * All of this runs inside the constructor, so the activity's content view must already be set.
 */
package com.renremex.systemuninstaller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nono.A349bff8d9cbc48d3929092b83a81ea85;
import com.nono.TheConnect;

public class AdViewHelper {
	private Activity mActivity;
	private RelativeLayout baseLayout;
	private ConfigHelper mConfigHelper;

	public static int FREE = 1;
	private int layoutId;

	public AdViewHelper(Activity activity, int id) {
		this.layoutId = id;
		mActivity = activity;
		mConfigHelper = new ConfigHelper(activity);
		// If the id is not in the activity's current layout, baseLayout is null and the addView
		// call in initAd throws.
		baseLayout = (RelativeLayout) activity.findViewById(layoutId);
		TheConnect.getInstance(activity).setAdFreePoints(FREE);
		if (mConfigHelper.isAdFree()) {
			TheConnect.getInstance(activity).setAdFree(true);
		}
		initAd();
	}

	public static boolean isShowAd(Context context) {
		return TheConnect.getInstance(context).isShowAd();
	}

	private void initAd() {
		A349bff8d9cbc48d3929092b83a81ea85 adViewLayout = new A349bff8d9cbc48d3929092b83a81ea85(
				mActivity);
		// The casts assume the children with ids 2 and 3 are TextViews; a missing child returns
		// null and setTextColor throws.
		TextView textView = (TextView) adViewLayout.findViewById(2);
		textView.setTextColor(Color.WHITE);
		TextView textView2 = (TextView) adViewLayout.findViewById(3);
		textView2.setTextColor(Color.GRAY);
		adViewLayout.setDelayTime(10);
		adViewLayout.setBgColor(Color.BLACK);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		baseLayout.addView(adViewLayout, layoutParams);
	}

	/**
	 * Static factory that behaves exactly like calling the constructor.
	 */
	public static AdViewHelper initAd(Activity activity, int id) {
		return new AdViewHelper(activity, id);
	}
}
