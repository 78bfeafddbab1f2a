/*
 * Connects an activity's comment bar (send button, input field and emoji toggle) to a paged emoji
 * panel, and coordinates the panel with the system keyboard. The constructor finds every view by
 * id and builds a ViewPager whose pages are EmojiFragment instances over emojiPages. It also adds
 * dot indicators, which EmojiPageListener moves as the page changes. A global layout listener
 * compares the window's visible height with the height seen on the first layout to track the
 * system keyboard, and it finishes a delayed show of the panel. Picked emoji come back through
 * insertEmoji and deleteChar, and a text watcher turns inserted bracket text into image spans.
 */
package com.lornedex.yanglao.publics.common.emoji;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.SimpleTextWatcher;
import com.lornedex.yanglao.publics.util.ViewUtil;

public class EmojiKeyboard {

	/**
	 * Four pages of twenty emoji names each, and every page ends with the delete name that
	 * EmojiFragment treats as its last slot; each name must be a drawable field, and each emoji
	 * name must be a key of EmojiUtil.nameToText.
	 */
	static String[][] emojiPages = {
			new String[] { "emoji_1", "emoji_2", "emoji_3", "emoji_4",
					"emoji_5", "emoji_6", "emoji_7", "emoji_8", "emoji_9",
					"emoji_10", "emoji_11", "emoji_12", "emoji_13", "emoji_14",
					"emoji_15", "emoji_16", "emoji_17", "emoji_18", "emoji_19",
					"emoji_20", "ic_keyboard_delete" },
			new String[] { "emoji_21", "emoji_22", "emoji_23", "emoji_24",
					"emoji_25", "emoji_26", "emoji_27", "emoji_28", "emoji_29",
					"emoji_30", "emoji_31", "emoji_32", "emoji_33", "emoji_34",
					"emoji_35", "emoji_36", "emoji_37", "emoji_38", "emoji_39",
					"emoji_40", "ic_keyboard_delete" },
			new String[] { "emoji_41", "emoji_42", "emoji_43", "emoji_44",
					"emoji_45", "emoji_46", "emoji_47", "emoji_48", "emoji_49",
					"emoji_50", "emoji_51", "emoji_52", "emoji_53", "emoji_54",
					"emoji_55", "emoji_56", "emoji_57", "emoji_58", "emoji_59",
					"emoji_60", "ic_keyboard_delete" },
			new String[] { "emoji_61", "emoji_62", "emoji_63", "emoji_64",
					"emoji_65", "emoji_66", "emoji_67", "emoji_68", "emoji_69",
					"emoji_70", "emoji_71", "emoji_72", "emoji_73", "emoji_74",
					"emoji_75", "emoji_76", "emoji_77", "emoji_78", "emoji_79",
					"emoji_80", "ic_keyboard_delete" }, };

	private EmojiPageListener pageListener = new EmojiPageListener();
	class EmojiPageListener extends ViewPager.SimpleOnPageChangeListener {
		/**
		 * Index of the dot currently marked as selected; it must match the first dot selected in
		 * setupIndicators, which is why reset is called once the pager is set up.
		 */
		int currentPosition = 0;

		public void reset() {
			currentPosition = 0;
		}
		@Override
		public void onPageSelected(int position) {
			// Unmarks the previous dot and marks the new one; positions come from the pager, so
			// indicatorLayout must hold one child per page.
			View preIndicator = indicatorLayout.getChildAt(currentPosition);
			View nowIndicator = indicatorLayout.getChildAt(position);
			preIndicator.setBackgroundResource(R.drawable.ic_point_normal);
			nowIndicator.setBackgroundResource(R.drawable.ic_point_select);
			currentPosition = position;
		}
	}

	class EmojiPagerAdapter extends FragmentStatePagerAdapter {

		EmojiPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is built each time the pager asks for one, given its page's names and
			// this keyboard as the target for taps.
			EmojiFragment af = new EmojiFragment();
			af.setData(emojiPages[position], EmojiKeyboard.this);
			return af;
		}
		@Override
		public int getCount() {
			return emojiPages.length;
		}
		@Override
		public void restoreState(Parcelable p, ClassLoader ld) {
		}
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	private Activity activity;
	private boolean firstLayout = true;
	private boolean keyboardShown = false;
	/**
	 * Content height recorded when the toggle is checked; a nonzero value means the panel is
	 * waiting for the layout to grow back to at least this height.
	 */
	private int pendingHeight = 0;
	private final View contentView;

	public TextView sendButton;
	public EditText inputEdit;
	private CheckBox emojiToggle;
	private View keyboardLayout;
	private EmojiPagerAdapter pagerAdapter;
	private LinearLayout indicatorLayout;

	/**
	 * Rebuilds one square dot per page, all unselected, then selects the first; size must be at
	 * least 1, or getChildAt(0) returns null.
	 */
	private void setupIndicators(int size) {
		indicatorLayout.removeAllViews();
		int indicatorWidth = activity.getResources().getDimensionPixelSize(
				R.dimen.point_width);
		int indicatorMargin = activity.getResources().getDimensionPixelSize(
				R.dimen.point_margin);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				indicatorWidth, indicatorWidth);
		layoutParams.leftMargin = indicatorWidth;
		layoutParams.rightMargin = indicatorMargin;
		for (int i = 0; i < size; i++) {
			View indicator = new View(activity);
			indicator.setBackgroundResource(R.drawable.ic_point_normal);
			indicatorLayout.addView(indicator, layoutParams);
		}
		View firstIndicator = indicatorLayout.getChildAt(0);
		firstIndicator.setBackgroundResource(R.drawable.ic_point_select);
	}

	public EmojiKeyboard(FragmentActivity act, View.OnClickListener sendBtnClick) {
		activity = act;

		sendButton = (TextView) act.findViewById(R.id.sendText);
		sendButton.setOnClickListener(sendBtnClick);

		inputEdit = (EditText) act.findViewById(R.id.edt_comment);
		inputEdit.setText("");
		inputEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only insertions longer than two characters are scanned, so single typed
				// characters are skipped, and the scan covers only the inserted range from start
				// to start + count.
				if (count > 2) {
					int len = start + count;
					boolean needCheck = false;
					int preIndex = 0;
					for (int index = start; index < len; index++) {
						// Each '[' restarts the candidate, so in "[[OK]" only "[OK]" is tried; a
						// ']' closes the candidate only when at least one character lies between,
						// so "[]" is rejected (difference 1) and "[a]" passes (difference 2).
						if (s.charAt(index) == '[') {
							needCheck = true;
							preIndex = index;
						} else if (needCheck && s.charAt(index) == ']') {
							if (index - preIndex >= 2) {
								CharSequence emojiSeq = s.subSequence(
										preIndex, index + 1);
								EmojiSpan emojiSpan = new EmojiSpan(activity,
										emojiSeq.toString());
								// Text that is absent from EmojiUtil.textToName still gets a
								// drawable, because getDrawableId falls back to
								// R.drawable.app_icon; the result is null here only when loading
								// the drawable threw.
								if (emojiSpan.getDrawable() != null) {
									inputEdit.getText().setSpan(emojiSpan,
											preIndex, index + 1,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							}
							needCheck = false;
						}
					}
				}
			}
		});

		emojiToggle = (CheckBox) act.findViewById(R.id.cb_popEmoji);
		emojiToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputEdit.requestFocus();
				if (emojiToggle.isChecked()) {
					// Checked with the system keyboard up: remember the content height, call
					// toggleKeyboard with false, and 50 ms later reapply the layout params to
					// force a layout pass, after which the global layout listener shows the panel.
					// Checked with the system keyboard down: show the panel at once and clear the
					// wait.
					pendingHeight = contentView.getHeight();
					if (keyboardShown) {
						ViewUtil.toggleKeyboard(activity, inputEdit, false);
						contentView.postDelayed(new Runnable() {
							@Override
							public void run() {
								contentView.setLayoutParams(contentView
										.getLayoutParams());
							}
						}, 50);
					} else {
						keyboardLayout.setVisibility(View.VISIBLE);
						pendingHeight = 0;
					}
				} else {
					// Unchecked: call toggleKeyboard with true and hide the panel.
					ViewUtil.toggleKeyboard(activity, inputEdit, true);
					keyboardLayout.setVisibility(View.GONE);
				}
			}
		});

		contentView = act.findViewById(android.R.id.content);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The first layout fixes the baseline height. With a baseline of 1848, a
						// later 1100 sets keyboardShown, 1848 again clears it, and a larger value
						// leaves it unchanged.
						if (firstLayout) {
							firstLayout = false;
							initialHeight = getVisibleHeight(activity);
						}
						final int newHeight = getVisibleHeight(activity);

						if (initialHeight == newHeight) {
							keyboardShown = false;
						} else if (initialHeight > newHeight) {
							keyboardShown = true;
						}
						// Completes the delayed show from the toggle once the content view is back
						// to at least pendingHeight.
						if (pendingHeight != 0
								&& contentView.getHeight() >= pendingHeight) {
							keyboardLayout.setVisibility(View.VISIBLE);
							pendingHeight = 0;
						}
					}
				});

		keyboardLayout = act.findViewById(R.id.emojiKeyboardLayout);

		ViewPager mPager = (ViewPager) act.findViewById(R.id.viewPager);
		pagerAdapter = new EmojiPagerAdapter(act.getSupportFragmentManager());
		indicatorLayout = (LinearLayout) activity
				.findViewById(R.id.emojiKeyboardIndicator);
		mPager.addOnPageChangeListener(pageListener);
		// Dots are built before the adapter is set and the listener is reset afterwards, so dot 0
		// is selected and currentPosition is 0 when the first page appears.
		setupIndicators(emojiPages.length);
		mPager.setAdapter(pagerAdapter);
		pageListener.reset();

		inputEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the field hides the panel and unchecks the toggle, so the two stay in
				// step.
				keyboardLayout.setVisibility(View.GONE);
				emojiToggle.setChecked(false);
			}
		});
	}

	private int statusBarHeight, initialHeight;

	/**
	 * Height of the window's visible frame; for example, top 72 and bottom 1920 give 1848. The
	 * value shrinks when the system keyboard covers part of the window. statusBarHeight takes the
	 * frame top only while it is still 0.
	 */
	protected int getVisibleHeight(Activity act) {
		Rect r = new Rect();
		act.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		if (statusBarHeight == 0) {
			statusBarHeight = r.top;
		}
		return r.bottom - r.top;
	}

	public void insertEmoji(String emojiCode) {
		// Inserts at the selection start without removing any selected text, then spans the
		// inserted range; for example, start 5 and "[OK]" give a span over 5..9.
		int selectionStart = inputEdit.getSelectionStart();
		Editable comment = inputEdit.getText();
		comment.insert(selectionStart, emojiCode);
		EmojiSpan emojiSpan = new EmojiSpan(activity, emojiCode);
		comment.setSpan(emojiSpan, selectionStart, emojiCode.length()
				+ selectionStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Reports the emoji panel's visibility, not the system keyboard's.
	 */
	public boolean isKeyboardVisible() {
		return keyboardLayout.getVisibility() == View.VISIBLE;
	}

	public void hideKeyboard() {
		keyboardLayout.setVisibility(View.GONE);
		emojiToggle.setChecked(false);
	}

	public void showKeyboard() {
		ViewUtil.toggleKeyboard(activity, inputEdit, false);
	}

	public void clearInput() {
		inputEdit.setText("");
	}

	public String getInputText() {
		return inputEdit.getText().toString();
	}

	public void deleteChar() {
		// Sends a single DEL key-down to the field, as one backspace press from the soft keyboard.
		KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		inputEdit.dispatchKeyEvent(event);
	}
}
