/*
 * Shows a vertical list of service categories fetched from a subcategory endpoint, with a
 * synthetic "all" entry at row 0, and highlights the row that matches the category passed in
 * arguments. handleArguments reads the incoming category first. initViews seeds the list with the
 * "all" entry, attaches the adapter and starts the request. onResult rebuilds the list and maps
 * the passed category's id to its row index. A row tap updates selectedIndex and selectedCategory,
 * redraws every row and posts the chosen category on the default EventBus. The request URL doubles
 * as the request tag, so onResult matches responses by comparing that string.
 */
package com.lornedex.yanglao.publics.service;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.event.CategorySelectEvent;
import com.lornedex.yanglao.publics.model.ProductDetail;
import com.lornedex.yanglao.publics.ui.CachedViewFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dropdown list of service categories, always headed by an "all" entry; a tap posts a
 * CategorySelectEvent to the host.
 */
public class CategoryListFragment extends CachedViewFragment {

    /**
     * Category to highlight; it is read from arguments and replaced by each row tap.
     */
    private ProductDetail.ProductCategory selectedCategory;

    private RecyclerView recyclerView;
    /**
     * Backing list of the adapter; once initViews or a successful load has run, index 0 holds the
     * "all" entry.
     */
    private ArrayList<ProductDetail.ProductCategory> categories = new ArrayList<>();

    /**
     * Row to highlight, where -1 means none. handleArguments sets 0 when no category id was
     * passed; otherwise onResult sets it to the matching row.
     */
    private int selectedIndex = -1;

    /**
     * Packs the preselected category into arguments under "category"; a null category ends up
     * highlighting the "all" row.
     */
    public static CategoryListFragment newInstance(ProductDetail.ProductCategory category) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("category", category);
        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests again only while the list holds at most the "all" entry, so categories that are
        // already loaded are kept.
        if (categories.size() <= 1) {
            loadCategories();
        }
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        selectedCategory = (ProductDetail.ProductCategory) arguments.getSerializable("category");

        // A missing category or an empty id means "all", so row 0 is highlighted before any data
        // arrives; otherwise selectedIndex stays -1 until onResult finds the match.
        if (selectedCategory == null || TextUtils.isEmpty(selectedCategory.id)) {
            selectedIndex = 0;
        }
    }

    @Override
    protected void initViews() {

        // Seeds row 0 so the "all" entry shows even before a response arrives, or if none
        // succeeds.
        categories.add(ProductDetail.ProductCategory.createAll());

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        loadCategories();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_service_category_list;
    }

    RecyclerView.Adapter<CategoryViewHolder> adapter = new RecyclerView.Adapter<CategoryViewHolder>() {

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the adapter position stored in onBindViewHolder, so it reflects the
                // row's latest binding.
                int position = (Integer) v.getTag();
                selectedIndex = position;
                // Full refresh so the previously highlighted row also loses its highlight
                // background.
                CategoryListFragment.this.adapter.notifyDataSetChanged();
                selectedCategory = categories.get(position);
                EventBus.getDefault().post(new CategorySelectEvent(selectedCategory));
            }
        };

        @Override
        public int getItemCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CategoryViewHolder holder = new CategoryViewHolder(
                    layoutInflater.inflate(R.layout.simple_search_list_item_1, parent, false)
            );
            // One listener is shared by all rows; each row is identified by its tag, not by the
            // holder.
            holder.itemView.setOnClickListener(itemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            ProductDetail.ProductCategory item = categories.get(position);

            holder.title.setText(item.name);
            holder.itemView.setTag(Integer.valueOf(position));

            // Both branches set the background and the selected state, because recycled views keep
            // whatever the row they showed before had.
            if (selectedIndex == position) {
                holder.itemView.setBackgroundResource(R.color.bg_gray_f2);
                holder.title.setSelected(true);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.background_selector);
                holder.title.setSelected(false);
            }
        }
    };

    private void loadCategories() {
        final String api = "http://203.0.113.10:10390/api/service/subcategory/list";
        getRequest(api, api);
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // The URL passed as the tag in loadCategories is echoed back here, so both literals must
        // stay identical.
        if ("http://203.0.113.10:10390/api/service/subcategory/list".equals(url)) {
            // Non-200 responses leave the current list unchanged.
            if (code == 200) {

                // Cleared first so repeated loads replace the list instead of appending to it.
                this.categories.clear();

                ArrayList<ProductDetail.ProductCategory> items = new ArrayList<>();
                JSONArray ja = json.getJSONArray("data");

                // An empty data array still produces a list holding only the "all" entry.
                if (ja.length() > 0) {

                    boolean flag = false;

                    for (int i = 0; i < ja.length(); i++) {
                        ProductDetail.ProductCategory item = new ProductDetail.ProductCategory(ja.getJSONObject(i));
                        items.add(item);

                        // A null category from arguments is "all", row 0. Only the first match
                        // counts.
                        if (!flag && selectedCategory != null && item.id.equals(selectedCategory.id)) {
                            // +1 because the "all" entry is inserted at the head below
                            selectedIndex = i + 1;
                            flag = true;
                        }
                    }
                }

                // Example: if the passed id matches data[2], selectedIndex was set to 3, and
                // inserting "all" here shifts that item to index 3.
                items.add(0, ProductDetail.ProductCategory.createAll());
                categories.addAll(items);

                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the row title and forces the bottom divider visible on every row.
     */
    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        View divider;
        TextView title;

        CategoryViewHolder(View itemView) {
            super(itemView);

            divider = itemView.findViewById(R.id.bottom_divide);
            divider.setVisibility(View.VISIBLE);

            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
