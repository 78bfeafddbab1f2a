/*
 * Edits the user's nickname. The profile is loaded from LocalStorage, the trimmed entry replaces
 * its nickname, and updateUserInfo posts the whole profile. A 200 or 201 reply saves the changed
 * profile back to LocalStorage and finishes with RESULT_OK. Any other code keeps the screen open
 * and shows an error toast.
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

public class UserSetNicknameActivity extends BackActivity implements View.OnClickListener {

    private UserProfile user;

    private EditText nicknameEdit;
    private Button submitButton;

    /**
     * Sends every editable profile field, not just the nickname; the other values go out exactly
     * as they were loaded from the stored account.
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
            // Both 200 and 201 count as success. The updated profile is written to LocalStorage
            // only on this branch.
            if (code == 200 || code == 201) {
                ToastUtil.showBottom("修改成功");
                LocalStorage.saveAccount(getApplicationContext(), user);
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
        // The edit box is filled with the stored nickname and given focus.
        user = LocalStorage.loadAccount(this);

        nicknameEdit = (EditText) findViewById(R.id.edt_nickname);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        nicknameEdit.setText(user.nickname);
        nicknameEdit.requestFocus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_set_nickname;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The trimmed text must be 1 to 20 characters, so "  Ann  " is accepted as "Ann".
                // user.nickname is set before the request is sent.
                String newNickname = nicknameEdit.getText().toString().trim();
                if (newNickname.isEmpty()) {
                    ToastUtil.showCenter("昵称不能为空");
                } else if (newNickname.length() > 20) {
                    ToastUtil.showCenter("昵称太长");
                } else {
                    user.nickname = newNickname;
                    showProgress(R.string.waiting);
                    updateUserInfo();
                }
                break;
        }
    }
}
