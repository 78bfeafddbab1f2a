/*
 * Dialog fragment that builds a DatePickerDialog from its arguments and forwards the chosen date
 * to a listener set through setListener. The "date" argument is split as year-month-day, and an
 * empty value means today. The optional flags limit the picker to dates from tomorrow on, or to
 * dates up to now.
 */
package com.lornedex.yanglao.publics.common;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lornedex.yanglao.publics.common.DatePickerDialog.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment implements
		OnDateSelectedListener {

	private OnDateSelectedListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String date = getArguments().getString("date");
		// An empty string is replaced by today's date in the same yyyy-MM-dd form, so the split
		// below always gets three parts.
		if (date.isEmpty()) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			date = formatter.format(Calendar.getInstance().getTimeInMillis());
		}


		String title = getArguments().getString("title");

		boolean showClear = getArguments().getBoolean("clear", false);
		boolean onlyTomorrow = getArguments().getBoolean(
				"PARAM_MIN_TOMORROW", false);
		boolean onlyPast=getArguments().getBoolean("PARAM_MAX_TODYA", false);
		

		String[] dates = date.split("-");
		int year = Integer.valueOf(dates[0]);
		// DatePicker months are zero-based, so a middle part of 03 becomes month index 2.
		int month = Integer.valueOf(dates[1]) - 1;
		int day = Integer.valueOf(dates[2]);

		DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(),
				this, title, year, month, day, showClear);

		if (onlyTomorrow) {
			// Setting hours, minutes and seconds to 0 and adding one day gives the start of
			// tomorrow as the earliest selectable date.
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DATE), 0, 0, 0);
			cal.add(Calendar.DATE, 1);
			pickerDialog.getDatePicker()
					.setMinDate(cal.getTimeInMillis());
		}
		
		if(onlyPast){
			// The latest selectable date is the current moment, so future days cannot be chosen.
			pickerDialog.getDatePicker()
			.setMaxDate(Calendar.getInstance().getTimeInMillis());
		}

		return pickerDialog;
	}

	public void setListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDateSelected(String date, boolean isClear) {
		if (listener != null) {
			listener.onDateSelected(date, isClear);
		}
	}

}
