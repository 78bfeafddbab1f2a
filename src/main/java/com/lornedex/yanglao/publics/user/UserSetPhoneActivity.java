/*
 * Changes the account's phone number. The user enters a new phone number and the verification code
 * that MessageCodeView requests for it. onClick posts both, along with the randomCode taken from
 * the intent. A 200 reply clears local files and MyApp.currentUser and sends the user to the main
 * screen to log in again. The send-code countdown is stopped in onDestroy, and focus on either
 * field marks its row layout as selected.
 */
package com.lornedex.yanglao.publics.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lornedex.yanglao.publics.MyApp;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.widget.MessageCodeView;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.LocalStorage;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class UserSetPhoneActivity extends BackActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private UserProfile user;

    private View phoneLayout;
    private EditText phoneEdit;

    private View messageCodeLayout;
    private EditText messageCodeEdit;
    private MessageCodeView sendCodeView;

    private Button submitButton;

    /**
     * Read only from the EXTRA_RANDOMCODE extra in handleIntent; if the extra is absent it stays
     * null.
     */
    private String randomCode;
    
    /**
     * Hold the entries from the latest submit; each press of the button overwrites them before
     * validation.
     */
    private String phone;
    private String messageCode;

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) {
        if ("http://203.0.113.10:10390/api/user/modifyPhone".equals(url)) {
            setProgressVisible(false);
            if (code == 200) {
                ToastUtil.showCenter("设置成功，请重新登录");
                // Session data is cleared before navigation, so the main screen starts without the
                // old user. The string passed tells it why it was opened.
                LocalStorage.clearFiles(getApplicationContext());
                MyApp.currentUser = null;
                AppUtils.intentToMain(this, "user.setPhone.success.relogin");
            }
            else {
                ToastUtil.showCenterApiError(code, json);
            }
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        randomCode = intent.getStringExtra("EXTRA_RANDOMCODE");
    }

    @Override
    protected void initData() {
        user = MyApp.currentUser;

        phoneLayout = findViewById(R.id.rl_phone);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);

        messageCodeLayout = findViewById(R.id.rl_message_code);
        messageCodeEdit = (EditText) findViewById(R.id.edt_message_code);
        sendCodeView = (MessageCodeView) findViewById(R.id.btn_send_message_code);
        // The send-code view reads the number from this field and requests codes from the
        // new-phone verify-code endpoint.
        sendCodeView.setEditPhone(phoneEdit);
        sendCodeView.setUrl("http://203.0.113.10:10390/api/user/newPhone/getVerifycode");

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        phoneEdit.setOnFocusChangeListener(this);
        messageCodeEdit.setOnFocusChangeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_set_phone;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                phone = phoneEdit.getText().toString().trim();
                messageCode = messageCodeEdit.getText().toString().trim();
                // The checks stop at the first failure: an empty phone, then a number that
                // AppUtils.isMobileNumber rejects, then an empty code.
                if (phone.isEmpty()) {
                    ToastUtil.showCenter(R.string.toast_phone_null);
                } else if (! AppUtils.isMobileNumber(phone)) {
                    ToastUtil.showCenter(R.string.toast_phone_invalide);
                } else if (messageCode.isEmpty()) {
                    ToastUtil.showCenter("验证码不能为空");
                } else {
                    showProgress(R.string.waiting);
                    RequestParams params = new RequestParams();
                    params.put("phone", phone);
                    params.put("randomcode", randomCode);
                    params.put("verifycode", messageCode);
                    postRequest("http://203.0.113.10:10390/api/user/modifyPhone", params,
                            "http://203.0.113.10:10390/api/user/modifyPhone");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Stops the send-code countdown before the base class tears the screen down.
        sendCodeView.stopCountDown();
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Marks the row around the focused field and unmarks it when focus leaves. Any other view
        // matches no case and changes nothing.
        switch (v.getId()) {
            case R.id.edt_phone:
                phoneLayout.setSelected(hasFocus);
                break;
            case R.id.edt_message_code:
                messageCodeLayout.setSelected(hasFocus);
                break;
        }
    }
}
