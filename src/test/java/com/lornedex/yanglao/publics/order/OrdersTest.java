/*
 * Walks the order flow against a stub server, started with a login before every test. It covers
 * creating an order from a service's detail, paying in cash or by Alipay, and the refusals along
 * the way. It also covers the user's order list, with its detail, cancel and evaluate steps. Each
 * step builds the next activity from the intent the previous screen started. Results from screens
 * opened for a result are handed back with receiveResult, since Robolectric does not pass them on
 * by itself. The checks read both the screen text and server.data, the stub's JSON store, which
 * some tests edit before opening a screen to set up their case.
 */
package com.lornedex.yanglao.publics.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lornedex.yanglao.publics.StubHost.screen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.lornedex.stub.StubServer;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.StubHost;
import com.lornedex.yanglao.publics.address.AddressSelectActivity;
import com.lornedex.yanglao.publics.pay.PayActivity;
import com.lornedex.yanglao.publics.service.ServiceDetailActivity;
import com.lornedex.yanglao.publics.user.UserOrderActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Orders: create and pay by cash or Alipay, the refusals, my orders, detail, cancel, evaluate. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubHost.startServer();
        StubHost.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Presses the positive button of the latest dialog and lets the work it triggers run. Callers
     * must have opened a dialog first, since getLatestDialog returns null when none was shown.
     */
    private static void pressDialogOk() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubHost.settle();
    }

    /** The order screen as the service detail opens it, with the default address loaded. */
    private OrderCreateActivity openOrderCreate() throws Exception {
        // Waiting for the service name on the detail screen ensures the product has loaded before
        // the create button passes it on.
        ServiceDetailActivity detail = Robolectric.buildActivity(ServiceDetailActivity.class,
                new Intent().putExtra("EXTRA_ID", "s1")).setup().get();
        assertTrue(StubHost.waitFor(() -> screen(detail).contains("老年营养餐")));
        detail.findViewById(R.id.btn_create).performClick();
        OrderCreateActivity create = Robolectric.buildActivity(OrderCreateActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The default address on screen shows the create screen has fetched it.
        assertTrue(StubHost.waitFor(() -> screen(create).contains("北山路1号")));
        return create;
    }

    /**
     * Each picker is opened and accepted as it stands, taking its preset value. The date is chosen
     * before the time.
     */
    private static void pickTime(OrderCreateActivity create) throws Exception {
        create.findViewById(R.id.btn_selectAppointmentDate).performClick();
        pressDialogOk();
        create.findViewById(R.id.btn_selectAppointmentTime).performClick();
        pressDialogOk();
    }

    private static OrderCreateSuccessActivity confirm(OrderCreateActivity create) throws Exception {
        // Confirming must finish the create screen, and the success screen is built from the
        // intent that step started.
        create.findViewById(R.id.btn_confirm).performClick();
        assertTrue(StubHost.waitFor(create::isFinishing));
        return Robolectric.buildActivity(OrderCreateSuccessActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
    }

    @Test
    public void cashOrderWithTheChosenAddressShowsTheSuccessScreen() throws Exception {
        // A second, non-default address for the same user is stored before the screen opens, so
        // the picker lists two.
        server.data.getJSONArray("addresses").put(new JSONObject().put("id", "addr2").put("userId", "u1").put("name", "李四")
                .put("phone", "13700000002").put("city", "杭州市").put("district", "拱墅区").put("street", "米市巷街道")
                .put("address", "湖墅南路9号").put("isDefault", false));
        OrderCreateActivity create = openOrderCreate();
        // Confirming before a time is chosen is refused with a toast.
        create.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择预约时间", StubHost.toast());

        create.findViewById(R.id.btn_selectAddress).performClick();
        // The picker is started for a result, and the same intent is kept so the answer can be
        // routed back.
        Intent select = shadowOf(create).getNextStartedActivityForResult().intent;
        AddressSelectActivity addresses = Robolectric.buildActivity(AddressSelectActivity.class, select).setup().get();
        ListView list = (ListView) addresses.findViewById(R.id.listView);
        assertTrue(StubHost.waitFor(() -> list.getAdapter().getCount() == 2));
        // Position 1 is the added address, and clicking it sets the picker's result intent.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Delivers the picker's result intent to the create screen as the system would, which puts
        // the new address on the form.
        shadowOf(create).receiveResult(select, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertTrue(screen(create).contains("湖墅南路9号"));

        pickTime(create);
        // The cash option is chosen explicitly, so the stored order's payType can be checked
        // against it below.
        create.findViewById(R.id.rb_pay_cash).performClick();
        OrderCreateSuccessActivity success = confirm(create);
        assertTrue(StubHost.waitFor(() -> screen(success).contains("¥15.00")));
        assertTrue(screen(success).contains("湖墅南路9号"));
        // The new order is read at index 2 of the stored orders. payType 1 is recorded for the
        // cash choice, and the total equals the 15.00 price.
        JSONObject order = server.data.getJSONArray("orders").getJSONObject(2);
        assertEquals(1, order.getInt("payType"));
        assertEquals(15.0, order.getDouble("orderTotalPrice"), 0.001);
    }

    @Test
    public void withoutAnAddressTheOrderAsksForOne() throws Exception {
        // Removing the stored address at index 0 leaves this user with none, the case under test.
        server.data.getJSONArray("addresses").remove(0);
        ServiceDetailActivity detail = Robolectric.buildActivity(ServiceDetailActivity.class,
                new Intent().putExtra("EXTRA_ID", "s1")).setup().get();
        assertTrue(StubHost.waitFor(() -> screen(detail).contains("老年营养餐")));
        detail.findViewById(R.id.btn_create).performClick();
        OrderCreateActivity create = Robolectric.buildActivity(OrderCreateActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // With no address, the create screen opens a dialog instead of showing the form.
        assertTrue(StubHost.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您还没有设置服务地址，请先添加地址",
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Declining with the negative button closes the order screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(StubHost.waitFor(create::isFinishing));
    }

    @Test
    public void alipayRunsToTheUnpaidAnswer() throws Exception {
        OrderCreateActivity create = openOrderCreate();
        // No payment option is clicked, so the form's default, Alipay, is used.
        pickTime(create);
        OrderCreateSuccessActivity success = confirm(create);
        // The success screen starts payment for a result, and the intent is kept for
        // receiveResult.
        Intent payIntent = shadowOf(success).getNextStartedActivityForResult().intent;
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        pay.findViewById(R.id.btn_pay).performClick();
        assertTrue(StubHost.waitFor(() -> "您已经取消了支付".equals(StubHost.toast())));

        // The pay screen's result code is passed back with no data. The success screen then shows
        // the order as waiting for payment and unpaid.
        shadowOf(success).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
        assertTrue(StubHost.waitFor(() -> screen(success).contains("等待付款")));
        assertTrue(screen(success).contains("未支付"));
    }

    @Test
    public void myOrdersDetailCancelAndEvaluate() throws Exception {
        // The first order is copied through its JSON text, so changing id, state and payState
        // leaves the original untouched. This order, o2, shows a cancel button in the list.
        JSONObject waiting = new JSONObject(server.data.getJSONArray("orders").getJSONObject(0).toString())
                .put("id", "o2").put("state", -1).put("payState", 1);
        server.data.getJSONArray("orders").put(waiting);
        UserOrderActivity orders = Robolectric.buildActivity(UserOrderActivity.class,
                new Intent().putExtra("EXTRA_TYPE", UserOrderActivity.OrderType.all)).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.listView);
        // Two orders give at least six rows, since each order adds a merchant row, an item row and
        // a footer.
        assertTrue(StubHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 6));

        // Rows: o2 (merchant, item, footer with cancel), then o1 (merchant, item, footer with evaluate).
        list.getAdapter().getView(2, null, list).findViewById(R.id.btn_cancel).performClick();
        OrderCancelActivity cancel = Robolectric.buildActivity(OrderCancelActivity.class,
                shadowOf(orders).getNextStartedActivityForResult().intent).setup().get();
        // An empty reason is refused with a toast before any request.
        cancel.findViewById(R.id.btn_submit).performClick();
        assertEquals("取消订单理由不能为空", StubHost.toast());
        ((EditText) cancel.findViewById(R.id.edt_reason)).setText("时间有变");
        cancel.findViewById(R.id.btn_submit).performClick();
        assertTrue(StubHost.waitFor(cancel::isFinishing));
        // o2 was appended at index 2, and cancelling it sets its state to 9 in the store.
        assertEquals(9, server.data.getJSONArray("orders").getJSONObject(2).getInt("state"));

        // Row 5 is o1's footer, which holds the evaluate button.
        list.getAdapter().getView(5, null, list).findViewById(R.id.btn_evaluate).performClick();
        OrderEvaluateActivity evaluate = Robolectric.buildActivity(OrderEvaluateActivity.class,
                shadowOf(orders).getNextStartedActivityForResult().intent).setup().get();
        ((RatingBar) evaluate.findViewById(R.id.rb_rating)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.edt_content)).setText("服务周到");
        evaluate.findViewById(R.id.btn_submit).performClick();
        assertTrue(StubHost.waitFor(evaluate::isFinishing));
        JSONObject o1 = server.data.getJSONArray("orders").getJSONObject(0);
        // The rating of 4 is stored as starLevel inside o1's evaluate object.
        assertEquals(4, o1.getJSONObject("evaluate").getInt("starLevel"));

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("EXTRA_ID", "o1")).setup().get();
        // The detail shows o1's order number and the evaluation text just submitted, and its
        // content layout is visible once loaded.
        assertTrue(StubHost.waitFor(() -> screen(detail).contains("订单号NO20261101")));
        assertTrue(screen(detail).contains("服务周到"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.contentLayout).getVisibility());

        // The shown list's view made again loads the list again, an empty one too.
        UserOrderActivity unpaid = Robolectric.buildActivity(UserOrderActivity.class,
                new Intent().putExtra("EXTRA_TYPE", UserOrderActivity.OrderType.waitPay)).setup().get();
        // A hidden loading view means the first list load has finished, so the request count read
        // below is taken after it.
        assertTrue(StubHost.waitFor(() -> unpaid.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE));
        android.support.v4.app.FragmentManager pages = unpaid.getSupportFragmentManager();
        android.support.v4.app.Fragment shown = null;
        for (android.support.v4.app.Fragment page : pages.getFragments()) {
            // Keeps the last order-list fragment whose user-visible hint is set, which is the page
            // on show.
            shown = page instanceof com.lornedex.yanglao.publics.user.UserOrderListFragment && page.getUserVisibleHint() ? page : shown;
        }
        // server.asked counts requests by path. The count is saved before the fragment's view is
        // remade.
        int asked = server.asked.get("/api/order/list/my");
        // Detaching and then attaching destroys and recreates the fragment's view. commitNow runs
        // each transaction at once, in that order.
        pages.beginTransaction().detach(shown).commitNow();
        pages.beginTransaction().attach(shown).commitNow();
        // A count above the saved one shows that recreating the view requested the list again.
        assertTrue(StubHost.waitFor(() -> server.asked.get("/api/order/list/my") > asked));
    }
}
