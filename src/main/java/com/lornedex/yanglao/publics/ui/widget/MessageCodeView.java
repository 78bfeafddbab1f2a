/*
 * TextView used as a button that requests a verification code for a phone number. The number comes
 * from a linked EditText if one is set, or else from setPhoneString. requestCode validates the
 * number, disables the view, detaches the phone watcher, picks parameters by the configured URL
 * and posts through ApiClient with one lazily created handler. A successful response starts a
 * 60-second countdown. The countdown's onFinish reattaches the watcher and restores the enabled
 * state; handleResponse triggers the same finish early and then routes the response to
 * messageCodeCallback or the base handler.
 */
package com.lornedex.yanglao.publics.ui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.SimpleTextWatcher;
import com.lornedex.yanglao.publics.common.http.ApiClient;
import com.lornedex.yanglao.publics.common.http.ApiResponseHandler;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.Logger;
import com.lornedex.yanglao.publics.util.PhoneEncryptor;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class MessageCodeView extends TextView {

    private static final String LOG_TAG = Logger.tag(MessageCodeView.class);

    public MessageCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClickListener(context, attrs);
    }

    private void initClickListener(Context context, AttributeSet attrs) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
    }

    public void requestCode() {
        // With neither a linked field nor a stored number there is nothing to send, so the request
        // stops with only a log entry.
        if (phoneNumber.isEmpty() && phoneEditText == null) {
            Log.e("", "editPhone is null");
            return;
        }

        String phoneNum;
        // The linked field takes precedence over the stored number string.
        if (phoneEditText != null) {
            phoneNum = phoneEditText.getText().toString();
        } else {
            phoneNum = phoneNumber;
        }

        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.showCenter(R.string.toast_phone_null);
            return;
        }

        // Each validation failure shows a centered toast and returns before the view is disabled,
        // so the user can retry at once.
        if (!AppUtils.isMobileNumber(phoneNum)) {
            ToastUtil.showCenter(R.string.toast_phone_invalide);
            return;
        }

        // Removing the watcher keeps onTextChanged from re-enabling the view while the request and
        // the countdown run; onFinish adds it back.
        if (phoneEditText != null) {
            phoneEditText.removeTextChangedListener(phoneWatcher);
        }
        setEnabled(false);
        setText("正在获取…");

        // The handler is built once and reused for later requests. Its overrides read fields when
        // they run, so a later setMessageCodeCallback still takes effect.
        if (codeCallback == null) {
            codeCallback = new ApiResponseHandler(getContext()) {

                @Override
                public void onSuccessData(JSONObject response) {
                    // The countdown text replaces the in-progress text only after a successful
                    // response.
                    countDownTimer.start();
                    ToastUtil.showBottom("验证码已发送至您的手机");
                    super.onSuccessData(response);
                }

                @Override
                public void handleResponse(JSONObject response) {
                    // cancel alone does not run onFinish, so it is called directly to return the
                    // view to the retry state at once. A custom MessageCodeCallback then receives
                    // the response instead of the base handling.
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    if (messageCodeCallback != null) {
                        messageCodeCallback.onResult(response);
                    } else {
                        super.handleResponse(response);
                    }
                }
            };
        }

        // 网络请求
        try {
            RequestParams params = new RequestParams();
            // Four of these URLs send only the encrypted phone, and the bind-phone URL also sends
            // thirdLoginType. Any other URL is posted with empty params.
            if (this.url.equals("http://203.0.113.10:10390/api/user/login/getVerifycode") || this.url.equals("http://203.0.113.10:10390/api/registe/getVerifycode") || this.url.equals("http://203.0.113.10:10390/api/retrievePassword/getVerifycode") || this.url.equals("http://203.0.113.10:10390/api/user/newPhone/getVerifycode")) {
                params.put("phone", PhoneEncryptor.encrypt(phoneNum));
            } else if (this.url.equals("http://203.0.113.10:10390/api/user/bindPhone/getVerifycode")) {
                params.put("thirdLoginType", thirdLoginType);
                params.put("phone", PhoneEncryptor.encrypt(phoneNum));
            }
            ApiClient.postRequest(getContext(), this.url, params, codeCallback);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "param phone encrypt fail", e);
        }
    }

    // 手动停止计时器
    public void stopCountDown() {
        // Same cancel-then-onFinish pair as in handleResponse, because cancel does not invoke
        // onFinish by itself.
        countDownTimer.cancel();
        countDownTimer.onFinish();
    }

    /**
     * 60,000 ms in total with 1,000 ms ticks. onTick shows whole seconds left, so 59,500 ms
     * remaining displays 59s.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            setText(String.format("%ds", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            if (phoneEditText != null) {
                phoneEditText.addTextChangedListener(phoneWatcher);
            }
            // With a linked field, the view re-enables only if the field holds exactly 11
            // characters, matching phoneWatcher. Without a linked field, it always re-enables.
            setEnabled(phoneEditText == null || phoneEditText.getText().toString().length() == 11);
            setText("重新获取");
        }
    };

    /**
     * Attaching the watcher here makes the view's enabled state follow the field's length from
     * then on.
     */
    public void setEditPhone(EditText editPhone) {
        this.phoneEditText = editPhone;
        if (phoneEditText != null) {
            phoneEditText.addTextChangedListener(phoneWatcher);
        }
    }

    public void setMessageCodeCallback(MessageCodeCallback callback) {
        this.messageCodeCallback = callback;
    }

    public void setPhoneString(String phoneNum) {
        this.phoneNumber = phoneNum;
    }

    public void setThirdLoginType(String thirdLoginType) {
        this.thirdLoginType = thirdLoginType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Enables the view only at exactly 11 characters; any other length disables it.
     */
    private TextWatcher phoneWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            setEnabled(charSequence.length() == 11);
        }
    };

    private String phoneNumber = "";

    private EditText phoneEditText;

    private ApiResponseHandler codeCallback;

    private MessageCodeCallback messageCodeCallback;

    private String url = "";

    private String thirdLoginType = "";

    public interface MessageCodeCallback {
        void onResult(JSONObject response);
    }
}
