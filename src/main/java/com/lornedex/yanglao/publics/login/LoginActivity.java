/*
 * Signs the user in by one of four routes: phone and MD5-hashed password, phone and SMS code, QQ,
 * or WeChat. The password, code and QQ requests all end in onResult, where any successful one
 * triggers the detail request. The detail response saves the account, the relogin entry and the
 * last login name, sets MyApp.currentUser, and closes with RESULT_OK. For WeChat this screen only
 * sends the auth request. A PasswordResetEvent switches back to the password form and clears it.
 */
package com.lornedex.yanglao.publics.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lornedex.yanglao.publics.MyApp;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.event.PasswordResetEvent;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.widget.MessageCodeView;
import com.lornedex.yanglao.publics.ui.widget.PasswordEditText;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.LocalStorage;
import com.lornedex.yanglao.publics.util.Md5Utils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: by phone and password, or by phone and SMS code, or through QQ or WeChat. On success the
 * account is saved where MyApp reads it and RESULT_OK is returned.
 */
public class LoginActivity extends BackActivity implements View.OnClickListener {

    /** How the screen opens: with the password form or the SMS code form. */
    public enum LoginType {
        /**
         * Passed as EXTRA_LOGIN_TYPE to open on that form. The switch link flips between the two.
         */
        PASSWORD_LOGIN, CODE_LOGIN
    }

    private static final String PASSWORD_LOGIN_URL = "http://203.0.113.10:10390/api/blrapp/doAction";
    private static final String CODE_LOGIN_URL = "http://203.0.113.10:10390/api/user/login";
    private static final String QQ_LOGIN_URL = "http://203.0.113.10:10390/api/user/qq?type=login&openId=%s";
    /**
     * Requested after any successful login request. Its response is what completes the sign-in.
     */
    private static final String DETAIL_URL = "http://203.0.113.10:10390/api/user/detail";

    /**
     * The password form is the default when the intent has no EXTRA_LOGIN_TYPE.
     */
    private LoginType loginType = LoginType.PASSWORD_LOGIN;
    private EditText phoneInput;
    private PasswordEditText passwordInput;
    private EditText messageCodeInput;
    private MessageCodeView messageCodeView;
    private TextView switchText;
    private QqLoginHelper qqLoginHelper;
    private WechatLoginHelper wechatLoginHelper;

    @Override
    protected void handleIntent(Intent intent) {
        if (intent.getSerializableExtra("EXTRA_LOGIN_TYPE") != null) {
            loginType = (LoginType) intent.getSerializableExtra("EXTRA_LOGIN_TYPE");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole activity life, so a reset finished on another screen still
        // reaches this one.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stops the code countdown before the screen goes away.
        messageCodeView.stopCountDown();
        super.onDestroy();
    }

    @Override
    protected void initData() {
        phoneInput = (EditText) findViewById(R.id.edt_phone);
        passwordInput = (PasswordEditText) findViewById(R.id.edt_password);
        messageCodeInput = (EditText) findViewById(R.id.edt_message_code);
        messageCodeView = (MessageCodeView) findViewById(R.id.btn_send_message_code);
        messageCodeView.setEditPhone(phoneInput);
        messageCodeView.setUrl("http://203.0.113.10:10390/api/user/login/getVerifycode");
        switchText = (TextView) findViewById(R.id.tv_switch_mode);
        qqLoginHelper = new QqLoginHelper(this);
        wechatLoginHelper = new WechatLoginHelper(this);

        // Fills in the phone from the last successful login. Null means none was saved.
        String lastLoginName = LocalStorage.loadLastLoginName(getApplicationContext());
        if (lastLoginName != null) {
            phoneInput.setText(lastLoginName);
        }
        // One listener serves all six controls and dispatches by view id in onClick.
        for (int id : new int[]{R.id.btn_login, R.id.tv_switch_mode, R.id.tv_registe, R.id.tv_forget_password,
                R.id.btn_qq, R.id.btn_wechat}) {
            findViewById(id).setOnClickListener(this);
        }
        showLoginType();
    }

    private void showLoginType() {
        // Only one of the password and code rows is visible at a time. The switch text names the
        // other mode.
        boolean byPassword = loginType == LoginType.PASSWORD_LOGIN;
        findViewById(R.id.rl_password).setVisibility(byPassword ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_message_code).setVisibility(byPassword ? View.GONE : View.VISIBLE);
        switchText.setText(byPassword ? "验证码登录" : "密码登录");
        setActionBarTitle(byPassword ? "密码登录" : "验证码登录");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_switch_mode:
                // Switching only changes visibility, so text typed in either field is kept.
                loginType = loginType == LoginType.PASSWORD_LOGIN ? LoginType.CODE_LOGIN : LoginType.PASSWORD_LOGIN;
                showLoginType();
                break;
            case R.id.tv_registe:
                // Request code 1 marks registration. onActivityResult closes this screen too if
                // registration comes back logged in.
                startActivityForResult(new Intent(this, RegisteActivity.class), 1);
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(this, ResetPasswordCheckPhoneActivity.class));
                break;
            case R.id.btn_qq:
                qqLoginHelper.login();
                break;
            case R.id.btn_wechat:
                // Without the WeChat app no auth request is sent, only a toast.
                if (wechatLoginHelper.isWxInstalled()) {
                    wechatLoginHelper.sendAuthRequest();
                } else {
                    ToastUtil.showCenter("您还没有安装微信");
                }
                break;
            default:
                break;
        }
    }

    private void login() {
        String phone = phoneInput.getText().toString().trim();
        // The phone is checked first in both modes, and then the current mode's own field.
        if (phone.isEmpty()) {
            ToastUtil.showCenter(R.string.toast_phone_null);
        } else if (!AppUtils.isMobileNumber(phone)) {
            ToastUtil.showCenter(R.string.toast_phone_invalide);
        } else if (loginType == LoginType.PASSWORD_LOGIN) {
            String password = passwordInput.getText().toString().trim();
            if (password.isEmpty()) {
                ToastUtil.showCenter("密码不能为空");
                return;
            }
            RequestParams params = new RequestParams();
            params.put("actionId", "0106");
            params.put("username", phone);
            // Only the MD5 of the trimmed password is sent, so leading or trailing spaces never
            // count.
            params.put("password", Md5Utils.md5(password));
            showProgress(R.string.waiting);
            // Each request is tagged with its own URL, so onResult can tell the detail response
            // from the login responses.
            postRequest(PASSWORD_LOGIN_URL, params, PASSWORD_LOGIN_URL);
        } else {
            String code = messageCodeInput.getText().toString().trim();
            if (code.isEmpty()) {
                ToastUtil.showCenter("验证码不能为空");
                return;
            }
            RequestParams params = new RequestParams();
            params.put("phone", phone);
            params.put("verifycode", code);
            showProgress(R.string.waiting);
            postRequest(CODE_LOGIN_URL, params, CODE_LOGIN_URL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration closes this screen only if it returned OK and a user is now logged in.
        if (requestCode == 1 && resultCode == RESULT_OK && UserProfile.isLoggedIn()) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 11101 || requestCode == 10102) {
            com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginHelper.getListener());
            // The server login runs only once the helper holds a non-empty openId.
            if (!qqLoginHelper.getOpenId().isEmpty()) {
                showProgress(R.string.waiting);
                getRequest(String.format(QQ_LOGIN_URL, qqLoginHelper.getOpenId()), QQ_LOGIN_URL);
            }
        }
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // The detail response is handled first. It is the only branch that finishes sign-in.
        if (DETAIL_URL.equals(url)) {
            setProgressVisible(false);
            if (code == 200) {
                UserProfile user = new UserProfile(json.getJSONObject("data"));
                // The relogin list is keyed by the profile's phone, but the last login name is
                // what was typed in the phone field. After a QQ login that field may be empty.
                LocalStorage.saveAccount(getApplicationContext(), user);
                LocalStorage.addReloginUser(getApplicationContext(), user.phone);
                LocalStorage.saveLastLoginName(getApplicationContext(), phoneInput.getText().toString().trim());
                MyApp.currentUser = user;
                ToastUtil.showCenter("登录成功");
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showCenterApiError(code, json);
            }
        } else if (code == 200) {
            getRequest(DETAIL_URL, DETAIL_URL);
        } else {
            // A failed login hides the dialog here, because no detail request will follow.
            setProgressVisible(false);
            ToastUtil.showCenterApiError(code, json);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPasswordReset(PasswordResetEvent event) {
        // After a reset the password form is shown with the old entry cleared, ready for the new
        // password.
        loginType = LoginType.PASSWORD_LOGIN;
        showLoginType();
        passwordInput.setText("");
    }
}
