/*
 * Binds an elder either by a scanned QR code or by a typed health-card number, together with a
 * relationship, and posts them to the bind endpoint. In QR mode initData opens the scanner at
 * once. Its result fills qrCode, and any other result closes the screen. bind checks the inputs,
 * and onResult closes with RESULT_OK on success or shows the server error.
 */
package com.lornedex.yanglao.publics.elder;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.third.qrcode.QRScanActivity;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Binds an elder to the user: by the QR code of the elder's card ("EXTRA_QRSCAN_BIND", scanned first)
 * or by the health card number ("EXTRA_HEALTHCARD_BIND"), with the user's relationship to the elder.
 * Returns RESULT_OK once bound.
 */
public class ElderBindActivity extends BackActivity {
    private static final String BIND_URL = "http://203.0.113.24:10390/api/elder/bind";
    private static final int REQUEST_SCAN = 1;

    /**
     * Read once from the intent. It selects the title, whether the card field shows, whether the
     * scanner launches and the request type.
     */
    private boolean byQrCode;
    /**
     * Null until the scanner returns OK. bind treats null as a missing code.
     */
    private String qrCode;
    private EditText cardEdit;
    private EditText relationshipEdit;

    @Override
    protected void handleIntent(Intent intent) {
        byQrCode = intent.getBooleanExtra("EXTRA_QRSCAN_BIND", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_elder_bind;
    }

    @Override
    protected void initData() {
        setActionBarTitle(byQrCode ? "扫码绑定" : "健康卡绑定");
        cardEdit = (EditText) findViewById(R.id.edt_card);
        relationshipEdit = (EditText) findViewById(R.id.edt_relationship);
        cardEdit.setVisibility(byQrCode ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
        // Scanning starts before the form is used, so the relationship is entered once a code is
        // in hand.
        if (byQrCode) {
            startActivityForResult(new Intent(this, QRScanActivity.class), REQUEST_SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN) {
            if (resultCode == RESULT_OK) {
                qrCode = data.getStringExtra("EXTRA_RESULT");
            } else {
                // Any scan result other than OK finishes this screen, because in QR mode there is
                // no other way to get a code.
                finish();
            }
        }
    }

    private void bind() {
        // In QR mode the card field is hidden and ignored. qrCode can still be null here, which
        // the next check handles.
        String code = byQrCode ? qrCode : cardEdit.getText().toString().trim();
        String relationship = relationshipEdit.getText().toString().trim();
        // The code is checked before the relationship, so when both are empty only the code
        // message shows.
        if (code == null || code.isEmpty()) {
            ToastUtil.showCenter(byQrCode ? "请先扫描老人的二维码" : "请输入健康卡号");
        } else if (relationship.isEmpty()) {
            ToastUtil.showCenter("请输入与老人的关系");
        } else {
            RequestParams params = new RequestParams();
            // type tells the server how to read code: as scanned text or as a card number.
            params.put("type", byQrCode ? "qrcode" : "healthcard");
            params.put("code", code);
            params.put("relationship", relationship);
            showProgress(R.string.waiting);
            postRequest(BIND_URL, params, BIND_URL);
        }
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) {
        // The bind request is the only one this screen sends, so every response ends the progress
        // dialog.
        setProgressVisible(false);
        if (code == 200) {
            ToastUtil.showCenter("绑定成功");
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.showCenterApiError(code, json);
        }
    }
}
