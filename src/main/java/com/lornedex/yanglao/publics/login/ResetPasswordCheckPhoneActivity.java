/*
 * First step of password recovery. The user enters a phone number and an SMS code, which
 * MessageCodeView can request. The phone and code are posted to a check endpoint. On a 200
 * response the string in "data" is taken as a random code and forwarded, together with the phone,
 * to ResetPasswordActivity, and this screen finishes so that Back does not return to it. Other
 * codes show the API error and keep the form.
 */
package com.lornedex.yanglao.publics.login;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.widget.MessageCodeView;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验手机号码
 */
public class ResetPasswordCheckPhoneActivity extends BackActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private View phoneLayout;
    private EditText phoneInput;
    private View messageCodeLayout;
    private EditText messageCodeInput;
    private MessageCodeView messageCodeView;
    private Button nextButton;

    /**
     * Captured and trimmed in onClick, then read in onResult. The value forwarded is the one that
     * was sent, even if the field is edited while the request runs.
     */
    private String phone;

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        if ("http://203.0.113.10:10390/api/retrievePassword/checkPhone".equals(url)) {
            // Hidden for both outcomes of the check request.
            setProgressVisible(false);
            if (code == 200) {
                // getString throws JSONException when "data" is missing; onResult declares it, so
                // it propagates and no next screen opens.
                String randomCode = json.getString("data");

                Intent intent = new Intent(this, ResetPasswordActivity.class);
                intent.putExtra("EXTRA_PHONE", phone);
                intent.putExtra("EXTRA_RANDOMCODE", randomCode);
                startActivity(intent);
                // Finishing here means Back from the reset screen skips the phone check.
                finish();
            } else {
                ToastUtil.showCenterApiError(code, json);
            }
        }
    }

    @Override
    protected void initData() {
        // 获取views
        phoneLayout = findViewById(R.id.rl_phone);
        phoneInput = (EditText) findViewById(R.id.edt_phone);
        messageCodeLayout = findViewById(R.id.rl_message_code);
        messageCodeInput = (EditText) findViewById(R.id.edt_message_code);
        messageCodeView = (MessageCodeView) findViewById(R.id.btn_send_message_code);
        messageCodeView.setEditPhone(phoneInput);
        // No MessageCodeCallback is set here, so this screen adds no handling of its own for the
        // code-request result.
        messageCodeView.setUrl("http://203.0.113.10:10390/api/retrievePassword/getVerifycode");
        nextButton = (Button) findViewById(R.id.btn_next);

        // 设置listeners
        nextButton.setOnClickListener(this);
        phoneInput.setOnFocusChangeListener(this);
        messageCodeInput.setOnFocusChangeListener(this);
   }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password_check_phone;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                phone = phoneInput.getText().toString().trim();
                String code = messageCodeInput.getText().toString().trim();
                // Only the phone and the code are checked here; the password is handled on the
                // next screen.
                if (phone.isEmpty()) {
                    ToastUtil.showCenter(R.string.toast_phone_null);
                } else if (!AppUtils.isMobileNumber(phone)) {
                    ToastUtil.showCenter(R.string.toast_phone_invalide);
                } else if (code.isEmpty()) {
                    ToastUtil.showCenter("验证码不能为空");
                } else {
                    showProgress(R.string.waiting);
                    String CHECK_PHONE_URL = "http://203.0.113.10:10390/api/retrievePassword/checkPhone";
                    RequestParams params = new RequestParams();
                    params.put("phone", phone);
                    params.put("verifycode", code);
                    postRequest(CHECK_PHONE_URL, params, CHECK_PHONE_URL);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before super.onDestroy() so it does not outlive the view.
        messageCodeView.stopCountDown();
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Highlights the row whose input has focus.
        switch (v.getId()) {
            case R.id.edt_phone:
                phoneLayout.setSelected(hasFocus);
                break;
            case R.id.edt_message_code:
                messageCodeLayout.setSelected(hasFocus);
                break;
            default:
                break;
        }
    }

}
