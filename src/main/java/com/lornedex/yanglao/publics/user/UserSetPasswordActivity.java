/*
 * Sets a password. One field is checked for length, and the Md5Utils.md5 form of the entry is
 * posted to the set-password endpoint. A 200 reply finishes with RESULT_OK; any other code keeps
 * the screen open and shows an error toast. When the field gains focus, its row layout is marked
 * as selected.
 */
package com.lornedex.yanglao.publics.user;

import android.view.View;
import android.widget.Button;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.widget.PasswordEditText;
import com.lornedex.yanglao.publics.util.Md5Utils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class UserSetPasswordActivity extends BackActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private View passwordLayout;
    private PasswordEditText passwordEdit;
    private Button submitButton;

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) {
        // Matches the tag passed as postRequest's third argument in onClick. That tag is the same
        // endpoint string, so the two literals must stay equal.
        if ("http://203.0.113.10:10390/api/user/setPassword".equals(url)) {
            setProgressVisible(false);
            if (code == 200) {
                ToastUtil.showCenter("设置成功");
                setResult(RESULT_OK);
                finish();
            }
            else {
                ToastUtil.showCenterApiError(code, json);
            }
        }
    }

    @Override
    protected void initData() {
        passwordLayout = findViewById(R.id.rl_password);
        passwordEdit = (PasswordEditText) findViewById(R.id.edt_password);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        passwordEdit.setOnFocusChangeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_set_password;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Trimmed before checking, so surrounding spaces neither count toward the length
                // nor get hashed.
                String password = passwordEdit.getTextString().trim();
                if (password.isEmpty()) {
                    ToastUtil.showCenter("密码不能为空");
                    return;
                }
                // Accepts 6 to 16 characters. "abc12" (5 characters) and any 17-character entry
                // are both rejected, with the message taken from a string resource.
                if (password.length() < 6 || password.length() > 16) {
                    ToastUtil.showCenter(getString(R.string.hint_input_password2));
                    return;
                }
                showProgress(R.string.waiting);
                RequestParams params = new RequestParams();
                // Only the hashed value is put into the request.
                params.put("password", Md5Utils.md5(password));
                postRequest("http://203.0.113.10:10390/api/user/setPassword", params,
                        "http://203.0.113.10:10390/api/user/setPassword");
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.edt_password:
                passwordLayout.setSelected(hasFocus);
                break;
        }
    }
}
