/*
 * Switches a shared "blank" placeholder layout between hidden and an empty or offline state with
 * an icon, a message and a retry button. showState decides whether retry is visible, and
 * applyState shows the placeholder only when count is 0.
 */
package com.lornedex.yanglao.publics.common;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;

public class ViewStateHelper {

	public static void showState(int count, boolean hasNetwork,
			View blankLayout, OnClickListener retryListener) {
		showState(count, hasNetwork, blankLayout, retryListener, "");
	}

	public static void showState(int count, boolean hasNetwork,
			View blankLayout, OnClickListener retryListener, String blankText) {

		if (blankLayout != null) {
			View retry = blankLayout.findViewById(R.id.btn_retry);
			// The retry button is shown and wired only when there is no network; otherwise it is
			// made invisible and keeps whatever listener it had.
			if (!hasNetwork) {
				retry.setVisibility(View.VISIBLE);
				retry.setOnClickListener(retryListener);
			} else {
				retry.setVisibility(View.INVISIBLE);
			}
			applyState(count, hasNetwork, blankLayout, blankText);
		}

	}

	private static void applyState(int count, boolean hasNetwork,
			View blankLayout, String blankText) {
		// Any non-zero count hides the placeholder entirely, so callers pass the number of loaded
		// items.
		boolean show = count == 0;
		if (show) {
			blankLayout.setVisibility(View.VISIBLE);
			
			int iconResId=R.drawable.ic_exception_blank;
			// With no caller text, the message stays empty and only the icon reflects the network
			// state; with caller text, the text is kept and the icon switches to the offline one
			// only when there is no network.
			if (blankText.isEmpty()) {
				if (!hasNetwork) {
					blankText = "";
					iconResId=R.drawable.ic_exception_no_network;
				} else {
					blankText = "";
					iconResId=R.drawable.ic_exception_blank;
				}
			}else{
				if (!hasNetwork){
					iconResId=R.drawable.ic_exception_no_network;
				}
			}

			blankLayout.findViewById(R.id.icon)
					.setBackgroundResource(iconResId);

			((TextView) blankLayout.findViewById(R.id.tv_message))
					.setText(blankText);
		} else {
			blankLayout.setVisibility(View.GONE);
		}
	}

	public static void hide(View blankLayout) {
		blankLayout.setVisibility(View.GONE);
	}

}
