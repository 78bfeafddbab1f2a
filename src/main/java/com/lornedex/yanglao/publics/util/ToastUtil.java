/*
 * Shows messages through one shared Toast, inflating the custom layout for each message and
 * placing it at the bottom (raised by a dimension) or at the centre of the screen. init must run
 * before any show method, since it sets the application context, the offset and the Toast itself.
 * The API-error variants turn a status code and a response into a message.
 */
package com.lornedex.yanglao.publics.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lornedex.yanglao.publics.R;

import org.json.JSONObject;

public class ToastUtil
{
    private static Context appContext;
    /**
     * Reused for every message, so each new message replaces the content of this one Toast.
     */
    private static Toast toast;
    private static int toastYOffset = 0;

    public static void showBottom(int resId)
    {
        setToastText(resId);
        toast.setGravity(Gravity.BOTTOM, 0, toastYOffset);
        toast.show();
    }

    public static void showBottomApiError(int statusCode, JSONObject root)
    {
        // Status -1 shows the fixed connection-failure string without parsing root.
        if (statusCode == -1)
        {
            showBottom(R.string.connect_service_fail);
            return;
        }
        String strMessage = AppUtils.parseMessage(root);
        // An empty parsed message shows nothing.
        if (!strMessage.isEmpty()) showBottom(strMessage);
    }

    public static void init(Context context)
    {
        appContext = context.getApplicationContext();
        toastYOffset = context.getResources().getDimensionPixelOffset(R.dimen.toast_y);
        // Created once; later init calls only refresh the context and the offset.
        if (toast == null) toast = new Toast(context);
    }

    private static void showToastView(CharSequence text)
    {
        // A fresh view for each message, inflated from the application context stored by init.
        final View view = LayoutInflater.from(appContext).inflate(R.layout.common_toast, null);
        TextView messageText = (TextView) view.findViewById(R.id.message);
        messageText.setText(text);
        toast.setView(view);
    }

    public static void showBottom(String strMessage)
    {
        showToastView(strMessage);
        toast.setGravity(Gravity.BOTTOM, 0, toastYOffset);
        toast.show();
    }

    public static void showCenter(int resId)
    {
        setToastText(resId);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showCenterApiError(int statusCode, JSONObject root)
    {
        if (statusCode == -1)
        {
            // The connection-failure case is shown at the bottom here too; only parsed messages go
            // to the centre.
            showBottom(R.string.connect_service_fail);
            return;
        }
        String strMessage = AppUtils.parseMessage(root);
        if (!strMessage.isEmpty()) showCenter(strMessage);
    }

    public static void showCenter(String strMessage)
    {
        showToastView(strMessage);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static void setToastText(int resId)
    {
        showToastView(appContext.getResources().getText(resId));
    }
}
