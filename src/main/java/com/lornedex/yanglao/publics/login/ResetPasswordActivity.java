/*
 * Second step of password recovery. The phone number and a random code arrive as intent extras
 * from the phone-check screen. The new password and its confirmation are checked locally, then the
 * phone, the MD5 of the password and the random code are posted. On a 200 response a
 * PasswordResetEvent goes out on the default EventBus and the screen closes. Any other code shows
 * the API error and leaves the screen open for another try.
 */
package com.lornedex.yanglao.publics.login;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.event.PasswordResetEvent;
import com.lornedex.yanglao.publics.util.Md5Utils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.widget.PasswordEditText;
import com.loopj.android.http.RequestParams;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 重设密码
 */
public class ResetPasswordActivity extends BackActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private View passwordLayout;
    private PasswordEditText passwordInput;
    private View confirmLayout;
    private PasswordEditText confirmInput;
    private Button finishButton;

    /**
     * Both are set from extras in handleIntent. If an extra is absent the field is null, and it is
     * still put into the request params unchanged.
     */
    private String phone;
    private String randomCode;

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) {
        if ("http://203.0.113.10:10390/api/retrievePassword_v2".equals(url)) {
            // The progress indicator is hidden for both outcomes of the request.
            setProgressVisible(false);
            if (code == 200) {
                ToastUtil.showCenter("找回密码成功");
                // 通知其他页面密码已重置
                EventBus.getDefault().post(new PasswordResetEvent());
                finish();
            } else {
                ToastUtil.showCenterApiError(code, json);
            }
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        // These keys must match the extras written by ResetPasswordCheckPhoneActivity.
        phone = intent.getStringExtra("EXTRA_PHONE");
        randomCode = intent.getStringExtra("EXTRA_RANDOMCODE");
    }

    @Override
    protected void initData() {
        // 获取views
        passwordLayout = findViewById(R.id.rl_password);
        passwordInput = (PasswordEditText) findViewById(R.id.edt_password);
        confirmLayout = findViewById(R.id.rl_confirm_password);
        confirmInput = (PasswordEditText) findViewById(R.id.edt_confirm_password);
        finishButton = (Button) findViewById(R.id.btn_finish);

        // 设置listeners
        finishButton.setOnClickListener(this);
        passwordInput.setOnFocusChangeListener(this);
        confirmInput.setOnFocusChangeListener(this);
   }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                // Both values are trimmed before comparison, so "abc123" and "abc123 " count as
                // equal.
                String password = passwordInput.getText().toString().trim();
                String confirm = confirmInput.getText().toString().trim();
                if (password.isEmpty()) {
                    ToastUtil.showCenter("密码不能为空");
                } else if (password.length() < 6 || password.length() > 16) {
                    ToastUtil.showCenter(getString(R.string.hint_input_password2));
                } else if (confirm.isEmpty()) {
                    ToastUtil.showCenter("确认密码不能为空");
                } else if (!password.equals(confirm)) {
                    ToastUtil.showCenter("两次密码输入不一致");
                } else {
                    showProgress(R.string.waiting);
                    String RESET_PASSWORD_URL = "http://203.0.113.10:10390/api/retrievePassword_v2";
                    RequestParams params = new RequestParams();
                    params.put("phone", phone);
                    // Hashed with Md5Utils, the same way as at registration and login, so the
                    // stored credential stays in one format.
                    params.put("password", Md5Utils.md5(password));
                    params.put("randomcode", randomCode);
                    postRequest(RESET_PASSWORD_URL, params, RESET_PASSWORD_URL);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Highlights the row whose input has focus.
        switch (v.getId()) {
            case R.id.edt_password:
                passwordLayout.setSelected(hasFocus);
                break;
            case R.id.edt_confirm_password:
                confirmLayout.setSelected(hasFocus);
                break;
            default:
                break;
        }
    }

}
