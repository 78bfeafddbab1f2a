/*
 * Exercises the my tab of MainActivity and the profile screens. After each action the tests read
 * the server's JSON data, so a change passes only if it was stored and not just shown. Every test
 * starts logged out and logs in through StubHost when it needs a user. Child screens are built
 * from the intent their parent recorded and answered with receiveResult. Phone and password
 * changes end with the app logging out, and a fresh login with the new details shows that the
 * server accepted them.
 */
package com.lornedex.yanglao.publics.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lornedex.yanglao.publics.StubHost.confirm;
import static com.lornedex.yanglao.publics.StubHost.next;
import static com.lornedex.yanglao.publics.StubHost.type;
import static com.lornedex.yanglao.publics.StubHost.screen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;

import com.dorrirex.photopick.PhotoPickActivity;
import com.lornedex.stub.StubServer;
import com.lornedex.yanglao.publics.CitySelectActivity;
import com.lornedex.yanglao.publics.MainActivity;
import com.lornedex.yanglao.publics.MyApp;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.StubHost;
import com.lornedex.yanglao.publics.login.LoginActivity;
import com.lornedex.yanglao.publics.util.Md5Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The "my" tab and the profile: the user centre, profile edits, phone, password, points, feedback. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    /**
     * Started per test in setUp and stopped in tearDown; tests also read its data and files
     * directly.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubHost.startServer();
        // currentUser is static and outlives a test, so it is cleared here to start every test
        // logged out.
        MyApp.currentUser = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Scans the server's users array and returns the last entry with this id, or null if none
     * matches. It reads the stored data, not the app's copy, so it shows what requests really
     * changed.
     */
    private JSONObject user(String id) throws Exception {
        JSONObject user = null;
        for (int i = 0; i < server.data.getJSONArray("users").length(); i++) {
            if (id.equals(server.data.getJSONArray("users").getJSONObject(i).getString("id"))) {
                user = server.data.getJSONArray("users").getJSONObject(i);
            }
        }
        return user;
    }

    private static MainActivity myTab() throws Exception {
        // Builds the main screen, then taps the my tab; settle lets the loads that the tap starts
        // run before the caller looks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        StubHost.settle();
        return main;
    }

    /** The row of the tab's menu with the title, bound to its position as the grid does. */
    private static View menuItem(MainActivity main, String title) {
        // The loop has no upper bound, so the title must be in the menu.
        android.widget.GridView menu = main.findViewById(R.id.gridView);
        for (int i = 0; ; i++) {
            // getView builds a fresh row that is not attached to the grid, so it gets its own
            // listener below to act like a grid tap.
            View row = menu.getAdapter().getView(i, null, menu);
            if (title.equals(((android.widget.TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                // The lambda needs a fixed copy of i, which keeps changing.
                final int position = i;
                row.setOnClickListener(v -> menu.performItemClick(v, position, position));
                return row;
            }
        }
    }

    private static UserDetailEditActivity openProfile() throws Exception {
        // settle lets the profile's first load finish before a test taps anything.
        UserDetailEditActivity detail = Robolectric.buildActivity(UserDetailEditActivity.class).setup().get();
        StubHost.settle();
        return detail;
    }

    @Test
    public void loggedOutTheTabOffersLogin() throws Exception {
        MainActivity main = myTab();
        assertTrue(screen(main).contains("登录 / 注册"));
        main.findViewById(R.id.userInfoLayout).performClick();
        // Tapping the user header while logged out starts LoginActivity, checked by the class name
        // in the next started intent.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInTheTabShowsTheUserTheOrderBadgesAndTheHotline() throws Exception {
        StubHost.login("13800000001", "123456");
        MainActivity main = myTab();
        // Waits until both the name and the badge for orders awaiting review are shown, so neither
        // assertion below runs before its data arrives.
        assertTrue(StubHost.waitFor(() -> screen(main).contains("张三")
                && main.findViewById(R.id.bv_orderWaitEvaluate).getVisibility() == View.VISIBLE));
        assertEquals("1", ((android.widget.TextView) main.findViewById(R.id.bv_orderWaitEvaluate)).getText().toString());
        // The badge for unpaid orders is INVISIBLE, not GONE, when there is nothing to show.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bv_orderWaitPay).getVisibility());
        View hotline = menuItem(main, "服务热线");
        assertEquals("400-800-0000", ((android.widget.TextView) hotline.findViewById(R.id.tv_subtitle)).getText().toString());
    }

    @Test
    public void profileChangesAreStoredAndShown() throws Exception {
        StubHost.login("13800000001", "123456");
        UserDetailEditActivity detail = openProfile();

        detail.findViewById(R.id.btn_setNickname).performClick();
        UserSetNicknameActivity nickname = next(detail, UserSetNicknameActivity.class);
        type(nickname, R.id.edt_nickname, "老张");
        nickname.findViewById(R.id.btn_submit).performClick();
        assertTrue(StubHost.waitFor(nickname::isFinishing));
        // The nickname result goes back to the profile so it reloads; only then does the new
        // nickname show on the profile.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("老张", user("u1").getString("nickname"));
        assertTrue(screen(detail).contains("老张"));

        detail.findViewById(R.id.btn_setName).performClick();
        UserSetRealnameActivity realname = next(detail, UserSetRealnameActivity.class);
        type(realname, R.id.edt_realname, "张大山");
        realname.findViewById(R.id.btn_submit).performClick();
        assertTrue(StubHost.waitFor(realname::isFinishing));
        // The real-name result is not handed back, so only the stored value is checked.
        assertEquals("张大山", user("u1").getString("realname"));

        detail.findViewById(R.id.btn_setGender).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertTrue(StubHost.waitFor(() -> screen(detail).contains("女")));
        assertEquals("女", user("u1").getString("gender"));

        detail.findViewById(R.id.btn_setBirthday).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(1950, 2, 8);
        assertEquals(View.VISIBLE, picker.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StubHost.waitFor(() -> screen(detail).contains("1950-03-08")));
        assertEquals("1950-03-08", user("u1").getString("birthday"));

        // The photo row and its file are created after the tap but before the picker is built from
        // the recorded intent, so the picker can list them.
        detail.findViewById(R.id.btn_setAvatar).performClick();
        // A photo on the device: MediaStore's row and the file it names.
        android.content.ContentValues onDevice = new android.content.ContentValues();
        onDevice.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
        onDevice.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        android.net.Uri photo = detail.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, onDevice);
        // The DATA column gives the path Robolectric assigns to the new row; a real PNG is copied
        // there so the upload carries actual bytes.
        android.database.Cursor row = detail.getContentResolver().query(photo, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        file.getParentFile().mkdirs();
        java.nio.file.Files.copy(new File("stubs/server/files/activity1.png").toPath(), file.toPath());
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        PhotoPickActivity photos = Robolectric.buildActivity(PhotoPickActivity.class, pick).setup().get();
        ViewGroup pickerLayout = (ViewGroup) ((ViewGroup) photos.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) pickerLayout.getChildAt(1)).performItemClick(null, 0, 0);
        pickerLayout.getChildAt(0).performClick();
        // The picker's own result code and intent are forwarded, so the profile gets the pick as
        // the picker reported it.
        shadowOf(detail).receiveResult(pick, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        assertTrue(StubHost.waitFor(() -> "头像已上传".equals(StubHost.toast())));
        String avatar = user("u1").getString("avatar");
        // server.files maps the stored avatar name to the uploaded bytes, whose count must equal
        // the source file's length.
        assertEquals(new File("stubs/server/files/activity1.png").length(), server.files.get(avatar).length);
        // The logged-in user's avatar is updated to the same value the server stored.
        assertEquals(avatar, MyApp.currentUser.avatar);
    }

    @Test
    public void inZhoushanTheTabOffersMyVolunteering() throws Exception {
        StubHost.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_curCity).performClick();
        Intent select = shadowOf(main).getNextStartedActivityForResult().intent;
        CitySelectActivity cities = Robolectric.buildActivity(CitySelectActivity.class, select).setup().get();
        ListView list = cities.findViewById(R.id.listView);
        // rowWith gives a position of 0 or more once the city list holds 舟山市.
        assertTrue(StubHost.waitFor(() -> StubHost.rowWith(list, "舟山市") >= 0));
        StubHost.clickRow(list, "舟山市");
        // Only the result code is forwarded; the result intent is passed as null.
        shadowOf(main).receiveResult(select, shadowOf(cities).getResultCode(), null);
        main.findViewById(R.id.tab_my).performClick();
        StubHost.settle();
        // The menu is read after the city change, and 志愿服务 must be in it.
        menuItem(main, "志愿服务").performClick();
        UserVolunteersActivity mine = next(main, UserVolunteersActivity.class);
        assertTrue(StubHost.waitFor(() -> StubHost.listWith(mine.getWindow().getDecorView(), "陪老人聊天") != null));
    }

    @Test
    public void changeThePhoneThenLogInWithTheNewOne() throws Exception {
        StubHost.login("13800000001", "123456");
        UserDetailEditActivity detail = openProfile();
        detail.findViewById(R.id.btn_setPhone).performClick();
        UserChangePhoneActivity change = next(detail, UserChangePhoneActivity.class);
        change.findViewById(R.id.btn_getVerifycode).performClick();
        // Asking for the code on the old phone closes this screen and opens the check screen.
        assertTrue(StubHost.waitFor(change::isFinishing));

        UserCheckPhoneActivity check = next(change, UserCheckPhoneActivity.class);
        // Picks a code that cannot be the one issued: 111111 if the server issued 000000, or else
        // 000000.
        type(check, R.id.edt_verifycode, "000000".equals(server.verifyCode("oldPhone", "13800000001")) ? "111111" : "000000");
        check.findViewById(R.id.btn_submit).performClick();
        // A wrong code gives a toast and leaves the check screen open for a second try.
        assertTrue(StubHost.waitFor(() -> "验证码错误".equals(StubHost.toast())));
        type(check, R.id.edt_verifycode, server.verifyCode("oldPhone", "13800000001"));
        check.findViewById(R.id.btn_submit).performClick();
        assertTrue(StubHost.waitFor(check::isFinishing));

        UserSetPhoneActivity set = next(check, UserSetPhoneActivity.class);
        type(set, R.id.edt_phone, "13900000005");
        set.findViewById(R.id.btn_send_message_code).performClick();
        // Waits until the server has issued a code for the new number before typing it.
        assertTrue(StubHost.waitFor(() -> server.verifyCode("newPhone", "13900000005") != null));
        type(set, R.id.edt_message_code, server.verifyCode("newPhone", "13900000005"));
        set.findViewById(R.id.btn_submit).performClick();
        // A finished phone change logs the user out, so currentUser turns null.
        assertTrue(StubHost.waitFor(() -> MyApp.currentUser == null));
        assertEquals("13900000005", user("u1").getString("phone"));

        // The password is unchanged, so logging in with the new number and finding id u1 shows the
        // same account moved.
        StubHost.login("13900000005", "123456");
        assertEquals("u1", MyApp.currentUser.id);
    }

    @Test
    public void changeThePasswordThenLogInWithTheNewOne() throws Exception {
        StubHost.login("13800000001", "123456");
        UserDetailEditActivity detail = openProfile();
        detail.findViewById(R.id.btn_setPassword).performClick();
        UserModifyPasswordActivity modify = next(detail, UserModifyPasswordActivity.class);
        type(modify, R.id.edt_old_password, "654321");
        type(modify, R.id.edt_new_password, "abcdef");
        type(modify, R.id.edt_confirm_password, "abcdeg");
        modify.findViewById(R.id.btn_submit).performClick();
        // The mismatch between the new passwords is caught before anything is sent, so the toast
        // is read without waiting.
        assertEquals("两次密码输入不一致", StubHost.toast());
        type(modify, R.id.edt_confirm_password, "abcdef");
        modify.findViewById(R.id.btn_submit).performClick();
        // The wrong current password is reported only after an answer comes back, so this toast is
        // waited for.
        assertTrue(StubHost.waitFor(() -> "当前密码错误".equals(StubHost.toast())));
        type(modify, R.id.edt_old_password, "123456");
        modify.findViewById(R.id.btn_submit).performClick();
        // A finished password change logs the user out.
        assertTrue(StubHost.waitFor(() -> MyApp.currentUser == null));

        StubHost.login("13800000001", "abcdef");
        assertEquals("u1", MyApp.currentUser.id);
    }

    @Test
    public void aUserWithoutAPasswordSetsOne() throws Exception {
        // u2 logs in by verification code rather than by password, and the profile then opens the
        // set-password screen for it.
        StubHost.loginByCode(server, "13800000002");
        UserDetailEditActivity detail = openProfile();
        detail.findViewById(R.id.btn_setPassword).performClick();
        UserSetPasswordActivity set = next(detail, UserSetPasswordActivity.class);
        type(set, R.id.edt_password, "pass123");
        set.findViewById(R.id.btn_submit).performClick();
        assertTrue(StubHost.waitFor(set::isFinishing));
        // The server stores the password as its MD5 digest, not as plain text.
        assertEquals(Md5Utils.md5("pass123"), user("u2").getString("password"));
    }

    @Test
    public void unbindQqAndWechatAnswersThatItIsMissing() throws Exception {
        StubHost.login("13800000001", "123456");
        UserDetailEditActivity detail = openProfile();
        // The seeded u1 is bound to QQ, so the unbind button is shown.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_unbindQQ).getVisibility());
        detail.findViewById(R.id.btn_unbindQQ).performClick();
        confirm();
        assertTrue(StubHost.waitFor(() -> "解绑成功".equals(StubHost.toast())));
        assertEquals(0, user("u1").getInt("bindQQ"));
        // After unbinding, the stored flag is 0 and the profile offers binding again.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_bindQQ).getVisibility());

        detail.findViewById(R.id.btn_bindWX).performClick();
        // Binding WeChat is refused at once with the not-installed toast, so it is read without
        // waiting.
        assertEquals(detail.getString(R.string.toast_not_install_wxapp), StubHost.toast());
    }

    @Test
    public void pointsFeedbackAndLogout() throws Exception {
        StubHost.login("13800000001", "123456");
        MainActivity main = myTab();
        menuItem(main, "我的积分").performClick();
        UserPointActivity pointScreen = next(main, UserPointActivity.class);
        assertTrue(StubHost.waitFor(() -> screen(pointScreen).contains("120")));
        assertTrue(StubHost.waitFor(() -> StubHost.listWith(pointScreen.getWindow().getDecorView(), "参加志愿活动") != null));

        // Built directly rather than through the menu.
        UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.btn_submit).performClick();
        // Empty content is refused at once with a toast, without a request.
        assertEquals("请输入反馈内容", StubHost.toast());
        type(feedback, R.id.edt_content, "字可以再大一些");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertTrue(StubHost.waitFor(feedback::isFinishing));
        // The server's feedbacks array holds the submitted text at index 0.
        assertEquals("字可以再大一些", server.data.getJSONArray("feedbacks").getJSONObject(0).getString("content"));

        UserDetailEditActivity detail = openProfile();
        detail.findViewById(R.id.btn_logout).performClick();
        confirm();
        assertTrue(StubHost.waitFor(detail::isFinishing));
        // Logging out from the profile clears currentUser and closes the screen.
        assertNull(MyApp.currentUser);
    }
}
