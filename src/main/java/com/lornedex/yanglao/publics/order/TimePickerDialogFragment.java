/*
 * Wraps TimePickerDialog in a DialogFragment and forwards its selection to a listener set from
 * outside.
 */
package com.lornedex.yanglao.publics.order;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSelectListener {
    /**
     * Kept only in this field, so a system-recreated fragment has no callback until setCallback is
     * called again.
     */
    private TimePickerDialog.OnTimeSelectListener callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold "title" and "time"; "clear" is optional and defaults to false.
        String title = getArguments().getString("title");
        String time = getArguments().getString("time");
        boolean hasClear = getArguments().getBoolean("clear", false);

        TimePickerDialog dialog = new TimePickerDialog(getActivity(), this, title, time, hasClear);
        return dialog;
    }

    public void setCallback(TimePickerDialog.OnTimeSelectListener callback) {
        this.callback = callback;
    }

    @Override
    public void onTimeSelected(String time, boolean cleared) {
        if(callback != null)
            callback.onTimeSelected(time, cleared);
    }
}
