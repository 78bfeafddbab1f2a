/*
 * Fetches the covered cities once when the screen opens and lists them by name, with loading shown
 * until the answer comes. The reply fills two parallel lists, the Region objects and the adapter's
 * names, and saves the regions to local storage. A tap looks up the Region at the tapped position,
 * stores it in MyApp.currentCity and finishes with RESULT_OK.
 */
package com.lornedex.yanglao.publics;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lornedex.yanglao.publics.model.Region;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.LocalStorage;
import com.lornedex.yanglao.publics.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the cities the service covers; the chosen one becomes MyApp.currentCity and RESULT_OK is
 * returned, for MainActivity to switch to it. The list is kept for finding a located city by name.
 */
public class CitySelectActivity extends BackActivity {
    private static final String CITY_URL = "http://203.0.113.24:10390/api/org/list?parentId=&type=city";

    /**
     * Kept index for index with the adapter's names, so a list position picks its Region directly;
     * both are cleared and refilled together.
     */
    private final ArrayList<Region> cities = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_select;
    }

    @Override
    protected void initData() {
        setActionBarTitle("选择城市");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on cities and the adapter holding the same order; a tap before the answer
                // cannot happen because the list is still empty.
                MyApp.currentCity = cities.get(position);
                setResult(RESULT_OK);
                finish();
            }
        });
        setLoadingVisible(true);
        getRequest(CITY_URL, CITY_URL);
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // The url argument is matched against CITY_URL, the tag the request was sent with, so
        // answers to any other request are ignored here.
        if (!CITY_URL.equals(url)) {
            return;
        }
        setLoadingVisible(false);
        if (code != 200) {
            ToastUtil.showBottomApiError(code, json);
            return;
        }
        JSONArray array = json.getJSONArray("data");
        // Both lists are emptied before refilling, so a repeated answer replaces the cities rather
        // than appending duplicates.
        cities.clear();
        adapter.clear();
        for (int i = 0; i < array.length(); i++) {
            Region city = new Region(array.getJSONObject(i));
            cities.add(city);
            adapter.add(city.name);
        }
        // The full fresh list is saved, which lets other code find a located city by name without
        // asking the server again.
        LocalStorage.saveCities(getApplicationContext(), cities);
    }
}
