/*
 * Drives the address list through adding, making default, editing and deleting addresses, logged
 * in as a seeded user against a server that setUp starts and tearDown stops for each test.
 * Robolectric only records the intents the list starts, so each child screen is built from the
 * recorded intent. Its result is then handed back with receiveResult on that same intent. The
 * helpers share the list field, so they can run only after setUp.
 */
package com.lornedex.yanglao.publics.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lornedex.stub.StubServer;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.StubHost;
import com.lornedex.yanglao.publics.address.AddressAddActivity;
import com.lornedex.yanglao.publics.address.AddressDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The user's addresses: add, make default, edit, delete, and the refused empty phone. */
@RunWith(RobolectricTestRunner.class)
public class UserAddressListActivityTest {
    /**
     * Started fresh in setUp, so each test begins from the server's seeded data.
     */
    private StubServer server;
    private UserAddressListActivity list;

    @Before
    public void setUp() throws Exception {
        server = StubHost.startServer();
        StubHost.login("13800000001", "123456");
        // setup() runs the activity through create, start and resume, so the list has asked for
        // its addresses before the test waits on the screen.
        list = Robolectric.buildActivity(UserAddressListActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String screen() {
        // Gathers every text in the window, so assertions check what a user would read anywhere on
        // screen.
        return StubHost.texts(list.getWindow().getDecorView());
    }

    /**
     * Acts on the latest dialog, so call it right after the click that opened the dialog; settle
     * then lets the click's work run.
     */
    private void pressDialogButton(int which) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        StubHost.settle();
    }

    private AddressAddActivity openAdd() {
        list.findViewById(R.id.btn_add).performClick();
        // Peeking leaves the intent queued, so the caller can still take it with
        // getNextStartedActivityForResult as the request to answer.
        Intent intent = shadowOf(list).peekNextStartedActivity();
        return Robolectric.buildActivity(AddressAddActivity.class, intent).setup().get();
    }

    /** Saves the form and hands its result back to the list, which reloads. */
    private void receive(AddressAddActivity form, Intent request) throws Exception {
        form.findViewById(R.id.btn_save).performClick();
        assertTrue(StubHost.waitFor(form::isFinishing));
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, null);
    }

    private void fill(AddressAddActivity form, String name, String phone, String detail) throws Exception {
        ((EditText) form.findViewById(R.id.edt_name)).setText(name);
        ((EditText) form.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.edt_detail)).setText(detail);
        form.findViewById(R.id.tv_region).performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void addDefaultEditAndDeleteShowInTheList() throws Exception {
        // The seeded address showing up means the first load has finished.
        assertTrue(StubHost.waitFor(() -> screen().contains("北山路1号")));

        AddressAddActivity add = openAdd();
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        fill(add, "李四", "", "文三路2号");
        add.findViewById(R.id.btn_save).performClick();
        // An empty phone is refused at once with a toast, and the form stays open, so the toast is
        // read without waiting.
        assertEquals("请输入手机号码", StubHost.toast());
        ((EditText) add.findViewById(R.id.edt_phone)).setText("13700000002");
        receive(add, request);
        // A row shows the region and the detail joined with no gap.
        assertTrue(StubHost.waitFor(() -> screen().contains("杭州市西湖区北山街道文三路2号")));

        add = openAdd();
        request = shadowOf(list).getNextStartedActivityForResult().intent;
        fill(add, "王五", "13700000003", "莫干山路3号");
        add.findViewById(R.id.cb_default).performClick();
        receive(add, request);
        assertTrue(StubHost.waitFor(() -> screen().contains("莫干山路3号")));
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // Three rows now: the seeded one, the first added, and the newest. The default mark is
        // hidden on row 0 and shown on row 2, the address just saved as default.
        assertEquals(View.GONE, listView.getAdapter().getView(0, null, listView).findViewById(R.id.tv_default).getVisibility());
        assertEquals(View.VISIBLE, listView.getAdapter().getView(2, null, listView).findViewById(R.id.tv_default).getVisibility());

        // Position 1 is the first address added, so its 文三路2号 becomes 文三路22号.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        Intent detailIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddressDetailActivity detail = Robolectric.buildActivity(AddressDetailActivity.class, detailIntent).setup().get();
        ((EditText) detail.findViewById(R.id.edt_detail)).setText("文三路22号");
        receive(detail, detailIntent);
        assertTrue(StubHost.waitFor(() -> screen().contains("文三路22号")));

        // Row 0, the seeded address, is opened for deletion.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        detailIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        detail = Robolectric.buildActivity(AddressDetailActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.btn_delete).performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(StubHost.waitFor(detail::isFinishing));
        shadowOf(list).receiveResult(detailIntent, Activity.RESULT_OK, null);
        // The wait ends as soon as the seeded address is gone; the assertion below checks the same
        // screen again.
        assertTrue(StubHost.waitFor(() -> !screen().contains("北山路1号")));
        assertFalse(screen().contains("北山路1号"));
    }
}
