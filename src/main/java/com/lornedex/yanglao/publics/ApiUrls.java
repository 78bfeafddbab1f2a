/*
 * Format templates for the payment API; each takes the order id as its first argument (`%1$s`).
 */
package com.lornedex.yanglao.publics;

public final class ApiUrls {

	public static final class PayUrls {
		public static final String payStatusUrl = "http://203.0.113.10:10390/api/order/pay/status?id=%1$s";
		public static final String signOrderUrl = "http://203.0.113.10:10390/api/ali/pay/signOrderInfo?id=%1$s";
	}
}
