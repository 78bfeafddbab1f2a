/*
 * Shows one volunteer activity, loaded by the id from the launching intent, and lets a logged-in
 * user praise it, comment on it, join it, cancel a join or sign in to it. initData sends the
 * detail request, and onResult builds activityDetail from the response. renderDetail then fills a
 * list header, the image rows that detailAdapter supplies, and a footer. Every later action posts
 * a request whose answer also arrives in onResult, which updates activityDetail and its views and
 * calls invalidateOptionsMenu so onCreateOptionsMenu rebuilds the join, cancel and sign items.
 * Results from other screens arrive in onActivityResult, and onDestroy posts the final state on
 * the EventBus.
 */
package com.lornedex.yanglao.publics.activity.volunteer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.ImagePagerActivity;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.activity.ActivityJoinSuccessActivity;
import com.lornedex.yanglao.publics.activity.FlyToViewAnimator;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.event.VolunteerActivityChangeEvent;
import com.lornedex.yanglao.publics.model.VolunteerActivity;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.third.qrcode.QRScanActivity;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.DateUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.util.ViewUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VolunteerActivityDetailActivity extends BackActivity {
    /**
     * Request codes for screens started with startActivityForResult; onActivityResult switches on
     * them, so each must stay distinct.
     */
    private static final int REQUEST_COMMENT_LIST = 100;
    private static final int REQUEST_COMMENT_CREATE = 101;
    private static final int REQUEST_PERFECT_DATA = 102;
    private static final int REQUEST_SIGN = 1000;
    private String activityId;
    /**
     * Loaded model; null until the first successful detail response and set back to null after a
     * sign-in, and onCreateOptionsMenu shows no actions while it is null.
     */
    private VolunteerActivity activityDetail;
    private ListView listView;
    private View headView;
    private TextView praiseCountText;
    private ImageView praiseIcon;
    private View commentButton;
    private View praiseButton;
    private View blankLayout;
    private View contentLayout;
    private View footView;
    private View praiseAnimView;
    /**
     * Screen width in pixels and fallback row height, set in onCreate and used by getView to size
     * image rows.
     */
    private int screenWidth;
    private int defaultImageHeight;
    View.OnClickListener commentItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!UserProfile.isLoggedIn()) {
                AppUtils.gotoLogin(VolunteerActivityDetailActivity.this);
            } else {
                VolunteerActivity.ActivityComment comment =
                        (VolunteerActivity.ActivityComment) v.getTag(R.id.volunteer_comment);
                if (comment != null) {
                    Intent intent =
                            new Intent(VolunteerActivityDetailActivity.this, CommentCreateActivity.class);
                    intent.putExtra("EXTRA_ID", activityDetail.id);
                    intent.putExtra("EXTRA_COMMENT", comment);
                    startActivityForResult(intent, REQUEST_COMMENT_CREATE);
                }
            }
        }
    };
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int current = (int) v.getTag(R.id.iv_image0);
            VolunteerActivity.ActivityComment comment =
                    (VolunteerActivity.ActivityComment) v.getTag(R.id.iv_image1);
            if (comment != null) {
                Intent intent = new Intent(
                        VolunteerActivityDetailActivity.this,ImagePagerActivity.class);
                intent.putExtra("EXTRA_CURRENT_POSITION", current);
                intent.putExtra("EXTRA_NEED_EDIT", false);
                ArrayList<String> urls = new ArrayList<>();
                for (int index = 0; index < comment.imageUrls.size(); ++index) {
                    urls.add(index, AppUtils.getImageUrl(comment.imageUrls.get(index)));
                }
                intent.putStringArrayListExtra("EXTRA_URLS", urls);
                startActivity(intent);
            }
        }
    };
    /**
     * A user who is not logged in is sent to login; otherwise a praise is posted, and the views
     * change only when onResult sees success.
     */
    View.OnClickListener praiseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!UserProfile.isLoggedIn()) {
                AppUtils.gotoLogin(VolunteerActivityDetailActivity.this);
            } else if (activityDetail != null) {
                RequestParams params = new RequestParams();
                params.put("voId", activityDetail.id);
                // The endpoint string is passed twice, as the request target and as the key that
                // onResult compares url against, so both must stay equal to the string in that
                // comparison.
                postRequest("http://203.0.113.10:10390/api/volunteer/activity/praise/create", params,
                        "http://203.0.113.10:10390/api/volunteer/activity/praise/create");
            }
        }
    };
    /**
     * Opens the comment editor for a new comment; a RESULT_OK from it makes onActivityResult call
     * onRefreshData.
     */
    View.OnClickListener commentButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!UserProfile.isLoggedIn()) {
                AppUtils.gotoLogin(VolunteerActivityDetailActivity.this);
            } else if (activityDetail != null) {
                Intent intent =
                        new Intent(VolunteerActivityDetailActivity.this, CommentCreateActivity.class);
                intent.putExtra("EXTRA_ID", activityDetail.id);
                startActivityForResult(intent, REQUEST_COMMENT_CREATE);
            }
        }
    };
    /**
     * Opens the full comment list, which needs no login; its RESULT_OK also reloads the detail.
     */
    View.OnClickListener commentListListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activityDetail != null) {
                Intent intent =
                        new Intent(VolunteerActivityDetailActivity.this, CommentListActivity.class);
                intent.putExtra("EXTRA_ID", activityDetail.id);
                startActivityForResult(intent, REQUEST_COMMENT_LIST);
            }
        }
    };
    /**
     * Blank-state retry: hides the blank view, shows loading and requests the detail again.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewStateHelper.hide(blankLayout);
            setLoadingVisible(true);
            onRefreshData();
        }
    };
    /**
     * One list row per entry in activityDetail.originalUrls; the header and footer are added
     * separately by bindHeadView and bindFootView.
     */
    BaseAdapter detailAdapter = new BaseAdapter() {
        public VolunteerActivity.ActivityImage getImage(int index) {
            return activityDetail.originalUrls.get(index);
        }

        @Override
        public int getCount() {
            // Zero rows until a detail with an image list has loaded, so the list stays empty
            // while loading.
            return activityDetail != null && activityDetail.originalUrls != null ?
                    activityDetail.originalUrls.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getImage(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemImageHolder holder;
            // A new row creates an ItemImageHolder, which stores itself as the row's tag; a
            // recycled row reads the holder back from that tag.
            if (view == null) {
                view = inflater.inflate(R.layout.fragment_activity_detail_item,
                        viewGroup, false);
                holder = new ItemImageHolder(view);
            } else {
                holder = (ItemImageHolder) view.getTag();
            }

            VolunteerActivity.ActivityImage image = getImage(i);
            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
            // Missing dimensions fall back to defaultImageHeight, which also avoids dividing by
            // zero.
            if (image.imageWidth == 0 || image.imageHeight == 0) {
                lp.height = defaultImageHeight;
            } else {
                // Keeps the image's aspect ratio across the row width minus margins, e.g.
                // screenWidth 1080, margins 16 and 16, image 800x600 gives (1080-32)*600/800 = 786
                // px; multiplying before the integer division keeps precision.
                lp.height = (screenWidth - lp.leftMargin - lp.rightMargin) * image.imageHeight
                        / image.imageWidth;
            }
            holder.imageView.setLayoutParams(lp);
            Glide.with(VolunteerActivityDetailActivity.this)
                    .load(AppUtils.getImageUrl(image.imageId))
                    .crossFade()
                    .into(holder.imageView);
            return view;
        }
    };

    @Override
    protected void handleIntent(Intent intent) {
        // activityId feeds buildDetailUrl; if the extra is absent it stays null and String.format
        // writes the text null into the query.
        activityId = intent.getStringExtra("EXTRA_ID");
    }

    @Override
    protected void initData() {
        blankLayout = findViewById(R.id.blankLayout);
        contentLayout = findViewById(R.id.contentLayout);
        // Content stays invisible but laid out until renderDetail shows it after the first
        // successful load.
        contentLayout.setVisibility(View.INVISIBLE);
        listView = (ListView) findViewById(R.id.listView);
        // Attached now; bindHeadView later detaches and re-attaches the adapter to insert the
        // header.
        listView.setAdapter(detailAdapter);
        commentButton = findViewById(R.id.btn_comment);
        praiseButton = findViewById(R.id.btn_praise);
        praiseIcon = (ImageView) findViewById(R.id.iv_praise);
        praiseCountText = (TextView) findViewById(R.id.tv_praiseCount);
        praiseAnimView = findViewById(R.id.praiseAnimationView);
        commentButton.setOnClickListener(commentButtonListener);
        praiseButton.setOnClickListener(praiseClickListener);
        findViewById(R.id.tv_allComments).setOnClickListener(commentListListener);
        ViewStateHelper.hide(blankLayout);
        setLoadingVisible(true);
        loadDetail();
    }

    private void loadDetail() {
        // The unformatted template, not the URL from buildDetailUrl, is the key onResult matches.
        getRequest(buildDetailUrl(), "http://203.0.113.10:10390/api/volunteer/activity/detail?id=%s");
    }

    /**
     * Runs only after activityDetail is set, since each bind step reads it without a null check.
     */
    private void renderDetail() {
        bindHeadView();
        bindFootView();
        updatePraiseViews();
        detailAdapter.notifyDataSetChanged();
        contentLayout.setVisibility(View.VISIBLE);
    }

    private void updatePraiseViews() {
        // Appending an empty string keeps setText from taking the int count as a resource id.
        praiseCountText.setText(activityDetail.praiseCount + "");
        praiseIcon.setBackgroundResource(activityDetail.voPraised ? R.drawable.activity_praised : R.drawable.activity_praise);
    }

    private void updateJoinedCount() {
        if (headView != null) {
            TextView joinedCount = (TextView) headView.findViewById(R.id.tv_joinedCount);
            // Does nothing until bindHeadView has created the header.
            joinedCount.setText(activityDetail.joinCount + "");
        }
    }

    private void bindHeadView() {
        // The header is inflated and added once; later renders, such as after a refresh, only
        // rebind its views.
        if (headView == null) {
            headView = inflater.inflate(R.layout.activity_volunteer_activity_detail_head,
                    null, false);
            // swallow clicks on the header
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // On older Android versions addHeaderView throws once an adapter is set, so the
            // adapter is removed, the header is added as non-selectable, and the adapter is set
            // again.
            if (listView.getAdapter() != null) {
                listView.setAdapter(null);
            }
            listView.addHeaderView(headView, null, false);
            listView.setAdapter(detailAdapter);
        }
        ImageView headImage = (ImageView) headView.findViewById(R.id.iv_headImg);
        TextView theme = (TextView) headView.findViewById(R.id.tv_theme);
        TextView status = (TextView) headView.findViewById(R.id.tv_status);
        TextView voTime = (TextView) headView.findViewById(R.id.tv_voTime);
        TextView serviceDuration = (TextView) headView.findViewById(R.id.tv_serviceDuration);
        TextView points = (TextView) headView.findViewById(R.id.tv_points);
        TextView team = (TextView) headView.findViewById(R.id.tv_team);
        // Long team names scroll inside the text view instead of being ellipsized.
        team.setEllipsize(null);
        team.setMovementMethod(new ScrollingMovementMethod());

        WebView content = (WebView) headView.findViewById(R.id.wv_content);
        theme.setText(activityDetail.theme);
        // Status 3 shows the server's joinTimeToNow text, 4 and 5 show the started and ended
        // strings, and any other value clears the label.
        switch (activityDetail.voStatus) {
            case 3:
                status.setText(activityDetail.joinTimeToNow);
                break;
            case 4:
                status.setText(R.string.activity_started);
                break;
            case 5:
                status.setText(R.string.activity_end);
                break;
            default:
                status.setText("");
                break;
        }
        updateJoinedCount();
        // When DateUtils.isSameYear accepts both times the shorter month-day format is used;
        // otherwise both times go through parseFormat.
        if (DateUtils.isSameYear(activityDetail.startTime) &&
                DateUtils.isSameYear(activityDetail.endTime)) {
            voTime.setText(String.format("活动时间：%s—%s", DateUtils.formatMonthDayTime(
                    activityDetail.startTime), DateUtils.formatMonthDayTime(activityDetail.endTime)));
        } else {
            voTime.setText(String.format("活动时间：%s—%s",
                    DateUtils.parseFormat.format(activityDetail.startTime),
                    DateUtils.parseFormat.format(activityDetail.endTime)));
        }
        // The %d conversions need integer-typed fields; String.format throws for any other type.
        serviceDuration.setText(String.format("服务时长：%d小时", activityDetail.serviceDuration));
        points.setText(String.format("积分：%d", activityDetail.points));
        team.setText(String.format("志愿者团队：%s", activityDetail.team));
        // Empty or null HTML hides the WebView rather than rendering a blank page.
        if (TextUtils.isEmpty(activityDetail.content)) {
            content.setVisibility(View.GONE);
        } else {
            content.loadDataWithBaseURL("", activityDetail.content, "text/html",
                    "UTF-8", "");
            content.setVisibility(View.VISIBLE);
        }
        // The header image is resolved with getFileUrl, while list rows use getImageUrl.
        Glide.with(VolunteerActivityDetailActivity.this)
                .load(AppUtils.getFileUrl(activityDetail.imgUrl))
                .centerCrop()
                .crossFade()
                .into(headImage);
    }

    private void bindFootView() {
        // Added once, like the header; the comment section inside the footer is hidden on every
        // bind.
        if (footView == null) {
            footView = inflater.inflate(R.layout.fragment_activity_detail_foot, null);
            // swallow clicks on the footer
            footView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            listView.addFooterView(footView);
        }
        TextView desc = (TextView) footView.findViewById(R.id.tv_desc);
        if (TextUtils.isEmpty(activityDetail.description)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setText(activityDetail.description);
            desc.setVisibility(View.VISIBLE);
        }
        footView.findViewById(R.id.ll_comment_layout).setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_volunteer_activity_detail;
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // Responses are told apart by the key string sent with each request, so each branch's
        // string must equal that key.
        if ("http://203.0.113.10:10390/api/volunteer/activity/detail?id=%s".equals(url)) {
            // Loading and refresh indicators stop whatever the outcome.
            setLoadingVisible(false);
            setRefreshing(false);
            if (code == 200) {
                // A success without data means the activity no longer exists, so the screen shows
                // a toast and closes.
                if (!json.isNull("data")) {
                    JSONObject jsDetail = json.getJSONObject("data");
                    activityDetail = new VolunteerActivity(jsDetail);
                    renderDetail();
                    // Rebuilds the menu for the loaded state; refresh is enabled only once a
                    // detail has loaded.
                    invalidateOptionsMenu();
                    enableRefresh();
                } else {
                    ToastUtil.showBottom("该活动已经撤消");
                    finish();
                }
            } else {
                ToastUtil.showBottomApiError(code, json);
            }
            // The retry blank state appears only when nothing has ever loaded; after a failed
            // refresh the earlier detail stays on screen.
            if (activityDetail == null) {
                ViewStateHelper.showState(0, false, blankLayout, retryListener);
            }
        } else if ("http://203.0.113.10:10390/api/volunteer/activity/praise/create".equals(url)) {
            if (code == 200) {
                // Updates locally instead of reloading: the count grows by one and the icon
                // switches to the praised drawable.
                activityDetail.voPraised = true;
                activityDetail.praiseCount++;
                updatePraiseViews();
                FlyToViewAnimator.animateFlyTo(praiseAnimView, praiseIcon);
            } else {
                ToastUtil.showBottomApiError(code, json);
            }
        } else if ("http://203.0.113.10:10390/api/volunteer/activity/join".equals(url)) {
            // Hides the join progress on every response.
            setProgressVisible(false);
            if (code == 200) {
                // 成功
                JSONObject vjoinVoData = json.getJSONObject("data");
                // hasCheck from the response decides in onCreateOptionsMenu whether Cancel is
                // hidden and Sign is shown.
                activityDetail.hasCheck = vjoinVoData.optBoolean("hasCheck");
                onJoinSucceeded();
                Intent junmp= new Intent(VolunteerActivityDetailActivity.this, ActivityJoinSuccessActivity.class);
                // The success screen receives the activity's start and end times.
                junmp.putExtra("EXTRA_STARTTIME", activityDetail.startTime);
                junmp.putExtra("EXTRA_ENDTIME", activityDetail.endTime);
                startActivity(junmp);
            } else if (code == 501) {
                // 需要完善志愿者信息
                Intent intent = new Intent(VolunteerActivityDetailActivity.this,
                        PerfectUserInfoActivity.class);
                // The whole model is passed on; a RESULT_OK under REQUEST_PERFECT_DATA completes
                // the join in onActivityResult.
                intent.putExtra("EXTRA_VOLUNTEER_ACTIVITY",
                        activityDetail);
                startActivityForResult(intent, REQUEST_PERFECT_DATA);
            } else {
                ToastUtil.showBottomApiError(code, json);
            }
        } else if ("http://203.0.113.10:10390/api/volunteer/activity/cancel".equals(url)) {
            setProgressVisible(false);
            if (code == 200) {
                // The reverse of onJoinSucceeded: joined is cleared, the count drops by one and
                // the menu is rebuilt so Join reappears.
                activityDetail.joined = false;
                activityDetail.joinCount--;
                updateJoinedCount();
                invalidateOptionsMenu();
                ToastUtil.showCenter("取消报名成功");
            } else {
                ToastUtil.showBottomApiError(code, json);
            }
        }
    }

    /**
     * Shared by a direct join success and the return from the profile-completion screen, so both
     * paths update state the same way.
     */
    private void onJoinSucceeded() {
        activityDetail.joined = true;
        activityDetail.joinCount++;
        updateJoinedCount();
        invalidateOptionsMenu();
    }

    @Override
    public void onRefreshData() {
        // Refresh path: initHelper, then the same detail request; renderDetail then rebinds the
        // existing header and footer.
        initHelper();
        getRequest(buildDetailUrl(), "http://203.0.113.10:10390/api/volunteer/activity/detail?id=%s");
    }

    private void showJoinPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = inflater.inflate(R.layout.dialog_input, null);
        final EditText input = (EditText) view.findViewById(R.id.edt_value);
        // Number-only keyboard for the join code.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint("请输入口令");
        builder.setTitle("报名口令")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String password = input.getText().toString().trim();
                        // An empty code only shows a toast; the dialog still closes, so the user
                        // has to choose Join again.
                        if (password.isEmpty()) {
                            ToastUtil.showBottom("口令不能为空");
                        } else {
                            // The code is kept on the model in extraText and sent as voCommand.
                            activityDetail.extraText = password;
                            showProgress("报名中...");
                            RequestParams params = new RequestParams();
                            params.put("voId", activityDetail.id);
                            params.put("voCommand", activityDetail.extraText);
                            postRequest("http://203.0.113.10:10390/api/volunteer/activity/join",
                                    params, "http://203.0.113.10:10390/api/volunteer/activity/join");
                        }
                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    private String buildDetailUrl() {
        // Puts activityId into the detail template; the template itself stays the response key.
        return String.format("http://203.0.113.10:10390/api/volunteer/activity/detail?id=%s", activityId);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Read on each creation; getView uses both values to size rows.
        screenWidth = ViewUtil.getScreenWidth(getApplicationContext());
        defaultImageHeight = getResources().getDimensionPixelSize(
                R.dimen.default_ac_detail_image_height);
    }

    /**
     * View holder for an image row; its constructor saves it as the row's tag for reuse in
     * getView.
     */
    static class ItemImageHolder {
        ImageView imageView;

        public ItemImageHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            view.setTag(this);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both comment screens cause a full reload on RESULT_OK so that content and counts are
        // fetched again.
        switch (requestCode) {
            case REQUEST_COMMENT_LIST:
            case REQUEST_COMMENT_CREATE:
                if (resultCode == RESULT_OK) {
                    onRefreshData();
                }
                break;
            case REQUEST_PERFECT_DATA:
                if (resultCode == RESULT_OK) {
                    // Keeps the current hasCheck if the result lacks the extra.
                    activityDetail.hasCheck =
                            data.getBooleanExtra("hasCheck",
                                    activityDetail.hasCheck);
                    onJoinSucceeded();
                }
                break;
            case REQUEST_SIGN:
                if (resultCode == RESULT_OK) {
                    // After a successful sign-in the screen returns to its opening state: the
                    // detail is cleared, the menu emptied, refresh disabled, content hidden, and
                    // the detail loaded again.
                    activityDetail = null;
                    invalidateOptionsMenu();
                    disableRefresh();
                    contentLayout.setVisibility(View.INVISIBLE);
                    ViewStateHelper.hide(blankLayout);
                    setLoadingVisible(true);
                    loadDetail();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With status 3 or 4, a joined user sees Cancel unless hasCheck is set, and a user who has
        // not joined sees Join; Sign appears whenever hasCheck is true, whatever the status. For
        // example, status 4 with joined and hasCheck both true shows only Sign.
        if (activityDetail != null) {
            if (activityDetail.voStatus == 3 || activityDetail.voStatus == 4) {
                if (activityDetail.joined) {
                    if (!activityDetail.hasCheck) {
                        getMenuInflater().inflate(R.menu.volunteer_activity_detail_cancel_join, menu);
                    }
                } else {
                    getMenuInflater().inflate(R.menu.volunteer_activity_detail_join, menu);
                }
            }
            if (activityDetail.hasCheck) {
                getMenuInflater().inflate(R.menu.volunteer_activity_detail_sign, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (activityDetail != null) {
            // Posts the latest joined state and counts when the screen closes, for subscribers to
            // VolunteerActivityChangeEvent.
            EventBus.getDefault().post(new VolunteerActivityChangeEvent(activityDetail.id, activityDetail.joined,
                    activityDetail.appraisalCount, activityDetail.praiseCount));
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_cancel_join:
                if (!UserProfile.isLoggedIn()) {
                    AppUtils.gotoLogin(this);
                } else {
                    // The cancel request is sent only from the confirmation dialog's positive
                    // button.
                    showAlert("提示", "确认要取消报名", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            showProgress("取消报名中...");
                            RequestParams params = new RequestParams();
                            params.put("voId", activityDetail.id);
                            postRequest("http://203.0.113.10:10390/api/volunteer/activity/cancel",
                                    params, "http://203.0.113.10:10390/api/volunteer/activity/cancel");
                        }
                    });
                }
                break;
            case R.id.action_join:
                if (!UserProfile.isLoggedIn()) {
                    AppUtils.gotoLogin(this);
                } else if (activityDetail.joinWay == 1) {
                    showJoinPasswordDialog();
                } else {
                    showProgress("报名中...");
                    RequestParams params = new RequestParams();
                    params.put("voId", activityDetail.id);
                    postRequest("http://203.0.113.10:10390/api/volunteer/activity/join", params,
                            "http://203.0.113.10:10390/api/volunteer/activity/join");
                }
                break;
            case R.id.action_sign:
                // Opens the QR scanner in volunteer sign mode with this activity's id; its
                // RESULT_OK under REQUEST_SIGN triggers the full reload.
                Intent intent = new Intent(VolunteerActivityDetailActivity.this, QRScanActivity.class);
                intent.putExtra("EXTRA_VOLUNTEER_ACTIVITY_SIGN", true);
                intent.putExtra("EXTRA_VOLUNTEER_ACTIVITY_ID", activityDetail.id);
                startActivityForResult(intent, REQUEST_SIGN);
                break;
            default:
                // Unhandled items fall through to BackActivity.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
