/*
 * Downloads a pending update package in the background, shows its progress in an ongoing
 * notification, and installs the package if its signature matches the running app.
 * UpdateTipActivity sets the static pendingUpdate and then starts the service. onCreate reads that
 * field, so all the work begins there and no new download starts for a later start request while
 * an instance is alive. A worker thread drives the Downloader, and its listener callbacks become
 * messages on handler. handler updates the notification and, on completion, passes the file to
 * onDownloadComplete. Success, failure and a missing pendingUpdate each stop the service, and
 * onDestroy cancels the downloader and drops queued messages.
 */
package com.lornedex.yanglao.publics.update;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.Logger;
import com.lornedex.yanglao.publics.util.NotificationUtils;

import java.io.File;
import java.util.Arrays;

/**新版本下载Service
 *
 */
public class AppUpdateService extends Service {

    private static final String TAG = Logger.tag(AppUpdateService.class);

    /**等待下载应用更新*/
    public static CheckUpdateService.UpdateInfo pendingUpdate = null;

    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder;

    private Downloader downloader;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        NotificationUtils.createDefaultChannel(this);

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notify_download);
        contentView.setTextViewText(R.id.notify_download_percenttext, "0%");
        // The bar starts at 0 of 1000; progress messages later replace the maximum with the real
        // byte total.
        contentView.setProgressBar(R.id.notify_download_pb, 1000, 0, false);
        notificationBuilder = new NotificationCompat.Builder( getApplicationContext(), "com.lornedex.yanglao.publics.default")
                .setSmallIcon(R.drawable.notify_download)
                .setTicker(getText(R.string.notification_title_downloading))
                .setContent(contentView)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every post in this class uses notification id 110. Cancelling first clears whatever an
        // earlier run left before the fresh 0% notification goes up.
        notificationManager.cancel(110);
        notificationManager.notify(110, notificationBuilder.build());

        // Without a pending update there is nothing to fetch, so the notification just posted is
        // removed and the service stops.
        if(pendingUpdate != null) {
            startDownload(pendingUpdate.downloadPath, pendingUpdate.getDownloadedFile());
        } else {
            notificationManager.cancel(110);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        //中断下载线程
        if(downloader != null)
            downloader.cancelled = true;
        //清除message消息队列
        if(handler != null)
            handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**开始下载
     * @param url  下载地址
     * @param downloadFile 下载目标文件
     */
    protected void startDownload(final String url, final File downloadFile) {
        // Building the Downloader and running the download both happen on this worker thread. The
        // listener callbacks only send handler messages, leaving notification and toast work to
        // handler's thread.
        new Thread(() -> {
            downloader = new Downloader(url, downloadFile, 2);
            // A total length of zero or less counts as a failure and sends message 10 without
            // starting the download.
            if (downloader.totalLength <= 0) {
                handler.sendEmptyMessage(10);
            } else {
                try {
                    downloader.start(new DownloadListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(int total, int completed) {
                            // Message 0 carries the total and completed byte counts in its data
                            // bundle.
                            Message msg = handler.obtainMessage(0);
                            msg.getData().putInt("total", total);
                            msg.getData().putInt("current", completed);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onComplete(String filePath) {
                            Message msg = handler.obtainMessage(1);
                            msg.getData().putString("filePath", filePath);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onError() {
                            handler.sendEmptyMessage(10);
                        }

                        @Override
                        public void onCancel() {
                            // Message 5 matches no case in handleMessage, so a cancellation leaves
                            // the notification as it is.
                            handler.sendEmptyMessage(5);
                        }
                    });
                } catch (Exception e) {
                    // Any exception thrown while starting or running the download also ends in
                    // message 10.
                    Logger.error(TAG, "", e);
                    handler.sendEmptyMessage(10);
                }
            }
        }).start();

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    int total = msg.getData().getInt("total");
                    int current = msg.getData().getInt("current");
                    // The percentage is current divided by total as a float, times 100, then
                    // truncated: 512 of 2048 bytes gives 25%, and 2047 of 2048 gives 99%.
                    notificationBuilder.build().contentView.setTextViewText(R.id.notify_download_percenttext, (int) (((float) current / total) * 100) + "%");
                    notificationBuilder.build().contentView.setProgressBar(R.id.notify_download_pb, total, current, false);
                    notificationManager.notify(110, notificationBuilder.build());
                }
                break;

                // On completion the bar is set to full before the package is checked and
                // installed.
                case 1:
                    String filePath = msg.getData().getString("filePath");
                    notificationBuilder.build().contentView.setTextViewText(R.id.notify_download_percenttext, "100%");
                    notificationBuilder.build().contentView.setProgressBar(R.id.notify_download_pb, 1000, 1000, false);
                    notificationManager.notify(110, notificationBuilder.build());
                    onDownloadComplete(new File(filePath));
                    break;

                case 10:
                    showDownloadError();
                    break;
                default:
            }
        }
    };

    /**
     * The notification keeps id 110 and is reposted with the failure icon and ticker rather than
     * cancelled, so the failure stays visible after the service stops.
     */
    private void showDownloadError() {
        notificationBuilder.setSmallIcon(R.drawable.notify_download_fail);
        notificationBuilder.setTicker(getText(R.string.notification_title_download_error));
        notificationBuilder.build().contentView.setImageViewResource(R.id.notify_download_icon, R.drawable.notify_download_fail);
        notificationManager.notify(110, notificationBuilder.build());
        Toast.makeText(getApplicationContext(), R.string.toast_download_error, Toast.LENGTH_SHORT).show();

        stopSelf();
    }

    /**校验安装包与当前应用的包名及签名是否一致*/
    private boolean isSignedAsInstalledApp(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            // The archive must parse, carry at least one signature and declare this app's package
            // name; otherwise the check fails without reading the installed package.
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName))
                return false;
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element and in order, so
            // the count and each signature must both match.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (Exception e) {
            // Any exception is logged and treated as a mismatch.
            Logger.error(TAG, "", e);
            return false;
        }
    }

    private void onDownloadComplete(File apkFile) {
        // A package that fails the signature check is deleted and reported as a download error, so
        // it never reaches the installer.
        if (!isSignedAsInstalledApp(apkFile)) {
            apkFile.delete();
            showDownloadError();
            return;
        }
        // The progress notification is removed only on success; the error path keeps it.
        notificationManager.cancel(110);
        Toast.makeText( getApplicationContext(), R.string.toast_download_finish, Toast.LENGTH_SHORT).show();
        AppUtils.installApk(getApplicationContext(), apkFile);
        stopSelf();
    }
}
