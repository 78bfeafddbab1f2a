/*
 * Edits the user's real name. The profile is loaded from LocalStorage, the trimmed entry replaces
 * its realname, and updateUserInfo posts the whole profile. A 200 reply saves the profile and
 * finishes with RESULT_OK. A 201 reply reports that the identity is verified and the name cannot
 * change, then closes. Any other code shows an error and keeps the screen open.
 */
package com.lornedex.yanglao.publics.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.LocalStorage;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class UserSetRealnameActivity extends BackActivity implements View.OnClickListener {

    private UserProfile user;

    private EditText nameEdit;
    private Button submitButton;

    /**
     * Every editable field is sent, so nickname, gender, birthday and service fields go out again
     * exactly as loaded from the stored account.
     */
    private void updateUserInfo() {
        RequestParams params = new RequestParams();
        params.put("nickname", user.nickname);
        params.put("realname", user.realname);
        params.put("gender", user.gender);
        params.put("birthday", user.birthday);
        params.put("serviceFields", user.serviceFields);
        postRequest("http://203.0.113.10:10390/api/user/updateInfo", params, "http://203.0.113.10:10390/api/user/updateInfo");
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) {
        if ("http://203.0.113.10:10390/api/user/updateInfo".equals(url)) {
            setProgressVisible(false);
            if (code == 200) {
                ToastUtil.showBottom("修改成功");
                LocalStorage.saveAccount(getApplicationContext(), user);
                setResult(RESULT_OK);
                finish();
            }
            else if (code == 201) {
                ToastUtil.showBottom("身份已通过认证，姓名无法修改");
                finish();
            }
            else {
                ToastUtil.showCenterApiError(code, json);
            }
        }
    }

    @Override
    protected void initData() {
        user = LocalStorage.loadAccount(this);

        nameEdit = (EditText) findViewById(R.id.edt_realname);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        // The edit box is filled with the stored real name and given focus.
        nameEdit.setText(user.realname);
        nameEdit.requestFocus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_set_realname;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The trimmed text must be 1 to 20 characters. realname is changed on the
                // in-memory profile before the request, and it is written to LocalStorage only on
                // a 200 reply.
                String newName = nameEdit.getText().toString().trim();
                if (newName.isEmpty()) {
                    ToastUtil.showCenter("姓名不能为空");
                } else if (newName.length() > 20) {
                    ToastUtil.showCenter("姓名太长");
                } else {
                    user.realname = newName;
                    showProgress(R.string.waiting);
                    updateUserInfo();
                }
                break;
        }
    }
}
