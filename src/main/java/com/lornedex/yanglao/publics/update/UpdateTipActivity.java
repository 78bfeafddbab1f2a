/*
 * Shows an update prompt with the release description and lets the user start the download. The
 * UpdateInfo arrives as the serializable "data" extra. The download button passes it to
 * AppUpdateService and closes the screen, and the cancel button is shown only for updates not
 * marked required.
 */
package com.lornedex.yanglao.publics.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;

public class UpdateTipActivity extends Activity {

    CheckUpdateService.UpdateInfo updateInfo;

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_tip);

        updateInfo = (CheckUpdateService.UpdateInfo)getIntent().getSerializableExtra("data");
        showUpdateDialog();
    }

    private void showUpdateDialog() {
        // Touches outside the prompt do not close it.
        setFinishOnTouchOutside(false);
        setTitle("软件版本更新");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ((TextView) findViewById(R.id.message)).setText(updateInfo.description);
        Button downloadBtn = (Button) findViewById(R.id.btn_download);
        builder.setPositiveButton("", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }});
        downloadBtn.setText("下载");
        downloadBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startUpdateService();
                finish();
            }
        });
        // For required updates the cancel button is neither made visible nor given a listener.
        if(!updateInfo.required) {
            Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    //启动软件自动升级服务
    private void startUpdateService() {
        Intent intent = new Intent(this, AppUpdateService.class);
        // AppUpdateService starts its download in onCreate, so any running instance is stopped
        // first to make this start create a new one.
        stopService(intent);
        // Set before startService because the service reads it in onCreate.
        AppUpdateService.pendingUpdate = updateInfo;
        startService(intent);
    }
}
