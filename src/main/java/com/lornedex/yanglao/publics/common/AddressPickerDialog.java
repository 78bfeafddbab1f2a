/*
 * Dialog for choosing a province, city and district from three side-by-side NumberPickers filled
 * from a nested JSON region array. Changing a higher picker stores its index and refills every
 * picker below it, and each refill resets the lower indices to 0. The three index fields, not the
 * pickers' own values, decide which displayed names are read. The confirm button reports "province
 * city" plus the district when it is not blank, and the cancel button reports an empty string with
 * isCancel true.
 */
package com.lornedex.yanglao.publics.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import org.json.JSONArray;

public class AddressPickerDialog extends AlertDialog implements
		OnClickListener {

	public interface OnAddressSelectedListener {
		void onAddressSelected(String address, boolean isCancel);
	}

	private OnAddressSelectedListener listener;

	private NumberPicker provincePicker;
	private NumberPicker cityPicker;
	private NumberPicker districtPicker;

	/**
	 * Each index points into the displayed values of its picker, so it must be reset whenever that
	 * picker's list is replaced.
	 */
	private int provinceIndex;
	private int cityIndex;
	private int districtIndex;

	protected AddressPickerDialog() {
		super(null, 0);
	}

	/**
	 * Picks three levels from the region tree: a JSON array of {"name", "children"} nodes whose
	 * last level is an array of names.
	 */
	public AddressPickerDialog(Context context, final JSONArray regions, OnAddressSelectedListener listener) {
		super(context, 0);
		this.listener = listener;
		setTitle("选择地区");
		LinearLayout layout = new LinearLayout(context);
		provincePicker = new NumberPicker(context);
		cityPicker = new NumberPicker(context);
		districtPicker = new NumberPicker(context);
		for (NumberPicker picker : new NumberPicker[]{provincePicker, cityPicker, districtPicker}) {
			// Blocking descendant focus keeps the pickers' inner text field from taking focus and
			// opening the keyboard, so values change only by scrolling.
			picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		setView(layout);
		setValues(provincePicker, names(regions));
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				provinceIndex = newVal;
				showCities(regions);
			}
		});
		cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				cityIndex = newVal;
				showDistricts(regions);
			}
		});
		districtPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				districtIndex = newVal;
			}
		});
		// Fills the city and district pickers for province 0, since the change listeners run only
		// on user changes.
		showCities(regions);
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEUTRAL, "取消", this);
	}

	private void showCities(JSONArray regions) {
		cityIndex = 0;
		// Resets cityIndex before refilling, and then refills the districts, so a new province
		// always starts at its first city and that city's first district.
		setValues(cityPicker, names(regions.optJSONObject(provinceIndex).optJSONArray("children")));
		showDistricts(regions);
	}

	private void showDistricts(JSONArray regions) {
		districtIndex = 0;
		JSONArray cities = regions.optJSONObject(provinceIndex).optJSONArray("children");
		// Uses the current provinceIndex and cityIndex, so both must already point at valid
		// entries in the tree.
		setValues(districtPicker, names(cities.optJSONObject(cityIndex).optJSONArray("children")));
	}

	private static String[] names(JSONArray nodes) {
		// An empty array still yields one entry, the empty string, so the picker range stays 0 to
		// 0; for example, a city without districts shows a single blank slot that
		// getSelectedAddress skips.
		String[] names = new String[Math.max(1, nodes.length())];
		names[0] = "";
		for (int i = 0; i < nodes.length(); i++) {
			// Nodes that are objects contribute their "name", and plain string entries at the last
			// level are used as they are.
			names[i] = nodes.optJSONObject(i) != null ? nodes.optJSONObject(i).optString("name") : nodes.optString(i);
		}
		return names;
	}

	private static void setValues(NumberPicker picker, String[] values) {
		// Clearing the displayed values first lets the range grow or shrink without the old array
		// being checked against the new maximum.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		picker.setValue(0);
	}

	private String getSelectedAddress() {
		StringBuilder address = new StringBuilder();
		address.append(provincePicker.getDisplayedValues()[provinceIndex]);
		address.append(" ");
		address.append(cityPicker.getDisplayedValues()[cityIndex]);

		String district = districtPicker.getDisplayedValues()[districtIndex];
		// A blank district is left out, so the result can be either "province city" or "province
		// city district".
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
			// Clearing focus on each picker makes it commit any pending value before the selection
			// is read.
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
