/*
 * Loads one order by the id passed in the intent and shows it, switching which sections appear on
 * the order's type and state. initData binds the views, hides the content and starts loadOrder;
 * onResult parses the response into order and calls showOrder, or shows an error state whose
 * retryListener repeats the same load. For an unevaluated service order in state 8, showOrder
 * stores the order on the evaluate button's tag, and onClick opens OrderEvaluateActivity with it.
 * A successful evaluation clears the tag, reloads the order and passes RESULT_OK to this screen's
 * caller.
 */
package com.lornedex.yanglao.publics.order;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.ServiceModels;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.DateUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BackActivity implements View.OnClickListener
{
    /**
     * Read from the EXTRA_ID extra; if it is absent, String.format writes "null" into the request
     * url.
     */
    private String orderId;

    /**
     * Null until the first successful response; replaced on each reload.
     */
    private ServiceModels.MerchantOrderDetail order;

    private View blankLayout, contentLayout;
    private TextView stateText, orderNumberText;
    private OrderItemsRenderer itemsRenderer;
    private TextView itemCountText, totalPriceText, orderSourceText, orderTimeText, appointmentTimeText, remarkText, payModeText;
    private TextView addressNameText, addressPhoneText, addressText;
    private View addressLayout;
    private View servicePersonalArea;
    private TextView servicePersonalNameText, servicePersonalPhoneText;
    private View supermarketArea;
    private TextView supermarketPhoneText, supermarketAddressText;
    private TextView placeOrderPhoneText, serviceFinishTimeText;
    private View healthcardLayout;
    private TextView cardNumberText, cardUserNameText, cardUserPhoneText;
    private View evaluateInfoLayout;
    private ImageView evaluateStarImage;
    private TextView evaluateContentText;
    private View evaluateLayout;
    private Button evaluateButton;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void handleIntent(Intent intent)
    {
        orderId = intent.getStringExtra("EXTRA_ID");
    }

    @Override
    protected void initData()
    {
        blankLayout = findViewById(R.id.blankLayout);
        contentLayout = findViewById(R.id.contentLayout);
        // The content stays hidden until showOrder has filled every field, so a half-bound order
        // is never seen.
        contentLayout.setVisibility(View.INVISIBLE);
        stateText = (TextView)findViewById(R.id.tv_state);
        orderNumberText = (TextView)findViewById(R.id.tv_orderNumber);
        itemsRenderer = new OrderItemsRenderer(this);
        itemCountText = (TextView)findViewById(R.id.tv_itemCount);
        totalPriceText = (TextView)findViewById(R.id.tv_orderTotalPrice);
        orderSourceText = (TextView)findViewById(R.id.tv_orderSource);
        orderTimeText = (TextView)findViewById(R.id.tv_orderTime);
        appointmentTimeText = (TextView)findViewById(R.id.tv_appointmentTime);
        remarkText = (TextView)findViewById(R.id.tv_remark);
        payModeText = (TextView)findViewById(R.id.tv_payMode);
        addressNameText = (TextView)findViewById(R.id.tv_addressName);
        addressPhoneText = (TextView)findViewById(R.id.tv_addressPhone);
        addressLayout = findViewById(R.id.addressLayout);
        addressText = (TextView)findViewById(R.id.tv_address);
        servicePersonalArea = findViewById(R.id.servicePersonalArea);
        servicePersonalNameText = (TextView)findViewById(R.id.tv_servicePersonalName);
        servicePersonalPhoneText = (TextView)findViewById(R.id.tv_servicePersonalPhone);
        supermarketArea = findViewById(R.id.supermarketArea);
        supermarketPhoneText = (TextView)findViewById(R.id.tv_supermarketPhone);
        supermarketAddressText = (TextView)findViewById(R.id.tv_supermarketAddress);
        placeOrderPhoneText = (TextView)findViewById(R.id.tv_placeOrderPhone);
        serviceFinishTimeText = (TextView)findViewById(R.id.tv_serviceFinishTime);
        healthcardLayout = findViewById(R.id.healthcardLayout);
        cardNumberText =(TextView)findViewById(R.id.tv_cardNumber);
        cardUserNameText = (TextView)findViewById(R.id.tv_cardUserName);
        cardUserPhoneText = (TextView)findViewById(R.id.tv_cardUserPhone);
        evaluateInfoLayout = findViewById(R.id.evaluateInfoLayout);
        evaluateStarImage = (ImageView)findViewById(R.id.iv_evaluateStarLevel);
        evaluateContentText = (TextView)findViewById(R.id.tv_evaluateContent);
        evaluateLayout = findViewById(R.id.evaluateLayout);
        evaluateButton = (Button)findViewById(R.id.btn_evaluate);
        // Whether a tap does anything is decided by the button's tag, not by this listener.
        evaluateButton.setOnClickListener(this);

        // Same hide, show-loading and load sequence that retryListener runs after a failure.
        ViewStateHelper.hide(blankLayout);
        setLoadingVisible(true);
        loadOrder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the evaluation screen started from onClick
        if(requestCode == 1 && resultCode == RESULT_OK)
        {
            // Clearing the tag before the reload makes a second tap do nothing while the refreshed
            // order is still loading.
            evaluateButton.setTag(null);
            evaluateLayout.setVisibility(View.GONE);
            loadOrder();
            // Tells whoever opened this screen that the order changed, even though this screen
            // stays open.
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btn_evaluate:
                // The tag is set only in showOrder for a state-8 order whose evaluateState is not
                // 1, so any other order never opens the evaluation screen.
                if(v.getTag() != null)
                {
                    Intent intent = new Intent(this, OrderEvaluateActivity.class);
                    intent.putExtra("EXTRA_ORDER", (ServiceModels.MerchantOrderDetail)v.getTag());
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    private void loadOrder()
    {
        // The second argument is the template string that onResult compares with its url
        // parameter; the two literals must stay identical or the response is ignored.
        getRequest(buildOrderUrl(), "http://203.0.113.10:10390/api/order/detail?id=%s");
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException
    {
        if("http://203.0.113.10:10390/api/order/detail?id=%s".equals(url))
        {
            // Loading is hidden on both success and failure, before the branch.
            setLoadingVisible(false);

            if(code == 200)
            {
                // getJSONObject throws JSONException if "data" is missing, which onResult declares
                // rather than catches.
                order = new ServiceModels.MerchantOrderDetail(json.getJSONObject("data"));
                showOrder();
            }
            else
            {
                ToastUtil.showBottomApiError(code, json);
                // On failure the blank layout gets retryListener, so a retry repeats the same
                // request with the same orderId.
                ViewStateHelper.showState(0, false, blankLayout, retryListener);
            }
        }
    }

    private void showOrder()
    {
        orderNumberText.setText(String.format("订单号%s", order.orderNumber));
        itemsRenderer.renderItems(order);

        addressNameText.setText(order.name);
        addressPhoneText.setText(order.telephone);
        addressText.setText(order.address);
        // Only the type "commodity" uses merchant details; every other type is treated as a
        // service order and reads order.service, which must then be non-null.
        if("commodity".equals(order.type)){
            itemCountText.setText(String.format("共%d件商品 合计:", order.quantity));
            totalPriceText.setText(String.format(getString(R.string.item_price), order.totalPrice));
            supermarketPhoneText.setText(String.format("联系方式：%s", order.merchant.phones));
            supermarketAddressText.setText(order.merchant.address);
            addressLayout.setVisibility(View.GONE);
            servicePersonalArea.setVisibility(View.GONE);
            supermarketArea.setVisibility(View.VISIBLE);
        }else{
            // For a negotiated-price service the label drops its total suffix and the total is
            // hidden; for example, quantity 2 with discussPrice true shows only the count.
            itemCountText.setText(order.service.discussPrice ? String.format("共%d件商品", order.quantity) : String.format("共%d件商品 合计:", order.quantity));
            totalPriceText.setText(String.format(getString(R.string.item_price), order.totalPrice));
            totalPriceText.setVisibility(order.service.discussPrice ? View.GONE : View.VISIBLE);
            // The service-person area is hidden only when both name and phone are empty; either
            // value alone shows it. Both strings must be non-null here.
            if(order.service.servicePersonalName.isEmpty() && order.service.servicePersonalPhone.isEmpty())
                servicePersonalArea.setVisibility(View.GONE);
            else
            {
                servicePersonalNameText.setText(String.format("服务人员：%s", order.service.servicePersonalName));
                servicePersonalPhoneText.setText(String.format("联系方式：%s", order.service.servicePersonalPhone));
                servicePersonalArea.setVisibility(View.VISIBLE);
            }
            supermarketArea.setVisibility(View.GONE);
        }

        orderTimeText.setText(String.format("下单时间：%s", DateUtils.formatDateTime(order.placeOrderTime)));
        payModeText.setText(String.format("支付方式：%s", getString(order.payModeText)));
        // An empty remark shows a placeholder word instead of an empty label.
        remarkText.setText(String.format("买家留言：%s", order.remark.isEmpty() ? "无" : order.remark));

        // A second switch on the same type sets the state text and the type-specific extras;
        // commodity orders hide every service-only row.
        if("commodity".equals(order.type)) {
            stateText.setTextColor(getResources().getColor(order.stateColor));
            stateText.setText(order.stateText);
            // The health card rows are filled only when a card exists with a non-empty number;
            // otherwise the whole layout is hidden.
            if(order.healthCard != null && !order.healthCard.number.isEmpty()){
                cardNumberText.setText(String.format("健康卡号：%s", order.healthCard.number));
                cardUserNameText.setText(String.format("持卡人：%s", order.healthCard.name));
                cardUserPhoneText.setText(order.healthCard.phone);
            }else{
                healthcardLayout.setVisibility(View.GONE);
            }
            placeOrderPhoneText.setVisibility(View.GONE);
            appointmentTimeText.setVisibility(View.GONE);
            orderSourceText.setVisibility(View.GONE);
            serviceFinishTimeText.setVisibility(View.GONE);
            evaluateInfoLayout.setVisibility(View.GONE);
            evaluateLayout.setVisibility(View.GONE);
        }else {
            orderSourceText.setText(String.format("订单来源：%s", getString(order.sourceText)));
            appointmentTimeText.setText(String.format("预约时间：%s", DateUtils.formatDateTime(order.service.appointmentTime)));
            placeOrderPhoneText.setText(String.format("联系方式：%s", order.placeOrderPhone));

            // Only state 8 shows the finish time and the evaluation parts; every other state hides
            // both evaluation layouts.
            if(order.state == 8){
                serviceFinishTimeText.setText(String.format("完成时间：%s", DateUtils.formatDateTime(order.orderEndTime)));
                serviceFinishTimeText.setVisibility(View.VISIBLE);
            }
            else
                serviceFinishTimeText.setVisibility(View.GONE);
            if(order.state == 8) {
                // evaluateState 1 shows the stored stars and comment; any other value offers the
                // evaluate button instead.
                if (order.evaluateState == 1) {
                    stateText.setTextColor(getResources().getColor(R.color.font_gray));
                    stateText.setText("已评价");
                    evaluateStarImage.setImageResource(order.evaluation.starIcon);
                    evaluateContentText.setText(String.format("意见：%s", order.evaluation.content.isEmpty() ? "无" : order.evaluation.content));
                    evaluateInfoLayout.setVisibility(View.VISIBLE);
                    evaluateLayout.setVisibility(View.GONE);
                } else {
                    stateText.setTextColor(getResources().getColor(R.color.font_orange_ff8822));
                    stateText.setText("待评价");
                    // Setting this tag is what makes onClick open the evaluation screen for this
                    // order.
                    evaluateButton.setTag(order);
                    evaluateLayout.setVisibility(View.VISIBLE);
                    evaluateInfoLayout.setVisibility(View.GONE);
                }
            }else{
                // States other than 8 take their color and text from the model rather than from
                // fixed values here.
                stateText.setTextColor(getResources().getColor(order.stateColor));
                stateText.setText(order.stateText);
                evaluateInfoLayout.setVisibility(View.GONE);
                evaluateLayout.setVisibility(View.GONE);
            }
            healthcardLayout.setVisibility(View.GONE);
        }

        // The content is revealed only after every section has been set, on each successful load.
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the same sequence as the end of initData, so a retry reuses the orderId read from the
     * intent.
     */
    View.OnClickListener retryListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ViewStateHelper.hide(blankLayout);
            setLoadingVisible(true);
            loadOrder();
        }
    };

    private String buildOrderUrl()
    {
        // The orderId fills the %s placeholder in the template that loadOrder also passes as the
        // response key.
        return String.format("http://203.0.113.10:10390/api/order/detail?id=%s", orderId);
    }
}
