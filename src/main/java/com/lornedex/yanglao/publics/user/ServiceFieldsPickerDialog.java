/*
 * A dialog that shows a fixed list of service field names in a NumberPicker and hands the chosen
 * name to a FieldSelectListener when the positive button is pressed. The constructor builds the
 * picker, restyles its divider and selects the row that matches the name passed in, or row 0 when
 * there is no match. The picker's change listener and findFieldIndex both write selectedIndex, and
 * getSelectedField reads it. The negative button adds no behaviour of its own.
 */
package com.lornedex.yanglao.publics.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.lornedex.yanglao.publics.R;

import java.lang.reflect.Field;

public class ServiceFieldsPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface FieldSelectListener {
		void onFieldSelected(String serviceField);
	}

	/**
	 * The array order defines the picker indices, and index 0 is the fallback selection.
	 */
	final String[] fieldNames = { "医护急救", "法律服务", "信息技术", "教育培训", "电器维修",
			"文化艺术", "其他" };
	private int selectedIndex = 0;
	private final NumberPicker picker;
	private final FieldSelectListener listener;

	public ServiceFieldsPickerDialog(Context context, int theme,
			FieldSelectListener listener, final String title,
			String selectedField) {
		super(context, theme);
		this.listener = listener;

		final Context myContext = getContext();

		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", this);
		setIcon(0);
		LayoutInflater inflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(
				R.layout.fragment_user_service_fields_dialog, null);
		setView(view);
		picker = (NumberPicker) view.findViewById(R.id.serviceFields);
		picker.setOnValueChangedListener(valueChangeListener);
		applyDividerStyle(picker);
		// A null or blank name is turned into "", which matches no entry, so the picker opens at
		// index 0.
		if (selectedField == null || selectedField.trim().length() == 0) {
			setSelectedField("");
		} else {
			setSelectedField(selectedField);
		}
		setTitle(title);
	}

	public ServiceFieldsPickerDialog(Context context,
			FieldSelectListener listener, final String title,
			String selectedField) {
		this(context, 0, listener, title, selectedField);
	}

	/**
	 * Resets selectedIndex to 0 before it scans every entry, so an unmatched name selects row 0
	 * and the last match wins. For example, "法律服务" gives 1.
	 */
	private int findFieldIndex(String selectedField) {
		selectedIndex = 0;
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equals(selectedField)) {
				selectedIndex = i;
			}
		}
		return selectedIndex;
	}

	private String getSelectedField() {
		// Reads from the picker's displayed values, which setPickerIndex sets to fieldNames,
		// indexed by the last tracked selection.
		return picker.getDisplayedValues()[selectedIndex];
	}

	private void setSelectedField(String selectedField) {

		setPickerIndex(findFieldIndex(selectedField));
	}

	private void setPickerIndex(int index) {
		// The old displayed values are cleared before the range changes because NumberPicker
		// checks that array against the new min and max. The new array is only installed after the
		// range is 0..6.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(fieldNames.length - 1);
		picker.setDisplayedValues(fieldNames);
		picker.setValue(index);
		picker.clearFocus();
	}

	// Replaces the picker's private selection divider drawable via reflection
	public void applyDividerStyle(NumberPicker picker) {
		// The loop searches NumberPicker's declared fields for the private divider field by name.
		// If no field has that name, the loop ends and the picker keeps its default look.
		NumberPicker instance = picker;
		Field field;
		try {
			Field[] fields = NumberPicker.class.getDeclaredFields();
			for (Field f : fields) {
				if (f.getName().equals("mSelectionDivider")) {
					field = f;
					field.setAccessible(true);
					field.set(instance, getContext().getResources().getDrawable(
							R.drawable.line_orange));
					break;
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button reports a value. Any other button falls through with no effect.
		switch (which) {
		case BUTTON_POSITIVE:
			picker.clearFocus();// 把数字锁定
			if (listener != null) {
				listener.onFieldSelected(getSelectedField());
			}
			break;

		default:
			break;
		}
	}

	private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Repeated reports of the same value are ignored, so selectedIndex only moves when the
			// row actually changes.
			if (oldVal == newVal) {
				return;
			}
			selectedIndex = newVal;
		}
	};

}
