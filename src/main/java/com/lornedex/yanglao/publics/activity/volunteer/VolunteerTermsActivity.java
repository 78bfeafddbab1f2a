/*
 * Shows the volunteer terms: initData prepares the WebView with ViewUtil and loads the HTML asset
 * volunteer_terms as UTF-8 text with no base URL.
 */
package com.lornedex.yanglao.publics.activity.volunteer;

import android.os.Bundle;
import android.webkit.WebView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.FileUtil;
import com.lornedex.yanglao.publics.util.ViewUtil;

public class VolunteerTermsActivity extends BackActivity {

    @Override
    protected void initData() {
        WebView webView = (WebView) findViewById(R.id.webView);
        ViewUtil.setupWebView(webView);
        try {
            // If opening or reading the asset throws, the exception is ignored and the WebView
            // stays empty.
            webView.loadDataWithBaseURL(null, FileUtil.readString(getAssets().open("volunteer_terms")), "text/html", "UTF-8", null);
        } catch (Exception e) {}
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_volunteer_terms;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
