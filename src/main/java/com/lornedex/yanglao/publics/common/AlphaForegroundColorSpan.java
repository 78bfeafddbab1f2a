/*
 * Foreground color span that draws its color with an extra alpha factor from 0 to 1 scaling the
 * opacity.
 */
package com.lornedex.yanglao.publics.common;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * 半透明的forgroundcolorSpan
 */
@SuppressLint("ParcelCreator")
public class AlphaForegroundColorSpan extends ForegroundColorSpan {

	private float alpha;

	protected AlphaForegroundColorSpan() {
		super(0);

	}

	private int getAlphaColor() {
		int foregroundColor = getForegroundColor();
		// The alpha factor is multiplied into 255 and truncated, so an alpha of 0.5 gives an
		// opacity of 127 with the RGB channels kept.
		return Color.argb((int) (255 * alpha), Color.red(foregroundColor),
				Color.green(foregroundColor), Color.blue(foregroundColor));
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(getAlphaColor());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Writes the alpha after the fields the parent class writes, so any reader must read it in
		// that order.
		dest.writeFloat(alpha);
	}

}
