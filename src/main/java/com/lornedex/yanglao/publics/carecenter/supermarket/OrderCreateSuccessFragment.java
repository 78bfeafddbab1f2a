/*
 * Shows the confirmation of a newly created supermarket order and hands the order to the payment
 * screen. The order arrives as a Serializable argument, is rendered by showOrderInfo, and on first
 * creation PayActivity is started at once. When payment returns successfully, the content is
 * hidden, the order's pay status is fetched from the server, and onResult renders it again. The
 * fetched status survives recreation through the saved instance state, while a restored fragment
 * does not reopen payment. A failed request shows the blank layout with a retry button that
 * repeats the fetch.
 */
package com.lornedex.yanglao.publics.carecenter.supermarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.ApiUrls.PayUrls;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.order.OrderCreateSuccessActivity.OrderInfo;
import com.lornedex.yanglao.publics.order.OrderDetailActivity;
import com.lornedex.yanglao.publics.pay.PayActivity;
import com.lornedex.yanglao.publics.ui.BaseFragment;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCreateSuccessFragment extends BaseFragment implements
		OnClickListener {

	private TextView stateText;
	private TextView addressNameText;
	private TextView addressPhoneText;
	private TextView totalPriceText;
	private TextView payStateText;
	private Button detailButton;
	private Button indexButton;

	private OrderInfo orderInfo;

	private View blankLayout;
	private View contentLayout;

	/**
	 * Set in onCreate to true only when there is no saved state, so recreating the fragment, for
	 * example on rotation, does not open the payment screen a second time.
	 */
	private boolean shouldLaunchPay = true;

	/**
	 * Only the value 2 renders as paid in showOrderInfo, and any other value renders as unpaid; it
	 * starts at 1 and is restored from the "payStatus" key.
	 */
	private int payStatus = 1;

	@Override
	protected void handleArguments(Bundle bundle) {
		// Every other method dereferences orderInfo, so the arguments must carry the order under
		// "EXTRA_ORDER".
		this.orderInfo = (OrderInfo) bundle
				.getSerializable("EXTRA_ORDER");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_supermarket_order_create_success;
	}

	@Override
	protected void initViews() {
		blankLayout = findViewById(R.id.blankLayout);
		contentLayout = findViewById(R.id.contentLayout);
		// Kept invisible until showOrderInfo has filled the fields, and hidden again while a
		// status request is pending.
		contentLayout.setVisibility(View.INVISIBLE);

		stateText = (TextView) findViewById(R.id.tv_state);
		addressNameText = (TextView) findViewById(R.id.tv_addressName);
		addressPhoneText = (TextView) findViewById(R.id.tv_addressPhone);
		totalPriceText = (TextView) findViewById(R.id.tv_orderTotalPrice);
		payStateText = (TextView) findViewById(R.id.tv_payState);
		detailButton = (Button) findViewById(R.id.btn_orderDetail);
		indexButton = (Button) findViewById(R.id.btn_index);

		detailButton.setOnClickListener(this);
		indexButton.setOnClickListener(this);

		showOrderInfo();

		// Request code 1 is the value onActivityResult checks; the subject and total price are
		// passed on for display in the payment screen.
		if (shouldLaunchPay) {
			Intent intent = new Intent(getActivity(), PayActivity.class);
			intent.putExtra("EXTRA_ORDERID", orderInfo.orderId);
			intent.putExtra("EXTRA_SUBJECT", orderInfo.serviceTitle);
			intent.putExtra("EXTRA_TOTAL_PRICE",
					orderInfo.totalPrice);
			startActivityForResult(intent, 1);
		}
	}

	private void showOrderInfo() {
		addressNameText.setText(orderInfo.elderName);
		addressPhoneText.setText(orderInfo.servicePhone);
		totalPriceText.setText(String.format(
				getString(R.string.item_price), orderInfo.totalPrice));

		// For example, a server status of 2 after payment selects the paid text, while the initial
		// 1 or any other status keeps the unpaid text.
		if (payStatus == 2) {
			stateText.setText("");
			payStateText.setText(R.string.pay_state_payed);
		} else {
			stateText.setText("");
			payStateText.setText(R.string.pay_state_unpay);
		}

		contentLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from payment triggers a status check, so a cancelled payment
		// leaves the unpaid view as it was.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			contentLayout.setVisibility(View.INVISIBLE);
			ViewStateHelper.hide(blankLayout);
			setLoadingVisible(true);
			requestPayStatus();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_orderDetail:
			Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
			intent.putExtra("EXTRA_ID", orderInfo.orderId);
			startActivity(intent);
			// Finishing the host activity removes this confirmation from the back stack once the
			// detail screen is open.
			getActivity().finish();
			break;
		case R.id.btn_index:
			AppUtils.intentToMain(getContext());
			break;
		}
	}

	private void requestPayStatus() {
		// The order id fills the URL template, while the unformatted template goes along as the
		// second argument, which is the string onResult compares its url against.
		getRequest(String.format(PayUrls.payStatusUrl, orderInfo.orderId),
				PayUrls.payStatusUrl);
	}

	@Override
	public void onResult(int code, JSONObject json, String url,
			int extraData, Object extraRequestData) throws JSONException {
		if (PayUrls.payStatusUrl.equals(url)) {
			setLoadingVisible(false);
			switch (code) {
			case 200:
				JSONObject data = json.getJSONObject("data");
				payStatus = data.getInt("status");

				showOrderInfo();
				break;
			default:
				// Passing count 0 and hasNetwork false makes ViewStateHelper show the blank layout
				// with the retry button wired to retryListener.
				ToastUtil.showBottomApiError(code, json);
				ViewStateHelper.showState(0, false, blankLayout,
						retryListener);
				break;
			}
		}
	}

	/**
	 * Repeats the onActivityResult steps except hiding the content, which is still invisible after
	 * a failed request.
	 */
	OnClickListener retryListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewStateHelper.hide(blankLayout);
			setLoadingVisible(true);
			requestPayStatus();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shouldLaunchPay = savedInstanceState == null;
		if (savedInstanceState != null) {
			payStatus = savedInstanceState.getInt("payStatus", 1);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated fragment renders the last fetched status instead of the
		// initial unpaid state.
		outState.putInt("payStatus", payStatus);
	}

}
