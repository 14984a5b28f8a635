package com.renremex.systemuninstaller;

import android.view.View;
import android.widget.TextView;

/**
 * A header item of R.layout.count_item: a title and a count. mCountView is public so that the
 * count can be shown somewhere else, such as on a tab.
 */
public class CountItem {
	private View mBaseView;
	private TextView mTitleView;
	public TextView mCountView;

	public CountItem(View view) {
		mBaseView = view;
		mTitleView = (TextView) view.findViewById(R.id.title);
		mCountView = (TextView) view.findViewById(R.id.count);
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	public void setCount(String count) {
		mCountView.setText(count);
	}

	public void setCount(int count) {
		setCount(String.valueOf(count));
	}

	public void show(boolean show) {
		mBaseView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
