/*
 * Shows the details of one elder-care organization. handleIntent reads its id, and initData looks
 * up the text views, hides the content and requests the detail. onResult parses the data into a
 * ServiceProvider and fills the views, or shows the blank state with a retry listener that sends
 * the request again.
 */
package com.lornedex.yanglao.publics.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.ServiceProvider;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.ui.BackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ElderOrgDetailActivity extends BackActivity {
    private String elderOrgId;
    private View blankLayout, contentLayout;
    private ServiceProvider elderOrg;

    private TextView nameView;
    private TextView chargeNameView;
    private TextView phonesView;
    private TextView workersView;
    private TextView serviceTypesView;
    private TextView coverAreaView;
    private TextView addressView;

    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewStateHelper.hide(blankLayout);
            setLoadingVisible(true);
            loadDetail();
        }
    };

    private void loadDetail() {
        // The second argument is the template that onResult compares url with; the two literals
        // must stay identical.
        getRequest(buildDetailUrl(), "http://203.0.113.10:10390/api/elderOrg/detail?id=%s");
    }

    private void bindViews() {
        nameView.setText(elderOrg.name);
        chargeNameView.setText(elderOrg.chargeName);
        phonesView.setText(elderOrg.phones);
        // %d needs workers to be an integral number; the count is followed by a unit suffix.
        workersView.setText(String.format("%d人", elderOrg.workers));
        serviceTypesView.setText(elderOrg.serviceTypesText);
        coverAreaView.setText(elderOrg.coverQuText);
        addressView.setText(elderOrg.address);
        // The content appears only after every field has been filled.
        contentLayout.setVisibility(View.VISIBLE);
    }

    private String buildDetailUrl() {
        return String.format("http://203.0.113.10:10390/api/elderOrg/detail?id=%s", elderOrgId);
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData)
            throws JSONException {
        if ("http://203.0.113.10:10390/api/elderOrg/detail?id=%s".equals(url)) {
            setLoadingVisible(false);
            if (code == 200) {
                // getJSONObject throws JSONException when "data" is missing or null, and onResult
                // passes it on to its caller.
                elderOrg = new ServiceProvider(json.getJSONObject("data"));
                bindViews();
            } else {
                ToastUtil.showBottomApiError(code, json);
                ViewStateHelper.showState(0, false, blankLayout, retryListener);
            }
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        elderOrgId = intent.getStringExtra("EXTRA_ID");
    }

    @Override
    protected void initData() {
        blankLayout = findViewById(R.id.blankLayout);
        contentLayout = findViewById(R.id.contentLayout);
        // INVISIBLE rather than GONE keeps the layout's space while loading is shown.
        contentLayout.setVisibility(View.INVISIBLE);
        nameView = (TextView) findViewById(R.id.tv_name);
        chargeNameView = (TextView) findViewById(R.id.tv_chargeName);
        phonesView = (TextView) findViewById(R.id.tv_phones);
        workersView = (TextView) findViewById(R.id.tv_workers);
        serviceTypesView = (TextView) findViewById(R.id.tv_serviceTypes);
        coverAreaView = (TextView) findViewById(R.id.tv_coverArea);
        addressView = (TextView) findViewById(R.id.tv_address);
        ViewStateHelper.hide(blankLayout);
        setLoadingVisible(true);
        loadDetail();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_elderorg_detail;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
