/*
 * Fetches and shows an elder's assessment data: the overall CPI value, self-care and cognition
 * labels with their colors, and living conditions. It follows the lazy-load pattern: initViews
 * hides the content and shows loading. lazyLoad then requests through onRetry on first show, or
 * redraws the held cpiInfo. onResult parses the "data" object into ElderProfile.CpiInfo; a failure
 * shows the blank layout, whose refreshListener retries.
 */
package com.lornedex.yanglao.publics.elder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.ElderProfile;
import com.lornedex.yanglao.publics.ui.LazyLoadFragment;
import com.lornedex.yanglao.publics.util.ToastUtil;

import org.json.JSONObject;

public class ElderCpiFragment extends LazyLoadFragment {

    /**
     * Template with one %s for the elder id; the unformatted template doubles as the request tag
     * checked in onResult.
     */
    private static final String CPI_URL = "http://203.0.113.1:10390/api/elder/cpi?id=%s";

    private View blankLayout;
    private View contentLayout;
    private TextView cpiValueText;
    private TextView selfCareText;
    private TextView cognitionText;
    private TextView livingText;
    private ElderProfile elder;
    /**
     * Null until the first successful reply; lazyLoad uses it to skip refetching when the page is
     * shown again.
     */
    private ElderProfile.CpiInfo cpiInfo;


    private void showCpi() {
        cpiValueText.setText(cpiInfo.cpiValue);
        selfCareText.setText(cpiInfo.selfCareLabel);
        // selfCareColor and cognitionColor are color resource ids, resolved to colors here through
        // getResources.
        selfCareText.setTextColor(getResources().getColor(cpiInfo.selfCareColor));
        cognitionText.setText(cpiInfo.cognitionLabel);
        cognitionText.setTextColor(getResources().getColor(cpiInfo.cognitionColor));
        livingText.setText(cpiInfo.livingConditions);
        contentLayout.setVisibility(View.VISIBLE);
    }

    private String buildUrl() {
        return String.format(CPI_URL, elder.id);
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) {
        if (CPI_URL.equals(url)) {
            setLoadingVisible(false);
            if (code == 200) {
                // A missing or non-object "data" becomes an empty object, so a 200 reply always
                // builds a CpiInfo and shows the content rather than taking the error path.
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    data = new JSONObject();
                }
                cpiInfo = new ElderProfile.CpiInfo(data);
                showCpi();
            } else {
                ToastUtil.showBottomApiError(code, json);
                // Any failed reply shows the blank layout, whether or not earlier data was loaded.
                ViewStateHelper.showState(0, false, blankLayout, refreshListener);
            }
        }
    }

    @Override
    public void handleArguments(Bundle args) {
        elder = (ElderProfile) args.getSerializable("mData");
    }

    @Override
    protected void initViews() {
        blankLayout = findViewById(R.id.blankLayout);
        contentLayout = findViewById(R.id.contentLayout);

        cpiValueText = (TextView) findViewById(R.id.tv_cpiValue);
        selfCareText = (TextView) findViewById(R.id.tv_selfCare);
        cognitionText = (TextView) findViewById(R.id.tv_cognition);
        livingText = (TextView) findViewById(R.id.tv_livingConditions);

        contentLayout.setVisibility(View.INVISIBLE);
        ViewStateHelper.hide(blankLayout);
        setLoadingVisible(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_elder_cpi;
    }

    /**
     * Used by lazyLoad and refreshListener; it does not show a loading indicator itself.
     */
    public void onRetry() {
        getRequest(buildUrl(), CPI_URL);
    }

    View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewStateHelper.hide(blankLayout);
            setLoadingVisible(true);
            onRetry();
        }
    };

    @Override
    public void lazyLoad() {
        if (cpiInfo == null) {
            onRetry();
        } else {
            setLoadingVisible(false);
            showCpi();
        }
    }
}
