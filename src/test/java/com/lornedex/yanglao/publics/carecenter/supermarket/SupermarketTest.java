/*
 * Runs the supermarket purchase path under Robolectric, with a user logged in before each test.
 * Items are picked in the market's grid and passed to the order screen, where they are adjusted,
 * and the order is then confirmed against the server StubHost starts. pick builds the market for
 * sm1 and clicks the named items, layOut forces a fixed layout on the order list so its rows exist
 * as children, and swipeLeft sends a bare down and up pair to open a row's hidden menu. The order
 * test ends by checking the stored order in server.data and the success screen.
 */
package com.lornedex.yanglao.publics.carecenter.supermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lornedex.yanglao.publics.StubHost.screen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedex.stub.StubServer;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.StubHost;
import com.lornedex.yanglao.publics.order.OrderCreateSuccessActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The care-centre supermarket: items picked from the grid, the order with amounts and a swipe delete, the health card. */
@RunWith(RobolectricTestRunner.class)
public class SupermarketTest {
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

    /** The supermarket as the home menu opens it, with the two items named picked. */
    private static SupermarketDetailActivity pick(String... names) throws Exception {
        // EXTRA_ID sm1 selects the market; it is the same id the care centre passes, as
        // DiscoverTest checks.
        SupermarketDetailActivity market = Robolectric.buildActivity(SupermarketDetailActivity.class,
                new Intent().putExtra("EXTRA_ID", "sm1")).setup().get();
        RecyclerView grid = market.findViewById(R.id.recyclerView);
        // The wait is on the last name only; the loop below then clicks among whatever cells the
        // grid holds at that moment.
        assertTrue(StubHost.waitFor(() -> screen(market).contains(names[names.length - 1])));
        for (String name : names) {
            // Only cells the RecyclerView has laid out are searched, so a name whose cell is not
            // among its children is not clicked, and every matching cell is clicked once for each
            // name given.
            for (int i = 0; i < grid.getChildCount(); i++) {
                View item = grid.getChildAt(i);
                if (name.contentEquals(((TextView) item.findViewById(R.id.tv_name)).getText())) {
                    item.performClick();
                }
            }
        }
        return market;
    }

    /** Lays the list out tall enough for every row, as a scrolled screen would show them. */
    private static void layOut(ListView list) {
        // EXACTLY specs of 480 by 2000 pixels give the list room for every row, so getChildAt can
        // reach rows a normal height would leave out; it is repeated after each data change so the
        // children match the adapter again.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private static void swipeLeft(ListView list, View row) {
        // Both events share one start time, with the up coming 100 ms later; the finger moves from
        // 10 pixels inside the right edge to 10 pixels from the left at the row's vertical middle,
        // so the list sees a quick leftward drag over that row, which needs the row laid out for
        // getTop and getHeight.
        long now = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void pickedItemsGoToTheOrder() throws Exception {
        SupermarketDetailActivity market = pick("老年奶粉", "小米");
        assertEquals("2", ((TextView) market.findViewById(R.id.tv_itemCount)).getText().toString());
        assertTrue(((TextView) market.findViewById(R.id.tv_orderTotalPrice)).getText().toString().contains("67"));
        market.findViewById(R.id.btn_buy).performClick();
        Intent order = shadowOf(market).getNextStartedActivityForResult().intent;
        assertEquals(SupermarketOrderCreateActivity.class.getName(), order.getComponent().getClassName());
        // EXTRA_ITEMS carries the picks as a serializable ArrayList, one entry per picked item.
        assertEquals(2, ((java.util.ArrayList<?>) order.getSerializableExtra("EXTRA_ITEMS")).size());
    }

    @Test
    public void orderWithAmountsASwipeDeleteAndTheHealthCard() throws Exception {
        SupermarketDetailActivity market = pick("老年奶粉", "小米");
        market.findViewById(R.id.btn_buy).performClick();
        // Turned before the default address has come (the server answers nothing while it holds its lock):
        // the picked items stay in the order.
        org.robolectric.android.controller.ActivityController<SupermarketOrderCreateActivity> turning = Robolectric.buildActivity(
                SupermarketOrderCreateActivity.class, shadowOf(market).getNextStartedActivityForResult().intent);
        // visible() is called only after the monitor is released, so the recreated screen is the
        // one that handles the answer.
        synchronized (server) {
            turning.setup().recreate();
        }
        SupermarketOrderCreateActivity create = turning.visible().get();
        // contentLayout turning visible is the sign that the delayed data has loaded.
        assertTrue(StubHost.waitFor(() -> create.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE));
        ListView list = create.findViewById(R.id.listView);
        layOut(list);

        // Child 1 is taken as the milk row and child 2 as the other item; one increase raises the
        // count from 2 to 3.
        View milk = list.getChildAt(1);
        milk.findViewById(R.id.btn_increase).performClick();
        assertEquals("3", ((TextView) create.findViewById(R.id.tv_itemCount)).getText().toString());
        // The list is laid out again before the swipe so row 2's top and height match the changed
        // list.
        layOut(list);
        swipeLeft(list, list.getChildAt(2));
        // The row's second child holds the swipe menu, and its first child is the delete button;
        // the swipe must make that menu visible.
        View delete = ((ViewGroup) ((ViewGroup) list.getChildAt(2)).getChildAt(1)).getChildAt(0);
        assertEquals(View.VISIBLE, ((View) delete.getParent()).getVisibility());
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the delete's work finish and the next layout refreshes the rows, after which
        // the count falls from 3 to 2.
        StubHost.settle();
        layOut(list);
        assertEquals("2", ((TextView) create.findViewById(R.id.tv_itemCount)).getText().toString());

        // The health card screen is built from the order screen's request: a number the server
        // does not know gets a toast, while a known one finishes the screen, and its result is
        // handed back through receiveResult.
        create.findViewById(R.id.btn_useHealthcard).performClick();
        Intent cardRequest = shadowOf(create).getNextStartedActivityForResult().intent;
        UseHealthCardActivity card = Robolectric.buildActivity(UseHealthCardActivity.class, cardRequest).setup().get();
        ((EditText) card.findViewById(R.id.edt_number)).setText("HC9999");
        card.findViewById(R.id.btn_submit).performClick();
        assertTrue(StubHost.waitFor(() -> "健康卡不存在".equals(StubHost.toast())));
        ((EditText) card.findViewById(R.id.edt_number)).setText("HC0001");
        card.findViewById(R.id.btn_submit).performClick();
        assertTrue(StubHost.waitFor(card::isFinishing));
        shadowOf(create).receiveResult(cardRequest, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        layOut(list);
        assertTrue(screen(create).contains("HC0001"));

        create.findViewById(R.id.btn_confirm).performClick();
        assertTrue(StubHost.waitFor(create::isFinishing));
        // The saved order is the last entry in orders. One line in pbVo with a count of 2 means
        // the deleted row held one piece, while the milk row kept its extra one.
        JSONArray orders = server.data.getJSONArray("orders");
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertEquals(118.0, order.getDouble("orderTotalPrice"), 0.001);
        assertEquals("HC0001", order.getString("healthcardNumber"));
        assertEquals(1, order.getJSONArray("pbVo").length());

        // The success screen is built from the intent the order screen started as it finished, and
        // must show the same 118 total.
        OrderCreateSuccessActivity success = Robolectric.buildActivity(OrderCreateSuccessActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        assertTrue(StubHost.waitFor(() -> screen(success).contains("118")));
    }
}
