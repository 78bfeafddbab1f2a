/*
 * Drives the elder health screen in Robolectric against a stub server that each test starts and
 * stops, with a login done in setUp before any screen opens. The first test opens every health
 * kind from the buttons on the elder list. On the blood pressure list it checks the first row's
 * date and advice text, the load of a second page, and that expanding one row leaves the others
 * closed. It then checks that each other kind shows its own dated record and that the oxygen
 * circle is redrawn when its progress changes. The second test opens the screen directly for an
 * elder with no records and expects the empty-state text.
 */
package com.lornedex.yanglao.publics.elder.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lornedex.yanglao.publics.StubHost.screen;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lornedex.stub.StubServer;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.StubHost;
import com.lornedex.yanglao.publics.user.UserElderListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An elder's health data: each kind's records from the elder's pages, paged, expanding; the empty state. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {
    /**
     * Each test starts its own stub server, held here so tearDown can stop it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubHost.startServer();
        // Logs in before any screen is built, so the elder list and health requests run as this
        // account.
        StubHost.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks the kind's button, then builds the health screen from the intent that click started.
     * Robolectric does not launch started activities itself, so the intent is taken from the
     * shadow and set up by hand.
     */
    private static ElderHealthActivity open(Activity from, int button) {
        from.findViewById(button).performClick();
        return Robolectric.buildActivity(ElderHealthActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void eachKindListsItsRecordsNewestFirstPageByPageAndExpands() throws Exception {
        UserElderListActivity elders = Robolectric.buildActivity(UserElderListActivity.class).setup().get();
        // Waiting for the elder's number on screen shows the list has arrived before the pager is
        // turned.
        assertTrue(StubHost.waitFor(() -> screen(elders).contains("330106194003080026")));
        ((ViewPager) elders.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The kind buttons sit on the pager's second page (index 1). settle() is called so that
        // page is in place before any button is clicked.
        StubHost.settle();

        ElderHealthActivity bloodPressure = open(elders, R.id.btn_bp);
        ListView list = bloodPressure.findViewById(R.id.listView);
        // The wait needs more than one row, so the first page has filled the adapter and not just
        // a single item.
        assertTrue(StubHost.waitFor(() -> list.getAdapter().getCount() > 1));
        // getView binds row 0 directly, with no layout pass, so its date and advice can be read
        // from the returned view.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("2026-11-12 08:00:00", ((android.widget.TextView) newest.findViewById(R.id.tv_collectDate)).getText().toString());
        assertTrue(StubHost.texts(newest).contains("注意低盐饮食"));
        // Binding the tenth row asks for the second page.
        list.getAdapter().getView(9, null, list);
        // rowWith gives a position, or a negative value while no row matches. A non-negative
        // result means the 1 November record, which only the second page holds, has been added.
        assertTrue(StubHost.waitFor(() -> StubHost.rowWith(list, "2026-11-01 08:00:00") >= 0));

        // Clicking row 1's top area expands that row. Rebinding shows row 1's content visible and
        // row 2's still gone, so the expanded state is kept per position.
        list.getAdapter().getView(1, null, list).findViewById(R.id.healthTopArea).performClick();
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.contentArea).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.contentArea).getVisibility());

        // The two arrays run in parallel: button i pairs with the date its kind's record carries.
        int[] buttons = {R.id.btn_ecg, R.id.btn_fat, R.id.btn_oxygen, R.id.btn_weight};
        String[] dates = {"2026-11-20", "2026-11-21", "2026-11-22", "2026-11-23"};
        for (int i = 0; i < buttons.length; i++) {
            ElderHealthActivity kind = open(elders, buttons[i]);
            String date = dates[i];
            // The date doubles as the assertion message, so a failing kind is named. listWith
            // returns the list in the window that shows the date, or null while none does.
            assertTrue(date, StubHost.waitFor(() -> StubHost.listWith(kind.getWindow().getDecorView(), date) != null));
            if (buttons[i] == R.id.btn_oxygen) {
                // The oxygen circle, drawn with no centre text, is drawn again when its value changes.
                ListView rows = StubHost.listWith(kind.getWindow().getDecorView(), date);
                View circle = rows.getAdapter().getView(0, null, rows).findViewById(R.id.hcpv_oxygen);
                // The circle is measured exactly at 300 by 300, laid out and drawn onto a bitmap.
                // This clears its invalid state, so the dirty flag checked next reflects only what
                // setProgress does.
                circle.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
                circle.layout(0, 0, 300, 300);
                circle.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888)));
                assertFalse(circle.isDirty());
                ((HealthCircleProgressView) circle).setProgress(50);
                assertTrue(circle.isDirty());
            }
        }
    }

    @Test
    public void anElderWithNoRecordsShowsTheEmptyState() throws Exception {
        // Built directly with the extras the screen reads, elder e2 and the Weight type. The extra
        // keys must be spelled exactly as the activity reads them.
        ElderHealthActivity weight = Robolectric.buildActivity(ElderHealthActivity.class, new Intent()
                .putExtra("EXTRA_ElDERID", "e2").putExtra("EXTRA_TYPE", ElderHealthActivity.HealthType.Weight)).setup().get();
        // The expected text comes from the app's own string resource, so the check follows any
        // change to that string.
        assertTrue(StubHost.waitFor(() -> screen(weight).contains(weight.getString(R.string.no_health_data))));
    }
}
