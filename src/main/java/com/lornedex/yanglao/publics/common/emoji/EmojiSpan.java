/*
 * Draws an emoji image in place of its bracket text. The constructor maps the text to a drawable
 * id through EmojiUtil, and getDrawable loads that drawable on first use, sized to a square of
 * MyApp.emojiSize.
 */
package com.lornedex.yanglao.publics.common.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.lornedex.yanglao.publics.MyApp;

class EmojiSpan extends DynamicDrawableSpan {
	private final Context context;
	private Drawable drawable;
	private final int drawableRes;

	public EmojiSpan(Context ctx, String emojiText) {
		context = ctx;
		String emojiName = EmojiUtil.textToName.get(emojiText);
		drawableRes = EmojiUtil.getDrawableId(emojiName);
	}

	@Override
	public Drawable getDrawable() {
		// Loaded once and then cached; if loading throws, null is returned and the next call tries
		// again.
		if (drawable == null) {
			try {
				drawable = context.getResources().getDrawable(drawableRes);
				drawable.setBounds(0, 0, MyApp.emojiSize, MyApp.emojiSize);
			} catch (Exception e) {
			}
		}
		return drawable;
	}
}
