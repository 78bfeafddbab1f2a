/*
 * Loads the keywords for the category passed in the arguments and shows them in a grid with one
 * highlighted cell. handleArguments reads the category. initViews puts the fixed leading label in
 * the list and wires the adapter. onActivityCreated then requests keywords only while the list
 * holds at most that one entry. onResult rebuilds the list from the reply. A tap records the
 * position in selectedIndex, repaints the grid and posts the chosen label on the default EventBus.
 */
package com.lornedex.yanglao.publics.service;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.event.KeywordSelectEvent;
import com.lornedex.yanglao.publics.model.ProductDetail;
import com.lornedex.yanglao.publics.ui.CachedViewFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the keywords of one service category as a three-column grid, always led by an "all
 * categories" entry at index 0, and posts a KeywordSelectEvent when one is picked.
 */
public class KeywordListFragment extends CachedViewFragment {
    // The URL template also serves as the request key
    private static final String URL_KEYWORD_LIST = "http://203.0.113.24:10390/api/service/keyword/list?categoryId=%s";

    private RecyclerView recyclerView;
    private ProductDetail.ProductCategory category;
    private ArrayList<String> keywords = new ArrayList<>();
    private int selectedIndex = 0;

    /**
     * The category is stored under "category", the same key handleArguments reads back, so the two
     * keys must stay in step.
     */
    public static KeywordListFragment newInstance(ProductDetail.ProductCategory category) {
        Bundle args = new Bundle();
        args.putSerializable("category", category);

        KeywordListFragment fragment = new KeywordListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadKeywords() {
        // category is set by handleArguments, so that must run first; the id goes into the URL
        // unencoded.
        String url = String.format(URL_KEYWORD_LIST, category.id);
        // The template is passed as the key, so onResult matches on it rather than on the
        // filled-in URL.
        loadData(url, URL_KEYWORD_LIST);
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // Replies with other keys or a non-200 code are ignored, and the current list stays as it
        // is.
        if (URL_KEYWORD_LIST.equals(url) && code == 200) {
            // The list is cleared and the leading label added again, so a repeated reply does not
            // duplicate entries. For example, a reply with names "A" and "B" gives [leading label,
            // A, B].
            keywords.clear();
            ArrayList<String> tempKeywords = new ArrayList<>();
            ArrayList<ProductDetail.ProductCategory> tempList = new ArrayList<>();
            JSONArray list = json.getJSONArray("data");
            if (list.length() > 0) {
                for (int index = 0; index < list.length(); index++) {
                    // Each item is parsed as a category only to read its name. Inserting at index
                    // matches appending, since index equals the current size.
                    tempList.add(index, new ProductDetail.ProductCategory(list.getJSONObject(index)));
                    tempKeywords.add(tempList.get(index).name);
                }
            }

            keywords.add(0, "全部分类");
            keywords.addAll(tempKeywords);
            // The adapter reads keywords directly, so this refresh is what makes the new entries
            // show.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void handleArguments(Bundle args) {
        category = (ProductDetail.ProductCategory) args.getSerializable("category");
    }

    @Override
    protected void initViews() {
        // Seeding here lets the grid show the leading entry before any reply, and it is why
        // onActivityCreated treats a size of 1 as "not loaded yet".
        keywords.add("全部分类");
        recyclerView = (RecyclerView) findViewById(R.id.keywordRecyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_service_keyword_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A list with more than the leading entry means keywords were already loaded, so no
        // request is sent.
        if (keywords.size() <= 1) {
            loadKeywords();
        }
    }

    RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the adapter position set in bindViewHolder; an item with no tag would
                // throw on unboxing.
                int position = (int) v.getTag();
                selectedIndex = position;
                // The whole grid is refreshed so that the previously highlighted cell is repainted
                // too.
                adapter.notifyDataSetChanged();
                String label = keywords.get(position);
                // The second argument is true only for index 0, the leading entry.
                org.greenrobot.eventbus.EventBus.getDefault().post(new KeywordSelectEvent(label, position == 0));
            }
        };

        @Override
        public int getItemCount() {
            return keywords == null ? 0 : keywords.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createKeywordViewHolder(parent, viewType);
        }

        public KeywordViewHolder createKeywordViewHolder(ViewGroup parent, int viewType) {
            // The item layout is shared with ServiceSortFragment; only the holder centres the
            // title and shows the divider here.
            View itemView = layoutInflater.inflate(R.layout.simple_search_list_item_1, parent, false);
            KeywordViewHolder holder = new KeywordViewHolder(itemView);
            holder.itemView.setOnClickListener(itemClickListener);

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((KeywordViewHolder) holder, position);
        }

        public void bindViewHolder(KeywordViewHolder viewHolder, int position) {
            String keyword = keywords.get(position);

            viewHolder.title.setText(keyword);
            viewHolder.itemView.setTag(position);
            // Only the cell at selectedIndex gets the flat grey background and the selected title
            // state. Every other cell gets the selector, so recycled views lose stale
            // highlighting.
            if (selectedIndex == position) {
                viewHolder.itemView.setBackgroundResource(R.color.bg_gray_f2);
                viewHolder.title.setSelected(true);
            } else {
                viewHolder.itemView.setBackgroundResource(R.drawable.background_selector);
                viewHolder.title.setSelected(false);
            }
        }
    };

    static class KeywordViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View divider;

        KeywordViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.bottom_divide);
            divider.setVisibility(View.VISIBLE);
            title = (TextView) itemView.findViewById(R.id.title);
            title.setGravity(Gravity.CENTER);
        }
    }
}
