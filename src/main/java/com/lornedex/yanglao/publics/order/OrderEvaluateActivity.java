/*
 * Lets the user rate one order and submit the rating with an optional comment. handleIntent takes
 * the order from the intent, initData binds the views and calls showOrder, onClick checks the
 * input and posts the evaluation, and onResult finishes with RESULT_OK on code 200.
 * OrderDetailActivity reloads its order when it receives that result.
 */
package com.lornedex.yanglao.publics.order;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.ServiceModels;
import com.lornedex.yanglao.publics.third.BabushkaText;
import com.lornedex.yanglao.publics.third.PriceFormatter;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class OrderEvaluateActivity extends BackActivity implements View.OnClickListener
{
    /**
     * Must be present in the intent: showOrder reads it without a null check.
     */
    private ServiceModels.MerchantOrderDetail order;

    private TextView merchantNameText;
    private ImageView itemImage;
    private TextView itemNameText;
    private BabushkaText itemPriceText;
    private RatingBar ratingBar;
    private EditText contentEdit;
    private Button submitButton;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_order_evaluate;
    }

    @Override
    protected void handleIntent(Intent intent)
    {
        order = (ServiceModels.MerchantOrderDetail)intent.getSerializableExtra("EXTRA_ORDER");
        // Coming from the order list: show the first product as the evaluated item
        if(intent.getBooleanExtra("EXTRA_ORDER_LIST", false)){
            // This path expects at least one product. The first product's fields are copied into
            // order.service, so showOrder can read a single shape whichever screen opened this
            // one.
            ServiceModels.ProductItem item = order.products.get(0);
            order.service.serviceName = item.productName;
            order.service.price = item.price;
            order.service.serviceUnit = item.unit;
            order.service.thumbnailPath = item.thumbnailPath;
            order.service.discussPrice = item.discussPrice;
        }
    }

    @Override
    protected void initData()
    {
        merchantNameText = (TextView)findViewById(R.id.tv_merchantName);
        itemImage = (ImageView)findViewById(R.id.iv_itemImage);
        itemNameText = (TextView)findViewById(R.id.tv_itemName);
        itemPriceText = (BabushkaText)findViewById(R.id.tv_itemPrice);
        ratingBar = (RatingBar)findViewById(R.id.rb_rating);
        contentEdit = (EditText)findViewById(R.id.edt_content);
        submitButton = (Button)findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        showOrder();
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btn_submit:
                // The text is trimmed before the length check, so leading and trailing spaces
                // neither count toward nor get sent past the limit.
                String content = contentEdit.getText().toString().trim();
                // The cast truncates, so 3.5 becomes 3, and any rating below 1 becomes 0 and is
                // rejected by the check below.
                int starLevel = (int)ratingBar.getRating();
                if(starLevel == 0)
                    ToastUtil.showBottom("满意度还没有选择哦");
                else if(content.length() > 300)
                    ToastUtil.showBottom("评价内容太长");
                else
                {
                    // The progress indicator stays up until onResult receives the response for
                    // this url.
                    showProgress(R.string.waiting);
                    RequestParams params = new RequestParams();
                    params.put("orderId", order.orderId);
                    params.put("starLevel", starLevel);
                    params.put("content", content);
                    // The url is also passed as the key that onResult matches, so both literals
                    // must stay the same.
                    postRequest("http://203.0.113.10:10390/api/order/evaluate/create", params, "http://203.0.113.10:10390/api/order/evaluate/create");
                }
                break;
        }
    }

    private void showOrder()
    {
        merchantNameText.setText(order.merchant.name);
        itemNameText.setText(order.service.serviceName);
        // The price comes from order.service, which for the order-list path now holds the first
        // product's values.
        PriceFormatter.format(this, itemPriceText, order.service.discussPrice, order.service.price, order.service.serviceUnit);
        Glide.with(this).load(AppUtils.getMerchantFileUrl(order.service.thumbnailPath)).centerCrop().into(itemImage);
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData)
    {
        if("http://203.0.113.10:10390/api/order/evaluate/create".equals(url))
        {
            // Progress is hidden on success and on failure; on failure the screen stays open, so
            // the user can edit and submit again.
            setProgressVisible(false);

            if(code == 200)
            {
                ToastUtil.showBottom("评价成功");
                // The caller's onActivityResult uses this result to refresh the order.
                setResult(RESULT_OK);
                finish();
            }else
                ToastUtil.showBottomApiError(code, json);
        }
    }
}
