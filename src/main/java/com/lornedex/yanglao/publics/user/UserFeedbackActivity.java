package com.lornedex.yanglao.publics.user;

import android.view.View;
import android.widget.EditText;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 意见反馈: the user writes what they think of the app and sends it.
 */
public class UserFeedbackActivity extends BackActivity {
    private static final String FEEDBACK_URL = "http://203.0.113.10:10390/api/feedback/create";

    private EditText contentEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_feedback;
    }

    @Override
    protected void initData() {
        setActionBarTitle("意见反馈");
        contentEdit = (EditText) findViewById(R.id.edt_content);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString().trim();
                // Text of only spaces trims to empty, so it is never sent.
                if (content.isEmpty()) {
                    ToastUtil.showCenter("请输入反馈内容");
                    return;
                }
                RequestParams params = new RequestParams();
                params.put("content", content);
                showProgress(R.string.waiting);
                // The screen sends only this one request, so onResult treats every answer as the
                // feedback's.
                postRequest(FEEDBACK_URL, params, FEEDBACK_URL);
            }
        });
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) {
        // The spinner shown before the request is hidden on every answer, success or error.
        setProgressVisible(false);
        if (code == 200) {
            ToastUtil.showCenter("感谢您的反馈");
            // Only a 200 closes the screen; any other code leaves the typed text for another try.
            finish();
        } else {
            ToastUtil.showCenterApiError(code, json);
        }
    }
}
