package com.lornedex.yanglao.publics.common;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.support.v7.app.AlertDialog;
import android.widget.NumberPicker;

public class AddressPickerDialog extends AlertDialog implements
		OnClickListener {

	public interface OnAddressSelectedListener {
		void onAddressSelected(String address, boolean isCancel);
	}

	private OnAddressSelectedListener listener;

	private NumberPicker provincePicker;
	private NumberPicker cityPicker;
	private NumberPicker districtPicker;

	private int provinceIndex;
	private int cityIndex;
	private int districtIndex;

	protected AddressPickerDialog() {
		super(null, 0);
	}

	private String getSelectedAddress() {
		StringBuilder address = new StringBuilder();
		address.append(provincePicker.getDisplayedValues()[provinceIndex]);
		address.append(" ");
		address.append(cityPicker.getDisplayedValues()[cityIndex]);

		String district = districtPicker.getDisplayedValues()[districtIndex];
		if (district != null && district.trim().length() > 0) {
			address.append(" ");
			address.append(district);
		}

		return address.toString();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case BUTTON_POSITIVE:
			provincePicker.clearFocus();
			cityPicker.clearFocus();
			districtPicker.clearFocus();
			if (listener != null) {
				listener.onAddressSelected(getSelectedAddress(), false);
			}
			break;
		case BUTTON_NEUTRAL:
			if (listener != null) {
				listener.onAddressSelected("", true);
			}
			break;
		}
	}

}
