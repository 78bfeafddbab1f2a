/*
 * Builds a Serializable service-provider entry from JSON. It copies the text fields and turns the
 * serviceTypes and coverQu arrays into both String arrays and display strings joined with "、". The
 * star rating is mapped to a drawable as the last constructor step. A key holding the wrong JSON
 * type makes getJSONArray throw JSONException and stops construction.
 */
package com.lornedex.yanglao.publics.model;

import com.lornedex.yanglao.publics.R;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceProvider implements Serializable
{
	public String id;
	public String name;
	public String chargeName = "";
	public String phones = "";
	public int starIcon;

	/**
	 * Null when the key is absent; serviceTypesText then stays "".
	 */
	public String[] serviceTypes;
	public String serviceTypesText = "";
	public String[] coverQu;
	public String coverQuText = "";
	public int workers;
	public String address;
	public int starRating;
	public String thumbnailPath;
	/**
	 * Stays null, not "", when the key is absent or null.
	 */
	public String originalUrl;
	public ServiceProvider()
	{
	}
	public ServiceProvider(JSONObject json) throws JSONException
	{
		id = json.optString("id");
		thumbnailPath = json.optString("thumbnailPath");

		if (json.has("originalUrl") && !json.isNull("originalUrl"))
		{
			originalUrl = json.optString("originalUrl");
		}
		name = json.optString("name");
		// isNull is also true for a missing key, so this single check covers both cases.
		if (!json.isNull("chargeName"))
		{
			chargeName = json.optString("chargeName");
		}
		if (json.has("phones") && !json.isNull("phones"))
		{
			phones = json.optString("phones");
		}

		if (json.has("serviceTypes") && !json.isNull("serviceTypes"))
		{
			StringBuilder builder = new StringBuilder();
			// The first flag puts the separator only between items: ["a","b","c"] gives "a、b、c",
			// and an empty array gives an empty array and "".
			boolean first = true;
			JSONArray array = json.getJSONArray("serviceTypes");
			serviceTypes = new String[array.length()];
			for (int i = 0; i < array.length(); i++)
			{
				if (first) first = false;
				else builder.append("、");
				serviceTypes[i] = array.getString(i);
				builder.append(serviceTypes[i]);
			}
			serviceTypesText = builder.toString();
		}


		if (json.has("coverQu") && !json.isNull("coverQu"))
		{
			StringBuilder builder = new StringBuilder();
			boolean first = true;
			JSONArray array = json.getJSONArray("coverQu");
			coverQu = new String[array.length()];
			for (int i = 0; i < array.length(); i++)
			{
				if (first) first = false;
				else builder.append("、");
				coverQu[i] = array.getString(i);
				builder.append(coverQu[i]);
			}
			coverQuText = builder.toString();
		}



		workers = json.optInt("workers");
		address = json.optString("address");
		starRating = json.optInt("starRating");

		updateStarIcon();
	}
	/**
	 * Ratings 0 to 4 pick their own star drawable; every other value, negatives included, falls to
	 * the five-star icon, unlike ServiceComment, where unknown ratings show zero stars.
	 */
	public void updateStarIcon()
	{
		switch (starRating)
		{
			case 0:
				starIcon = R.drawable.star_zero_l;
				break;
			case 1:
				starIcon = R.drawable.star_one_l;
				break;
			case 2:
				starIcon = R.drawable.star_two_l;
				break;
			case 3:
				starIcon = R.drawable.star_three_l;
				break;
			case 4:
				starIcon = R.drawable.star_four_l;
				break;
			default:
				starIcon = R.drawable.star_five_l;
				break;
		}
	}
}
