/*
 * Creates a WeChat API client and registers the app id with it in the constructor, so the client
 * is ready before any request is sent. sendAuthRequest() sends a user-info authorization request
 * to the WeChat client, tagged with a fresh random state. isWxInstalled() lets callers check for
 * the WeChat client before calling it.
 */
package com.lornedex.yanglao.publics.login;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

public class WechatLoginHelper {
    private Context context;
    private IWXAPI wxApi;

    public WechatLoginHelper(Context context) {
        this.context = context;
        // The third argument, false, turns off the SDK's signature check.
        this.wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 检查微信是否安装
     */
    public boolean isWxInstalled() {
        return wxApi.isWXAppInstalled();
    }

    public void sendAuthRequest() {
        // A new random UUID is used as the state on every request.
        String state = UUID.randomUUID().toString();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        wxApi.sendReq(req);
    }
}
