/*
 * Shows one elder's profile and lets the user edit it, open the points screen or unbind the elder;
 * the elder comes in under the "mData" argument. initViews hides the content and shows a loading
 * state. lazyLoad then either requests the profile through onRetry or redraws the copy already
 * held in elderInfo. onResult dispatches on the request tag: a profile reply fills elderInfo and
 * the views, and an unbind reply sets an activity result with flag 2 and finishes the activity.
 * After the edit screen returns RESULT_OK the profile is fetched again, and that second reply sets
 * flag 1 so the caller can refresh its copy of the elder.
 */
package com.lornedex.yanglao.publics.elder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.ElderProfile;
import com.lornedex.yanglao.publics.ui.LazyLoadFragment;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ElderBaseInfoFragment extends LazyLoadFragment implements View.OnClickListener {

    /**
     * Template with one %s for the elder id; the raw template, not the formatted URL, is also the
     * tag that onResult matches.
     */
    private static final String BASE_INFO_URL = "http://203.0.113.1:10390/api/elder/info?id=%s";
    private static final String DEL_URL = "http://203.0.113.1:10390/api/elder/unbind";
    /**
     * Only a RESULT_OK coming back with this request code triggers a reload in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT_ELDER = 1;

    private View blankLayout;
    private View contentLayout;
    private View avatarView;

    private TextView elderPointText;
    private TextView pointAllText;
    private TextView relationshipText;
    private TextView nameText;
    private TextView idCardText;
    private Button editButton;
    private Button unbindButton;

    /**
     * Profile as last returned by the server; null until the first successful load, which is how
     * lazyLoad decides between fetching and redrawing.
     */
    private ElderProfile elderInfo;
    /**
     * Profile handed in through the arguments; it supplies the id for every request and is the
     * object returned to the caller in the activity result.
     */
    private ElderProfile elder;

    /**
     * Needs initViews to have run and elderInfo to be non-null; it is called only from lazyLoad's
     * cached branch and the success path of onResult.
     */
    private void showInfo() {
        pointAllText.setText(String.valueOf(elderInfo.pointsLeft));
        relationshipText.setText(elderInfo.relationship);
        nameText.setText(elderInfo.name);
        idCardText.setText(elderInfo.idCard);
        // Any other gender value, including null, gets the men's avatar.
        if ("女".equals(elderInfo.gender))
            avatarView.setBackgroundResource(R.drawable.avatar_women_l);
        else
            avatarView.setBackgroundResource(R.drawable.avatar_man_l);
        contentLayout.setVisibility(View.VISIBLE);
    }

    private String buildInfoUrl() {
        return String.format(BASE_INFO_URL, elder.id);
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {

        // Both branches compare against the templates passed as the tag argument of getRequest and
        // postRequest, not against the formatted URL that carries the id.
        if (BASE_INFO_URL.equals(url)) {
            setLoadingVisible(false);
            if (code == 200) {
                ElderProfile newData = new ElderProfile(json.getJSONObject("data"));
                // A non-null elderInfo means this reply is a reload, for example after an edit. In
                // that case the new id and relationship are copied into elder and returned with
                // flag 1. The first load sets no result.
                if (elderInfo != null) {
                    elder.id = newData.id;
                    elder.relationship = newData.relationship;

                    Intent result = new Intent();
                    result.putExtra("EXTRA_FLAG", 1);
                    result.putExtra("EXTRA_ELDER", elder);
                    getActivity().setResult(Activity.RESULT_OK, result);
                }


                //处理需要加载的数据
                elderInfo = newData;
                showInfo();
            } else {
                ToastUtil.showBottomApiError(code, json);
            }
            // Reached only while no profile has ever loaded; once content is shown, a failed
            // reload keeps the old content and only shows a toast.
            if (elderInfo == null) {
                // Passes a count of 0 together with refreshListener, which hides the blank layout,
                // shows loading and calls onRetry.
                ViewStateHelper.showState(0, false, blankLayout, refreshListener);
            }
        } else if (DEL_URL.equals(url)) {
            setProgressVisible(false);
            if (code == 200) {
                trackEvent("elder", "取消绑定");
                ToastUtil.showBottom("取消绑定成功");
                Intent result = new Intent();
                // Flag 2 marks an unbind, as opposed to flag 1 for an updated profile; elder
                // carries the id that was unbound.
                result.putExtra("EXTRA_FLAG", 2);
                result.putExtra("EXTRA_ELDER", elder);
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            } else {
                ToastUtil.showBottomApiError(code, json);
            }
        }
    }

    @Override
    public void handleArguments(Bundle args) {
        // buildInfoUrl, the points screen and the unbind request all read elder.id, so this
        // argument must be present before lazyLoad runs.
        elder = (ElderProfile) args.getSerializable("mData");
    }

    @Override
    protected void initViews() {
        blankLayout = findViewById(R.id.blankLayout);
        contentLayout = findViewById(R.id.contentLayout);
        avatarView = findViewById(R.id.v_avatar);

        elderPointText = (TextView) findViewById(R.id.btn_elderPoint);
        pointAllText = (TextView) findViewById(R.id.tv_pointAll);
        relationshipText = (TextView) findViewById(R.id.tv_relationship);
        nameText = (TextView) findViewById(R.id.tv_name);
        idCardText = (TextView) findViewById(R.id.tv_idcard);
        editButton = (Button) findViewById(R.id.btn_edit);
        unbindButton = (Button) findViewById(R.id.btn_unbind);

        // Cleared so no placeholder text shows before the first load.
        pointAllText.setText("");

        elderPointText.setOnClickListener(this);
        pointAllText.setOnClickListener(this);
        editButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        // INVISIBLE keeps the layout's space while loading; showInfo makes it visible again.
        contentLayout.setVisibility(View.INVISIBLE);
        ViewStateHelper.hide(blankLayout);
        setLoadingVisible(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_elder_baseinfo;
    }


    /**
     * Called by lazyLoad, refreshListener and the edit result. It only sends the request; callers
     * that want a loading indicator turn it on themselves.
     */
    public void onRetry() {
        getRequest(buildInfoUrl(), BASE_INFO_URL);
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
        // When the page is shown again it reuses the loaded profile instead of requesting it once
        // more.
        if (elderInfo == null) {
            onRetry();
        } else {
            setLoadingVisible(false);
            showInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_EDIT_ELDER:
                if (resultCode == Activity.RESULT_OK) {
                    onRetry();
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                Intent intent = new Intent(getActivity(), ElderDetailEditActivity.class);
                // The edit screen gets the server copy elderInfo, not the argument elder.
                intent.putExtra("EXTRA_ELDER", elderInfo);
                startActivityForResult(intent, REQUEST_CODE_EDIT_ELDER);
                break;
            case R.id.btn_elderPoint:
            case R.id.tv_pointAll:
                Intent elderPointItent = new Intent(getActivity(), ElderPointActivity.class);
                elderPointItent.putExtra("EXTRA_ELDERID", elder.id);
                startActivity(elderPointItent);
                break;
            case R.id.btn_unbind:
                // The unbind request is sent only after the user confirms; the progress shown here
                // is hidden again in onResult's unbind branch.
                showAlert("提示", "确定要取消绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress(R.string.waiting);
                        RequestParams params = new RequestParams();
                        params.put("id", elder.id);
                        postRequest(DEL_URL, params, DEL_URL);
                    }
                });
                break;
        }
    }
}
