/*
 * Collects a contact, phone, region and street detail, then posts them to the server. The region
 * comes from a picker over the bundled regions.json asset, and its text is split into three names
 * stored in region. formParams checks the fields in a fixed order and shows the first problem,
 * returning null so nothing is sent. Any answer closes the progress; 200 finishes with RESULT_OK.
 * The protected fields and methods are reused by the detail screen, which overrides save.
 */
package com.lornedex.yanglao.publics.address;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.AddressPickerDialog;
import com.lornedex.yanglao.publics.model.Address;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.FileUtil;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds an address: contact, phone, region (picked from the regions the app ships), street address
 * and whether it is the default. Returns RESULT_OK once the server has it.
 */
public class AddressAddActivity extends BackActivity implements View.OnClickListener {
    protected static final String ADD_URL = "http://203.0.113.10:10390/api/address/add";

    protected EditText nameEdit;
    protected EditText phoneEdit;
    protected TextView regionText;
    protected EditText detailEdit;
    protected CheckBox defaultCheck;
    /**
     * Null until a region is picked, and formParams refuses to send without it.
     */
    protected Address.Region region;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_add;
    }

    @Override
    protected void initData() {
        setActionBarTitle("新增地址");
        nameEdit = (EditText) findViewById(R.id.edt_name);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        regionText = (TextView) findViewById(R.id.tv_region);
        detailEdit = (EditText) findViewById(R.id.edt_detail);
        defaultCheck = (CheckBox) findViewById(R.id.cb_default);
        regionText.setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_region:
                pickRegion();
                break;
            case R.id.btn_save:
                save();
                break;
            default:
                break;
        }
    }

    private void pickRegion() {
        try {
            // The asset is read and parsed on every tap; a read or parse failure only shows a
            // toast.
            JSONArray regions = new JSONArray(FileUtil.readString(getAssets().open("regions.json")));
            new AddressPickerDialog(this, regions, new AddressPickerDialog.OnAddressSelectedListener() {
                @Override
                public void onAddressSelected(String address, boolean isCancel) {
                    if (!isCancel) {
                        // Two spaces are appended so the split always yields three parts: "A B C"
                        // becomes ["A", "B", "C  "] and trims to "C", while a lone "A" gives ["A",
                        // "", ""].
                        String[] names = (address + "  ").split(" ", 3);
                        region = new Address.Region(names[0], "", names[1], "", names[2].trim(), "");
                        regionText.setText(region.formatSpaced());
                    }
                }
            }).show();
        } catch (Exception e) {
            // Catches any exception from reading the asset or building the dialog, so a bad file
            // does not close the screen.
            ToastUtil.showCenter("读取地区失败");
        }
    }

    /** The form as request parameters, or null (with the reason shown) when a field is missing. */
    protected RequestParams formParams() {
        // Fields are checked top to bottom and only the first failing one is reported: name, phone
        // empty, phone format, region, then detail.
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String detail = detailEdit.getText().toString().trim();
        if (name.isEmpty()) {
            ToastUtil.showCenter("请输入联系人");
        } else if (phone.isEmpty()) {
            ToastUtil.showCenter(R.string.toast_phone_null);
        } else if (!AppUtils.isMobileNumber(phone)) {
            ToastUtil.showCenter(R.string.toast_phone_invalide);
        } else if (region == null) {
            ToastUtil.showCenter("请选择所在地区");
        } else if (detail.isEmpty()) {
            ToastUtil.showCenter("请输入详细地址");
        } else {
            RequestParams params = new RequestParams();
            params.put("name", name);
            params.put("phone", phone);
            params.put("city", region.city.name);
            params.put("district", region.district.name);
            params.put("street", region.street.name);
            params.put("address", detail);
            // The default flag is sent as the string "1" or "0" rather than a boolean.
            params.put("isDefault", defaultCheck.isChecked() ? "1" : "0");
            return params;
        }
        return null;
    }

    /**
     * Sends nothing when validation fails; the progress shown here is cleared in onResult.
     */
    protected void save() {
        RequestParams params = formParams();
        if (params != null) {
            showProgress(R.string.waiting);
            postRequest(ADD_URL, params, ADD_URL);
        }
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int page, Object extra) {
        // Handles every answer the same way regardless of url, so subclasses sending other
        // requests share this success and error path.
        setProgressVisible(false);
        if (code == 200) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.showCenterApiError(code, json);
        }
    }
}
