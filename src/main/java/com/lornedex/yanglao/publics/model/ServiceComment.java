/*
 * Builds a Serializable service comment from JSON. It converts the creation date to milliseconds
 * through DateUtils, keeps text fields at "" when their keys are null, and chooses a star drawable
 * from the rating at the end of the constructor.
 */
package com.lornedex.yanglao.publics.model;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.util.DateUtils;

import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONObject;

public class ServiceComment implements Serializable
{
	public String id;
	public long createDate;
	public String content = "";
	public int starLevel;
	public int starIcon;
	public String puId;
	public String puAvatar = "";
	public String puName = "";
	public ServiceComment()
	{
	}
	public ServiceComment(JSONObject json)
	{
		id = json.optString("id");
		try
		{
			// If parsing throws, the stack trace is printed and createDate stays 0.
			createDate = DateUtils.parseToMillis(json.optString("createDate"));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}


		if (!json.isNull("content"))
		{
			content = json.optString("content");
		}

		starLevel = json.optInt("starLevel");
		puId = json.optString("puId");
		// A JSON null stays "", not the text "null".
		puAvatar = json.isNull("puAvatar") ? "" : json.optString("puAvatar");
		if (json.has("puName") && !json.isNull("puName"))
		{
			puName = json.optString("puName");
		}

		updateStarIcon();
	}
	/**
	 * Ratings 1 to 5 pick the matching star drawable; 0, a missing key and any out-of-range value
	 * show the zero-star icon. Call this again after changing starLevel.
	 */
	public void updateStarIcon()
	{
		switch (starLevel)
		{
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
			case 5:
				starIcon = R.drawable.star_five_l;
				break;
			default:
				starIcon = R.drawable.star_zero_l;
				break;
		}
	}
}
