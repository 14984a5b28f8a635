/*
 * Wraps a ViewSwitcher toolbar. It finds the sort, batch, exit-batch and move-to buttons and the
 * search checkbox inside it, and sends all their events to one OnButtonItemClickListener. It also
 * flips the switcher between child 0 and child 1 when batch mode is entered or left. The view
 * passed in must itself be a ViewSwitcher that contains those ids.
 */
package com.renremex.systemuninstaller;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ViewSwitcher;

public class ButtonItem implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	public interface OnButtonItemClickListener {
		public void onClickSort();

		public void onShowSearch(boolean flag);

		public void onClickBatch();

		public void onClickExitBatch();

		public void onClickMoveTo();
	}

	public Button mSortButton;
	public Button mBatchButton;
	public Button mMoveToButton;
	public CheckBox mSearchCheckBox;
	private Button mExitBatchButton;
	private View mBaseView;
	private OnButtonItemClickListener mItemClickListener;
	private ViewSwitcher mModeSwitcher;

	public ButtonItem(View view) {
		mBaseView = view;
		// The cast throws ClassCastException if the view given is not a ViewSwitcher.
		mModeSwitcher = (ViewSwitcher) mBaseView;
		mSortButton = (Button) mBaseView.findViewById(R.id.sort);
		mSortButton.setOnClickListener(this);

		mBatchButton = (Button) mBaseView.findViewById(R.id.batch);
		mBatchButton.setOnClickListener(this);
		
		mExitBatchButton = (Button) mBaseView.findViewById(R.id.exitBatch);
		mExitBatchButton.setOnClickListener(this);
		
		mMoveToButton = (Button) mBaseView.findViewById(R.id.moveTo);
		mMoveToButton.setOnClickListener(this);
		// Starts hidden; the field is public so callers can show it.
		mMoveToButton.setVisibility(View.GONE);

		mSearchCheckBox = (CheckBox) mBaseView.findViewById(R.id.search);
		mSearchCheckBox.setOnCheckedChangeListener(this);
	}

	/**
	 * Child 1 is the batch toolbar and child 0 the normal one, following the order of the
	 * switcher's children.
	 */
	public void setBatchMode(boolean batch) {
		if (batch) {
			mModeSwitcher.setDisplayedChild(1);
		} else {
			mModeSwitcher.setDisplayedChild(0);
		}
	}

	public void setOnButtonItemClickListener(OnButtonItemClickListener listener) {
		mItemClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by comparing ids, so two buttons sharing an id would both reach
		// the first matching branch.
		if (v.getId() == mSortButton.getId()) {
			if (mItemClickListener != null) {
				mItemClickListener.onClickSort();
			}
		} else if (v.getId() == mBatchButton.getId()) {
			if (mItemClickListener != null) {
				mItemClickListener.onClickBatch();
				// The switcher flips only after the listener runs, and only if one is set; without
				// a listener, batch and exit clicks change nothing.
				setBatchMode(true);
			}
		} else if (v.getId() == mExitBatchButton.getId()) {
			if (mItemClickListener != null) {
				mItemClickListener.onClickExitBatch();
				setBatchMode(false);
			}
		} else if (v.getId() == mMoveToButton.getId()) {
			if (mItemClickListener != null) {
				mItemClickListener.onClickMoveTo();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (mItemClickListener != null) {
			mItemClickListener.onShowSearch(isChecked);
		}
	}
}
