/*
 * Drives the volunteer screens under Robolectric against a server that StubHost starts before each
 * test and stops after it, and checks both what the screens show and what the server's data holds
 * afterwards. Each test logs in and reaches an activity's detail through open, which goes through
 * the list as a user would. It then plays out one flow: praising, joining with a profile to
 * complete and then cancelling, signing in by a QR frame fed to the camera preview, or reading the
 * terms and posting comments. Activities started for a result are built by hand from the recorded
 * intent, and their result is handed back with receiveResult, so these calls follow the order the
 * app would see them in. The activity helper reads server.data directly, and some tests edit
 * through it before a screen opens to shape what that screen later receives.
 */
package com.lornedex.yanglao.publics.activity.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lornedex.yanglao.publics.StubHost.confirm;
import static com.lornedex.yanglao.publics.StubHost.next;
import static com.lornedex.yanglao.publics.StubHost.screen;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lornedex.stub.StubServer;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.StubHost;
import com.lornedex.yanglao.publics.activity.ActivityJoinSuccessActivity;
import com.lornedex.yanglao.publics.third.qrcode.QRScanActivity;
import com.lornedex.yanglao.publics.user.UserVolunteersActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Volunteering: the list, praise, joining with the profile completed, cancel, QR sign-in, terms, comments. */
@RunWith(RobolectricTestRunner.class)
public class VolunteerTest {
    /**
     * Assigned in setUp and stopped in tearDown for every test; the tests read its data field to
     * check the server's state and edit it to shape that state.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Finds a volunteer activity by id with a linear scan of volunteerActivities, and returns null
     * when no entry matches. getJSONObject hands back the element stored in the array, so put and
     * remove on the result change server.data itself.
     */
    private JSONObject activity(String id) throws Exception {
        JSONArray all = server.data.getJSONArray("volunteerActivities");
        for (int i = 0; i < all.length(); i++) {
            if (id.equals(all.getJSONObject(i).getString("id"))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** The list as the home menu opens it, then the activity with the theme. */
    private static VolunteerActivityDetailActivity open(String theme) throws Exception {
        VolunteerActivityListActivity list = Robolectric.buildActivity(VolunteerActivityListActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        // The list fills from a network answer, so the theme's row is waited for before clicking;
        // clicking earlier would find no row.
        assertTrue(StubHost.waitFor(() -> StubHost.listWith(root, theme) != null));
        StubHost.clickRow(root, theme);
        VolunteerActivityDetailActivity detail = next(list, VolunteerActivityDetailActivity.class);
        // The detail counts as ready only once its screen contains the theme, which requires its
        // own data to have arrived.
        assertTrue(StubHost.waitFor(() -> screen(detail).contains(theme)));
        return detail;
    }

    @Test
    public void listOpenAndPraise() throws Exception {
        StubHost.login("13800000001", "123456");
        VolunteerActivityDetailActivity detail = open("陪老人聊天");
        assertTrue(screen(detail).contains("志愿者团队：西湖志愿者服务队"));
        detail.findViewById(R.id.btn_praise).performClick();
        // The count reaching 2, with praisers[1] being u1, shows the praise was appended after one
        // praiser already there rather than replacing the list.
        assertTrue(StubHost.waitFor(() -> "2".contentEquals(((android.widget.TextView) detail.findViewById(R.id.tv_praiseCount)).getText())));
        assertEquals("u1", activity("v1").getJSONArray("praisers").getString(1));
    }

    @Test
    public void joinAfterCompletingTheProfileThenCancel() throws Exception {
        // This account logs in by code; the same call later restores the login after the server
        // drops it.
        StubHost.loginByCode(server, "13800000002");
        VolunteerActivityDetailActivity detail = open("助老理发");
        shadowOf(detail).clickMenuItem(R.id.action_join);
        // The join menu opens a dialog with an edt_value field, and its text is confirmed before
        // the app asks for a completed profile.
        EditText command = ShadowDialog.getLatestDialog().findViewById(R.id.edt_value);
        command.setText("2026");
        confirm();
        // The profile screen is started for a result asynchronously, so the test waits until one
        // is recorded before taking its intent.
        assertTrue(StubHost.waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null));
        Intent perfectRequest = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The profile screen is built from that very intent so the extras the detail added reach
        // it, and perfectRequest is kept to hand the result back later.
        PerfectUserInfoActivity perfect = Robolectric.buildActivity(PerfectUserInfoActivity.class, perfectRequest).setup().get();
        StubHost.settle();

        perfect.findViewById(R.id.btn_submit).performClick();
        assertEquals("姓名不能为空", StubHost.toast());
        ((EditText) perfect.findViewById(R.id.edt_realname)).setText("李四");
        perfect.findViewById(R.id.btn_setGender).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // DatePicker months count from 0, so updateDate(1990, 0, 2) selects 2 January 1990 before
        // confirm closes the dialog.
        perfect.findViewById(R.id.btn_setBirthday).performClick();
        ((android.widget.DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(1990, 0, 2);
        confirm();
        // The service-field dialog is confirmed without touching any choice.
        perfect.findViewById(R.id.btn_setServiceFields).performClick();
        confirm();
        // A login that has expired on the server: the update is refused and the wait ends.
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The logout goes through ApiClient with the plain ApiResponseHandler, ending the session
        // on the server without involving the profile screen; settle lets that request finish
        // before the submit.
        com.lornedex.yanglao.publics.common.http.ApiClient.getRequest(app, "http://203.0.113.10:10390/api/auth/logout",
                new com.lornedex.yanglao.publics.common.http.ApiResponseHandler(app));
        StubHost.settle();
        perfect.findViewById(R.id.btn_submit).performClick();
        assertTrue(StubHost.waitFor(() -> "用户未登录，请先登录或注册！".equals(StubHost.toast())));
        // A refused answer must still close the latest dialog instead of leaving it up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        StubHost.loginByCode(server, "13800000002");
        // A second submit after logging in again must succeed, which shows the form keeps its
        // entries after the refusal.
        perfect.findViewById(R.id.btn_submit).performClick();
        assertTrue(StubHost.waitFor(perfect::isFinishing));
        assertEquals(ActivityJoinSuccessActivity.class.getName(),
                shadowOf(perfect).getNextStartedActivity().getComponent().getClassName());
        // Both the profile update and the join are checked in the server's data, so a submit that
        // finished the screen without saving would fail here.
        assertEquals("医护急救", server.data.getJSONArray("users").getJSONObject(1).getString("serviceFields"));
        assertEquals("u2", activity("v2").getJSONArray("joiners").getJSONObject(0).getString("userId"));

        // The detail is given the profile screen's own result code and intent, as the framework
        // would deliver them, and settle lets any reload this starts finish before the menu is
        // read.
        shadowOf(detail).receiveResult(perfectRequest, Activity.RESULT_OK, shadowOf(perfect).getResultIntent());
        StubHost.settle();
        assertNotNull(shadowOf(detail).getOptionsMenu().findItem(R.id.action_cancel_join));
        assertNull(shadowOf(detail).getOptionsMenu().findItem(R.id.action_sign));
        shadowOf(detail).clickMenuItem(R.id.action_cancel_join);
        confirm();
        assertTrue(StubHost.waitFor(() -> "取消报名成功".equals(StubHost.toast())));
        // An empty joiners array shows the cancel removed u2's entry.
        assertEquals(0, activity("v2").getJSONArray("joiners").length());
    }

    @Test
    public void signInByTheActivitysQrCodeThenMyVolunteeringShowsIt() throws Exception {
        StubHost.login("13800000001", "123456");
        // An activity sent without its createDate keeps its times.
        activity("v1").remove("createDate");
        VolunteerActivityDetailActivity detail = open("陪老人聊天");
        assertTrue(screen(detail).contains("12-20 09:00"));
        shadowOf(detail).clickMenuItem(R.id.action_sign);
        // No wait is needed here: the scanner's intent is already recorded when clickMenuItem
        // returns, unlike the join flow above.
        Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
        QRScanActivity scan = Robolectric.buildActivity(QRScanActivity.class, request).setup().get();

        // The scanner's private camera field is read by reflection to reach the Camera whose
        // preview callback Robolectric's shadow can fire; its preview size fixes the frame's
        // dimensions.
        java.lang.reflect.Field field = QRScanActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is encoded at the full preview size so each frame pixel maps to one matrix
        // cell.
        BitMatrix code = new QRCodeWriter().encode("VOSIGN-v1", BarcodeFormat.QR_CODE, size.width, size.height);
        // A YUV 4:2:0 frame such as NV21 holds width × height luma bytes followed by half as many
        // chroma bytes, so a 640 × 480 preview needs 307200 + 153600 = 460800 bytes; the chroma
        // part is left at zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luma plane is written, row by row: dark modules become 0 and light ones
                // 255, the luminance a decoder thresholds on.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Firing the callback delivers the frame as if the camera had produced it; decoding
        // happens on the scanner's own path, hence the wait for it to finish.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(StubHost.waitFor(scan::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(130, server.data.getJSONArray("users").getJSONObject(0).getInt("myPoints"));

        // My volunteering is opened after the sign-in, so the activity and its time text must come
        // from the server's updated record.
        UserVolunteersActivity mine = Robolectric.buildActivity(UserVolunteersActivity.class).setup().get();
        assertTrue(StubHost.waitFor(() -> StubHost.listWith(mine.getWindow().getDecorView(), "陪老人聊天") != null));
        assertTrue(StubHost.listWith(mine.getWindow().getDecorView(), "12-20 09:00") != null);
    }

    @Test
    public void termsAndComments() throws Exception {
        StubHost.login("13800000001", "123456");
        // The terms page reaches the WebView through loadDataWithBaseURL, so the shadow's last
        // such call holds the HTML checked here.
        VolunteerTermsActivity terms = Robolectric.buildActivity(VolunteerTermsActivity.class).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) terms.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("志愿者服务条款"));
        // More pictures than a row has places: the list shows the first three, the comments the first four.
        activity("v1").put("thumbnailUrls", new JSONArray(java.util.Collections.nCopies(4, "volunteer1.png")));
        server.data.getJSONArray("volunteerComments").getJSONObject(0).put("imageUrls",
                new JSONArray(java.util.Collections.nCopies(5, "volunteer1.png")));

        // Both edits are in server.data before the detail opens, so the screens opened from here
        // on see four thumbnails and five comment images.
        VolunteerActivityDetailActivity detail = open("陪老人聊天");
        detail.findViewById(R.id.btn_comment).performClick();
        // The comment editor is built from the intent the detail started for a result, carrying
        // whatever ties the comment to this activity.
        CommentCreateActivity create = Robolectric.buildActivity(CommentCreateActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) create.findViewById(R.id.edt_comment)).setText("下次还来");
        create.findViewById(R.id.sendText).performClick();
        assertTrue(StubHost.waitFor(create::isFinishing));

        detail.findViewById(R.id.tv_allComments).performClick();
        CommentListActivity list = next(detail, CommentListActivity.class);
        // Finding the new comment in a freshly opened list shows it was stored by the server, not
        // only kept on the editor's screen.
        assertTrue(StubHost.waitFor(() -> StubHost.listWith(list.getWindow().getDecorView(), "下次还来") != null));

        // Clicking an existing comment starts the editor as a reply: its hint names the comment's
        // author, and the posted line is listed with the same prefix.
        StubHost.clickRow(list.getWindow().getDecorView(), "很温暖");
        Intent replyRequest = shadowOf(list).getNextStartedActivityForResult().intent;
        CommentCreateActivity reply = Robolectric.buildActivity(CommentCreateActivity.class, replyRequest).setup().get();
        EditText replyText = reply.findViewById(R.id.edt_comment);
        assertEquals("回复 张三", replyText.getHint().toString());
        replyText.setText("谢谢");
        reply.findViewById(R.id.sendText).performClick();
        assertTrue(StubHost.waitFor(reply::isFinishing));
        // The reply's result is handed back to the list, and the check right after it has no wait,
        // so the list must add the reply while handling the result.
        shadowOf(list).receiveResult(replyRequest, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        assertTrue(StubHost.listWith(list.getWindow().getDecorView(), "回复 张三 谢谢") != null);

        // The list counts the comments and praises the server holds.
        VolunteerActivityListActivity activities = Robolectric.buildActivity(VolunteerActivityListActivity.class).setup().get();
        assertTrue(StubHost.waitFor(() -> StubHost.listWith(activities.getWindow().getDecorView(), "陪老人聊天") != null));
        android.widget.ListView rows = StubHost.listWith(activities.getWindow().getDecorView(), "陪老人聊天");
        // getView is called on the adapter directly for the row's position, so the row's views can
        // be read without it being laid out on screen.
        View row = rows.getAdapter().getView(StubHost.rowWith(rows, "陪老人聊天"), null, rows);
        assertEquals("3", ((android.widget.TextView) row.findViewById(R.id.tv_comment_count)).getText().toString());
        assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.tv_praise_count)).getText().toString());
        // With the four thumbnails set at the top of this test, the image slot iv_image2 must be
        // shown.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_image2).getVisibility());
    }
}
