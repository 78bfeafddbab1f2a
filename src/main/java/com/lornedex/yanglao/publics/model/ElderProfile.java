/*
 * Turns one elder record from a JSON server reply into a Serializable object holding identity,
 * contact and address strings, a care-assessment block and the latest reading of each health
 * measure. The JSON constructor reads each key in turn, and optional keys are read only when
 * present and not JSON null. That keeps their "" defaults instead of optString's text "null".
 * Nested objects go to CpiInfo and the HealthData record constructors, which work out their own
 * display labels and colour resources while being built. Location is a separate nested value whose
 * equality uses only coordinates and timestamp.
 */
package com.lornedex.yanglao.publics.model;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.HealthData.BloodPressureRecord;
import com.lornedex.yanglao.publics.model.HealthData.BodyFatRecord;
import com.lornedex.yanglao.publics.model.HealthData.EcgRecord;
import com.lornedex.yanglao.publics.model.HealthData.OxygenRecord;
import com.lornedex.yanglao.publics.model.HealthData.WeightRecord;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ElderProfile implements Serializable
{
	public String id;
	public String name;
	public String gender;
	public int pointsLeft;
	public String relationship = "";
	public String idCard = "";
	public String phone = "";
	public String district = "";
	public String street = "";
	public String community = "";
	/**
	 * Left null when the reply has no usable city object, so readers must check before use.
	 */
	public Region city;
	/**
	 * Top-level string read from its own key, kept apart from cpi.cpiValue; the two are never
	 * copied into each other here.
	 */
	public String cpiValue = "";
	/**
	 * Starts as a CpiInfo with every label "暂无", so screens have text even when the reply lacks a
	 * cpi object.
	 */
	public CpiInfo cpi = new CpiInfo();
	/**
	 * Each health record stays null when its key is absent or null, which is how callers can tell
	 * that no reading exists.
	 */
	public BloodPressureRecord bloodPressure;
	public BodyFatRecord bodyFat;
	public EcgRecord ecg;
	public OxygenRecord oxygen;
	public WeightRecord weight;
	/**
	 * Not filled by the JSON constructor; it keeps this empty Location unless other code assigns
	 * one.
	 */
	public Location location = new Location();
	public ElderProfile()
	{
	}
	public ElderProfile(JSONObject json) throws JSONException
	{
		id = json.optString("id");
		name = json.optString("name");
		gender = json.optString("gender");

		// json.isNull is also true for a missing key, so each of these guards skips both cases and
		// the field keeps its initialiser, here 0.
		if (json.has("pointsLeft") && !json.isNull("pointsLeft"))
		{
			pointsLeft = json.optInt("pointsLeft");
		}

		if (json.has("relationship") && !json.isNull("relationship"))
		{
			relationship = json.optString("relationship");
		}

		if (json.has("idcard") && !json.isNull("idcard"))
		{
			idCard = json.optString("idcard");
		}

		if (json.has("phone") && !json.isNull("phone"))
		{
			phone = json.optString("phone");
		}

		if (json.has("district") && !json.isNull("district"))
		{
			district = json.optString("district");
		}

		if (json.has("street") && !json.isNull("street"))
		{
			street = json.optString("street");
		}

		if (json.has("community") && !json.isNull("community"))
		{
			community = json.optString("community");
		}

		if (json.has("city") && !json.isNull("city"))
		{
			// getJSONObject throws JSONException if "city" holds something other than an object,
			// which is why this constructor declares that exception.
			JSONObject city_json = json.getJSONObject("city");
			city = new Region(city_json.optString("id"), city_json.optString("name"));
		}

		if (json.has("cpiValue") && !json.isNull("cpiValue"))
		{
			cpiValue = json.optString("cpiValue");
		}

		if (json.has("cpi") && !json.isNull("cpi"))
		{
			cpi = new CpiInfo(json.getJSONObject("cpi"));
		}

		if (json.has("healthBloodPressureData") && !json.isNull("healthBloodPressureData"))
		{
			bloodPressure = new BloodPressureRecord(json.getJSONObject("healthBloodPressureData"));
		}

		if (json.has("healthFatData") && !json.isNull("healthFatData"))
		{
			bodyFat = new BodyFatRecord(json.getJSONObject("healthFatData"));
		}

		if (json.has("healthEcgStructData") && !json.isNull("healthEcgStructData"))
		{
			ecg = new EcgRecord(json.getJSONObject("healthEcgStructData"));
		}

		if (json.has("healthOxygenData") && !json.isNull("healthOxygenData"))
		{
			oxygen = new OxygenRecord(json.getJSONObject("healthOxygenData"));
		}

		if (json.has("healthWeightData") && !json.isNull("healthWeightData"))
		{
			weight = new WeightRecord(json.getJSONObject("healthWeightData"));
		}

	}

	/**
	 * Each integer type defaults to -1 for not set, and the matching label and colour resource
	 * stay at "暂无" and the dark grey font until a known value maps them.
	 */
	public static class CpiInfo implements Serializable
	{
		/* 养老评估信息 */
		public String cpiValue = "暂无";
		public int selfCareType = -1;
		public int cognitionType = -1;
		public String livingConditions = "暂无";
		public int disability = -1;
		public int diseases = -1;
		public String selfCareLabel = "暂无";
		public String cognitionLabel = "暂无";
		public String disabilityLabel = "暂无";
		public String diseasesLabel = "暂无";
		public int selfCareColor = R.color.font_black_4c4c4c;
		public int cognitionColor = R.color.font_black_4c4c4c;
		public int disabilityColor = R.color.font_black_4c4c4c;
		public int diseasesColor = R.color.font_black_4c4c4c;

		public CpiInfo()
		{
		}

		/**
		 * Missing integer keys fall back to -1 through optInt's second argument, so absent
		 * assessments keep the default labels.
		 */
		public CpiInfo(JSONObject json)
		{
			selfCareType = json.optInt("selfCareType", -1);
			cognitionType = json.optInt("cognitionType", -1);
			disability = json.optInt("disability", -1);
			diseases = json.optInt("diseases", -1);

			if (!json.isNull("cpiValue"))
			{
				cpiValue = json.optString("cpiValue");
				// An empty string is shown as "暂无", the same as no value.
				if (cpiValue.isEmpty()) cpiValue = "暂无";
			}

			if (!json.isNull("livingConditions"))
			{
				livingConditions = json.optString("livingConditions");
				if (livingConditions.isEmpty()) livingConditions = "暂无";
			}

			// The labels depend on the type fields, so these calls must come after the reads
			// above.
			applySelfCareLevel();
			applyCognitionLevel();
		}

		/**
		 * Maps selfCareType 1 to 4 to a label and a colour that steps from grey through blue and
		 * orange to red; for example 3 gives "中度依赖" in orange. Any other value, including the
		 * default -1, leaves the earlier label and colour.
		 */
		private void applySelfCareLevel()
		{
			switch (selfCareType)
			{
				case 1:
					selfCareLabel = "正常";
					selfCareColor = R.color.font_black_4c4c4c;
					break;
				case 2:
					selfCareLabel = "轻度依赖";
					selfCareColor = R.color.font_blue_2c96da;
					break;
				case 3:
					selfCareLabel = "中度依赖";
					selfCareColor = R.color.font_orange_ff8822;
					break;
				case 4:
					selfCareLabel = "重度依赖";
					selfCareColor = R.color.font_red_e62c07;
					break;
			}
		}

		/**
		 * Same 1 to 4 scale and colour steps as applySelfCareLevel, applied to cognitionType; 2
		 * gives "轻度痴呆" in blue.
		 */
		private void applyCognitionLevel()
		{
			switch (cognitionType)
			{
				case 1:
					cognitionLabel = "正常";
					cognitionColor = R.color.font_black_4c4c4c;
					break;
				case 2:
					cognitionLabel = "轻度痴呆";
					cognitionColor = R.color.font_blue_2c96da;
					break;
				case 3:
					cognitionLabel = "中度痴呆";
					cognitionColor = R.color.font_orange_ff8822;
					break;
				case 4:
					cognitionLabel = "重度痴呆";
					cognitionColor = R.color.font_red_e62c07;
					break;
			}
		}
	}

	/**
	 * The JSON constructor reads lng and lat with optDouble, so a missing coordinate becomes NaN
	 * rather than 0.
	 */
	public static class Location implements Serializable
	{
		public String equipmentId;
		public String phoneNumber;
		public double longitude;
		public double latitude;
		public String locAddress;
		public String locTime;
		public int locType;
		public Location()
		{
		}
		public Location(JSONObject json)
		{
			equipmentId = json.optString("equipmentId");
			phoneNumber = json.optString("phoneNumber");
			longitude = json.optDouble("lng");
			latitude = json.optDouble("lat");
			locAddress = json.optString("locAddress");
			locTime = json.optString("loctime");
			locType = json.optInt("loctype");
		}
		/**
		 * Two locations match when longitude, latitude and locTime all match; Double.compare
		 * counts NaN as equal to NaN, unlike ==.
		 */
		@Override public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Location location = (Location)o;

			if (Double.compare(location.longitude, longitude) != 0) return false;
			if (Double.compare(location.latitude, latitude) != 0) return false;
			return locTime.equals(location.locTime);

		}
		/**
		 * Combines the same three fields as equals with the usual 31 multiplier, folding each
		 * double's 64 bits into 32 by xor of its halves, so equal locations hash alike.
		 */
		@Override public int hashCode()
		{
			int result;
			long temp;
			temp = Double.doubleToLongBits(longitude);
			result = (int)(temp ^ (temp >>> 32));
			temp = Double.doubleToLongBits(latitude);
			result = 31 * result + (int)(temp ^ (temp >>> 32));
			result = 31 * result + locTime.hashCode();
			return result;
		}
	}


}
