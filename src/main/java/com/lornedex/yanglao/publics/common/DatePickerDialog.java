/*
 * Alert dialog that wraps a DatePicker inflated from a layout and reports the chosen date to an
 * OnDateSelectedListener as a formatted string. The constructor sets up OK and cancel, plus an
 * optional clear button, and then sets the picker to the given date. It also replaces each inner
 * NumberPicker's selection divider with an orange drawable through reflection. OK sends the
 * formatted date with isClear false, clear sends an empty string with isClear true, and cancel
 * sends nothing. The year, month and day are saved to and restored from the dialog's instance
 * state.
 */
package com.lornedex.yanglao.publics.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources.NotFoundException;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.util.DateUtils;

import java.lang.reflect.Field;
import java.util.Calendar;

public class DatePickerDialog extends AlertDialog implements
		OnClickListener, OnDateChangedListener {

	public interface OnDateSelectedListener {
		void onDateSelected(String date, boolean isClear);
	}

	private final DatePicker datePicker;
	private OnDateSelectedListener listener;


	public DatePickerDialog(Context context, int theme,
			OnDateSelectedListener listener, String title, int year,
			int monthOfYear, int dayOfMonth, boolean showClear) {
		super(context, theme);

		this.listener = listener;
		// The neutral button exists only when showClear is set, which is the only way the listener
		// receives isClear true.
		if (showClear) {
			this.setButton(BUTTON_NEUTRAL, "", this);
		}
		this.setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		this.setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this);
		this.setIcon(0);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.date_picker_dialog, null);
		this.setView(view);
		datePicker = (DatePicker) view.findViewById(R.id.datePicker);

		// The month is zero-based as in Calendar, and registering this dialog as the listener
		// routes changes to onDateChanged.
		datePicker.init(year, monthOfYear, dayOfMonth, this);

		// Assumes the picker's first child is a LinearLayout whose first child holds the spinners;
		// only NumberPicker children among them get the divider.
		LinearLayout layout = (LinearLayout) datePicker.getChildAt(0);
		LinearLayout dateLayout = (LinearLayout) layout.getChildAt(0);

		for (int i = 0; i < dateLayout.getChildCount(); ++i) {
			View childLayout = dateLayout.getChildAt(i);
			if (childLayout instanceof NumberPicker) {
				applyOrangeDivider((NumberPicker) childLayout);
			}
		}

		setTitle(title);
	}

	public DatePickerDialog(Context context, OnDateSelectedListener callBack,
			String title, int year, int monthOfYear, int dayOfMonth,
			boolean showClear) {

		this(context, 0, callBack, title, year, monthOfYear, dayOfMonth,
				showClear);
	}

	public DatePicker getDatePicker() {
		return datePicker;
	}

	public void applyOrangeDivider(NumberPicker numberPicker) {
		// Looks up the private "mSelectionDivider" field of NumberPicker by name and sets the
		// orange drawable on it; each failure is printed and leaves the default divider.
		Field[] fields = NumberPicker.class.getDeclaredFields();
		for (Field field : fields) {
			if (field.getName().equals("mSelectionDivider")) {
				field.setAccessible(true);
				try {
					field.set(
							numberPicker,
							getContext().getResources().getDrawable(
									R.drawable.line_orange));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				// Only one field carries that name, so the search stops at the first match.
				break;
			}
		}
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {

		case BUTTON_NEUTRAL: {
			if (listener != null) {
				listener.onDateSelected("", true);
			}
			break;
		}

		case BUTTON_POSITIVE: {
			if (listener != null) {
				datePicker.clearFocus();
				Calendar cal = Calendar.getInstance();
				// Only year, month and day are set on a current-time Calendar, so the millis
				// handed to DateUtils.formatDate carry the present time of day.
				cal.set(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth());
				listener.onDateSelected(DateUtils.formatDate(cal.getTimeInMillis()),
						false);
			}
			break;
		}
		}
	}

	public void onDateChanged(DatePicker view, int year, int month, int day) {
		// Re-initialises the picker with the changed date and this dialog as the listener again.
		datePicker.init(year, month, day, this);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Reads the keys written by onSaveInstanceState; a missing key gives 0.
		int year = savedInstanceState.getInt("year");
		int month = savedInstanceState.getInt("month");
		int day = savedInstanceState.getInt("day");
		datePicker.init(year, month, day, this);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle bundle = super.onSaveInstanceState();
		bundle.putInt("year", datePicker.getYear());
		bundle.putInt("month", datePicker.getMonth());
		bundle.putInt("day", datePicker.getDayOfMonth());
		return bundle;
	}

}
