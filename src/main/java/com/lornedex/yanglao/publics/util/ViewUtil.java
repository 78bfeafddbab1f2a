/*
 * Static helpers for screen width, dp-to-pixel conversion, the soft keyboard, WebView setup and a
 * TextView's top compound drawable.
 */
package com.lornedex.yanglao.publics.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;

public class ViewUtil
{
    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 is
        // 27.5, plus 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 显示或隐藏软键盘。
     */
    public static void toggleKeyboard(Context context, View view, boolean show)
    {
        // 键盘管理器。
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing if the input method service is unavailable.
        if (mgr != null)
        {
            if (show)
            {
                // The view takes focus before the keyboard is asked to show for it.
                view.requestFocus();
                mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
            else
            {
                // Only the view's window token is used here; a view not attached to a window has
                // none.
                mgr.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        }
    }

    public static void setupWebView(WebView webView)
    {
        webView.getSettings().setJavaScriptEnabled(true);// 可用JS
        // Below API 16 the background is fully transparent; from 16 on it is black at alpha 1 of
        // 255, almost invisible.
        if (Build.VERSION.SDK_INT < 16)
            webView.setBackgroundColor(Color.TRANSPARENT);// 设置背景色
        else
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0)); // For API 16 and above
        webView.getSettings().setDefaultTextEncodingName("UTF-8");// 设置编码格式
    }

    public static void setTopDrawable(TextView textView, int drawableResId, int drawablePadding)
    {
        // Loads the drawable from the TextView's own resources and hands it to the overload below.
        setTopDrawable(textView, textView.getContext().getResources().getDrawable(drawableResId), drawablePadding);
    }

    public static void setTopDrawable(TextView textView, Drawable drawable, int drawablePadding)
    {
        if (textView == null) return;
        if (drawable != null)
        {
            // setCompoundDrawables uses the bounds already on the drawable, so they are set here
            // to its minimum size; a null drawable clears the top slot.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        textView.setCompoundDrawablePadding(drawablePadding);
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Checks if current device version is or later than Jelly Bean
     */
    public static boolean isJellyBeanOrLater()
    {
        // JELLY_BEAN is API 16, the same boundary setupWebView checks by number.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private static final int[] ATTRS = new int[]{R.attr.actionBarSize};
}
