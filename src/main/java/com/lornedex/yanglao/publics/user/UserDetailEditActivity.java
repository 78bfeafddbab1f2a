/*
 * Shows the signed-in user's profile and lets them edit it, change the avatar, bind or unbind
 * WeChat and QQ, check for updates and log out. The cached account from LocalStorage is drawn
 * first, then a detail request refreshes it. Every server reply comes back through onResult, which
 * picks a branch by the key string passed with the request. The shared `user` object is changed in
 * place, persisted with LocalStorage.saveAccount and redrawn by refreshUserInfo. WeChat login
 * replies and update-check results arrive as EventBus events, which are received between onCreate
 * and onDestroy.
 */
package com.lornedex.yanglao.publics.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorrirex.photopick.PhotoPickActivity;
import com.dorrirex.photopick.PhotoUri;
import com.lornedex.yanglao.publics.MyApp;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.DatePickerDialog;
import com.lornedex.yanglao.publics.common.DatePickerDialogFragment;
import com.lornedex.yanglao.publics.event.UpdateCheckEvent;
import com.lornedex.yanglao.publics.event.WxLoginEvent;
import com.lornedex.yanglao.publics.login.QqLoginHelper;
import com.lornedex.yanglao.publics.login.WechatLoginHelper;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.LocalStorage;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.util.UpdateDialogs;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.update.CheckUpdateService;
import com.loopj.android.http.RequestParams;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息详情页
 */
public class UserDetailEditActivity extends BackActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private final int requestEditInfo = 1;
    private final int requestChangePhone = 8;
    private final int requestSetPassword = 2;
    /**
     * Set when a WeChat or QQ authorization starts and cleared when its result arrives or the
     * activity restarts, so the progress indicator is not left showing.
     */
    private boolean loginPending = false;

    private View avatarButton, nicknameButton, nameButton, genderButton,
            birthdayButton, serviceFieldsButton, phoneButton, passwordButton,
            checkVersionButton;
    private ImageView avatarImage;
    private TextView nicknameText, nameText, genderText, birthdayText,
            serviceFieldsText, phoneText, bindWxButton, unbindWxButton,
            bindQqButton, unbindQqButton, versionText, passwordText;
    private Button logoutButton;

    /**
     * Profile being shown and edited; replaced from server replies, reloaded from LocalStorage
     * after child edits, and mutated by the pickers before updateUserInfo posts it.
     */
    private UserProfile user;
    /**
     * Read from the same array resource the gender dialog lists, so the dialog's `which` index
     * picks the matching string.
     */
    private String[] genders;
    private QqLoginHelper qqLoginHelper;
    private WechatLoginHelper wxLoginHelper;

    private void bindWx(String tag) {
        requestWxBinding(tag, "bind");
    }

    private void bindQq(String tag) {
        requestQqBinding(tag, "bind");
    }

    /**
     * The unformatted pattern is passed as the request key so onResult matches every bind or
     * unbind reply whatever the code value; `type` rides along as extra request data so the reply
     * knows which action it answers.
     */
    private void requestWxBinding(String tag, String type) {
        String url = String.format("http://203.0.113.10:10390/api/user/wx?type=%s&code=%s",
                type, tag);
        this.getRequest(url, "http://203.0.113.10:10390/api/user/wx?type=%s&code=%s", -1, type);
    }

    /**
     * Same key scheme as requestWxBinding: the pattern is the onResult key and `type` is passed as
     * extra data.
     */
    private void requestQqBinding(String tag, String type) {
        String urlPattern = "http://203.0.113.10:10390/api/user/qq?type=%s&openId=%s";
        String url = String.format(urlPattern, type, tag);
        this.getRequest(url, urlPattern, -1, type);
    }

    /**
     * The picked photo returns through onActivityResult, whose case 1001 is marked as avatar
     * selection.
     */
    private void pickAvatar() {
        PhotoPickActivity.start(this, 1, 2, false, true);
    }

    private void showGenderDialog() {
        new AlertDialog.Builder(this).setTitle("性别").setItems(R.array.genders, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen gender is posted at once together with the other editable fields.
                user.gender = genders[which];
                updateUserInfo();
            }
        }).show();
    }

    private void unbindWx() {
        // Unbinding sends an empty tag, so the formatted url ends with an empty code parameter.
        requestWxBinding("", "unbind");
    }

    private void unbindQq() {
        requestQqBinding("", "unbind");
    }

    private void refreshUserInfo() {
        // Numbers of 11 or more characters keep the first three and last four, e.g. 13812345678
        // becomes 138****5678; shorter or null values are shown unchanged.
        String phone = user.phone;
        if (phone != null && phone.length() >= 11)
            phone = new StringBuilder(phone.substring(0, 3)).append("****")
                    .append(phone.substring(phone.length() - 4)).toString();

        String nickname = user.nickname;
        // With no nickname, the masked phone is shown in its place.
        if (nickname == null || nickname.isEmpty())
            nickname = phone;

        nicknameText.setText(nickname);
        nameText.setText(user.realname);
        genderText.setText(user.gender);
        birthdayText.setText(user.birthday);
        serviceFieldsText.setText(user.serviceFields);
        phoneText.setText(phone);
        // passState 1 means a password exists (onActivityResult sets it after one is set) and 2
        // means none; any other value leaves the label as it was.
        if (user.passState == 1) {
            passwordText.setText(getString(R.string.title_activity_user_set_password));
        } else if (user.passState == 2) {
            passwordText.setText(getString(R.string.label_set_password));
        }

        refreshBindStatus();
    }

    /**
     * INVISIBLE rather than GONE, so each bind/unbind pair keeps its layout space while only one
     * of the two shows.
     */
    private void refreshBindStatus() {
        if (user.bindWx == 1) {
            bindWxButton.setVisibility(View.INVISIBLE);
            unbindWxButton.setVisibility(View.VISIBLE);
        } else {
            bindWxButton.setVisibility(View.VISIBLE);
            unbindWxButton.setVisibility(View.INVISIBLE);
        }

        if (user.bindQq == 1) {
            bindQqButton.setVisibility(View.INVISIBLE);
            unbindQqButton.setVisibility(View.VISIBLE);
        } else {
            bindQqButton.setVisibility(View.VISIBLE);
            unbindQqButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posts all five editable fields, not just the changed one; the reply takes the same onResult
     * branch as the detail request and replaces `user`.
     */
    private void updateUserInfo() {
        RequestParams params = new RequestParams();
        params.put("nickname", user.nickname);
        params.put("realname", user.realname);
        params.put("gender", user.gender);
        params.put("birthday", user.birthday);
        params.put("serviceFields", user.serviceFields);
        final String url = "http://203.0.113.10:10390/api/user/updateInfo";
        this.postRequest(url, params, url);
    }

    /**
     * The service reports back through UpdateCheckEvent; EXTRA_BACKGROUND false makes
     * onEventCheckUpdate act on the result and hide this progress.
     */
    private void checkUpdate() {
        showProgress("检查更新中...");

        Intent intent = new Intent(this, CheckUpdateService.class);
        intent.putExtra("EXTRA_BACKGROUND", false);
        startService(intent);
    }

    /**
     * `url` is the key given as the last string argument of getRequest/postRequest: the plain url
     * for most calls, and the unformatted pattern for the WeChat and QQ binding calls.
     */
    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        if ("http://203.0.113.10:10390/api/user/detail".equals(url)
                || "http://203.0.113.10:10390/api/user/updateInfo".equals(url)) {
            // Both 200 and 201 count as success; the server's data object replaces the whole
            // profile, which is saved and published as MyApp.currentUser before redrawing.
            if (code == 200 || code == 201) {
                user = new UserProfile(json.getJSONObject("data"));
                LocalStorage.saveAccount(getApplicationContext(), user);
                MyApp.currentUser = user;
                refreshUserInfo();
            } else {
                ToastUtil.showBottomApiError(code, json);
            }
        } else if ("http://203.0.113.10:10390/api/user/modifyHead".equals(url)) {
            // Hides the progress shown when the avatar upload started.
            setProgressVisible(false);
            if (code == 200) {
                ToastUtil.showBottom("头像已上传");
                // The returned path is turned into a url only for display; the raw path is what
                // gets stored in the profile.
                String avatar = json.getString("data");
                Glide.with(this).load(AppUtils.getFileUrl(avatar))
                        .bitmapTransform(new CropCircleTransformation(Glide.get(getApplicationContext()).getBitmapPool()))
                        .placeholder(R.drawable.ic_default_head_large).crossFade().into(avatarImage);

                user.avatar = avatar;
                LocalStorage.saveAccount(getApplicationContext(), user);
            } else {
                ToastUtil.showBottomApiError(code, json);
            }
        } else if ("http://203.0.113.10:10390/api/auth/logout".equals(url)) {
            // Logout clears stored files and the current user and closes the page, whatever the
            // response code.
            setProgressVisible(false);

            LocalStorage.clearFiles(getApplicationContext());
            MyApp.currentUser = null;
            finish();
        } else if ("http://203.0.113.10:10390/api/user/wx?type=%s&code=%s".equals(url)) {
            //绑定接口返回
            setProgressVisible(false);
            if (code == 200) {
                // Extra data is the action string; any value other than "bind" is treated as an
                // unbind.
                if (extraRequestData != null) {
                    if("bind".equals(extraRequestData)){
                        user.bindWx = 1;//设置绑定的微信
                        ToastUtil.showBottom("绑定成功");
                    }else{
                        user.bindWx = 0;
                        ToastUtil.showBottom("解绑成功");
                    }
                    LocalStorage.saveAccount(getApplicationContext(), user);
                    refreshUserInfo();
                }
            } else {
                ToastUtil.showBottomApiError(code, json);
            }
        } else if ("http://203.0.113.10:10390/api/user/qq?type=%s&openId=%s".equals(url)) {
            //绑定接口返回
            setProgressVisible(false);
            if (code == 200) {
                // Same handling as WeChat, with bindQq set to 1 for a bind and 0 otherwise.
                if (extraRequestData != null) {
                    if("bind".equals(extraRequestData)){
                        user.bindQq = 1;//设置绑定的qq
                        ToastUtil.showBottom("绑定成功");
                    }else{
                        user.bindQq = 0;
                        ToastUtil.showBottom("解绑成功");
                    }
                    LocalStorage.saveAccount(getApplicationContext(), user);
                    refreshUserInfo();
                }
            } else {
                ToastUtil.showBottomApiError(code, json);
            }
        }
    }

    @Override
    protected void initData() {
        // Must load before any gender dialog click, since the dialog indexes into it.
        genders = getResources().getStringArray(R.array.genders);
        // The cached account is used so the page can render before the detail request returns.
        user = LocalStorage.loadAccount(this);

        qqLoginHelper = new QqLoginHelper(this);
        wxLoginHelper = new WechatLoginHelper(this);

        avatarButton = findViewById(R.id.btn_setAvatar);
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        nicknameButton = findViewById(R.id.btn_setNickname);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        nameButton = findViewById(R.id.btn_setName);
        nameText = (TextView) findViewById(R.id.tv_name);
        genderButton = findViewById(R.id.btn_setGender);
        genderText = (TextView) findViewById(R.id.tv_gender);
        birthdayButton = findViewById(R.id.btn_setBirthday);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        serviceFieldsButton = findViewById(R.id.btn_setServiceFields);
        serviceFieldsText = (TextView) findViewById(R.id.tv_serviceFields);
        phoneButton = findViewById(R.id.btn_setPhone);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        passwordButton = findViewById(R.id.btn_setPassword);
        passwordText = (TextView) findViewById(R.id.txt_pass);

        bindWxButton = (TextView) findViewById(R.id.btn_bindWX);
        unbindWxButton = (TextView) findViewById(R.id.btn_unbindWX);
        bindQqButton = (TextView) findViewById(R.id.btn_bindQQ);
        unbindQqButton = (TextView) findViewById(R.id.btn_unbindQQ);
        versionText = (TextView) findViewById(R.id.tv_version);
        checkVersionButton = findViewById(R.id.btn_checkVersion);

        logoutButton = (Button) findViewById(R.id.btn_logout);

        avatarButton.setOnClickListener(this);
        nicknameButton.setOnClickListener(this);
        nameButton.setOnClickListener(this);
        genderButton.setOnClickListener(this);
        birthdayButton.setOnClickListener(this);
        serviceFieldsButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        passwordButton.setOnClickListener(this);
        bindWxButton.setOnClickListener(this);
        unbindWxButton.setOnClickListener(this);
        bindQqButton.setOnClickListener(this);
        unbindQqButton.setOnClickListener(this);
        checkVersionButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        // Shown as, e.g., "V 1.2.0".
        versionText.setText(String.format("V %s", AppUtils.getVersionName(getApplicationContext())));

        // Circle-cropped avatar; the placeholder shows while loading and when nothing loads.
        Glide.with(this).load(AppUtils.getFileUrl(user.avatar))
                .bitmapTransform(new CropCircleTransformation(Glide.get(getApplicationContext()).getBitmapPool()))
                .placeholder(R.drawable.ic_default_head_large).crossFade().into(avatarImage);

        // Draws the cached profile now; the detail reply below redraws it with server data.
        refreshUserInfo();

        //填充页面内容
        final String url = "http://203.0.113.10:10390/api/user/detail";
        this.getRequest(url, url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_detail_edit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestEditInfo:
                if (resultCode == Activity.RESULT_OK) {
                    // The nickname and realname screens share this request code; the fresh values
                    // are read back from LocalStorage.
                    user = LocalStorage.loadAccount(this);//重新加载刚修改的用户资料
                    MyApp.currentUser = user;
                    refreshUserInfo();
                }
                break;
            case requestSetPassword:
                if (resultCode == Activity.RESULT_OK) {
                    // Marks the password as set locally so the label and the button's target
                    // switch to the modify flow.
                    user.passState = 1;//已设置密码了
                    LocalStorage.saveAccount(getApplicationContext(), user);//重新保存
                    refreshUserInfo();
                }
                break;
            case 1001://处理头像选择
                if (resultCode == Activity.RESULT_OK) {
                    @SuppressWarnings("unchecked")
                    ArrayList<PhotoUri> photos = (ArrayList<PhotoUri>) data
                            .getSerializableExtra("EXTRA_PICK_DATA");
                    // An empty pick is reported as a failure and nothing is uploaded; otherwise
                    // only the first photo is sent.
                    if (photos.isEmpty()) {
                        ToastUtil.showCenter("上传头像失败");
                        return;
                    }
                    PhotoUri photo = photos.get(0);
                    try {
                        showProgress("正在上传头像...");
                        RequestParams params = new RequestParams();
                        // Converting the path to a file can throw, and the catch then hides the
                        // progress and reports failure.
                        params.put("avatar", PhotoUri.toFile(photo.path));
                        final String url = "http://203.0.113.10:10390/api/user/modifyHead";
                        this.postRequest(url, params, url);
                    } catch (Exception e) {
                        setProgressVisible(false);
                        ToastUtil.showCenter("上传头像失败");
                    }
                }
                break;
            // Both request codes are handed to the Tencent SDK; if the helper then holds a
            // non-empty openId, that id is sent as the bind tag.
            case 10102:
            case 11101: {
                loginPending = false;
                setProgressVisible(false);
                com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginHelper.getListener());
                if (!TextUtils.isEmpty(qqLoginHelper.getOpenId())) {
                    showProgress("正在绑定...");
                    bindQq(qqLoginHelper.getOpenId());
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setAvatar:
                pickAvatar();
                break;
            case R.id.btn_setNickname:
                startActivityForResult(new Intent(this, UserSetNicknameActivity.class), requestEditInfo);
                break;
            case R.id.btn_setName:
                startActivityForResult(new Intent(this, UserSetRealnameActivity.class), requestEditInfo);
                break;
            case R.id.btn_setGender:
                showGenderDialog();
                break;
            case R.id.btn_setBirthday:
                DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
                Bundle args1 = new Bundle();
                args1.putString("title", "出生日期");
                // Passed with the current birthday as the date picker's arguments.
                args1.putBoolean("PARAM_MAX_TODYA", true);
                args1.putString("date", user.birthday);
                datePicker.setArguments(args1);
                datePicker.setListener(new DatePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String date, boolean isClear) {
                        // A request is posted only when the picked date differs from the current
                        // birthday.
                        if (!user.birthday.equals(date)) {
                            user.birthday = date;
                            updateUserInfo();
                        }
                    }
                });
                datePicker.show(getSupportFragmentManager(), "datePicker");
                // Runs the show transaction at once instead of queueing it for later.
                getSupportFragmentManager().executePendingTransactions();
                break;
            case R.id.btn_setServiceFields:
                ServiceFieldsPickerFragment serviceFields = new ServiceFieldsPickerFragment();
                Bundle args2 = new Bundle();
                args2.putString("title", "服务领域");
                args2.putString("serviceFields", user.serviceFields);
                serviceFields.setArguments(args2);
                serviceFields.setOnFieldsPickedListener(new ServiceFieldsPickerDialog.FieldSelectListener() {
                    @Override
                    public void onFieldSelected(String result) {
                        // The current value is trimmed before comparing, so a change only in
                        // surrounding whitespace does not post.
                        if (!user.serviceFields.trim().equals(result)) {
                            user.serviceFields = result;
                            updateUserInfo();
                        }
                    }
                });
                serviceFields.show(getSupportFragmentManager(), "serviceFieldsPicker");
                getSupportFragmentManager().executePendingTransactions();
                break;
            case R.id.btn_setPhone:
                startActivityForResult(new Intent(this, UserChangePhoneActivity.class), requestChangePhone);
                break;
            case R.id.btn_setPassword:
                // passState 1 opens the modify screen without waiting for a result; 2 opens the
                // set screen and handles its result under requestSetPassword.
                if (user.passState == 1) {
                    startActivity(new Intent(this, UserModifyPasswordActivity.class));
                } else if (user.passState == 2) {
                    startActivityForResult(new Intent(this, UserSetPasswordActivity.class), requestSetPassword);
                }
                break;
            case R.id.btn_bindWX:
                // WeChat authorization continues in the WeChat app, and its result returns as
                // WxLoginEvent.
                if (wxLoginHelper.isWxInstalled()) {
                    loginPending = true;
                    showProgress(R.string.waiting);
                    wxLoginHelper.sendAuthRequest();
                } else {
                    ToastUtil.showBottom(R.string.toast_not_install_wxapp);
                }
                break;
            case R.id.btn_unbindWX:
                showAlert("提示", "确认解除绑定？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress(R.string.waiting);
                        unbindWx();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "解绑", "点错啦");
                break;
            case R.id.btn_bindQQ:
                // loginPending is set before the install check; progress shows only when QQ is
                // installed, and login() is called either way.
                loginPending = true;
                if (qqLoginHelper.isQqInstalled()) {
                    showProgress(R.string.waiting);
                }
                qqLoginHelper.login();
                break;
            case R.id.btn_unbindQQ:
                showAlert("提示", "确认解除绑定？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress(R.string.waiting);
                        unbindQq();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "解绑", "点错啦");
                break;
            case R.id.btn_checkVersion:
                checkUpdate();
                break;
            case R.id.btn_logout:
                // Dialog title falls back from realname to nickname to "提示".
                String username = user.realname;
                if (username == null || username.isEmpty())
                    username = user.nickname;
                if (username == null || username.isEmpty())
                    username = "提示";
                showAlert(username, "退出当前账号？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgress(R.string.waiting);

                        final String url = "http://203.0.113.10:10390/api/auth/logout";
                        // The reply goes to the logout branch of onResult.
                        postRequest(url, url);
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received even while another
        // activity is in front.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCheckUpdate(UpdateCheckEvent event) {
        // Results from background checks are ignored; -2 is failure, -1 no network, 1 update
        // available and 2 already latest, and other values only hide the progress.
        if (!event.background) {
            setProgressVisible(false);
            switch (event.result) {
                case -2:
                    ToastUtil.showBottom("检查更新失败");
                    break;
                case -1:
                    ToastUtil.showBottom("没有网络连接");
                    break;
                case 1:
                    UpdateDialogs.showUpdateDialog(this, event.info);
                    break;
                case 2:
                    ToastUtil.showBottom("你的软件已经是最新版本");
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWXLogin(WxLoginEvent event) {
        // errCode 0 means authorization succeeded; event.code then becomes the bind tag.
        loginPending = false;
        setProgressVisible(false);

        if (event.errCode == 0) {
            showProgress("正在绑定...");
            bindWx(event.code);
        }
    }

    @Override
    protected void onRestart() {
        // If the user comes back before any result arrives, the pending flag and progress
        // indicator are cleared.
        if (loginPending) {
            loginPending = false;
            setProgressVisible(false);
        }
        super.onRestart();
    }

}
