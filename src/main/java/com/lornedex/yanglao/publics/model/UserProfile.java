/*
 * Builds a user profile from JSON, keeping each field's default whenever its key is absent or
 * null, and reports login state from MyApp.currentUser.
 */
package com.lornedex.yanglao.publics.model;

import com.lornedex.yanglao.publics.MyApp;

import java.io.Serializable;

import org.json.JSONObject;

public class UserProfile implements Serializable {

	public String id;
	/** 头像 */
	public String avatar;
	/** 昵称 */
	public String nickname = "";
	/** 手机号 */
	public String phone = "";
	public String realname = "";
	public String gender = "";
	public String serviceFields = "";
	public String birthday = "";
	public int myPoints = 0;
	public int myDuration = 0;
	public int passState = -1;

	public int bindWx = 0;
	public int bindQq = 0;

	public UserProfile() {
	}

	/**
	 * isNull is also true for a missing key, so every guard here, with or without has, keeps the
	 * field's default for missing and null alike; avatar is the one string left null in that case.
	 */
	public UserProfile(JSONObject json) {

		id = json.optString("id");

		if (!json.isNull("avatar")) {
			avatar = json.optString("avatar");
		}

		if (!json.isNull("nickname")) {
			nickname = json.optString("nickname");
		}

		if (!json.isNull("phone")) {
			phone = json.optString("phone");
		}

		if (!json.isNull("realname")) {
			realname = json.optString("realname");
		}

		if (json.has("gender") && !json.isNull("gender")) {
			gender = json.optString("gender");
		}

		if (json.has("birthday") && !json.isNull("birthday")) {
			// Values longer than 10 characters are then cut to their first 10, so a 19-character
			// value keeps 10.
			birthday = json.optString("birthday");
			// 只保留日期部分
			if (birthday.length() > 10) {
				birthday = birthday.substring(0, 10);
			}
		}

		if (json.has("serviceFields") && !json.isNull("serviceFields")) {
			serviceFields = json.optString("serviceFields");
		}

		if (json.has("myPoints") && !json.isNull("myPoints")) {
			myPoints = json.optInt("myPoints", 0);
		}

		if (json.has("myDuration") && !json.isNull("myDuration")) {
			myDuration = json.optInt("myDuration");
		}

		// passState stays -1 when "hasPass" is absent or null, while the two bind flags default to
		// 0.
		if (json.has("hasPass") && !json.isNull("hasPass")) {
			passState = json.optInt("hasPass");
		}

		if (json.has("bindWX") && !json.isNull("bindWX")) {
			bindWx = json.optInt("bindWX");
		}

		if (json.has("bindQQ") && !json.isNull("bindQQ")) {
			bindQq = json.optInt("bindQQ");
		}

	}

	/**
	 * Login is inferred purely from MyApp.currentUser being set.
	 */
	public static boolean isLoggedIn() {
		return MyApp.currentUser != null;
	}
}
