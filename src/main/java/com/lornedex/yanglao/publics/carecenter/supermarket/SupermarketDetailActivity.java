/*
 * Lists one supermarket's goods in a two-column grid, keeps a selection with a running count and
 * total, and sends the selection to the order screen. Loading happens in two steps: the detail
 * request fills supermarket and then starts the first page of the item list. Later pages come from
 * onRetry when the last grid cell is bound. Tapping a cell toggles its commodity in selectedItems
 * and recomputes the summary. When the order screen returns RESULT_OK, the selection is trimmed to
 * the items it sends back.
 */
package com.lornedex.yanglao.publics.carecenter.supermarket;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.Commodity;
import com.lornedex.yanglao.publics.model.MerchantBrief;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.third.BabushkaText;
import com.lornedex.yanglao.publics.third.PriceFormatter;
import com.lornedex.yanglao.publics.third.recyclerview.GridSpanLookup;
import com.lornedex.yanglao.publics.third.recyclerview.ItemGridAdapter;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日间照料 超市
 */
public class SupermarketDetailActivity extends BackActivity implements LoadMoreFooter.OnRetryListener {

	/**
	 * Read from "EXTRA_ID"; the care center screen puts its own id there, and it fills both
	 * request templates.
	 */
	private String supermarketId;
	/**
	 * Null until a detail request succeeds; it is passed to the order screen, and its null check
	 * decides whether the blank layout shows.
	 */
	private MerchantBrief supermarket;

	// 各个控件
	private View blankLayout;// 加载失败或无数据时显示
	private View contentLayout;// 当前网络请求已进行时显示
	private RecyclerView recyclerView;
	private ItemGridAdapter gridAdapter;
	private TextView itemCountView;// 合计的数量
	private TextView totalPriceView;// 合计的总价
	private Button buyButton;// 购买
	
	private LoadMoreFooter pager = new LoadMoreFooter();
	/**
	 * All loaded commodities in grid order, across every page received so far.
	 */
	private ArrayList<Commodity> items = new ArrayList<Commodity>();
	/**
	 * Commodities the user has ticked; membership is tested with contains, so it relies on
	 * Commodity equality.
	 */
	private ArrayList<Commodity> selectedItems = new ArrayList<Commodity>();
	/**
	 * Set by initHelper; the next successful item page then clears both lists and the summary
	 * before adding rows.
	 */
	private boolean reloading = false;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_supermarket_detail;
	}

	@Override
	protected void handleIntent(Intent intent) {
		supermarketId = intent.getStringExtra("EXTRA_ID");
	}

	@Override
	protected void initData() {
		blankLayout = findViewById(R.id.blankLayout);
		contentLayout = findViewById(R.id.contentLayout);
		contentLayout.setVisibility(View.INVISIBLE);
		
		// The grid adapter wraps itemAdapter, and the span lookup below is built from this
		// wrapper.
		gridAdapter = new ItemGridAdapter(itemAdapter);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setAdapter(gridAdapter);
		pager.attach(recyclerView, inflater, this);
		GridLayoutManager manager = new GridLayoutManager(this, 2,
				GridLayoutManager.VERTICAL, false);
		manager.setSpanSizeLookup(new GridSpanLookup(
				(ItemGridAdapter) recyclerView
						.getAdapter(), manager
						.getSpanCount()));
		recyclerView.setLayoutManager(manager);
		
		itemCountView = (TextView) findViewById(R.id.tv_itemCount);
		totalPriceView = (TextView) findViewById(R.id.tv_orderTotalPrice);
		
		buyButton = (Button)findViewById(R.id.btn_buy);
		buyButton.setOnClickListener(buyClickListener);
		
		// Runs before any data arrives, so the buy button starts disabled with a count of 0 and a
		// zero total.
		updateSummary();
		ViewStateHelper.hide(blankLayout);
		setLoadingVisible(true);
		loadDetail();

	}

	View.OnClickListener buyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty selection does nothing; updateSummary also keeps the button disabled in
			// that case.
			if(!selectedItems.isEmpty()){
				if (!UserProfile.isLoggedIn()) {
					// A user who is not logged in goes to login, and the selection is kept.
					AppUtils.gotoLogin(SupermarketDetailActivity.this);
				}else {
					Intent intentOrder = new Intent(SupermarketDetailActivity.this,SupermarketOrderCreateActivity.class);
					intentOrder.putExtra("EXTRA_SUPERMARKET", supermarket);
					intentOrder.putExtra("EXTRA_ITEMS", selectedItems);
					// Request code 1 is the case handled in onActivityResult.
					startActivityForResult(intentOrder, 1);
				}
			}
		}
	};
	
	private void loadDetail() {
		// The unformatted template is the tag that onResult compares against.
		getRequest(detailUrl(), DETAIL_URL);
	}

	private static final String DETAIL_URL = "http://203.0.113.10:10390/api/supermarket/detail?id=%s";
	private static final String ITEM_LIST_URL = "http://203.0.113.10:10390/api/supermarket/item/list?marketId=%s&pageCount=10";

	private void loadItems() {
		// initHelper sets reloading, so this first page replaces any earlier items and drops the
		// selection.
		initHelper();
		loadData(itemsUrl(), ITEM_LIST_URL);
	}

	private void loadItemsAfterDetail() {
		loadItems();
	}
	
	@Override
	public void onRefreshData() {
		// A refresh starts again from the detail request; the item list reloads only if that
		// request succeeds.
		loadDetail();
	}
	
	@Override
	public void onRetry() {
		
		// No initHelper here, so this page is appended to the current items.
		loadData(itemsUrl(),ITEM_LIST_URL);
	}
	private void updateSummary() {//更新合计
		buyButton.setEnabled(!selectedItems.isEmpty());
		itemCountView.setText(String.valueOf(selectedItems.size()));
		totalPriceView.setText(String.format(getString(R.string.item_price), computeTotal()));
	}

	/**
	 * Adds up currentPrice over the selection, e.g. 3.5 and 2.0 give 5.5; an empty selection gives
	 * 0.
	 */
	private double computeTotal() {//合计
		double sum = 0;
		for (Commodity commodity : selectedItems) {
			sum += commodity.currentPrice;
		}
		return sum;
	}

	private String detailUrl() {
		return String.format(DETAIL_URL, supermarketId);
	}

	private String itemsUrl() {
		return String.format(ITEM_LIST_URL, supermarketId);
	}

	@Override
	public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
		if (DETAIL_URL.equals(url)) {
			if (code == 200) {
				// A missing or null "data" makes getJSONObject throw a JSONException out of
				// onResult.
				supermarket = new MerchantBrief(json.getJSONObject("data"));
				loadItemsAfterDetail();
			} else {
				// On success the loading indicator stays on until the item list result hides it.
				setLoadingVisible(false);
				setRefreshing(false);
				ToastUtil.showBottomApiError(code, json);
			}
			// Checked after both branches: a failed refresh that follows an earlier success leaves
			// supermarket set, so no blank state is shown.
			if (supermarket == null) {
				ViewStateHelper.showState(0, false, blankLayout, refreshListener);
			}
		} else if (ITEM_LIST_URL.equals(url)) {
			setLoadingVisible(false);
			setRefreshing(false);
			if (code == 200) {
				contentLayout.setVisibility(View.VISIBLE);
				// On a reload, the selection and items are cleared first so stale picks cannot
				// outlive the items they refer to.
				if (reloading) {
					selectedItems.clear();
					items.clear();
					updateSummary();
				}

				JSONArray list = json.getJSONObject("data").getJSONArray("list");
				if (list.length() > 0) {
					for (int i = 0; i < list.length(); i++) {
						items.add(new Commodity(list.getJSONObject(i)));
					}
				}
				itemAdapter.notifyDataSetChanged();
				enableRefresh();
				ViewStateHelper.showState(items.size(), true, blankLayout, refreshListener);
			} else {
				ToastUtil.showBottomApiError(code, json);
				// A failed reload also cancels the other pending requests.
				if (reloading) {
					cancelRequests();
				}
				ViewStateHelper.showState(items.size(), false, blankLayout, refreshListener);
			}
			// The footer gets the result code, the cache flag and the total item count.
			pager.handleResult(code, isCached(url), items.size());
			reloading = false;
		}
	}

	View.OnClickListener refreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewStateHelper.hide(blankLayout);
			setLoadingVisible(true);
			onRefreshData();
		}
	};
	RecyclerView.Adapter itemAdapter = new RecyclerView.Adapter() {

		@Override
		public int getItemCount() {
			return items.size();
		}

		public GridItemHolder createItemHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.activity_supermarket_item_grid_item, parent, false);
			GridItemHolder itemHolder = new GridItemHolder(view);
			// The tag pairs the cell's checkbox with whichever commodity the cell currently shows,
			// so toggleListener can update both.
			ItemTag tag = new ItemTag(itemHolder.checkBox);
			itemHolder.itemView.setTag(tag);
			return itemHolder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder genericHolder,
				int position) {
			bindItem((GridItemHolder) genericHolder, position);
		}

		public void bindItem(GridItemHolder holder, int position) {
			Commodity item = items.get(position);

			ItemTag tag = (ItemTag) holder.itemView.getTag();
			// The commodity is reassigned on every bind, because recycled cells move between
			// positions.
			tag.item = item;
			holder.itemView.setOnClickListener(toggleListener);

			// The check state comes from selectedItems, so a recycled cell never keeps the
			// previous item's tick.
			holder.checkBox.setChecked(selectedItems.contains(item));
			holder.nameView.setText(item.name);
			PriceFormatter.format(SupermarketDetailActivity.this,holder.priceView, item.currentPrice,item.unit);// 商品价格
			holder.originalPriceView.setText(String.format(getString(R.string.item_price), item.originalPrice));// 原价格
			Glide.with(SupermarketDetailActivity.this).load(AppUtils.getMerchantImageUrl(
									item.thumbnailPath)).centerCrop().crossFade()
					.into(holder.iconView);
			// Binding the last cell requests the next page.
			if (position == getItemCount()-1) {
				onRetry();
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {

			return createItemHolder(parent, viewType);
		}

		View.OnClickListener toggleListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ItemTag tag = (ItemTag) view.getTag();
				if (tag != null && tag.item != null) {
					// Tapping a cell flips its membership in the selection; the checkbox and the
					// summary follow.
					if (selectedItems.contains(tag.item)) {
						selectedItems.remove(tag.item);
						tag.checkBox.setChecked(false);
					} else {
						selectedItems.add(tag.item);
						tag.checkBox.setChecked(true);
					}
					updateSummary();
				}

			}
		};

	};

	static class ItemTag {
		CheckBox checkBox;
		Commodity item;

		ItemTag(CheckBox checkBox) {
			this.checkBox = checkBox;
		}
	}

	static class GridItemHolder extends RecyclerView.ViewHolder {

		CheckBox checkBox;
		ImageView iconView;// 商品图片
		TextView nameView;// 商品名称
		BabushkaText priceView;// 现在价格
		TextView originalPriceView;// 原来价格

		public GridItemHolder(View view) {
			super(view);
			checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			iconView = (ImageView) view.findViewById(R.id.iv_icon);
			nameView = (TextView) view.findViewById(R.id.tv_name);
			priceView = (BabushkaText) view.findViewById(R.id.tv_nowPrice);
			// The price view starts with a price of 0 and an empty unit until bindItem formats the
			// real price.
			PriceFormatter.format(view.getContext(),priceView, 0, "");
			originalPriceView = (TextView) view.findViewById(R.id.tv_originalPrice);
			// setFlags replaces the paint's flags, leaving only strike-through and anti-aliasing.
			originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint. ANTI_ALIAS_FLAG); // 中划线
			
		}

	}
	@Override
	protected void initHelper() {
		super.initHelper();
		// Marks the next item page as a full reload.
		reloading = true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// 刷新
			if (resultCode == RESULT_OK) {
				ArrayList<Commodity> result = null;
				if (data != null) {
					// The order screen sends back its remaining items under the same "EXTRA_ITEMS"
					// key.
					result = (ArrayList<Commodity>) data.getSerializableExtra("EXTRA_ITEMS");
				}
				
				if (result != null && ! result.isEmpty()) {
					// Only the selected items that also appear in the returned list are kept, e.g.
					// A, B and C with B returned leaves B; a missing or empty list clears the
					// selection.
					selectedItems.retainAll(result);
				} else {
					selectedItems.clear();
				}
				
				// Rebinding updates every checkbox to the trimmed selection.
				itemAdapter.notifyDataSetChanged();
				updateSummary();
			}
			break;
		}
	}
}
