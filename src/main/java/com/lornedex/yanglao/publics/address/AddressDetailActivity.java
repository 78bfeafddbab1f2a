/*
 * Reuses the add form, filled from the Address in the intent, and adds delete and set-default
 * buttons. Save sends the form plus the address id to the update URL; delete asks for confirmation
 * first; set-default posts the id alone. All three answers go through the inherited onResult,
 * which finishes with RESULT_OK on 200 or shows the error.
 */
package com.lornedex.yanglao.publics.address;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.Address;
import com.loopj.android.http.RequestParams;

/**
 * Shows the address of "EXTRA_ADDRESS" for editing, deleting, or making it the default. Returns
 * RESULT_OK after any change.
 */
public class AddressDetailActivity extends AddressAddActivity {
    private static final String UPDATE_URL = "http://203.0.113.10:10390/api/address/update";
    private static final String DELETE_URL = "http://203.0.113.10:10390/api/address/delete";
    private static final String DEFAULT_URL = "http://203.0.113.10:10390/api/address/setDefault";

    private Address address;

    @Override
    protected void handleIntent(Intent intent) {
        // The address must be present: initData reads its fields without a null check.
        address = (Address) intent.getSerializableExtra("EXTRA_ADDRESS");
    }

    @Override
    protected void initData() {
        super.initData();
        setActionBarTitle("地址详情");
        nameEdit.setText(address.contactName);
        phoneEdit.setText(address.phone);
        // Starting from the stored region lets the form pass validation without picking a region
        // again.
        region = address.region;
        regionText.setText(region.formatSpaced());
        detailEdit.setText(address.detail);
        defaultCheck.setChecked(address.defaultAddress);
        findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        // The default button is hidden when this address already is the default.
        findViewById(R.id.btn_default).setVisibility(address.defaultAddress ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_default).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id is put into parameters before the switch; only the set-default branch sends this
        // object.
        RequestParams params = new RequestParams();
        params.put("id", address.addressId);
        switch (v.getId()) {
            case R.id.btn_delete:
                showAlert("提示", "确定删除该地址？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Built inside the dialog callback so the delete request is sent only
                        // after the user confirms.
                        RequestParams params = new RequestParams();
                        params.put("id", address.addressId);
                        postRequest(DELETE_URL, params, DELETE_URL);
                    }
                });
                break;
            case R.id.btn_default:
                postRequest(DEFAULT_URL, params, DEFAULT_URL);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void save() {
        RequestParams params = formParams();
        if (params != null) {
            // The form values plus "id" identify which address the server should update.
            params.put("id", address.addressId);
            showProgress(R.string.waiting);
            postRequest(UPDATE_URL, params, UPDATE_URL);
        }
    }
}
