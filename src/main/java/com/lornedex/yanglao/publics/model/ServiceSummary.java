/*
 * Builds a Serializable service summary from JSON with a joined coverage text and per-star comment
 * counts, and offers small helpers that format those counts for display. Missing count keys read
 * as 0 through optInt's default.
 */
package com.lornedex.yanglao.publics.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSummary implements Serializable
{
	public String id;
	public String name;
	public String phones = "";
	/**
	 * Null when the key is absent; coverText then stays "".
	 */
	public String[] coverQu;
	public String coverText = "";
	public String coverArea = "";
	public String address;
	public int discountServiceCount;
	public int serviceCount;
	public int star5Count;
	public int star4Count;
	public int star3Count;
	public int star2Count;
	public int star1Count;
	public String thumbnailPath;
	public String originalUrl;
	public ServiceSummary()
	{
	}
	public ServiceSummary(JSONObject json) throws JSONException
	{
		id = json.optString("id");
		thumbnailPath = json.optString("thumbnailPath");

		if (json.has("originalUrl") && !json.isNull("originalUrl"))
		{
			originalUrl = json.optString("originalUrl");
		}
		name = json.optString("name");
		if (json.has("phones") && !json.isNull("phones"))
		{
			phones = json.optString("phones");
		}
		if (json.has("coverQu") && !json.isNull("coverQu"))
		{
			StringBuilder builder = new StringBuilder();
			JSONArray array = json.getJSONArray("coverQu");
			coverQu = new String[array.length()];
			for (int i = 0; i < array.length(); i++)
			{
				coverQu[i] = array.getString(i);
				builder.append(coverQu[i]).append("、");
			}
			// Each item is followed by "、", so the last one is dropped: ["x","y"] becomes "x、y、"
			// and then "x、y". The check skips deleteCharAt on an empty array, where lastIndexOf
			// gives -1 and the call would throw.
			if (builder.lastIndexOf("、") >= 0)
				builder.deleteCharAt(builder.lastIndexOf("、"));
			coverText = builder.toString();
		}

		if (json.has("coverArea") && !json.isNull("coverArea"))
		{
			coverArea = json.optString("coverArea");
		}


		address = json.optString("address");
		discountServiceCount = json.optInt("discountServiceCount", 0);
		serviceCount = json.optInt("serviceCount", 0);

		star5Count = json.optInt("star5Count", 0);
		star4Count = json.optInt("star4Count", 0);
		star3Count = json.optInt("star3Count", 0);
		star2Count = json.optInt("star2Count", 0);
		star1Count = json.optInt("star1Count", 0);
	}

	/**
	 * Caps the display at "10+": 10 gives "10", 11 gives "10+", and negatives print as they are.
	 */
	public static String formatCount(int count)
	{
		if (count > 10) return "10+";
		else return count + "";
	}
	public String serviceCountText()
	{
		return formatCount(serviceCount);
	}
	/**
	 * Five labels from five stars down to one, each text followed directly by its count with no
	 * separator, such as "满意3" for star4Count 3.
	 */
	public String[] starCountLabels()
	{
		return new String[]{
				"非常满意" + star5Count,
				"满意" + star4Count,
				"一般" + star3Count,
				"不满意" + star2Count,
				"非常不满意" + star1Count
		};
	}
}
