/*
 * Builds one points-history entry from JSON, reading the balance from "pointsLeft" and the signed
 * delta from "pointsChange"; isCompleted reports whether action equals 1.
 */
package com.lornedex.yanglao.publics.model;

import java.io.Serializable;
import java.text.ParseException;

import com.lornedex.yanglao.publics.util.DateUtils;

import org.json.JSONObject;

public class PointsRecord implements Serializable {

	// "pointsLeft"
	public int points;
	// "remark"
	public String remark;
	// "action"
	public int action;
	// "createDate"
	public long createDate;
	// "usage"
	public String usage;
	/** 积分带符号的变化 */
	// "pointsChange"
	public int pointsChange;

	public boolean isCompleted() {
		return action == 1;
	}

	public PointsRecord() {
	}

	public PointsRecord(JSONObject json) {
		points = json.optInt("pointsLeft");
		remark = json.optString("remark");
		action = json.optInt("action");
		// A ParseException leaves createDate at 0, while the fields read after it still fill in.
		try {
			createDate = DateUtils.parseToMillis(json.optString("createDate"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		usage = json.optString("usage");
		pointsChange = json.optInt("pointsChange");
	}
}
