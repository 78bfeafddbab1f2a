/*
 * Shows the current user's phone number and, when the button is tapped, asks the server to send a
 * verification code to that old number. A progress view stays up until the response arrives. On
 * success it shows a toast, opens UserCheckPhoneActivity and finishes, so the back button does not
 * return here. On any other code it shows the API error.
 */
package com.lornedex.yanglao.publics.user;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lornedex.yanglao.publics.MyApp;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.ToastUtil;

import org.json.JSONObject;

public class UserChangePhoneActivity extends BackActivity implements
		View.OnClickListener {
	private TextView phoneText;
	private View getCodeButton;

	@Override
	public void onResult(int code, JSONObject json, String url,
			int extraData, Object extraRequestData) {
		// The request tag is the URL itself, so only this endpoint's response is handled here.
		if ("http://203.0.113.10:10390/api/user/oldPhone/getVerifycode".equals(url)) {
			setProgressVisible(false);
			if (code == 200) {
				ToastUtil.showCenter(R.string.toast_verifycode_send_success);
				startActivity(new Intent(this, UserCheckPhoneActivity.class));
				finish();
			} else {
				ToastUtil.showCenterApiError(code, json);
			}
		}
	}

	@Override
	protected void initData() {
		phoneText = (TextView) findViewById(R.id.tv_phone);
		getCodeButton = findViewById(R.id.btn_getVerifycode);
		// Reads MyApp.currentUser directly, so a user must be set before this screen starts.
		phoneText.setText(MyApp.currentUser.phone);
		getCodeButton.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_change_phone;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_getVerifycode:
			showProgress(R.string.waiting);
			getRequest("http://203.0.113.10:10390/api/user/oldPhone/getVerifycode",
					"http://203.0.113.10:10390/api/user/oldPhone/getVerifycode");
			break;
		}
	}

}
