/*
 * Maps one commodity JSON object onto public fields and defines identity by id alone, so two
 * instances with equal ids, or both with null ids, count as the same entry in hash-based
 * collections.
 */
package com.lornedex.yanglao.publics.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Commodity implements Serializable {

	public String id;
	public String name = "";
	public String merchantId;
	public double originalPrice;
	public double currentPrice;
	public String unit = "";
	public String details = "";
	// 商品显示缩略图
	public String thumbnailPath;
	/** 商品购物车数量 */
	public int quantity = 1;

	public Commodity() {

	}

	/**
	 * Missing keys fall back to optString's empty string and optDouble's NaN, so an absent price
	 * yields NaN rather than 0; quantity is never read here and keeps its default of 1.
	 */
	public Commodity(JSONObject json) {

		// "id":商品id
		// "commodityName":商品名称
		// "thumbnailPath":商品缩略图
		// "originalPrice":原价
		// "currentPrice":现价
		// "commodityUnit":商品单位
		// "commodityDetails":商品描述
		// "merchantsId":商家id
		this.id = json.optString("id");
		this.name = json.optString("commodityName");
		this.thumbnailPath = json.optString("thumbnailPath");
		this.originalPrice = json.optDouble("originalPrice");
		this.currentPrice = json.optDouble("currentPrice");
		this.unit = json.optString("commodityUnit");
		this.details = json.optString("commodityDetails");
		this.merchantId = json.optString("merchantsId");
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Commodity commodity = (Commodity) o;

		return !(id != null ? !id.equals(commodity.id)
				: commodity.id != null);

	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
}
