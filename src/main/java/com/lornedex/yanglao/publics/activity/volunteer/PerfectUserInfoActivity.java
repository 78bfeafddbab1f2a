/*
 * Asks the user to complete a profile (real name, gender, birthday, service fields) before joining
 * the volunteer activity passed in the intent. initData shows the cached MyApp.currentUser at
 * once, then fetches the user detail to refresh it. Submit validates the fields and posts an
 * update; a successful update saves the profile and chains straight into the join request. A
 * successful join sets a result with hasCheck, opens ActivityJoinSuccessActivity and finishes.
 * onResult routes all three responses by comparing the URL tag, and the progress indicator stays
 * up from submit until the join answers or the update fails.
 */
package com.lornedex.yanglao.publics.activity.volunteer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lornedex.yanglao.publics.MyApp;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.activity.ActivityJoinSuccessActivity;
import com.lornedex.yanglao.publics.model.VolunteerActivity;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.common.DatePickerDialog;
import com.lornedex.yanglao.publics.common.DatePickerDialogFragment;
import com.lornedex.yanglao.publics.util.LocalStorage;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.user.ServiceFieldsPickerDialog;
import com.lornedex.yanglao.publics.user.ServiceFieldsPickerFragment;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectUserInfoActivity extends BackActivity implements View.OnClickListener {

	private EditText realNameEdit;
	private View genderButton;
	private TextView genderText;
	private View birthdayButton;
	private TextView birthdayText;
	private View serviceFieldsButton;
	private TextView serviceFieldsText;

	private Button submitButton;
	private TextView clauseText;

	@Override
	protected void handleIntent(Intent intent) {
		// The join step reads this object's id, extraText, startTime and endTime.
		volunteerActivity = (VolunteerActivity) intent.getSerializableExtra("EXTRA_VOLUNTEER_ACTIVITY");
	}

    private UserProfile userInfo;
    private VolunteerActivity volunteerActivity;

    /**
     * Loaded from the same array resource as the dialog items, so the index which maps directly to
     * a label.
     */
    private String[] genderOptions;

    /**
     * Called first with the cached profile and again after the detail request returns.
     */
    private void showUserInfo() {
        realNameEdit.setText(userInfo.realname);
        genderText.setText(userInfo.gender);
        birthdayText.setText(userInfo.birthday);
        serviceFieldsText.setText(userInfo.serviceFields);
    }

	@Override
	protected void initData() {
		genderOptions = getResources().getStringArray(R.array.genders);
        userInfo = MyApp.currentUser;
        realNameEdit = (EditText) findViewById(R.id.edt_realname);
        genderButton = findViewById(R.id.btn_setGender);
        genderText = (TextView) findViewById(R.id.tv_gender);
		birthdayButton = findViewById(R.id.btn_setBirthday);
		birthdayText = (TextView) findViewById(R.id.tv_birthday);
		serviceFieldsButton = findViewById(R.id.btn_setServiceFields);
		serviceFieldsText = (TextView) findViewById(R.id.tv_serviceFields);

        submitButton = (Button) findViewById(R.id.btn_submit);
        clauseText = (TextView) findViewById(R.id.tv_clause);
        clauseText.setText(Html.fromHtml("点击提交，即表示同意<font color=\"#ff8822\">《志原者服务条款》</font>"));

        genderButton.setOnClickListener(this);
        birthdayButton.setOnClickListener(this);
        serviceFieldsButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        clauseText.setOnClickListener(this);


        showUserInfo();

        // The URL doubles as the request tag that onResult matches on.
        getRequest(infoUrl, infoUrl);
	}

	private void showGenderDialog(){
		new AlertDialog.Builder(this).setTitle("性别")
				.setItems(R.array.genders, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						genderText.setText(genderOptions[which]);
					}
				}).show();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_perfect_userinfo;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_setGender:
				showGenderDialog();
				break;
            case R.id.btn_setBirthday:
                DatePickerDialogFragment date = new DatePickerDialogFragment();
                Bundle argument = new Bundle();
                argument.putString("title", "出生日期");
                argument.putBoolean("PARAM_MAX_TODYA", true);
                // Passes the current birthday text so the picker can start from the value already
                // shown.
                argument.putString("date", birthdayText.getText().toString());
                date.setArguments(argument);
                date.setListener(new DatePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String dateStr, boolean isClear) {
                        birthdayText.setText(dateStr);
                    }
                });
                date.show(getSupportFragmentManager(), "datePicker");
                // Commits the dialog's show transaction right away instead of leaving it pending.
                getSupportFragmentManager().executePendingTransactions();
                break;
            case R.id.btn_setServiceFields:
                ServiceFieldsPickerFragment pick = new ServiceFieldsPickerFragment();
                Bundle args = new Bundle();
                args.putString("title", "服务领域");
                // The current selection is passed in so the picker can show it. The picked fields
                // replace the text as a single string.
                args.putString("serviceFields", serviceFieldsText.getText().toString());
                pick.setArguments(args);
                pick.setOnFieldsPickedListener(new ServiceFieldsPickerDialog.FieldSelectListener() {
                    @Override
                    public void onFieldSelected(String fields) {
                        serviceFieldsText.setText(fields);
                    }
                });
                pick.show(getSupportFragmentManager(), "serviceFieldsPicker");
                getSupportFragmentManager().executePendingTransactions();
                break;
			case R.id.tv_clause:
				startActivity(new Intent(PerfectUserInfoActivity.this, VolunteerTermsActivity.class));
				break;
			case R.id.btn_submit:
				String realname = realNameEdit.getText().toString();
				String gender = genderText.getText().toString();
				String birthday = birthdayText.getText().toString();
				String serviceFields = serviceFieldsText.getText().toString();
				// Checks run in order and stop at the first failure, which shows a toast and sends
				// nothing. For example, a 21-character name passes the empty check and then fails
				// the length check.
				if (realname.isEmpty()) {
					ToastUtil.showCenter("姓名不能为空");
				} else if (realname.length() > 20) {
					ToastUtil.showCenter("姓名太长");
				} else if (gender.isEmpty()) {
					ToastUtil.showCenter("性别不能为空");
				} else if (birthday.isEmpty()) {
					ToastUtil.showCenter("生日不能为空");
				} else if (serviceFields.isEmpty()) {
					ToastUtil.showCenter("服务领域不能为空");
				} else {
					showProgress(R.string.waiting);
					RequestParams param = new RequestParams();
					param.put("realname", realname);
					param.put("gender", gender);
					param.put("birthday", birthday);
					param.put("serviceFields", serviceFields);
					// The progress started above stays visible while the update and then the join
					// run.
					postRequest(updateUrl, param, updateUrl);
				}
				break;
		}
	}

	private static final String infoUrl = "http://203.0.113.10:10390/api/user/detail";
	private static final String updateUrl = "http://203.0.113.10:10390/api/user/updateInfo";
    private static final String joinUrl = "http://203.0.113.10:10390/api/volunteer/activity/join";

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        if (infoUrl.equals(url)) {
            if (code == 200) {
                // Replaces the in-memory profile, stores it through LocalStorage and
                // MyApp.currentUser, and then redraws the fields.
                userInfo = new UserProfile(json.getJSONObject("data"));
                LocalStorage.saveAccount(getApplicationContext(), userInfo);
                MyApp.currentUser = userInfo;
                showUserInfo();
            } else {
                ToastUtil.showBottomApiError(code, json);
            }
        } else if (updateUrl.equals(url)) {
            // The update accepts either 200 or 201. Any other code hides the progress and stops
            // the chain before the join.
            if (code == 200 || code == 201) {
                userInfo = new UserProfile(json.getJSONObject("data"));
                LocalStorage.saveAccount(getApplicationContext(), userInfo);
                MyApp.currentUser = userInfo;

                RequestParams params = new RequestParams();
                params.put("voId", volunteerActivity.id);
                // voCommand is sent only when extraText is present and not empty.
                if (volunteerActivity.extraText != null && !volunteerActivity.extraText.isEmpty())
                    params.put("voCommand", volunteerActivity.extraText);
                postRequest(joinUrl, params, joinUrl);
            } else {
                setProgressVisible(false);
                ToastUtil.showBottomApiError(code, json);
            }
        } else if (joinUrl.equals(url)) {
            setProgressVisible(false);
            if (code == 200) {
                // optBoolean gives false when hasCheck is missing from the data object.
                boolean hasCheck = json.getJSONObject("data").optBoolean("hasCheck");
                Intent intent = new Intent();
                intent.putExtra("hasCheck", hasCheck);
                setResult(RESULT_OK, intent);
                // The result intent has already been set, so the variable can be reused for the
                // success screen, which receives the activity's start and end times.
                intent = new Intent(this, ActivityJoinSuccessActivity.class);
                intent.putExtra("EXTRA_STARTTIME", volunteerActivity.startTime);
                intent.putExtra("EXTRA_ENDTIME", volunteerActivity.endTime);
                startActivity(intent);
                finish();
            } else if (code != 501) {
                ToastUtil.showBottomApiError(code, json);
                finish();
            }
        }
    }
}
