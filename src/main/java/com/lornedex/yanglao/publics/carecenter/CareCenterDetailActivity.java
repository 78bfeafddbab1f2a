/*
 * Shows the detail of one care center whose id arrives in the launching intent. handleIntent
 * stores the id, then initData looks up the views, shows the loading state and sends a single
 * detail request. onResult parses the response into careCenter and bindDetail copies it into the
 * text and image views. On a failed request, a blank layout with a retry listener appears, and the
 * listener repeats the same request. The supermarket entry opens the supermarket screen with this
 * same id.
 */
package com.lornedex.yanglao.publics.carecenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.carecenter.supermarket.SupermarketDetailActivity;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.Facility;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日间照料机构
 */
public class CareCenterDetailActivity extends BackActivity {

	/**
	 * Read from the "EXTRA_ID" extra; if the extra is missing this is null, and String.format
	 * turns it into the text "null" inside the request address.
	 */
	private String carecenterId;
	/**
	 * Stays null until a 200 response with a non-null "data" object arrives; bindDetail does
	 * nothing while it is null.
	 */
	private Facility careCenter;
	
	// 各个控件
	private View blankLayout;// 加载失败或无数据时显示
	private View contentLayout;// 当前网络请求已进行时显示
	private View supermarketItemView;// 超市入口
	
	private TextView nameView;// 名称
	private TextView chargeNameView;// 负责人
	private TextView phonesView;// 联系电话
	private TextView workersView;// 员工数
	private TextView addressView;// 地址
	private TextView introductionView;// 机构简介
	
	private ImageView headImageView;// 头像
	/**
	 * Shown on the blank layout after a failed request; it hides that layout again and repeats the
	 * identical detail request.
	 */
	View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewStateHelper.hide(blankLayout);
			setLoadingVisible(true);
			loadDetail();
		}
	};
	
	public View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.supermarketItem:
				Intent intentDetail = new Intent(CareCenterDetailActivity.this,SupermarketDetailActivity.class);
				// The care center id is passed unchanged; the supermarket screen reads the same
				// "EXTRA_ID" key as its own id.
				intentDetail.putExtra("EXTRA_ID", carecenterId);
				startActivity(intentDetail);
				break;
			}
		}
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_carecenter_detail;
	}
	
	@Override
	protected void handleIntent(Intent intent) {
		carecenterId = intent.getStringExtra("EXTRA_ID");
	}
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		supermarketItemView = findViewById(R.id.supermarketItem);
		blankLayout = findViewById(R.id.blankLayout);
		contentLayout = findViewById(R.id.contentLayout);
		// INVISIBLE keeps the layout's space but hides the empty fields until bindDetail shows
		// them.
		contentLayout.setVisibility(View.INVISIBLE);
		nameView = (TextView) findViewById(R.id.tv_name);
		chargeNameView = (TextView) findViewById(R.id.tv_chargeName);
		phonesView = (TextView) findViewById(R.id.tv_phones);
		workersView = (TextView) findViewById(R.id.tv_workers);
		addressView = (TextView) findViewById(R.id.tv_address);
		introductionView = (TextView) findViewById(R.id.tv_introduction);
		headImageView = (ImageView)findViewById(R.id.iv_headImg);
		
		// All views must be found before loadDetail, because onResult writes into them.
		supermarketItemView.setOnClickListener(itemClickListener);
		ViewStateHelper.hide(blankLayout);
		setLoadingVisible(true);
		loadDetail();
	}
	
	private void loadDetail() {
		// The unformatted template is passed as the second argument, and onResult matches url
		// against that same template rather than the formatted address.
		getRequest(String.format(DETAIL_URL, carecenterId), DETAIL_URL);
	}
	
	private static final String DETAIL_URL = "http://203.0.113.10:10390/api/careCenter/detail?id=%s";
	
	private void bindDetail() {
		if (careCenter != null) {
			nameView.setText(careCenter.name);
			chargeNameView.setText(careCenter.chargeName);
			phonesView.setText(careCenter.phone);
			// The count gets a "人" suffix, e.g. 12 is shown as "12人".
			workersView.setText(String.format("%d人", careCenter.workerCount));
			addressView.setText(careCenter.address);
			introductionView.setText(careCenter.introduction);
			contentLayout.setVisibility(View.VISIBLE);
			// The image is loaded last; if loading fails, merchant_logo is shown instead.
			Glide.with(this)
			.load(careCenter.imageUrl)
			.error(R.drawable.merchant_logo)
			.centerCrop().crossFade()
			.into(headImageView);
		}
	}
	
	@Override
	public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
		if (DETAIL_URL.equals(url)) {
			setLoadingVisible(false);
			if (code == 200) {
				// isNull is true both for a missing key and for a JSON null; either way the screen
				// shows a toast and closes instead of showing the blank layout.
				if(!json.isNull("data")){
					careCenter = new Facility(json.getJSONObject("data"));
					bindDetail();
				}else{
					ToastUtil.showBottom("加载失败");
					finish();
				}
			} else {
				ToastUtil.showBottomApiError(code, json);
				// A count of 0 with the failure flag makes the blank layout show with
				// retryListener attached.
				ViewStateHelper.showState(0, false, blankLayout, retryListener);
			}
		}
	}
}
