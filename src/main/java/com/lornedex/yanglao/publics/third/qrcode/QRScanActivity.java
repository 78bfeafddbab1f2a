package com.lornedex.yanglao.publics.third.qrcode;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Scans a QR code from the camera's preview frames with zxing. For a volunteer activity's sign-in
 * ("EXTRA_VOLUNTEER_ACTIVITY_SIGN" with "EXTRA_VOLUNTEER_ACTIVITY_ID") it sends the code to the
 * server and returns RESULT_OK once signed in; otherwise it returns the text as "EXTRA_RESULT".
 */
public class QRScanActivity extends BackActivity implements Camera.PreviewCallback {
    private static final String SIGN_URL = "http://203.0.113.10:10390/api/volunteer/activity/sign";

    private Camera camera;
    private boolean decoded;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrscan;
    }

    @Override
    protected void initData() {
        setActionBarTitle("扫一扫");
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.surfaceView)).getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            ToastUtil.showCenter("无法打开相机");
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoded || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            decoded = true;
            onDecoded(result.getText());
        } catch (Exception e) {
            // no code in this frame: wait for the next one
        }
    }

    private void onDecoded(String text) {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("EXTRA_VOLUNTEER_ACTIVITY_SIGN", false)) {
            RequestParams params = new RequestParams();
            params.put("voId", intent.getStringExtra("EXTRA_VOLUNTEER_ACTIVITY_ID"));
            params.put("code", text);
            showProgress("签到中...");
            postRequest(SIGN_URL, params, SIGN_URL);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("EXTRA_RESULT", text));
            finish();
        }
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraResult, Object extraData) {
        if (SIGN_URL.equals(url)) {
            setProgressVisible(false);
            if (code == 200) {
                ToastUtil.showCenter("签到成功");
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showCenterApiError(code, json);
                decoded = false;
            }
        }
    }
}
