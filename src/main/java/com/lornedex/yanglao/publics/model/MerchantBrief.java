/*
 * Fills a merchant summary from JSON; contact is overwritten only when its key holds a non-null
 * value, so otherwise it keeps its empty-string default.
 */
package com.lornedex.yanglao.publics.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MerchantBrief implements Serializable {

	public String id;
	/** 商家名称 */
	public String name = "";
	/** 商家地址 */
	public String address;
	/** 商家联系电话 */
	public String contact = "";

	public MerchantBrief(JSONObject json) {

		id = json.optString("id");
		name = json.optString("name");
		address = json.optString("address");
		if (json.has("contact") && !json.isNull("contact")) {
			contact = json.optString("contact");
		}
	}
}
