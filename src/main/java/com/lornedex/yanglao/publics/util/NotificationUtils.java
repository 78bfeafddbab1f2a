/*
 * Registers the app's default high-importance notification channel, which needs to exist before
 * notifications are posted to it on Android 8 and later.
 */
package com.lornedex.yanglao.publics.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 通知栏工具类
 *
 */
public final class NotificationUtils {
    public static void createDefaultChannel(Context context) {
        // Notification channels exist only from API 26, so older devices skip this. Calling it
        // again with the same ID creates no duplicate channel.
        if (Build.VERSION.SDK_INT >= 26){
            NotificationChannel notificationChannel = new NotificationChannel(
                    "com.lornedex.yanglao.publics.default",
                    "老人帮通知",
                    NotificationManager.IMPORTANCE_HIGH);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
