/*
 * Static helpers used across the app: ARGB colour alpha, badge text, file and image URLs, login
 * and home-screen navigation, cookie clearing, APK install, phone dialing, mobile-number checks,
 * version lookups and URL encoding. Each method stands alone, and the only shared state is the log
 * tag. Every file URL goes through buildTempFileUrl or a fixed template and then through
 * ApiHost.resolve. The Activity and Fragment gotoLogin overloads each fall through to a
 * three-argument version. Lookups that fail are logged or swallowed and return a default ("", 1 or
 * false) instead of throwing.
 */
package com.lornedex.yanglao.publics.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.dorrirex.permission.FileUris;
import com.lornedex.yanglao.publics.MainActivity;
import com.lornedex.yanglao.publics.common.http.ApiHost;
import com.lornedex.yanglao.publics.login.LoginActivity;
import com.loopj.android.http.PersistentCookieStore;

import java.io.File;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppUtils {
    private static final String logTag = Logger.tag(AppUtils.class);

    /**
     * 给颜色设置透明度
     *
     * @param alpha 透明度 0~1.0
     * @param color 0xFF00A4FF 格式颜色
     * @return 带透明度的颜色
     */
    public static int withAlpha(float alpha, int color) {
        // The alpha is scaled to 0..255 and clamped, then shifted into the top byte, and the
        // colour's own alpha byte is masked off. For example, alpha 0.5 gives (int)127.5 = 127 =
        // 0x7F, so 0xFF00A4FF becomes 0x7F00A4FF. The two parts never share bits, so the + acts
        // like an OR, and 255 << 24 wrapping to a negative int is the normal ARGB form.
        return ((Math.min(255, Math.max(0, (int) (alpha * 255))) << 24) + (0xFFFFFF & color));
    }

    /**
     * 将数字转换为消息徽章文字
     *
     * @param number 数字
     * @return 转换后格式
     */
    public static String badgeText(int number) {
        String text;

        // Only zero gives an empty badge. Values above 99 collapse to "99+", and any other value,
        // negatives included, is printed as is.
        if (number == 0) text = "";
        else if (number > 99) text = "99+";
        else text = String.valueOf(number);

        return text;
    }

    public static String buildTempFileUrl(String fileId, String fileSysType) {
        // The id and system type are put into the template unencoded, and the formatted URL is
        // handed to ApiHost.resolve, whose result is returned.
        return ApiHost.resolve(String.format("http://203.0.113.10:10390/files/temp?path=%s&fileSysType=%s", fileId, fileSysType));
    }

    public static String parseMessage(JSONObject jsonObject) {
        String msgRet = "";
        try {
            // optString gives "" when "msg" is absent. A null object throws inside the try and is
            // caught, so the method also returns "" then.
            msgRet = jsonObject.optString("msg");
        } catch (Exception e) {
            Logger.error(logTag, "", e);
        }
        return msgRet;
    }

    public static void gotoLogin(Activity activity) {
        gotoLogin(activity, true);
    }

    public static void gotoLogin(Activity activity, boolean showToast) {
        gotoLogin(activity, showToast, null);
    }

    /**
     * Both Activity overloads end here with a toast and no explicit login type. The result comes
     * back to the activity's onActivityResult under request code 1000.
     */
    public static void gotoLogin(Activity activity, boolean showToast, LoginActivity.LoginType loginType) {
        if (showToast) {
            ToastUtil.showCenter("用户未登录，请先登录或注册！");
        }
        Intent intent = new Intent(activity, LoginActivity.class);

        if (loginType != null) {
            intent.putExtra("EXTRA_LOGIN_TYPE", loginType);
        }

        // With CLEAR_TOP, if LoginActivity is already in the task, the activities above it are
        // finished instead of stacking a second login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 1000);
    }

    public static void clearCookies(Context context) {
        // A new store is built over the given context on each call, and clear() empties the
        // cookies that store has persisted.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        myCookieStore.clear();
    }

    public static void installApk(Context context, File apkFile) {
        // A null or missing file returns quietly with no message to the user.
        if (apkFile == null || !apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context may not be an Activity, and starting an activity
        // from a non-Activity context requires it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileUris.attachFileToIntent(context, intent, "application/vnd.android.package-archive", apkFile, false);
        context.startActivity(intent);
    }

    public static void dialPhone(Context context, String phonenum) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call. A
            // failure such as no dialer being present is logged and swallowed.
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phonenum));
            context.startActivity(dialIntent);
        } catch (Exception e) {
            Logger.error(logTag, "调用拨号功能异常", e);
        }
    }

    public static void gotoLogin(Fragment fragment) {
        gotoLogin(fragment, true);
    }

    public static void gotoLogin(Fragment fragment, boolean showToast) {
        gotoLogin(fragment, showToast, null);
    }

    /**
     * Same flow as the Activity version, but the request goes through the fragment, so the
     * fragment's own onActivityResult sees request code 1000.
     */
    public static void gotoLogin(Fragment fragment, boolean showToast, LoginActivity.LoginType loginType) {
        if (showToast) {
            ToastUtil.showCenter("用户未登录，请先登录或注册！");
        }
        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (loginType != null) {
            intent.putExtra("EXTRA_LOGIN_TYPE", loginType);
        }

        fragment.startActivityForResult(intent, 1000);
    }

    public static boolean isMobileNumber(String number) {
        if (number == null || "".equals(number)) {
            return false;
        }
        // The pattern accepts exactly 11 digits starting with 1. "13800000000" passes, while
        // "+8613800000000" and a 12-digit string fail, and the anchors make find() act as a
        // whole-string match.
        Pattern p = Pattern.compile("^(1)\\d{10}$");
        Matcher m = p.matcher(number);
        return m.find();
    }

    public static String getVersionName(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(logTag, "", e);
        }
        return version;
    }

    public static String urlEncode(String url) {
        String re = "";
        try {
            // This is form encoding, so a space becomes "+". Any failure, including a null input,
            // leaves the result as "".
            re = URLEncoder.encode(url, "utf-8");
        } catch (Exception e) {
        }
        return re;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        if (packageName != null && !"".equals(packageName)) {
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, so that
                // catch is the normal "not installed" path and leaves the flag false.
                context.getPackageManager().getPackageInfo(packageName, 0);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(logTag, "", e);
            }
        }
        return isInstalled;
    }

    public static int getVersionCode(Context context) {
        // 1 is the value returned when the package lookup fails.
        int versionCode = 1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Logger.error(logTag, "", e);
        }

        return versionCode;
    }

    public static String getFileUrl(String path) {
        return ApiHost.resolve(String.format("http://203.0.113.10:10390/files/%s", path));
    }

    public static String getThumbnailUrl(String imageId) {
        // The thumbnail and full-image URLs differ only in the imageType value, "t" here and "o"
        // in getImageUrl.
        return ApiHost.resolve(String.format("http://203.0.113.10:10390/files/image?imageId=%s&imageType=%s", imageId, "t"));
    }

    public static String getImageUrl(String imageId) {
        return ApiHost.resolve(String.format("http://203.0.113.10:10390/files/image?imageId=%s&imageType=%s", imageId, "o"));
    }

    public static String getMerchantFileUrl(String path) {
        return AppUtils.buildTempFileUrl(path, "merchants");
    }

    /**
     * This builds the same URL as getMerchantFileUrl, with the same "merchants" system type.
     */
    public static String getMerchantImageUrl(String path) {
        return AppUtils.buildTempFileUrl(path, "merchants");
    }

    public static String getCareCenterFileUrl(String path) {
        return AppUtils.buildTempFileUrl(path, "careCenter");
    }

    public static String getRegulatoryFileUrl(String path) {
        return buildTempFileUrl(path, "regulatory");
    }

    /**
     * 跳转到应用首页
     *
     * @param context 上下文信息
     */
    public static void intentToMain(Context context) {
        intentToMain(context, null);
    }

    /**
     * 跳转到应用首页，可根据 action 判断需要跳转的页面
     *
     * @param context 上下文信息
     * @param action  跳转标记
     */
    public static void intentToMain(Context context, String action) {
        Intent homeIntent = new Intent(context, MainActivity.class);
        // The "action" extra is left out when action is null, so MainActivity can tell a plain
        // return to home from a targeted one.
        if (action != null) {
            homeIntent.putExtra("action", action);
        }
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(homeIntent);
    }
}
