/*
 * Two-level region picker: a district list and a street list, both filled from the server, whose
 * selection is posted on the EventBus as an OrgSelectEvent. initViews seeds the district list with
 * an all-districts entry and requests the districts of MyApp.currentCity; onResult sends each
 * response to the matching adapter by the tag given to getRequest. Choosing a district other than
 * the first cancels outstanding requests, empties the street list and loads that district's
 * streets. Choosing the first district, or any street, posts the selection. selectedDistrict and
 * selectedStreet are list positions shared by the click listeners and the adapters, which
 * highlight the row at that position.
 */
package com.lornedex.yanglao.publics;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedex.yanglao.publics.event.OrgSelectEvent;
import com.lornedex.yanglao.publics.model.Region;
import com.lornedex.yanglao.publics.ui.CachedViewFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机构、组织列表。
 */
public class OrgSearchFragment extends CachedViewFragment {

    /**
     * These hold list positions, not region ids; row 0 of each list is the "all" entry, so the
     * default of 0 highlights it.
     */
    private int selectedDistrict = 0, selectedStreet = 0;

    private ListView districtListView;
    private DistrictAdapter districtAdapter;

    private View streetProgressBar;
    private ListView streetListView;
    private StreetAdapter streetAdapter;

    /**
     * The region most recently posted; when street row 0 is chosen this is the selected district
     * itself.
     */
    private Region selectedOrg;

    public OrgSearchFragment() {
    }

    @Override
    public void onResult(int code, JSONObject json, String url,
                         int extraData, Object extraRequestData) throws JSONException {

        // The tag passed to getRequest routes district and street responses to their own list.
        if ("TAG_DISTRICTS".equals(url)) {
            // Any code other than 200 leaves the district list as it was, which at first is only
            // the all-districts entry added in initViews.
            if (code == 200) {
                List<Region> listNew = new ArrayList<>();
                JSONArray array = json.getJSONArray("data");
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        listNew.add(new Region(array.getJSONObject(i)));
                    }
                }

                // 行政区域选择默认为当前第一级区域第一项
                listNew.add(0, Region.createAllDistricts());

                // Clearing first replaces the seed entry from initViews instead of duplicating it.
                // Example: a response with 5 districts gives 6 rows, row 0 the all-districts entry
                // and rows 1 to 5 the server items, so a row position is one more than its array
                // index.
                districtAdapter.clear();
                districtAdapter.addAll(listNew);
            }
        } else if ("TAG_STREETS".equals(url)) {
            // Hidden whatever the response code, so a failed street load does not leave the
            // spinner showing.
            streetProgressBar.setVisibility(View.INVISIBLE);
            if (code == 200) {
                List<Region> listNew = new ArrayList<>();
                JSONArray array = json.getJSONArray("data");
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        listNew.add(new Region(array.getJSONObject(i)));
                    }
                }

                // 行政区域选择默认为当前第一级区域第一项
                listNew.add(0, Region.createAll());

                // The street list is cleared and earlier street requests cancelled before each
                // request is sent, so appending here fills an empty adapter.
                streetAdapter.addAll(listNew);
            }
        }
    }

    @Override
    protected void initViews() {
        // The district list is usable before the server answers because it already holds the
        // all-districts row; onResult later clears and refills it.
        List<Region> listDefault = new ArrayList<>();
        listDefault.add(Region.createAllDistricts());// 添加第一个特殊的。

        districtListView = (ListView) findViewById(R.id.districtListView);
        districtAdapter = new DistrictAdapter(getActivity());
        districtAdapter.addAll(listDefault);
        districtListView.setAdapter(districtAdapter);

        streetProgressBar = findViewById(R.id.streetProgressBar);
        streetProgressBar.setVisibility(View.INVISIBLE);

        streetListView = (ListView) findViewById(R.id.streetListView);
        streetAdapter = new StreetAdapter(getActivity());
        // The street list stays empty until a district other than row 0 is chosen.
        streetListView.setAdapter(streetAdapter);

        districtListView.setOnItemClickListener(districtClickListener);
        streetListView.setOnItemClickListener(streetClickListener);

        // 发起行政区查询。
        getRequest(String.format("http://203.0.113.24:10390/api/org/list?parentId=%s&type=%s", MyApp.currentCity.id, "district"), "TAG_DISTRICTS");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_org_search;
    }

    AdapterView.OnItemClickListener districtClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Row 0 stands for all districts: any street load still running is cancelled, the
            // street list is emptied and hidden, and the all-districts entry itself is posted.
            if (position == 0) {
                cancelRequests();
                streetAdapter.clear();
                streetProgressBar.setVisibility(View.INVISIBLE);
                selectedDistrict = position;
                districtAdapter.notifyDataSetChanged();

                selectedOrg = districtAdapter.getItem(position);
                EventBus.getDefault().post(new OrgSelectEvent(selectedOrg));
            } else if (selectedDistrict != position) {
                selectedDistrict = position;
                districtAdapter.notifyDataSetChanged();

                selectedStreet = 0;// 切换区域默认选中第一项。
                // Cancelling before clearing keeps a late response for the previous district from
                // adding its streets to the new, empty list.
                cancelRequests();
                streetAdapter.clear();
                // 显示进度条
                streetProgressBar.setVisibility(View.VISIBLE);
                Region orgDistrict = districtAdapter.getItem(position);
                getRequest(String.format("http://203.0.113.24:10390/api/org/list?parentId=%s&type=%s", orgDistrict.id,
                        "street"), "TAG_STREETS");
            }
        }
    };
    AdapterView.OnItemClickListener streetClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            selectedStreet = position;
            streetAdapter.notifyDataSetChanged();

            Region orgStreet;
            // Street row 0 is the "all" entry, so it posts the selected district instead. Example:
            // with district row 2 selected, choosing street row 0 posts
            // districtAdapter.getItem(2).
            if (position == 0) {
                orgStreet = districtAdapter.getItem(selectedDistrict);
            } else {
                orgStreet = streetAdapter.getItem(position);
            }
            selectedOrg = orgStreet;
            // Every confirmed selection is posted on the event bus wrapped in an OrgSelectEvent for
            // subscribers elsewhere.
            EventBus.getDefault().post(new OrgSelectEvent(selectedOrg));

        }
    };

    /**
     * Uses a shared row layout and marks the row at selectedDistrict; the notifyDataSetChanged
     * calls in the listeners redraw the rows so the highlight moves.
     */
    private class DistrictAdapter extends ArrayAdapter<Region> {

        public DistrictAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.simple_search_list_item_1, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.title);
            tv.setText(getItem(position).name);
            // The selected row gets a flat gray background and selected text state; every other
            // row gets the selector drawable. This is reset on each call because convertView may
            // be a recycled row.
            if (selectedDistrict == position) {
                convertView.setBackgroundResource(R.color.bg_gray_f2);
                tv.setSelected(true);
            } else {
                convertView
                        .setBackgroundResource(R.drawable.background_selector);
                tv.setSelected(false);
            }
            return convertView;
        }

    }

    /**
     * Works like DistrictAdapter but highlights the row at selectedStreet.
     */
    private class StreetAdapter extends ArrayAdapter<Region> {

        public StreetAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.simple_search_list_item_1, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.title);
            tv.setText(getItem(position).name);
            if (selectedStreet == position) {
                convertView.setBackgroundResource(R.color.bg_gray_f2);
                tv.setSelected(true);
            } else {
                convertView
                        .setBackgroundResource(R.drawable.background_selector);
                tv.setSelected(false);
            }
            return convertView;
        }

    }

}
