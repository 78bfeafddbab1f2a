/*
 * Builds and shows the dialog that offers a new app version. On "下载", once the storage permission
 * check passes, the update info is handed to AppUpdateService through a static field and the
 * service is restarted.
 */
package com.lornedex.yanglao.publics.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.dorrirex.permission.PermissionHelper;
import com.lornedex.yanglao.publics.update.AppUpdateService;
import com.lornedex.yanglao.publics.update.CheckUpdateService;

/**
 * 版本更新弹出框管理
 */
public final class UpdateDialogs {
    /**
     * Shows a non-cancelable dialog. When info.required is set, there is no dismiss button, so
     * the user can only download.
     */
    public static void showUpdateDialog(final Context context, final CheckUpdateService.UpdateInfo info) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("软件版本更新");
        dialog.setMessage(info.description);
        dialog.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without storage permission, the click just returns. The dialog still closes, as
                // button clicks dismiss it, and nothing downloads.
                if (!PermissionHelper.checkStoragePermission(context)) {
                    return;
                }
                // The service is stopped first, and pendingUpdate is set before startService, so
                // the new start happens with this info already in place rather than reaching a
                // running instance.
                context.stopService(new Intent(context, AppUpdateService.class));
                AppUpdateService.pendingUpdate = info;
                context.startService(new Intent(context, AppUpdateService.class));
            }
        });
        dialog.setCancelable(false);
        // A required update gets no negative button, so with setCancelable(false) the only way out
        // is the download button.
        if (!info.required) {
            dialog.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }
        dialog.show();
    }
}
