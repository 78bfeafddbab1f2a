/*
 * Takes the verification code sent to the user's old phone and posts it to the server for
 * checking. Empty or whitespace-only input is rejected locally with a toast, and no request is
 * sent. On a 200 response the string in "data" is forwarded to UserSetPhoneActivity as
 * EXTRA_RANDOMCODE, and this screen finishes. Any other code shows the API error and lets the user
 * try again.
 */
package com.lornedex.yanglao.publics.user;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lornedex.yanglao.publics.MyApp;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCheckPhoneActivity extends BackActivity implements
		View.OnClickListener {
	private TextView phoneText;
	private EditText codeEditText;
	private Button submitButton;

	@Override
	public void onResult(int code, JSONObject json, String url,
			int extraData, Object extraRequestData) throws JSONException {
		if ("http://203.0.113.10:10390/api/user/checkPhone".equals(url)) {
			setProgressVisible(false);
			if (code == 200) {
				// getString throws JSONException when "data" is missing, and onResult passes that
				// exception up to its caller.
				String verify_code = json.getString("data");
				Intent intent = new Intent(this, UserSetPhoneActivity.class);
				intent.putExtra("EXTRA_RANDOMCODE", verify_code);
				startActivity(intent);
				finish();
			} else {
				ToastUtil.showCenterApiError(code, json);
			}
		}
	}

	@Override
	protected void initData() {
		phoneText = (TextView) findViewById(R.id.tv_phone);
		codeEditText = (EditText) findViewById(R.id.edt_verifycode);
		submitButton = (Button) findViewById(R.id.btn_submit);
		phoneText.setText(MyApp.currentUser.phone);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_check_phone;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_submit:
			// The input is trimmed before the empty check, so a code of only spaces is rejected.
			String verifycode = codeEditText.getText().toString().trim();
			if (verifycode.isEmpty()) {
				ToastUtil.showCenter("验证码不能为空");
				return;
			}
			showProgress(R.string.waiting);
			RequestParams params = new RequestParams();
			// The trimmed code is sent as the "verifycode" form field, and the URL is reused as
			// the request tag that onResult matches.
			params.put("verifycode", verifycode);
			postRequest("http://203.0.113.10:10390/api/user/checkPhone", params,
					"http://203.0.113.10:10390/api/user/checkPhone");
			break;
		}
	}

}
