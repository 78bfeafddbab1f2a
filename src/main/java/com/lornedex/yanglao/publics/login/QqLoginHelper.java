/*
 * Wraps the Tencent SDK's QQ login flow. The constructor builds one IUiListener that is shared by
 * every login() call. When an authorization response arrives, the listener reads the token, expiry
 * and openid, hands them to the Tencent instance and keeps the openid for getOpenId(). login()
 * casts the stored context to Activity, so the helper must be built with an Activity.
 * isQqInstalled() checks whether the QQ client is installed by scanning the installed package
 * list.
 */
package com.lornedex.yanglao.publics.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lornedex.yanglao.publics.util.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.json.JSONObject;

/**
 * QQ登录助手类
 */
public class QqLoginHelper {
    private Context context;
    private Tencent tencent;
    private IUiListener listener;
    /**
     * Last openid parsed from an authorization response; empty until one is parsed, and reset to
     * empty by each login().
     */
    private String openId = "";

    public QqLoginHelper(Context context) {
        this.context = context;
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        listener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // A null response is a failure: a toast is shown and no state changes.
                if (o == null) {
                    ToastUtil.showBottom("授权失败");
                    return;
                }
                JSONObject jsonResponse = (JSONObject) o;
                // An empty JSON object is also treated as a failed authorization.
                if (null != jsonResponse && jsonResponse.length() == 0) {
                    ToastUtil.showBottom("授权失败");
                    return;
                }
                try {
                    // getString throws when a key is missing, which leads to the catch below.
                    // Because openid is read last, a missing access_token or expires_in leaves
                    // openId empty, as login() set it.
                    String accessToken = jsonResponse.getString("access_token");
                    String expires = jsonResponse.getString("expires_in");
                    openId = jsonResponse.getString("openid");
                    // openId is assigned even when this check fails, so getOpenId() can return a
                    // value the SDK was never given.
                    if (!TextUtils.isEmpty(accessToken) &&
                            !TextUtils.isEmpty(expires) &&
                            !TextUtils.isEmpty(openId)) {
                        tencent.setAccessToken(accessToken, expires);
                        tencent.setOpenId(openId);
                    }
                } catch (Exception e) {
                    ToastUtil.showBottom("授权失败");
                }
            }

            @Override
            public void onError(UiError e) {
                ToastUtil.showBottom("授权失败");
            }

            @Override
            public void onCancel() {
                ToastUtil.showBottom("取消授权");
            }
        };
    }

    /**
     * Returns the same listener instance that login() passes to the SDK.
     */
    public IUiListener getListener() {
        return listener;
    }

    public void login() {
        // Cleared first so that a failed or cancelled attempt does not leave an earlier id visible
        // through getOpenId().
        openId = "";
        tencent.login((Activity) context, "get_simple_userinfo", listener);
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * 检查QQ是否安装
     */
    public boolean isQqInstalled() {
        boolean isInstalled = false;
        PackageManager pm = context.getPackageManager();
        // Flags 0 asks only for basic package info. The loop stops at the first match and returns
        // false when the list is null or has no match.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (null != packages) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo info = packages.get(i);
                if (info.packageName.equals("com.tencent.mobileqq")) {
                    isInstalled = true;
                    break;
                }
            }
        }
        return isInstalled;
    }
}
