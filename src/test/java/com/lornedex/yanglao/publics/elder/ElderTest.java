/*
 * Tests the elder screens under Robolectric against the server StubHost starts: choosing, binding
 * and unbinding elders, an elder's pager pages and edits, points, the map position and the bind
 * prompt on the main window. myElder opens the elder list and waits for an id number, bound checks
 * server.data's elderBinds for an elder id, and bind fills and submits the bind form, then waits
 * for the screen to finish or a toast to appear. Binding starts either from a card number typed
 * into the form or from a scan result handed back to ElderBindActivity.
 */
package com.lornedex.yanglao.publics.elder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lornedex.yanglao.publics.StubHost.confirm;
import static com.lornedex.yanglao.publics.StubHost.next;
import static com.lornedex.yanglao.publics.StubHost.screen;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.baidu.mapapi.map.Marker;
import com.lornedex.stub.StubServer;
import com.lornedex.yanglao.publics.MainActivity;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.StubHost;
import com.lornedex.yanglao.publics.WebActivity;
import com.lornedex.yanglao.publics.third.qrcode.QRScanActivity;
import com.lornedex.yanglao.publics.user.UserElderListActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Bound elders: binding and unbinding, an elder's pages, edits, points, the position, the bind prompt. */
@RunWith(RobolectricTestRunner.class)
public class ElderTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static UserElderListActivity myElder() throws Exception {
        UserElderListActivity elders = Robolectric.buildActivity(UserElderListActivity.class).setup().get();
        // The wait is on the id number text so callers can use the elder's pages at once.
        assertTrue(StubHost.waitFor(() -> screen(elders).contains("330106194003080026")));
        return elders;
    }

    /**
     * A linear scan of elderBinds that compares elderId only, so any entry with that id counts,
     * whichever user it belongs to.
     */
    private boolean bound(String elderId) throws Exception {
        JSONArray binds = server.data.getJSONArray("elderBinds");
        for (int i = 0; i < binds.length(); i++) {
            if (binds.getJSONObject(i).getString("elderId").equals(elderId)) {
                return true;
            }
        }
        return false;
    }

    private void bind(ElderBindActivity bind, String card) throws Exception {
        // A null card leaves the card field as it is, which the QR path needs since its number
        // comes from the scan; the relationship is always set.
        if (card != null) {
            ((EditText) bind.findViewById(R.id.edt_card)).setText(card);
        }
        ((EditText) bind.findViewById(R.id.edt_relationship)).setText("父亲");
        // Clearing toasts first keeps a toast from an earlier attempt from ending the wait at
        // once, and leaves only this attempt's toast for the caller to read.
        org.robolectric.shadows.ShadowToast.reset();
        bind.findViewById(R.id.btn_bind).performClick();
        // The wait's result is not asserted here; callers check isFinishing or the toast
        // themselves.
        StubHost.waitFor(() -> bind.isFinishing() || StubHost.toast() != null);
    }

    @Test
    public void bindByHealthCardOrQrCodeThenUnbind() throws Exception {
        StubHost.login("13800000001", "123456");
        UserElderListActivity elders = myElder();
        shadowOf(elders).clickMenuItem(R.id.action_select);
        Intent selectRequest = shadowOf(elders).getNextStartedActivityForResult().intent;
        ElderSelectActivity select = Robolectric.buildActivity(ElderSelectActivity.class, selectRequest).setup().get();
        assertTrue(StubHost.waitFor(() -> StubHost.listWith(select.getWindow().getDecorView(), "王秀英") != null));
        shadowOf(select).clickMenuItem(R.id.action_bind);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item position 1 picks the second choice in the bind dialog, which starts
        // ElderBindActivity for a result.
        Intent bindRequest = shadowOf(select).getNextStartedActivityForResult().intent;
        ElderBindActivity bind = Robolectric.buildActivity(ElderBindActivity.class, bindRequest).setup().get();
        // An unknown card leaves the screen open with a toast, so the same form is reused for the
        // known card.
        bind(bind, "HC9999");
        assertEquals("未找到该老人", StubHost.toast());
        bind(bind, "HC0002");
        assertTrue(bind.isFinishing());
        // A null data intent is enough here: after RESULT_OK the select screen must list the newly
        // bound elder.
        shadowOf(select).receiveResult(bindRequest, Activity.RESULT_OK, null);
        assertTrue(StubHost.waitFor(() -> StubHost.listWith(select.getWindow().getDecorView(), "李建国") != null));

        StubHost.clickRow(select.getWindow().getDecorView(), "李建国");
        // Clicking the elder sets the select screen's result, and the elder list receives it as if
        // the select screen had finished; next then yields the UserElderListActivity started in
        // response.
        shadowOf(elders).receiveResult(selectRequest, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        UserElderListActivity second = next(elders, UserElderListActivity.class);
        assertTrue(StubHost.waitFor(() -> screen(second).contains("330106193805120011")));
        // Unbinding from that second screen ends it and removes e2's bind from server.data, which
        // the QR bind below adds back.
        second.findViewById(R.id.btn_unbind).performClick();
        confirm();
        assertTrue(StubHost.waitFor(second::isFinishing));
        assertTrue(!bound("e2"));

        // With EXTRA_QRSCAN_BIND set, the bind screen starts QRScanActivity for a result as soon
        // as it is set up, so no button is pressed.
        ElderBindActivity byQr = Robolectric.buildActivity(ElderBindActivity.class,
                new Intent().putExtra("EXTRA_QRSCAN_BIND", true)).setup().get();
        Intent scan = shadowOf(byQr).getNextStartedActivityForResult().intent;
        assertEquals(QRScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scan text comes back in EXTRA_RESULT, and the bind below types no card, so e2 being
        // bound again can only come from that text.
        shadowOf(byQr).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT", "ELDER-e2"));
        bind(byQr, null);
        assertTrue(byQr.isFinishing());
        assertTrue(bound("e2"));
    }

    @Test
    public void anEldersPagesEditAndPoints() throws Exception {
        StubHost.login("13800000001", "123456");
        UserElderListActivity elders = myElder();
        // The pages are visited by index 2, 3 and then back to 0, and each is waited on for its
        // own content.
        assertTrue(screen(elders).contains("50"));
        ViewPager pager = elders.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        assertTrue(StubHost.waitFor(() -> screen(elders).contains("与子女同住")));
        pager.setCurrentItem(3);
        assertTrue(StubHost.waitFor(() -> StubHost.listWith(elders.getWindow().getDecorView(), "老年营养餐") != null));
        pager.setCurrentItem(0);
        // settle after returning to page 0 puts that page's views in place before the edit button
        // is clicked.
        StubHost.settle();

        elders.findViewById(R.id.btn_edit).performClick();
        Intent editRequest = shadowOf(elders).getNextStartedActivityForResult().intent;
        ElderDetailEditActivity edit = Robolectric.buildActivity(ElderDetailEditActivity.class, editRequest).setup().get();
        ((EditText) edit.findViewById(R.id.edt_phone)).setText("13700000009");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(StubHost.waitFor(edit::isFinishing));
        // The edit is checked in server.data, in the phone of the first elders entry, rather than
        // on the screen.
        assertEquals("13700000009", server.data.getJSONArray("elders").getJSONObject(0).getString("phone"));

        elders.findViewById(R.id.btn_elderPoint).performClick();
        ElderPointActivity points = next(elders, ElderPointActivity.class);
        assertTrue(StubHost.waitFor(() -> StubHost.listWith(points.getWindow().getDecorView(), "参加社区体检") != null));
    }

    @Test
    public void theMapPutsTheMarkerWhereTheServerSays() throws Exception {
        StubHost.login("13800000001", "123456");
        UserElderListActivity elders = myElder();
        shadowOf(elders).clickMenuItem(R.id.action_location);
        // The map screen starts asynchronously after the menu click, hence the wait for a recorded
        // intent before next builds it.
        assertTrue(StubHost.waitFor(() -> shadowOf(elders).peekNextStartedActivity() != null));
        LocationMapActivity map = next(elders, LocationMapActivity.class);
        com.baidu.mapapi.map.MapView mapView = map.findViewById(R.id.mapView);
        // The first overlay on the map is taken as the marker; its position must match to within
        // 0.02 degrees in latitude and longitude, and its title carries the address text.
        Marker marker = (Marker) mapView.getMap().overlays.get(0);
        assertEquals(30.2741, marker.getPosition().latitude, 0.02);
        assertEquals(120.1551, marker.getPosition().longitude, 0.02);
        assertEquals("杭州市西湖区北山路", marker.getTitle());
    }

    @Test
    public void theMainWindowPromptsToBind() throws Exception {
        // No login is made in this test, and setting up MainActivity is enough for the bind prompt
        // to be the latest dialog and showing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btn_view_bind_instruction).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Only the URL's ending is checked, so the part before it can vary.
        assertTrue(web.getStringExtra("EXTRA_URL").endsWith("/api/instruction/page"));
    }
}
