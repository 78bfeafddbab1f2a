/*
 * Shows a ServiceFieldsPickerDialog built from the "title" and "serviceFields" arguments and
 * passes each field the dialog reports on to the listener set through setOnFieldsPickedListener.
 * The fragment is the dialog's own callback, so the listener can be swapped without rebuilding the
 * dialog.
 */
package com.lornedex.yanglao.publics.user;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lornedex.yanglao.publics.user.ServiceFieldsPickerDialog.FieldSelectListener;

public class ServiceFieldsPickerFragment extends DialogFragment
    implements ServiceFieldsPickerDialog.FieldSelectListener {
  private FieldSelectListener listener;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String title = getArguments().getString("title");
    String fields = getArguments().getString("serviceFields");
    return new ServiceFieldsPickerDialog(getActivity(), this, title, fields);
  }

  public void setOnFieldsPickedListener(FieldSelectListener listener) {
    this.listener = listener;
  }

  @Override
  public void onFieldSelected(String fieldName) {
    // A pick made before any listener is set is dropped.
    if (listener != null) {
      listener.onFieldSelected(fieldName);
    }
  }
}
