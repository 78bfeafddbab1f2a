/*
 * Turns a product-detail JSON object into one object holding scalar fields, an image list, a
 * merchant summary and an evaluation list, and also defines a small category type. Both
 * constructors allocate the two lists and an empty ServiceSummary first, so those fields are never
 * null after construction even when the JSON lacks the matching keys. Nested ProductImage and
 * ServiceComment objects are built straight from the array elements, in array order.
 */
package com.lornedex.yanglao.publics.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail implements Serializable {

	public ProductDetail() {
		images = new ArrayList<ProductImage>();
		merchant = new ServiceSummary();
		evaluates = new ArrayList<ServiceComment>();
	}

	public ProductDetail(JSONObject json) throws JSONException {

		images = new ArrayList<ProductImage>();
		merchant = new ServiceSummary();
		evaluates = new ArrayList<ServiceComment>();

		id = json.optString("id");
		thumbnailPath = json.optString("thumbnailPath");
		originalUrl = json.optString("originalUrl");
		name = json.optString("name");
		// A missing "price" gives NaN; marketPrice, by contrast, is a boxed Double that stays null
		// unless its key holds a non-null value.
		price = json.optDouble("price");
		if (json.has("marketPrice") && !json.isNull("marketPrice")) {
			marketPrice = json.optDouble("marketPrice");
		}
		unit = json.optString("unit");
		evaluateCount = json.optInt("evaluateCount");

		if (json.has("imageInfos") && !json.isNull("imageInfos")) {
			// getJSONArray and getJSONObject throw JSONException if "imageInfos" is not an array
			// or an element is not an object, which aborts the whole constructor.
			JSONArray array = json.getJSONArray("imageInfos");
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					ProductImage image = new ProductImage(array.getJSONObject(i));
					images.add(image);
				}
			}
		}

		// isNull is also true for a missing key, so content keeps "" in both cases.
		if (!json.isNull("content")) {
			content = json.optString("content");
		}

		// "isMinPrice": 是否低价（1-显示低价标识）
		// "isDiscussPrice": 是否议价(1-议价)
		// "discountService": 是否打折（1-打折）
		// "discountRange": 范围
		isMinPrice = json.optInt("isMinPrice") == 1;
		isDiscussPrice = json.optInt("isDiscussPrice") == 1;
		discountService = json.optInt("discountService") == 1;
		// discountRange is read only when the discount flag is 1; otherwise it stays "".
		if (discountService && !json.isNull("discountRange")) {
			discountRange = json.optString("discountRange");
		}

		// paySupport stays -1 when the key is absent or null.
		if (json.has("paySupport") && !json.isNull("paySupport")) {
			paySupport = json.optInt("paySupport");
		}

		if (json.has("merchant") && !json.isNull("merchant")) {
			merchant = new ServiceSummary(json.getJSONObject("merchant"));
		}

		if (json.has("evaluates") && !json.isNull("evaluates")) {
			JSONArray array = json.getJSONArray("evaluates");
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					ServiceComment comment = new ServiceComment(
							array.getJSONObject(i));
					evaluates.add(comment);
				}
			}
		}
	}

	/** 商品ID */
	public String id;
	/** 商品缩略图URl */
	public String thumbnailPath;
	/** 商品描述图URL */
	public String originalUrl;
	/** 商品名称 */
	public String name = "";
	/** 商品价格 */
	public double price;
	/** 市场价 */
	public Double marketPrice;
	/** 商品单位 */
	public String unit = "";
	/** 商品内容 */
	public String content = "";

	public int evaluateCount;
	public String discountRange = "";

	public boolean isDiscussPrice;
	public boolean isMinPrice;
	public boolean discountService;
	public ArrayList<ProductImage> images;
	// 配送类型
	public int paySupport = -1;
	// 商家
	public ServiceSummary merchant;
	/** 评价列表 */
	public ArrayList<ServiceComment> evaluates;

	public static class ProductImage implements Serializable {

		public String url;
		public int imageWidth;
		public int imageHeight;

		public ProductImage() {
		}

		public ProductImage(JSONObject json) {

			// The URL comes from the "originalUrls" key of each image object.
			url = json.optString("originalUrls");
			imageWidth = json.optInt("imageWidth");
			imageHeight = json.optInt("imageHeight");
		}
	}

	public static class ProductCategory implements Serializable {

		public String id = "";
		public String name = "";

		public ProductCategory() {
		}

		public ProductCategory(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public ProductCategory(JSONObject json) {
			id = json.optString("id", "");
			name = json.optString("name", "");
		}

		/**
		 * Only name is set, so the returned category keeps the default empty id alongside its
		 * fixed label.
		 */
		public static ProductCategory createAll() {
			ProductCategory category = new ProductCategory();
			category.name = "全部服务";
			return category;
		}

	}
}
