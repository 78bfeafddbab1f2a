/*
 * Builds a dialog that invites the user to bind an elder; it cannot be cancelled and is inflated
 * from a custom layout with three buttons. One button opens a WebActivity with the bind
 * instructions. One dismisses the dialog with a toast pointing to the home page entry. The third
 * sends a logged-out user to login and otherwise just dismisses.
 */
package com.lornedex.yanglao.publics.elder;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.WebActivity;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;

public class ElderBindDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_elder_bind, null);

        view.findViewById(R.id.btn_view_bind_instruction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("EXTRA_TITLE", "绑定说明");
                intent.putExtra("EXTRA_URL", "http://203.0.113.1:10390/api/instruction/page");
                getActivity().startActivity(intent);
            }
        });

        view.findViewById(R.id.btn_not_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showBottom("点击首页“家有老人”可绑定哦！");
                dismiss();
            }
        });

        view.findViewById(R.id.btn_go_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the user is logged out the dialog stays open behind the login screen; a
                // logged-in user only gets a dismiss here.
                if (!UserProfile.isLoggedIn()) {
                    AppUtils.gotoLogin(getActivity());
                } else {
                    dismiss();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // Cancelable is set false on both the builder and the DialogFragment, so a back press or
        // an outside tap does not close it; only the two dismiss calls do.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        // A transparent window background (color 0) leaves only the custom layout's own drawing
        // visible, without the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCancelable(false);
        return alertDialog;

    }

}
