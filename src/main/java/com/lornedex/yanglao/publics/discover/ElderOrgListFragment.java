/*
 * Lists elder-care organisations fetched from the server for one parent region, and lets the user
 * pick a narrower region in a child OrgSearchFragment shown in a collapsible panel. lazyLoad
 * starts the first request. The area button toggles the panel, an OrgSelectEvent from the panel
 * sets area and reloads, and the retry listener reloads after a result. Each response replaces
 * orgs, which backs both the adapter and the item click that opens ElderOrgDetailActivity with the
 * tapped organisation's id. The fragment stays on the EventBus from onCreate to onDestroy.
 */
package com.lornedex.yanglao.publics.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedex.yanglao.publics.MyApp;
import com.lornedex.yanglao.publics.OrgSearchFragment;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.event.OrgSelectEvent;
import com.lornedex.yanglao.publics.model.Region;
import com.lornedex.yanglao.publics.model.ServiceProvider;
import com.lornedex.yanglao.publics.ui.LazyLoadFragment;
import com.lornedex.yanglao.publics.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The discover tab's page of elder-care organisations in the current city, narrowed to a district or
 * street through OrgSearchFragment; an organisation opens in ElderOrgDetailActivity.
 */
public class ElderOrgListFragment extends LazyLoadFragment {
    /**
     * The %s takes the parent region id. The unformatted template also serves as the request tag
     * that onResult matches.
     */
    private static final String LIST_URL = "http://203.0.113.24:10390/api/org/list?parentId=%s&type=elderOrg";

    /**
     * Cleared and refilled in onResult before notifyDataSetChanged, so adapter positions and click
     * positions index the same list.
     */
    private final ArrayList<ServiceProvider> orgs = new ArrayList<>();
    /**
     * The region picked in the search panel. It is null until one is picked, and then load falls
     * back to the current city.
     */
    private Region area;
    private View blankLayout;
    private View searchContainer;
    private TextView areaButton;
    private OrgSearchFragment searchFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the subscription covers the
        // whole fragment life, not just its views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_elder_org_list;
    }

    @Override
    protected void initViews() {
        blankLayout = findViewById(R.id.blankLayout);
        searchContainer = findViewById(R.id.container_search_condition);
        areaButton = (TextView) findViewById(R.id.btn_area);
        areaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles the panel. A second tap hides it without changing the chosen
                // area.
                if (searchContainer.getVisibility() == View.VISIBLE) {
                    searchContainer.setVisibility(View.GONE);
                    return;
                }
                // The child fragment is created and committed only once. Later taps just show the
                // container it already fills.
                if (searchFragment == null) {
                    searchFragment = new OrgSearchFragment();
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.container_search_condition, searchFragment).commit();
                }
                searchContainer.setVisibility(View.VISIBLE);
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes orgs directly, because no header views are added to this
                // ListView.
                startActivity(new Intent(getActivity(), ElderOrgDetailActivity.class)
                        .putExtra("EXTRA_ID", orgs.get(position).id));
            }
        });
    }

    @Override
    public void lazyLoad() {
        load();
    }

    private void load() {
        // Hides the blank or error state before the new request so an earlier result's view does
        // not stay over the loading state.
        ViewStateHelper.hide(blankLayout);
        setLoadingVisible(true);
        // An area with an empty id counts as no area. With area null, or area.id empty, the
        // current city's id is sent. Otherwise the chosen region's id is sent.
        String parentId = area != null && !area.id.isEmpty() ? area.id : MyApp.currentCity.id;
        getRequest(String.format(LIST_URL, parentId), LIST_URL);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSearchOrgSelect(OrgSelectEvent event) {
        // Events that arrive while the panel is hidden, or before the views exist, are ignored.
        // Only a pick made while this fragment's panel is open changes the area.
        if (searchContainer == null || searchContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        searchContainer.setVisibility(View.GONE);
        area = event.org;
        areaButton.setText(area.name);
        load();
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // Only responses tagged with LIST_URL are handled here.
        if (!LIST_URL.equals(url)) {
            return;
        }
        setLoadingVisible(false);
        // Cleared on failure too, so a failed reload shows an empty list rather than the previous
        // organisations.
        orgs.clear();
        if (code == 200) {
            JSONArray array = json.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                orgs.add(new ServiceProvider(array.getJSONObject(i)));
            }
        } else {
            ToastUtil.showBottomApiError(code, json);
        }
        adapter.notifyDataSetChanged();
        // The count and whether the request succeeded go to ViewStateHelper, together with
        // retryListener, which reloads.
        ViewStateHelper.showState(orgs.size(), code == 200, blankLayout, retryListener);
    }

    /**
     * Runs load again with the current area, so it repeats the same request.
     */
    private final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            load();
        }
    };

    /**
     * Field initialisers run at construction, before initViews, so the adapter already exists when
     * the ListView receives it.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return orgs.size();
        }

        @Override
        public Object getItem(int position) {
            return orgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions. Nothing here relies on stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and all three texts are set again, so no stale text
            // remains.
            View view = convertView != null ? convertView
                    : layoutInflater.inflate(R.layout.fragment_elder_org_list_item, parent, false);
            ServiceProvider org = orgs.get(position);
            ((TextView) view.findViewById(R.id.tv_name)).setText(org.name);
            ((TextView) view.findViewById(R.id.tv_address)).setText(org.address);
            ((TextView) view.findViewById(R.id.tv_serviceTypes)).setText(org.serviceTypesText);
            return view;
        }
    };
}
