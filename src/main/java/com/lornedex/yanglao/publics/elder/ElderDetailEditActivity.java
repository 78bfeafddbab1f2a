/*
 * Edits an elder's name, phone, relationship and community, starting from the ElderProfile passed
 * in the intent, and posts the values with the elder's id to the update endpoint. initData fills
 * the fields, save validates and sends them, and onResult closes with RESULT_OK on success or
 * shows the server error. The passed profile object itself is not changed here.
 */
package com.lornedex.yanglao.publics.elder;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.ElderProfile;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Edits the details of the elder of "EXTRA_ELDER": name, phone, relationship and address. Returns
 * RESULT_OK once saved.
 */
public class ElderDetailEditActivity extends BackActivity {
    private static final String UPDATE_URL = "http://203.0.113.24:10390/api/elder/update";

    /**
     * Set in handleIntent and dereferenced in initData and save, so the activity relies on
     * EXTRA_ELDER being present.
     */
    private ElderProfile elder;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText relationshipEdit;
    private EditText communityEdit;

    @Override
    protected void handleIntent(Intent intent) {
        elder = (ElderProfile) intent.getSerializableExtra("EXTRA_ELDER");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_elder_detail_edit;
    }

    @Override
    protected void initData() {
        setActionBarTitle("编辑老人信息");
        nameEdit = (EditText) findViewById(R.id.edt_name);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        relationshipEdit = (EditText) findViewById(R.id.edt_relationship);
        communityEdit = (EditText) findViewById(R.id.edt_community);
        // Fields start from the stored values, so fields left alone are sent back unchanged.
        nameEdit.setText(elder.name);
        phoneEdit.setText(elder.phone);
        relationshipEdit.setText(elder.relationship);
        communityEdit.setText(elder.community);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        if (name.isEmpty()) {
            ToastUtil.showCenter("请输入老人姓名");
        } else if (!phone.isEmpty() && !AppUtils.isMobileNumber(phone)) {
            ToastUtil.showCenter(R.string.toast_phone_invalide);
        } else {
            RequestParams params = new RequestParams();
            // The id picks which elder the server updates. Every field is sent trimmed, whether or
            // not it was edited.
            params.put("id", elder.id);
            params.put("name", name);
            params.put("phone", phone);
            // Relationship and community are not validated and may be sent empty.
            params.put("relationship", relationshipEdit.getText().toString().trim());
            params.put("community", communityEdit.getText().toString().trim());
            showProgress(R.string.waiting);
            postRequest(UPDATE_URL, params, UPDATE_URL);
        }
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) {
        // The update is the only request sent here, so every response ends the progress dialog.
        setProgressVisible(false);
        if (code == 200) {
            ToastUtil.showCenter("保存成功");
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.showCenterApiError(code, json);
        }
    }
}
