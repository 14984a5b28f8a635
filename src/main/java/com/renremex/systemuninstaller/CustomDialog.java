/*
 * Builds the app's own dialog on R.layout.customdialog. The Builder records a title, a message, an
 * optional item list with an optional checked row, and the text and listener for each of three
 * buttons. create() fills the layout, hides the message area when no message is set, adds a
 * ListView for the items, and hides unset buttons, or the whole footer when none is set. show() is
 * create(true) followed by showing the dialog.
 */
package com.renremex.systemuninstaller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The app's dialog on R.layout.customdialog: a title, a message or a list of items, and up to three
 * buttons. A button calls its listener, if any, and then closes the dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.DamiTheme_AlertDialog);
	}

	public static class Builder {
		private Context mContext;
		private String mTitle;
		private CharSequence mMessage;
		/**
		 * Slot 0 is positive, 1 is neutral and 2 is negative. create() pairs these slots in the
		 * same order with buttonIds and whiches.
		 */
		private String[] mButtonTexts = new String[3];
		private DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[3];
		private String[] mItems;
		/**
		 * -1 means a plain item list. Any value of 0 or more makes create() use single-choice rows
		 * with that row checked.
		 */
		private int mCheckedItem = -1;
		private DialogInterface.OnClickListener mItemsListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setPositiveButton(String text,
				DialogInterface.OnClickListener listener) {
			return setButton(0, text, listener);
		}

		public Builder setNeutralButton(String text,
				DialogInterface.OnClickListener listener) {
			return setButton(1, text, listener);
		}

		public Builder setNegativeButton(String text,
				DialogInterface.OnClickListener listener) {
			return setButton(2, text, listener);
		}

		private Builder setButton(int index, String text,
				DialogInterface.OnClickListener listener) {
			mButtonTexts[index] = text;
			mButtonListeners[index] = listener;
			return this;
		}

		public Builder setItems(int itemsId,
				DialogInterface.OnClickListener listener) {
			return setItems(mContext.getResources().getStringArray(itemsId),
					listener);
		}

		public Builder setItems(String[] items,
				DialogInterface.OnClickListener listener) {
			mItems = items;
			mItemsListener = listener;
			return this;
		}

		public Builder setSingleChoiceItems(int itemsId, int checkedItem,
				DialogInterface.OnClickListener listener) {
			// setItems never resets mCheckedItem, so the index stays in effect for the items
			// passed on the next line.
			mCheckedItem = checkedItem;
			return setItems(itemsId, listener);
		}

		public CustomDialog create(boolean cancelable) {
			final CustomDialog dialog = new CustomDialog(mContext);
			// The layout supplies its own title view, so the window title is removed.
			// requestWindowFeature has to come before setContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.customdialog);
			dialog.setCancelable(cancelable);
			((TextView) dialog.findViewById(R.id.title)).setText(mTitle);
			TextView message = (TextView) dialog.findViewById(R.id.message);
			if (mMessage != null) {
				message.setText(mMessage);
			} else {
				dialog.findViewById(R.id.scrollView).setVisibility(View.GONE);
			}
			if (mItems != null) {
				ListView listView = new ListView(dialog.getContext());
				int itemLayout = mCheckedItem >= 0 ? android.R.layout.simple_list_item_single_choice
						: android.R.layout.simple_list_item_1;
				listView.setAdapter(new ArrayAdapter<String>(dialog.getContext(),
						itemLayout, mItems));
				if (mCheckedItem >= 0) {
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					listView.setItemChecked(mCheckedItem, true);
				}
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (mItemsListener != null) {
							// A chosen item reports its position as which. Unlike the buttons, it
							// does not dismiss the dialog.
							mItemsListener.onClick(dialog, position);
						}
					}
				});
				((ViewGroup) dialog.findViewById(R.id.content)).addView(listView);
			}
			int[] buttonIds = { R.id.positiveText, R.id.neutralText,
					R.id.negativeText };
			int[] whiches = { DialogInterface.BUTTON_POSITIVE,
					DialogInterface.BUTTON_NEUTRAL,
					DialogInterface.BUTTON_NEGATIVE };
			boolean hasButton = false;
			for (int i = 0; i < buttonIds.length; i++) {
				Button button = (Button) dialog.findViewById(buttonIds[i]);
				// A button with no text is hidden even if it has a listener. For example, setting
				// only positive and negative leaves the neutral button GONE.
				if (mButtonTexts[i] == null) {
					button.setVisibility(View.GONE);
					continue;
				}
				hasButton = true;
				button.setText(mButtonTexts[i]);
				final DialogInterface.OnClickListener listener = mButtonListeners[i];
				final int which = whiches[i];
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							// The listener runs before dismiss(). A null listener, as ClearHelper
							// passes for its cancel button, just closes the dialog.
							listener.onClick(dialog, which);
						}
						dialog.dismiss();
					}
				});
			}
			if (!hasButton) {
				dialog.findViewById(R.id.footer).setVisibility(View.GONE);
			}
			return dialog;
		}

		public CustomDialog show() {
			CustomDialog dialog = create(true);
			dialog.show();
			return dialog;
		}
	}
}
