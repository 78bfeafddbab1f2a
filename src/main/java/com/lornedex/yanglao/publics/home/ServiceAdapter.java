/*
 * Renders the recommended-services section as a vertical list of plates, each with a head (icon,
 * title and subtitle) and three service slots. ServicePlate and its nested ServiceItem parse the
 * server JSON, and setItems swaps in new plates. createItemViewHolder inflates one of two layouts
 * by view type and routes clicks on the head and every slot through itemClickListener to the
 * listener set by setClickListener. Binding writes names into the view tags, which the receiving
 * listener reads back.
 */
package com.lornedex.yanglao.publics.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAdapter extends com.alibaba.android.vlayout.DelegateAdapter.Adapter {

    private Context context;
    private ArrayList<ServicePlate> items;
    private View.OnClickListener clickListener;

    /**
     * One instance serves the head and every slot of every holder. It reads clickListener at click
     * time, so clicks are dropped while no listener is set.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    };


    public ServiceAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindViewHolder(ServiceViewHolder holder, int i) {
        ServicePlate p = items.get(i);
        holder.headTitle.setText(p.name);
        holder.headSubtitle.setText(p.description);

        // At most three services are shown because each layout has exactly three slots; extra
        // services are dropped. With 5 services, slots 0–2 are filled; with 1, slots 1 and 2 are
        // emptied.
        int maxCount = Math.min(3, p.services.size());
        int j = 0;
        for (; j < maxCount; ++j) {
            ServicePlate.ServiceItem s = p.services.get(j);
            ServiceItemHolder slot = holder.itemHolders.get(j);
            // The service name becomes the slot's tag, which is what the click listener receives.
            slot.layout.setTag(s.name);
            slot.nameView.setText(s.name);
            slot.priceView.setText(s.price);
            Glide.with(context)
                    .load(s.icon)
                    .centerCrop()
                    .into(slot.iconView);
        }

        // slots without a service carry no tag, name, price or icon
        for (; j < 3; ++j) {
            ServiceItemHolder slot = holder.itemHolders.get(j);
            slot.layout.setTag(null);
            slot.nameView.setText("");
            slot.priceView.setText("");
            // Clearing the Glide target keeps a recycled holder from showing the icon of the plate
            // it showed before.
            Glide.clear(slot.iconView);
        }

        // The head's tag is the plate name, so a head click passes the plate name rather than a
        // service name.
        holder.headLayout.setTag(p.name);
        Glide.with(context)
                .load(p.icon)
                .into(holder.headIcon);
    }

    /**
     * Copies into the adapter's own list, and null clears the section; notifyDataSetChanged then
     * rebinds every plate.
     */
    public void setItems(ArrayList<ServicePlate> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }


    @Override
    public com.alibaba.android.vlayout.LayoutHelper onCreateLayoutHelper() {
        // Single-column linear layout, with one plate per row.
        return new LinearLayoutHelper();
    }

    public ServiceAdapter.ServiceViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Type 42 comes from getItemViewType for position 1; all other positions use layout 1. Both layouts
        // must contain all three service slot ids and the head views.
        if (viewType == 42)
            v = LayoutInflater.from(context).inflate(R.layout.home_service_list_item_2, parent, false);
        else
            v = LayoutInflater.from(context).inflate(R.layout.home_service_list_item_1, parent, false);

        ServiceViewHolder serviceViewHolder = new ServiceViewHolder(v);

        // Listeners are attached once when the holder is created, not on every bind.
        serviceViewHolder.headLayout.setOnClickListener(itemClickListener);

        for (ServiceItemHolder s : serviceViewHolder.itemHolders) {
            s.layout.setOnClickListener(itemClickListener);
        }

        return serviceViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((ServiceViewHolder) holder, position);
    }

    /**
     * Groups the four views of one slot so that bindViewHolder can fill slot j by index.
     */
    static class ServiceItemHolder {
        View layout;
        TextView nameView;
        ImageView iconView;
        TextView priceView;

        public ServiceItemHolder(View layout, TextView nameView, ImageView iconView, TextView priceView) {
            this.layout = layout;
            this.nameView = nameView;
            this.iconView = iconView;
            this.priceView = priceView;
        }
    }

    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        View headLayout;
        ImageView headIcon;
        TextView headTitle;
        TextView headSubtitle;

        /**
         * Holds exactly three entries in slot order, so index 0 maps to the views whose ids end in
         * 1.
         */
        ArrayList<ServiceItemHolder> itemHolders;

        public ServiceViewHolder(View itemView) {
            super(itemView);

            itemHolders = new ArrayList<>();

            headLayout = itemView.findViewById(R.id.ll_head);
            headIcon = (ImageView) itemView.findViewById(R.id.iv_head_icon);
            headTitle = (TextView) itemView.findViewById(R.id.tv_head_title);
            headSubtitle = (TextView) itemView.findViewById(R.id.tv_head_subtitle);

            View serviceItemLayout1 = itemView.findViewById(R.id.serviceItemLayout1);
            TextView tv_serviceName1 = (TextView) itemView.findViewById(R.id.tv_serviceName1);
            ImageView iv_serviceImg1 = (ImageView) itemView.findViewById(R.id.iv_serviceImg1);
            TextView tv_servicePrice1 = (TextView) itemView.findViewById(R.id.tv_servicePrice1);

            ServiceItemHolder holder1 = new ServiceItemHolder(serviceItemLayout1, tv_serviceName1, iv_serviceImg1, tv_servicePrice1);
            itemHolders.add(holder1);

            View serviceItemLayout2 = itemView.findViewById(R.id.serviceItemLayout2);
            TextView tv_serviceName2 = (TextView) itemView.findViewById(R.id.tv_serviceName2);
            ImageView iv_serviceImg2 = (ImageView) itemView.findViewById(R.id.iv_serviceImg2);
            TextView tv_servicePrice2 = (TextView) itemView.findViewById(R.id.tv_servicePrice2);

            ServiceItemHolder holder2 = new ServiceItemHolder(serviceItemLayout2, tv_serviceName2, iv_serviceImg2, tv_servicePrice2);
            itemHolders.add(holder2);

            View serviceItemLayout3 = itemView.findViewById(R.id.serviceItemLayout3);
            TextView tv_serviceName3 = (TextView) itemView.findViewById(R.id.tv_serviceName3);
            ImageView iv_serviceImg3 = (ImageView) itemView.findViewById(R.id.iv_serviceImg3);
            TextView tv_servicePrice3 = (TextView) itemView.findViewById(R.id.tv_servicePrice3);

            ServiceItemHolder holder3 = new ServiceItemHolder(serviceItemLayout3, tv_serviceName3, iv_serviceImg3, tv_servicePrice3);
            itemHolders.add(holder3);
        }
    }

    // the item at position 1 uses the alternate layout
    @Override
    public int getItemViewType(int position) {
        return position == 1 ? 42 : 41;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    /**
     * Built from one element of data.list. The fields default to empty strings. The parsing
     * constructor requires a serviceRecommendPlate object and a list array, and throws
     * JSONException when either is missing.
     */
    static public class ServicePlate {
        public String id = "";
        public String icon = "";
        public String name = "";
        public String description = "";

        static class ServiceItem {
            String id = "";
            String icon = "";
            String name = "";
            String price = "";

            public ServiceItem() {}

            /**
             * Missing keys don't throw here, because optString supplies a default for each one.
             */
            public ServiceItem(JSONObject jsonObject) {
                this.id = jsonObject.optString("id");
                this.icon = jsonObject.optString("itemIcon");
                this.name = jsonObject.optString("itemName");
                this.price = jsonObject.optString("itemPrice");
            }
        }

        /**
         * Kept in response order, which decides which services reach the three slots.
         */
        public ArrayList<ServiceItem> services = new ArrayList<>();

        public ServicePlate() {}

        public ServicePlate(JSONObject jsonObject) throws JSONException {
            JSONObject p = jsonObject.getJSONObject("serviceRecommendPlate");
            this.id = p.optString("id");
            this.icon = p.optString("plateIcon");
            this.name = p.optString("plateName");
            this.description = p.optString("plateDescription");
            // Each element of list must be an object; getJSONObject throws otherwise, and the
            // whole plate fails to parse.
            JSONArray array = jsonObject.getJSONArray("list");
            for (int i = 0; i < array.length(); ++i) {
                ServiceItem item = new ServiceItem(array.getJSONObject(i));
                services.add(item);
            }
        }
    }
}
