/*
 * Exercises the account screens in Robolectric against a stub server that each test starts and
 * stops. Every test begins with no current user, so a successful login or registration shows up in
 * the static MyApp.currentUser. Screens are chained by hand: a click starts an activity, and
 * StubHost.next returns the screen of the given class opened from the previous one. SMS codes are
 * never guessed. requestCode reads the code the stub server recorded for a purpose and phone, then
 * types it in. The tests cover registration, password login and its refusals, code login, a
 * password reset followed by a login, the QQ and WeChat buttons, and the agreement page.
 */
package com.lornedex.yanglao.publics.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lornedex.yanglao.publics.StubHost.next;
import static com.lornedex.yanglao.publics.StubHost.type;

import android.app.Activity;
import android.content.Intent;

import com.lornedex.stub.StubServer;
import com.lornedex.yanglao.publics.MyApp;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.StubHost;
import com.lornedex.yanglao.publics.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account: register, log in by password or SMS code, reset a password, QQ and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubHost.startServer();
        // currentUser is static, so it is cleared here or a user from an earlier test would carry
        // over.
        MyApp.currentUser = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static LoginActivity openLogin() {
        // The login type extra selects password mode, so each test starts from the same form.
        return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("EXTRA_LOGIN_TYPE", LoginActivity.LoginType.PASSWORD_LOGIN)).setup().get();
    }

    /**
     * Sends a code request, waits until the server has a code for this purpose and phone, and
     * types that code. The purpose strings "registe", "login" and "retrieve" must match the ones
     * the server files codes under.
     */
    private void requestCode(Activity activity, String purpose, String phone) throws Exception {
        activity.findViewById(R.id.btn_send_message_code).performClick();
        StubHost.waitFor(() -> server.verifyCode(purpose, phone) != null);
        type(activity, R.id.edt_message_code, server.verifyCode(purpose, phone));
    }

    private void passwordLogin(LoginActivity login, String phone, String password) throws Exception {
        type(login, R.id.edt_phone, phone);
        type(login, R.id.edt_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // Waits for either outcome, a finished screen on success or a toast on refusal, and leaves
        // it to the caller to assert which one happened.
        StubHost.waitFor(() -> login.isFinishing() || StubHost.toast() != null);
    }

    @Test
    public void registerThenTheAppHoldsTheUser() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_registe).performClick();
        RegisteActivity registe = next(login, RegisteActivity.class);
        type(registe, R.id.edt_phone, "13900000009");
        requestCode(registe, "registe", "13900000009");
        type(registe, R.id.edt_password, "abc12345");
        registe.findViewById(R.id.btn_submit).performClick();

        assertTrue(StubHost.waitFor(() -> MyApp.currentUser != null));
        assertEquals("13900000009", MyApp.currentUser.phone);
    }

    @Test
    public void passwordLoginAndItsRefusals() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.edt_phone, "");
        // An empty phone number is refused with a toast before any request is sent.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号码", StubHost.toast());

        // Clears the earlier toast so the next wait on StubHost.toast() cannot match a stale
        // message.
        ShadowToast.reset();
        passwordLogin(login, "13800000001", "wrong-password");
        assertEquals("用户名或密码错误", StubHost.toast());
        // A refused login must leave no user set.
        assertNull(MyApp.currentUser);

        // The same login screen is reused. The right password finishes it with RESULT_OK and fills
        // the user from the server's profile.
        passwordLogin(login, "13800000001", "123456");
        assertTrue(StubHost.waitFor(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("张三", MyApp.currentUser.nickname);
    }

    @Test
    public void smsCodeLogin() throws Exception {
        LoginActivity login = openLogin();
        // Switching the mode makes the button log in with an SMS code, so no password is typed.
        login.findViewById(R.id.tv_switch_mode).performClick();
        type(login, R.id.edt_phone, "13800000001");
        requestCode(login, "login", "13800000001");
        login.findViewById(R.id.btn_login).performClick();

        assertTrue(StubHost.waitFor(login::isFinishing));
        assertEquals("13800000001", MyApp.currentUser.phone);
    }

    @Test
    public void resetPasswordThenLoginWithTheNewOne() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_forget_password).performClick();
        ResetPasswordCheckPhoneActivity check = next(login, ResetPasswordCheckPhoneActivity.class);
        type(check, R.id.edt_phone, "13800000001");
        requestCode(check, "retrieve", "13800000001");
        check.findViewById(R.id.btn_next).performClick();
        // Waiting for the check screen to finish ensures it has started the reset screen before
        // next looks for that screen.
        StubHost.waitFor(check::isFinishing);
        ResetPasswordActivity reset = next(check, ResetPasswordActivity.class);
        type(reset, R.id.edt_password, "newpass99");
        type(reset, R.id.edt_confirm_password, "newpass99");
        reset.findViewById(R.id.btn_finish).performClick();
        assertTrue(StubHost.waitFor(reset::isFinishing));

        // Logging in on the first login screen with the new password proves the reset reached the
        // server.
        passwordLogin(login, "13800000001", "newpass99");
        assertTrue(StubHost.waitFor(login::isFinishing));
        assertEquals("13800000001", MyApp.currentUser.phone);
    }

    @Test
    public void qqAndWechatAnswerWithoutACrash() {
        // Each third-party button is expected to answer with a toast rather than throw.
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_qq).performClick();
        assertEquals("授权失败", StubHost.toast());
        login.findViewById(R.id.btn_wechat).performClick();
        assertEquals("您还没有安装微信", StubHost.toast());
    }

    @Test
    public void agreementOpensFromTheRegisterScreen() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_registe).performClick();
        RegisteActivity registe = next(login, RegisteActivity.class);
        registe.findViewById(R.id.tv_protocol).performClick();
        WebActivity web = next(registe, WebActivity.class);
        // The agreement page must load the agreement path on the stub server's origin. The loaded
        // URL is read from Robolectric's WebView shadow.
        assertEquals(server.origin() + "/api/agreement/page", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
