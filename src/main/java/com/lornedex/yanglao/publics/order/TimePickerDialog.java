/*
 * Dialog that offers a fixed list of half-hour time slots in a NumberPicker and reports the choice
 * through OnTimeSelectListener. selectedIndex is shared state: indexOf sets it during
 * construction, the value-change listener updates it, and selectedTime reads it when OK is
 * pressed. The optional neutral button reports an empty time with cleared set to true, and Cancel
 * reports nothing. The picker's divider drawable is replaced by reflection at construction.
 */
package com.lornedex.yanglao.publics.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.lornedex.yanglao.publics.R;

import java.lang.reflect.Field;

public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener
{
    private OnTimeSelectListener callback;
    private final NumberPicker timePicker;

    /**
     * 19 slots at 30-minute steps, so valid indexes run from 0 to 18.
     */
    final String[] timeSlots = new String[]{
            "08:30", "09:00", "09:30", "10:00", "10:30",
            "11:00", "11:30", "12:00", "12:30", "13:00",
            "13:30", "14:00", "14:30", "15:00", "15:30",
            "16:00", "16:30", "17:00", "17:30"
    };
    /**
     * Index into timeSlots of the current choice; it starts at 0, which is "08:30".
     */
    private int selectedIndex = 0;

    private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            // Only real changes update the index, so the picker's position and selectedIndex stay
            // in step.
            if (oldVal != newVal)
                selectedIndex = newVal;
        }
    };

    public TimePickerDialog(Context context, OnTimeSelectListener callback, String title, String time, boolean showClear)
    {
        // A theme of 0 lets AlertDialog resolve its default dialog theme from the context.
        this(context, 0, callback, title, time, showClear);
    }

    public interface OnTimeSelectListener
    {
        public void onTimeSelected(String selectedTime, boolean cleared);
    }

    public TimePickerDialog(Context context, int theme, OnTimeSelectListener callBack, String title, String time, boolean canClear)
    {
        super(context, theme);

        this.callback = callBack;
        // The clear button is added only when the caller allows clearing; OK and Cancel are always
        // present.
        if(canClear)
            setButton(AlertDialog.BUTTON_NEUTRAL, "清除", this);
        setButton(AlertDialog.BUTTON_POSITIVE, "确定", this);
        setButton(AlertDialog.BUTTON_NEGATIVE, "取消", this);

        setIcon(0);
        View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_time_picker_dialog, null);
        setView(view);

        timePicker = (NumberPicker) view.findViewById(R.id.time);
        timePicker.setOnValueChangedListener(valueChangeListener);
        setDividerDrawable(timePicker);

        // A null or blank time selects index 0; a non-blank time is passed untrimmed, so " 09:00"
        // matches no slot and also falls back to "08:30".
        if (time == null || time.trim().length() == 0) {
            selectTime("");
        } else {
            selectTime(time);
        }

        setTitle(title);
    }

    private int indexOf(String time)
    {
        // Defaults to 0 when nothing matches; for example, "10:00" gives 3. As a side effect,
        // selectedIndex is reset even before the picker changes.
        selectedIndex = 0;
        for(int i=0; i<timeSlots.length; i++)
            if(timeSlots[i].equals(time))
                selectedIndex = i;
        return selectedIndex;
    }

    private String selectedTime()
    {
        // Reads the picker's displayed array rather than timeSlots, which holds the same values
        // once setPickerValue has run.
        return timePicker.getDisplayedValues()[selectedIndex];
    }

    private void selectTime(String time)
    {
        setPickerValue(indexOf(time));
    }

    private void setPickerValue(int index)
    {
        // The displayed values are cleared before the range is reset and set again afterwards, so
        // the array and the 0 to 18 range are applied together.
        timePicker.setDisplayedValues(null);
        timePicker.setMinValue(0);
        timePicker.setMaxValue(timeSlots.length - 1);
        timePicker.setDisplayedValues(timeSlots);
        // setValue sets the position directly, so the index that indexOf stored is what
        // selectedTime reads if the user does not scroll.
        timePicker.setValue(index);
        timePicker.clearFocus();
    }

    // Replaces the picker's private selection divider drawable via reflection
    public void setDividerDrawable(NumberPicker picker)
    {
        // If no field with this name exists, the loop ends without changing anything. Reflection
        // and resource failures are printed and ignored, so the dialog still opens with the
        // default divider.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for(Field pf : pickerFields)
        {
            if(pf.getName().equals("mSelectionDivider"))
            {
                pf.setAccessible(true);
                try
                {
                    pf.set(picker, getContext().getResources().getDrawable(R.drawable.line_orange));
                }
                catch(IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch(Resources.NotFoundException e)
                {
                    e.printStackTrace();
                }
                catch(IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                // Only the first field with a matching name is changed.
                break;
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch(which)
        {
            case BUTTON_POSITIVE:
                // Clearing focus makes the picker finish any edit in progress before the index is
                // read.
                timePicker.clearFocus();
                if(callback != null)
                    callback.onTimeSelected(selectedTime(), false);
                break;
            case BUTTON_NEUTRAL:
                // Clearing reports an empty string with the flag set; the negative button has no
                // case, so it only dismisses the dialog.
                if(callback != null)
                    callback.onTimeSelected("", true);
                break;
        }
    }

}
