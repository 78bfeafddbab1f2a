/*
 * Asks the server for the user's addresses of the chosen type, shows them with a mark on the
 * preselected one, and returns the tapped address. The list lives in addresses, read by the inline
 * adapter and refilled on each answer. Adding an address opens the add screen, and its RESULT_OK
 * triggers load again. The content layout stays hidden until the first successful answer.
 */
package com.lornedex.yanglao.publics.address;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.Address;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the user's addresses of "EXTRA_TYPE" for choosing one; the one given as "EXTRA_ADDRESS" is
 * marked. The chosen address is returned as "EXTRA_ADDRESS".
 */
public class AddressSelectActivity extends BackActivity {

    /** Which addresses: all of the user's, or only those of bound elders. */
    public enum AddressType {
        /**
         * The constant's name is formatted into the list URL, giving "type=all" or "type=elder".
         */
        all, elder
    }

    /**
     * One request asks for up to 100 entries; no further pages are requested.
     */
    private static final String LIST_URL = "http://203.0.113.10:10390/api/address/list/my?type=%s&pageCount=100";

    private final ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Stays all when the intent carries no type.
     */
    private AddressType type = AddressType.all;
    private Address selected;

    @Override
    protected void handleIntent(Intent intent) {
        if (intent.getSerializableExtra("EXTRA_TYPE") != null) {
            type = (AddressType) intent.getSerializableExtra("EXTRA_TYPE");
        }
        // May be null, in which case no row is marked.
        selected = (Address) intent.getSerializableExtra("EXTRA_ADDRESS");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_address_list;
    }

    @Override
    protected void initData() {
        setActionBarTitle("选择地址");
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Address object at the tapped position is returned whole, serialized into the
                // result intent.
                setResult(RESULT_OK, new Intent().putExtra("EXTRA_ADDRESS", addresses.get(position)));
                finish();
            }
        });
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one onActivityResult checks to reload after a successful
                // add.
                startActivityForResult(new Intent(AddressSelectActivity.this, AddressAddActivity.class), 1);
            }
        });
        load();
    }

    private void load() {
        setLoadingVisible(true);
        getRequest(String.format(LIST_URL, type), LIST_URL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            load();
        }
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int page, Object extra) {
        if (!LIST_URL.equals(url)) {
            return;
        }
        setLoadingVisible(false);
        if (code != 200) {
            ToastUtil.showBottomApiError(code, json);
            return;
        }
        addresses.clear();
        // The entries sit under data.list; each one becomes an Address in server order.
        JSONArray list = json.optJSONObject("data").optJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            addresses.add(new Address(list.optJSONObject(i)));
        }
        findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Initialized with the activity, so it already exists when initData attaches it to the list.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : inflater.inflate(R.layout.activity_user_address_list_item, parent, false);
            Address address = addresses.get(position);
            ((TextView) view.findViewById(R.id.tv_name)).setText(address.contactName);
            ((TextView) view.findViewById(R.id.tv_phone)).setText(address.phone);
            ((TextView) view.findViewById(R.id.tv_address)).setText(address.region.formatCompact() + address.detail);
            view.findViewById(R.id.tv_default).setVisibility(address.defaultAddress ? View.VISIBLE : View.GONE);
            // Rows are matched by addressId rather than object identity, since the selected
            // address arrived from another screen.
            boolean isSelected = selected != null && address.addressId.equals(selected.addressId);
            // INVISIBLE rather than GONE keeps the mark's space in every row, so marked and
            // unmarked rows line up.
            view.findViewById(R.id.v_selected).setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            return view;
        }
    };
}
