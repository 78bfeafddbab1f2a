/*
 * Groups the order-related models parsed from server JSON: service lines, per-status order counts,
 * cart rows, product lines and merchant order details. CartItem and MerchantOrderDetail both
 * extend Order and call its JSON constructor first, then parse their own nested arrays. A CartItem
 * parsed from JSON flattens into a list of display rows (a header, one row per product, and a
 * footer), and toMerchantOrderDetail folds those rows back into a MerchantOrderDetail.
 */
package com.lornedex.yanglao.publics.model;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;

import com.lornedex.yanglao.publics.util.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceModels {

	public static class ServiceDetail implements Serializable {

		public String serviceId;
		public String thumbnailPath;
		public String serviceName;
		public double price;
		public String serviceUnit = "";
		public double totalPrice;
		public int serviceQuantity;
		public boolean discussPrice;
		public long appointmentTime;
		public String servicePersonalName = "";
		public String servicePersonalPhone = "";

		public ServiceDetail() {
		}

		/**
		 * Optional text fields keep their "" defaults when absent or null; a missing price or
		 * totalPrice becomes NaN, and a failed appointment parse leaves appointmentTime at 0.
		 */
		public ServiceDetail(JSONObject json) {

			serviceId = json.optString("serviceId");
			thumbnailPath = json.optString("thumbnailPath");
			serviceName = json.optString("serviceName");
			price = json.optDouble("price");
			if (json.has("serviceUnit") && !json.isNull("serviceUnit")) {
				serviceUnit = json.optString("serviceUnit");
			}
			totalPrice = json.optDouble("totalPrice");
			serviceQuantity = json.optInt("serviceQuantity");
			discussPrice = json.optInt("isDiscussPrice") == 1;
			try {
				appointmentTime = DateUtils.parseToMillis(json
						.optString("appointmentTime"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (json.has("servicePersonalName")
					&& !json.isNull("servicePersonalName")) {
				servicePersonalName = json.optString("servicePersonalName");
			}
			if (json.has("servicePersonalPhone")
					&& !json.isNull("servicePersonalPhone")) {
				servicePersonalPhone = json.optString("servicePersonalPhone");
			}

		}

	}

	public static class OrderStatusCount implements Serializable {

		public OrderStatusCount() {
		}

		public OrderStatusCount(JSONObject json) {
			waitPayCount = json.optInt("waitPayCount");
			waitServiceCount = json.optInt("waitServiceCount");
			waitEvaluateCount = json.optInt("waitEvaluateCount");
			finishCount = json.optInt("finishCount");
		}

		/** 未付款数量 */
		public int waitPayCount;
		/** 待服务 */
		public int waitServiceCount;
		/** 待评价 */
		public int waitEvaluateCount;
		/** 已完成 */
		public int finishCount;
	}

	public static class CartItem extends Order implements Serializable {

		/**
		 * Copies the owner's order fields into a new row and only then calls the three update
		 * methods, so they run on the copied values; rowType marks header (1), product (2) or
		 * footer (3).
		 */
		private CartItem(int rowType, String orderId, String orderNumber,
				int state, int payState, int payType, String type,
				double totalPrice) {

			this.rowType = rowType;

			this.orderId = orderId;
			this.orderNumber = orderNumber;
			this.state = state;
			this.payState = payState;
			this.payType = payType;
			this.type = type;
			this.totalPrice = totalPrice;

			updateState();
			updatePayState();
			updatePayMode();
		}

		public ProductItem product;
		public ArrayList<CartItem> items = new ArrayList<CartItem>();
		/** 行类型：1-标题行，2-商品行，3-状态行 */
		public int rowType = 0;
		public int totalQuantity;

		public static CartItem createHeaderRow(CartItem owner) {

			CartItem item = new CartItem(1, owner.orderId,
					owner.orderNumber, owner.state, owner.payState,
					owner.payType, owner.type, owner.totalPrice);
			// Header and footer rows carry the owner's merchant; product rows do not.
			item.merchant = owner.merchant;
			return item;
		}

		public static CartItem createProductRow(CartItem owner,
				ProductItem product) {

			CartItem item = new CartItem(2, owner.orderId,
					owner.orderNumber, owner.state, owner.payState,
					owner.payType, owner.type, owner.totalPrice);
			item.product = product;
			return item;
		}

		public static CartItem createFooterRow(CartItem owner) {

			CartItem item = new CartItem(3, owner.orderId,
					owner.orderNumber, owner.state, owner.payState,
					owner.payType, owner.type, owner.totalPrice);
			item.merchant = owner.merchant;
			// The footer shares the owner's items list instead of copying it.
			item.items = owner.items;
			item.totalQuantity = owner.totalQuantity;
			item.evaluateState = owner.evaluateState;
			item.hasDiscussPrice = owner.hasDiscussPrice;
			return item;
		}

		public CartItem() {

		}

		/**
		 * "pbVo" is required, and getJSONArray throws JSONException when it is missing. For two
		 * products with quantities 2 and 3, items ends as header, two product rows and footer, and
		 * totalQuantity is 5.
		 */
		public CartItem(JSONObject json) throws JSONException {
			super(json);

			// "pbId":商品或服务的id
			// "pbName":商品或服务的名称
			// "pbNum":商品或服务的购买数量
			// "pbPrice":商品或服务的单价
			// "pbUnit"：单位
			// "thumbnailPath":商品或服务的缩略图
			// "pbDiscussPrice"：是否议价 1-议价

			JSONArray array = json.getJSONArray("pbVo");
			// An empty array leaves items empty, with no header or footer. Otherwise the header is
			// built before the loop and so copies none of the totals, while the footer is built
			// after it and picks up the final totalQuantity and hasDiscussPrice.
			if (array.length() > 0) {

				// item header
				items.add(createHeaderRow(this));

				// items
				for (int i = 0; i < array.length(); i++) {
					ProductItem product = new ProductItem(
							array.getJSONObject(i), true);
					CartItem item = createProductRow(this, product);
					totalQuantity += product.quantity;
					items.add(item);
				
					// Once one product is negotiable, the flag stays true for the rest of the
					// loop.
					if (!hasDiscussPrice) {
						hasDiscussPrice = product.discussPrice;
					}
				}

				// item footer
				items.add(createFooterRow(this));
			}
		}

		/** 是否包含议价商品 */
		public boolean hasDiscussPrice = false;

		/**
		 * Joins names from rows that hold a product, which only product rows do, then deletes the
		 * final ";", which is always the one just appended. Names A and B give "A;B;" and then
		 * "A;B", and no products gives "".
		 */
		public String joinProductNames() {

			StringBuilder sb = new StringBuilder();
			for (CartItem item : items) {
				if (item.product != null) {
					sb.append(item.product.productName).append(";");
				}
			}
			if (sb.lastIndexOf(";") >= 0) {
				sb.delete(sb.lastIndexOf(";"), sb.length());
			}
			return sb.toString();
		}

		/**
		 * Copies the order fields, uses totalQuantity as the quantity and keeps only rowType 2
		 * products, in list order; a footer row also works as input because it shares items and
		 * totalQuantity.
		 */
		public static MerchantOrderDetail toMerchantOrderDetail(CartItem order) {

			MerchantOrderDetail item = new MerchantOrderDetail();
			item.orderId = order.orderId;
			item.orderNumber = order.orderNumber;
			item.state = order.state;
			item.payType = order.payType;
			item.payState = order.payState;
			item.merchant = order.merchant;
			item.type = order.type;
			item.totalPrice = order.totalPrice;
			item.quantity = order.totalQuantity;

			for (CartItem cartItem : order.items) {
				// 只取商品行
				if (cartItem.rowType == 2) {
					item.products.add(cartItem.product);
				}
			}

			return item;
		}
	}

	public static class ProductItem implements Serializable {

		public String productId;
		public String thumbnailPath;
		public String productName;
		public double price;
		public int quantity;
		public String unit = "";
		public double totalPrice;
		public boolean discussPrice;

		public ProductItem() {
		}

		/**
		 * The flag picks between two JSON layouts: merchant-product keys prefixed "pb", or
		 * commodity keys. Only the merchant layout sets discussPrice, and only it keeps the ""
		 * unit default when the unit is absent or null.
		 */
		public ProductItem(JSONObject json, boolean isMerchantProduct) {

			if (isMerchantProduct) {
				// pbId：商品的id
				// pbName:商品的名称
				// thumbnailPath:商品的缩略图
				// pbNum:数量
				// pbPrice:商品的价格
				// pbUnit:单位
				// pbTotalPrice:总价
				this.productId = json.optString("pbId");
				this.thumbnailPath = json.optString("thumbnailPath");
				this.productName = json.optString("pbName");
				this.price = json.optDouble("pbPrice");
				if (json.has("pbUnit") && !json.isNull("pbUnit")) {
					this.unit = json.optString("pbUnit");
				}
				this.totalPrice = json.optDouble("pbTotalPrice");
				this.quantity = json.optInt("pbNum");
				this.discussPrice = json.optInt("pbDiscussPrice") == 1;
			} else {
				// commodityId：string：商品的id
				// "thumbnailPath":string：商品的缩略图
				// commodityName:string：商品的名称
				// commodityUnit:string：商品的单位
				// serviceQuantity:int：商品的数量
				// price:double：商品的价格
				// totalPrice:double：商品的总价
				this.productId = json.optString("commodityId");
				this.thumbnailPath = json.optString("thumbnailPath");
				this.productName = json.optString("commodityName");
				this.price = json.optDouble("price");
				this.quantity = json.optInt("serviceQuantity");
				this.unit = json.optString("commodityUnit");
				this.totalPrice = json.optDouble("totalPrice");
			}
		}
	}

	public static class MerchantOrderDetail extends Order implements
			Serializable {

		// "name":自己真实姓名
		public String name;
		// address":服务地址
		public String address;
		// "telephone":手机号码
		public String telephone;
		// "healthcard":家庭成员实体类
		public HealthData.Contact healthCard = new HealthData.Contact();
		public ServiceDetail service = new ServiceDetail();
		public ArrayList<ProductItem> products = new ArrayList<ProductItem>();

		public int quantity;

		public MerchantOrderDetail() {
		}

		public MerchantOrderDetail(JSONObject json) throws JSONException {
			super(json);

			name = json.optString("name");
			address = json.optString("address");
			telephone = json.optString("telephone");
			if (json.has("healthcard") && !json.isNull("healthcard")) {
				healthCard = new HealthData.Contact(
						json.getJSONObject("healthcard"));
			}

			// type is read after Order's constructor has run. "commodity" requires a "commodityVo"
			// array and sums its quantities, and "service" requires "serviceVo" and takes its
			// serviceQuantity. Any other type leaves products empty, service at its default and
			// quantity 0.
			if ("commodity".equals(type)) {

				JSONArray array = json.getJSONArray("commodityVo");
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						ProductItem product = new ProductItem(object, false);
						quantity += product.quantity;
						products.add(product);
					}
				}

			} else if ("service".equals(type)) {
				// serviceVo
				JSONObject serviceVo = json.getJSONObject("serviceVo");
				service = new ServiceDetail(serviceVo);
				quantity = service.serviceQuantity;
			}

		}
	}
}
