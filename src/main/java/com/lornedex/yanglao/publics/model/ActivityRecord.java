package com.lornedex.yanglao.publics.model;

import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import com.lornedex.yanglao.publics.util.DateUtils;

public class ActivityRecord implements Serializable {

	public ActivityRecord() {
	}

	public ActivityRecord(JSONObject json) throws JSONException {

		// "id":活动ID
		// "starttime:活动开始时间
		// "endtime":活动结束时间
		// "theme":主题
		// "state":状态
		// "serviceDuration":服务时长
		// "points":可获得的积分
		id = json.optString("id");
		// Dates parse in order inside one try block, createDate last. A ParseException leaves every
		// later date at 0. A missing "starttime" throws a JSONException out of the constructor.
		try {
			startTime = DateUtils.parseToMillis(json.getString("starttime"));
			// endtime is optional and stays 0 when absent.
			if (json.has("endtime") && !json.isNull("endtime")) {
				endTime = DateUtils.parseToMillis(json.getString("endtime"));
			}
			createDate = DateUtils.parseToMillis(json.optString("createDate"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		theme = json.optString("theme");
		state = json.optInt("state");
		serviceDuration = json.optInt("serviceDuration");
		points = json.optInt("points");
	}

	public String id;
	public long createDate;
	public long startTime;
	public long endTime;
	public String theme;
	public int state;
	public int serviceDuration;
	public int points;

	/**
	 * State 1 means active.
	 */
	public boolean isActive() {
		return state == 1;
	}
}
