/*
 * Checks a version endpoint for a newer release and reports the result through EventBus as an
 * UpdateCheckEvent. Each start intent is handled on the IntentService worker. Handling may first
 * delete the package file named for the installed version, then checks the network, requests
 * version info and compares the returned build number with the installed version code read in
 * onCreate. Result codes are -1 for no usable network, -2 for a server or parsing error, 1 for a
 * newer version along with its UpdateInfo, and 2 when nothing is newer. With EXTRA_BACKGROUND
 * true, only code 1 is posted. UpdateInfo also fixes where downloaded packages are stored.
 */
package com.lornedex.yanglao.publics.update;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.lornedex.yanglao.publics.common.http.ApiClient;
import com.lornedex.yanglao.publics.event.UpdateCheckEvent;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.Logger;
import com.lornedex.yanglao.publics.util.NetworkUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.Serializable;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/** 软件更新检测IntentService
 * 在后台执行软件的更新版本检测，若有新版本，则提示用户
 *
 * 通过startService执行
 *
 * intent参数： <br/>
 *      EXTRA_BACKGROUND: true-后台更新 | false-主动检测更新
 *      EXTRA_WIFI: true-仅WIFI下更新 | false-忽略网络类型更新
 * <p>
 * IntentService是哨兵服务，在需要的时候被启动，任务完成后自动销毁
 */
public class CheckUpdateService extends IntentService {
    private static final String TAG = Logger.tag(CheckUpdateService.class);

    /**
     * Serializable so it can travel as an intent extra, which is how UpdateTipActivity receives
     * it.
     */
    public static class UpdateInfo implements Serializable {
        public int versionCode;
        public boolean required;
        public String downloadPath;
        public String description;
        /**版本名称*/
        public String versionName;

        public UpdateInfo(JSONObject data) {
            // Fields are read from the nested data object. If that object is absent or JSON null,
            // the fields keep their defaults and versionCode stays 0. Keys missing inside it give
            // 0, an empty string or false.
            if (!data.isNull("data")) {
                try {
                    data = data.getJSONObject("data");
                    // A response with data.build 35, checked against an installed version code of
                    // 34, makes this update count as newer in onSuccess.
                    versionCode = data.optInt("build");
                    description = data.optString("description");
                    required = data.optBoolean("required", false);
                    downloadPath = data.optString("downloadPath");
                    versionName = data.optString("version");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**获取更新包文件名*/
        public static String getApkFileName(int versionCode) {
            // Version 35, for example, maps to tqyl_publics35.apk.
            return "tqyl_publics"+ versionCode +".apk";
        }

        /**获取更新包文件*/
        public static File getApkFile(int versionCode) {
            // Packages go in the shared public Downloads directory, so a given version code always
            // resolves to the same file for both download and deletion.
            return new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS), getApkFileName(versionCode));
        }

        /**获取已下载的更新包文件*/
        public File getDownloadedFile()
        {
            return getApkFile(versionCode);
        }
    }

    private int currentVersionCode = 0;

    public CheckUpdateService() {
        super("checkupdate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once per service instance; onSuccess compares the server's build number against it.
        currentVersionCode = AppUtils.getVersionCode(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // The file named for the running version code would be the package for the version
            // already installed, so it can be removed before checking.
            if(intent.getBooleanExtra("EXTRA_DEL_OLD_APK", false))
                deleteOldApk();
            checkUpdate(intent);
        }
    }

    /**检查网络情况是否允许检测更新*/
    private boolean canCheckUpdate(Intent intent) {
        // Checking needs a connection of some kind. When EXTRA_WIFI is true it also needs Wi-Fi;
        // otherwise the network type is ignored.
        if (NetworkUtil.isNetworkConnected(this) && (!intent.getBooleanExtra("EXTRA_WIFI", false) || NetworkUtil.isWifiConnected(this)))
            return true;

        return false;
    }

    /**删除指定版本的安装文件*/
    private void deleteApkFile(int versionCode)
    {
        File oldFile = UpdateInfo.getApkFile(versionCode);
        if(oldFile.exists())
            oldFile.delete();
    }

    /**删除当前版本的安装文件*/
    private void deleteOldApk()
    {
        deleteApkFile(currentVersionCode);
    }

    /**
     * 检测最新版本
     */
    private void checkUpdate(Intent intent) {
        final boolean background = intent.getBooleanExtra("EXTRA_BACKGROUND", false);
        if (!canCheckUpdate(intent)) {
            // Background checks stay silent on failure and when there is no update; they announce
            // only a found update.
            if (!background) {
                //通知网络未连接
                EventBus.getDefault().post(new UpdateCheckEvent(background, -1));
            }
            return;
        }

        String path = "http://203.0.113.10:10390/app/android/getVersioninfo";
        // The two onFailure overloads cover error bodies delivered as text and as JSON, and both
        // report -2.
        ApiClient.getSyncRequest(getApplicationContext(), path, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int status, Header[] headers, String errorString, Throwable throwable) {
                if (!background) {
                    //通知服务器错误
                    EventBus.getDefault().post(new UpdateCheckEvent(background, -2));
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject error) {
                if (!background) {
                    //通知服务器错误
                    EventBus.getDefault().post(new UpdateCheckEvent(background, -2));
                }
            }

            @Override
            public void onSuccess(int status, Header[] headers, JSONObject response) {
                try
                {
                    Logger.debug(TAG, "success response:"+response.toString());
                    // A missing code key throws and lands in the catch below, which reports -2
                    // just as a non-200 code does.
                    if (response.getInt("code") == 200)
                    {
                        UpdateInfo updateInfo = new UpdateInfo(response);
                        // A null or missing data object leaves versionCode at 0, which is not
                        // newer than any installed version code of zero or more, so it reads as no
                        // update.
                        if(updateInfo.versionCode > currentVersionCode)
                            EventBus.getDefault().post( new UpdateCheckEvent(background, 1, updateInfo));
                        else {
                            if (!background) {
                                //没有新版本提示
                                EventBus.getDefault().post(new UpdateCheckEvent(background, 2));
                            }
                        }
                    }
                    else
                    {
                        //服务器返回错误
                        if (!background) {
                            EventBus.getDefault().post(new UpdateCheckEvent(background, -2));
                        }
                    }
                } catch (Exception e)
                {
                    Logger.error(TAG, "", e);

                    if (!background) {
                        EventBus.getDefault().post(new UpdateCheckEvent(background, -2));
                    }
                }
            }
        });
    }
}
