/*
 * Lets a logged-in user change their password. Three password fields are checked locally, then the
 * Md5Utils.md5 form of each entry is posted to the modify-password endpoint, and onResult handles
 * the reply. onClick starts a request only after every check passes, and its showProgress call is
 * paired with setProgressVisible(false) in onResult. On success, stored files and
 * MyApp.currentUser are cleared before the user is sent to the main screen, so that screen starts
 * logged out. Focus changes mark the matching row layout as selected.
 */
package com.lornedex.yanglao.publics.user;

import android.view.View;
import android.widget.Button;

import com.lornedex.yanglao.publics.MyApp;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.widget.PasswordEditText;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.LocalStorage;
import com.lornedex.yanglao.publics.util.Md5Utils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class UserModifyPasswordActivity extends BackActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private View oldPasswordLayout;
    private PasswordEditText oldPasswordEdit;

    private View newPasswordLayout;
    private PasswordEditText newPasswordEdit;

    private View confirmPasswordLayout;
    private PasswordEditText confirmPasswordEdit;

    private Button submitButton;

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) {
        // The third argument of postRequest comes back here as url. It is the endpoint string
        // itself, so the literal in onClick and this one must stay equal, or the reply is ignored.
        if ("http://203.0.113.10:10390/api/user/modifyPassword_v2".equals(url)) {
            setProgressVisible(false);
            if (code == 200) {
                ToastUtil.showCenter("修改成功，请重新登录");
                // Local files are cleared and the in-memory user is dropped before intentToMain,
                // so nothing from the old session reaches the main screen. The string passed tells
                // the main screen why it was opened.
                LocalStorage.clearFiles(getApplicationContext());
                MyApp.currentUser = null;
                AppUtils.intentToMain(this, "user.modifyPassword.success.relogin");
            }
            else {
                ToastUtil.showCenterApiError(code, json);
            }
        }
    }

    @Override
    protected void initData() {
        oldPasswordLayout = findViewById(R.id.rl_old_password);
        oldPasswordEdit = (PasswordEditText) findViewById(R.id.edt_old_password);
        newPasswordLayout = findViewById(R.id.rl_new_password);
        newPasswordEdit = (PasswordEditText) findViewById(R.id.edt_new_password);
        confirmPasswordLayout = findViewById(R.id.rl_confirm_password);
        confirmPasswordEdit = (PasswordEditText) findViewById(R.id.edt_confirm_password);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        oldPasswordEdit.setOnFocusChangeListener(this);
        newPasswordEdit.setOnFocusChangeListener(this);
        confirmPasswordEdit.setOnFocusChangeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_modify_password;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Each entry is trimmed before it is checked and hashed, so "  abc123  " is
                // validated and sent as "abc123".
                String oldPassword = oldPasswordEdit.getTextString().trim();
                String password = newPasswordEdit.getTextString().trim();
                String confirmPassword = confirmPasswordEdit.getTextString().trim();
                if (oldPassword.isEmpty()) {
                    ToastUtil.showCenter("当前密码不能为空");
                    return;
                }
                if (password.isEmpty()) {
                    ToastUtil.showCenter("新密码不能为空");
                    return;
                }
                // The checks run in a fixed order and stop at the first failure. A new password of
                // "abc12" passes the empty check but fails here with length 5. The old password
                // has no length rule.
                if (password.length() < 6) {
                    ToastUtil.showCenter("至少6位密码");
                    return;
                }
                if (confirmPassword.isEmpty()) {
                    ToastUtil.showCenter("确认密码不能为空");
                    return;
                }
                // The comparison is made after trimming, so "abc123" and "abc123 " count as equal.
                if (! password.equals(confirmPassword)) {
                    ToastUtil.showCenter("两次密码输入不一致");
                    return;
                }
                showProgress(R.string.waiting);
                RequestParams params = new RequestParams();
                // Only the hashed forms are put into the request. confirmPassword equals password
                // at this point, so its hash is the same as the new password's.
                params.put("oldPassword", Md5Utils.md5(oldPassword));
                params.put("newPassword", Md5Utils.md5(password));
                params.put("confirmPassword", Md5Utils.md5(confirmPassword));
                postRequest("http://203.0.113.10:10390/api/user/modifyPassword_v2", params,
                        "http://203.0.113.10:10390/api/user/modifyPassword_v2");
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Marks the row around whichever field gains focus and unmarks it when focus leaves. Any
        // other view matches no case and changes nothing.
        switch (v.getId()) {
            case R.id.edt_old_password:
                oldPasswordLayout.setSelected(hasFocus);
                break;
            case R.id.edt_new_password:
                newPasswordLayout.setSelected(hasFocus);
                break;
            case R.id.edt_confirm_password:
                confirmPasswordLayout.setSelected(hasFocus);
                break;
        }
    }
}
