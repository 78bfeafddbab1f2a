/*
 * Builds a care facility record from a JSON object. facilityId defaults to an empty string and
 * workerCount to 0. Every other field is assigned only when its key is present and non-null, and
 * otherwise stays null. Unlike Address, Article or Order, this class is not Serializable.
 */
package com.lornedex.yanglao.publics.model;

import org.json.JSONObject;

public class Facility {
	public String facilityId;
	public int workerCount;
	public String imageUrl;
	public String thumbnailPath;
	public String name;
	public String phone;
	public String address;
	public String chargeName;
	public String introduction;

	public Facility(JSONObject json) {

		facilityId = json.optString("id", "");
		workerCount = json.optInt("workers");
		if (json.has("thumbnailpath") && !json.isNull("thumbnailpath"))
			thumbnailPath = json.optString("thumbnailpath", "");

		if (json.has("name") && !json.isNull("name"))
			name = json.optString("name", "");

		if (json.has("phone") && !json.isNull("phone"))
			phone = json.optString("phone", "");

		if (json.has("address") && !json.isNull("address"))
			address = json.optString("address", "");

		if (json.has("imgUrl") && !json.isNull("imgUrl"))
			imageUrl = json.optString("imgUrl", "");

		if (json.has("chargeName") && !json.isNull("chargeName"))
			chargeName = json.optString("chargeName", "");

		if (json.has("introduction") && !json.isNull("introduction"))
			introduction = json.optString("introduction", "");
	}
}
