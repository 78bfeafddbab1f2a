/*
 * Registration screen. It checks phone, SMS code and password locally, then runs three chained
 * requests, each started from onResult: registration, then a login action with the same phone and
 * hashed password, then a user-detail fetch. The detail fetch saves the profile locally and sets
 * MyApp.currentUser. Every request uses its URL as the tag, and onResult picks the step by string
 * equality, so the literals in onClick and onResult must match exactly. Once registration
 * succeeds, every later outcome still shows a success toast and closes the screen.
 */
package com.lornedex.yanglao.publics.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lornedex.yanglao.publics.MyApp;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.WebActivity;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.LocalStorage;
import com.lornedex.yanglao.publics.util.Md5Utils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.widget.MessageCodeView;
import com.lornedex.yanglao.publics.ui.widget.PasswordEditText;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisteActivity extends BackActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private View phoneLayout;
    private EditText phoneInput;

    private View messageCodeLayout;
    private EditText messageCodeInput;
    private MessageCodeView messageCodeView;

    private View passwordLayout;
    private PasswordEditText passwordInput;

    private Button submitButton;
    private TextView protocolText;
    private TextView goLoginText;

    /**
     * Trimmed plaintext values captured in onClick before the registration request. onResult reads
     * them again to build the follow-up login request.
     */
    private String phone;
    private String password;

    /**
     * Called by MessageCodeView after it requests an SMS code. A null json means the request
     * failed. A missing "code" key becomes -1, which goes to the generic API-error toast.
     */
    private MessageCodeView.MessageCodeCallback messageCodeCallback = new MessageCodeView.MessageCodeCallback() {
        @Override
        public void onResult(JSONObject json) {
            if (json == null) {
                ToastUtil.showCenter("验证码发送失败");
            } else {
                int code = json.optInt("code", -1);
                if (code == 501) {
                    // 手机号码已被注册
                    showAlert("提示", "您的手机号码已注册，请直接登录", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the positive button has a listener: it closes the dialog and
                            // finishes this activity. The null listener leaves the other button
                            // with the dialog's default behaviour.
                            RegisteActivity.this.finish();
                        }
                    }, null, "去登录", "取消");
                } else {
                    ToastUtil.showCenterApiError(code, json);
                }
            }
        }
    };

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // Dispatches on the URL tag that was passed to postRequest. Responses for any other URL
        // are ignored.
        if ("http://203.0.113.10:10390/api/registe_v2".equals(url)) {
            if (code == 200) {
                // RESULT_OK is set as soon as registration succeeds, so the caller sees success
                // even if the chained login or detail steps fail.
                setResult(RESULT_OK);
                AppUtils.clearCookies(this);

                String ACTION_URL = "http://203.0.113.10:10390/api/blrapp/doAction";
                RequestParams params = new RequestParams();
                params.put("actionId", "0106");
                params.put("username", phone);
                // Hashed the same way as in the registration request, so the login action uses the
                // credentials just registered.
                params.put("password", Md5Utils.md5(password));
                // The progress indicator shown in onClick stays visible across the chained
                // requests. It is hidden only on a failure branch or at the final step.
                postRequest(ACTION_URL, params, ACTION_URL);
            } else {
                setProgressVisible(false);
                if (code == 501) {
                    // 手机号码已被注册
                    showAlert("提示", "您的手机号码已注册，请直接登录", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            RegisteActivity.this.finish();
                        }
                    }, null, "去登录", "取消");
                } else {
                    ToastUtil.showCenterApiError(code, json);
                }
            }
        } else if ("http://203.0.113.10:10390/api/blrapp/doAction".equals(url)) {
            if (code == 200) {
                String DETAIL_URL = "http://203.0.113.10:10390/api/user/detail";
                // Sent with no parameters; it relies on the session established by the preceding
                // login action.
                postRequest(DETAIL_URL, DETAIL_URL);
            } else {
                setProgressVisible(false);
                ToastUtil.showCenter("注册成功");
                finish();
            }
        } else if ("http://203.0.113.10:10390/api/user/detail".equals(url)) {
            setProgressVisible(false);
            // Only a 200 response saves anything. Any other code skips the save but still reports
            // success below.
            if (code == 200) {
                // json.getJSONObject throws JSONException when "data" is missing; the exception
                // propagates out of onResult through its throws clause.
                UserProfile userProfile = new UserProfile(json.getJSONObject("data"));
                LocalStorage.saveAccount(getApplicationContext(), userProfile);
                LocalStorage.addReloginUser(getApplicationContext(), userProfile.phone);
                MyApp.currentUser = userProfile;

                // Read from the field untrimmed, unlike phone, which was trimmed in onClick.
                String lastLoginName = phoneInput.getText().toString();
                LocalStorage.saveLastLoginName(getApplicationContext(), lastLoginName);
            }

            ToastUtil.showCenter("注册成功");
            finish();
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
        // MessageCodeView reads the number from phoneInput itself, so the code can be requested
        // before submit is pressed.
        messageCodeView.setEditPhone(phoneInput);
        messageCodeView.setUrl("http://203.0.113.10:10390/api/registe/getVerifycode");
        messageCodeView.setMessageCodeCallback(messageCodeCallback);
        passwordLayout = findViewById(R.id.rl_password);
        passwordInput = (PasswordEditText) findViewById(R.id.edt_password);
        submitButton = (Button) findViewById(R.id.btn_submit);
        protocolText = (TextView) findViewById(R.id.tv_protocol);
        goLoginText = (TextView) findViewById(R.id.tv_go_login);

        // 设置数据
        protocolText.setText(Html.fromHtml("注册即同意<font color=\"#ff8822\">老人帮用户协议</font>"));
        goLoginText.setText(Html.fromHtml("已有账号，<font color=\"#ff8822\">去登录</font>"));

        // 设置listeners
        submitButton.setOnClickListener(this);
        goLoginText.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        // All three inputs share onFocusChange, which highlights the enclosing row.
        phoneInput.setOnFocusChangeListener(this);
        messageCodeInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_registe;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Checks run in order, and the first failure shows a toast and stops. Inputs are
                // trimmed first, so "  abc123  " becomes six characters, passes, and the trimmed
                // value is hashed.
                phone = phoneInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                String code = messageCodeInput.getText().toString().trim();

                if (phone.isEmpty()) {
                    ToastUtil.showCenter(R.string.toast_phone_null);
                } else if (!AppUtils.isMobileNumber(phone)) {
                    ToastUtil.showCenter(R.string.toast_phone_invalide);
                } else if (code.isEmpty()) {
                    ToastUtil.showCenter("验证码不能为空");
                } else if (password.isEmpty()) {
                    ToastUtil.showCenter("密码不能为空");
                } else if (password.length() < 6 || password.length() > 16) {
                    ToastUtil.showCenter(getString(R.string.hint_input_password2));
                } else {
                    // Shown here and hidden in onResult on a failure branch or at the final step.
                    showProgress(R.string.waiting);
                    String REGISTE_URL = "http://203.0.113.10:10390/api/registe_v2";
                    RequestParams params = new RequestParams();
                    params.put("phone", phone);
                    params.put("password", Md5Utils.md5(password));
                    params.put("verifycode", code);
                    postRequest(REGISTE_URL, params, REGISTE_URL);
                }
                break;
            case R.id.tv_go_login:
                // Going to login simply closes this screen and returns to whatever opened it.
                finish();
                break;
            case R.id.tv_protocol:
                // The agreement page is shown in WebActivity, using the title and URL extras that
                // it reads.
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("EXTRA_TITLE", "老人帮用户协议");
                intent.putExtra("EXTRA_URL", "http://203.0.113.10:10390/api/agreement/page");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the code countdown before teardown so it does not keep ticking against a destroyed
        // view.
        messageCodeView.stopCountDown();
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each row's selected state follows the focus of its input, so only the row being edited
        // is highlighted.
        switch (v.getId()) {
            case R.id.edt_phone:
                phoneLayout.setSelected(hasFocus);
                break;
            case R.id.edt_message_code:
                messageCodeLayout.setSelected(hasFocus);
                break;
            case R.id.edt_password:
                passwordLayout.setSelected(hasFocus);
                break;
            default:
                break;
        }
    }

}
