package com.lornedex.yanglao.publics;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornedex.stub.StubServer;

/**
 * The host's part for tests and the start: the stub server on a free port with the API host setting
 * pointed at it, the main looper run while loopj answers, and the screen's visible texts.
 */
public final class StubHost {
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer().start();
        // Set after start, so the origin holds the port the server got.
        System.setProperty("yanglao.api.host", server.origin());
        return server;
    }

    /** Logs the app in as the user, through the server's login and the detail it answers. */
    public static void login(String phone, String password) throws Exception {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("actionId", "0106");
        params.put("username", phone);
        // The password is sent as its MD5, not as typed.
        params.put("password", com.lornedex.yanglao.publics.util.Md5Utils.md5(password));
        login("http://203.0.113.10:10390/api/blrapp/doAction", params);
    }

    /** Logs the app in by the SMS code the server sends to the phone. */
    public static void loginByCode(StubServer server, String phone) throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.loopj.android.http.RequestParams ask = new com.loopj.android.http.RequestParams();
        // The phone is encrypted only for asking the code; it goes plain with the code below.
        ask.put("phone", com.lornedex.yanglao.publics.util.PhoneEncryptor.encrypt(phone));
        com.lornedex.yanglao.publics.common.http.ApiClient.postRequest(app, "http://203.0.113.10:10390/api/user/login/getVerifycode", ask,
                new com.lornedex.yanglao.publics.common.http.ApiResponseHandler(app));
        // The stub records the code it sends; the login waits until there is one.
        waitFor(() -> server.verifyCode("login", phone) != null);
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("phone", phone);
        params.put("verifycode", server.verifyCode("login", phone));
        login("http://203.0.113.10:10390/api/user/login", params);
    }

    private static void login(String url, com.loopj.android.http.RequestParams params) throws Exception {
        final android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // An array, so the anonymous handlers can set it from inside.
        final boolean[] done = new boolean[1];
        com.lornedex.yanglao.publics.common.http.ApiClient.postRequest(app, url, params,
                new com.lornedex.yanglao.publics.common.http.ApiResponseHandler(app) {
                    @Override
                    public void onSuccessData(org.json.JSONObject data) {
                        // The login answer alone does not fill the user; its detail is fetched
                        // next, and only that success marks done.
                        com.lornedex.yanglao.publics.common.http.ApiClient.getRequest(app, "http://203.0.113.10:10390/api/user/detail",
                                new com.lornedex.yanglao.publics.common.http.ApiResponseHandler(app) {
                                    @Override
                                    public void onSuccessData(org.json.JSONObject detail) {
                                        MyApp.currentUser = new com.lornedex.yanglao.publics.model.UserProfile(detail.optJSONObject("data"));
                                        com.lornedex.yanglao.publics.util.LocalStorage.saveAccount(app, MyApp.currentUser);
                                        done[0] = true;
                                    }
                                });
                    }
                });
        // A failed login or detail request leaves done false, so this throws after ten seconds.
        if (!waitFor(() -> done[0])) {
            throw new IllegalStateException("login failed");
        }
    }

    /** Runs the main looper until the condition holds, ten seconds at most. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give ten seconds of looper time; the sleep gives loopj's threads
        // real time to answer.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // The looper runs once before the first check, even when the condition already holds.
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Lets the main looper and the server's answers run for a moment. */
    public static void settle() throws InterruptedException {
        // Ten rounds: 500 ms of looper time and about 200 ms asleep, with no condition to stop
        // early.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The text of the last toast ToastUtil showed. */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Null when no toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    /** The list under root one of whose rows, shown or not, has the text; null when none has. */
    public static android.widget.ListView listWith(View root, String text) {
        // Matched by its adapter's rows, so rows scrolled out of the list's children still count.
        if (root instanceof android.widget.ListView && rowWith((android.widget.ListView) root, text) >= 0) {
            return (android.widget.ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.widget.ListView found = listWith(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The position of the list's row that has the text, or -1. */
    public static int rowWith(android.widget.ListView list, String text) {
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            // Each row is built fresh with no view to reuse; only its texts are read.
            View row = adapter.getView(i, null, list);
            if (row != null) {
                row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            }
            if (!found.isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks the row that has the text in a list under root. */
    public static void clickRow(View root, String text) {
        clickRow(listWith(root, text), text);
    }

    public static void clickRow(android.widget.ListView list, String text) {
        int position = rowWith(list, text);
        // A row with the text is required; rowWith gives -1 when none has it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The texts of the shown views under root, in order. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView's text comes before its description; an empty TextView falls back to its
        // description, shown in brackets like "[杭州敬老月活动]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view.getContentDescription() != null) {
            out.append('[').append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts of the activity's shown views, in order. */
    public static String screen(android.app.Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The activity that from started last, of the type, created and shown. */
    public static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        // The type is checked before the activity is built from the intent.
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the text into the activity's field of the id. */
    public static void type(android.app.Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        // A PasswordEditText is tested before the plain EditText cast and takes the text through
        // its own setText.
        if (view instanceof com.lornedex.yanglao.publics.ui.widget.PasswordEditText) {
            ((com.lornedex.yanglao.publics.ui.widget.PasswordEditText) view).setText(text);
        } else {
            ((android.widget.EditText) view).setText(text);
        }
    }

    /** Presses the positive button of the dialog shown last. */
    public static void confirm() throws InterruptedException {
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper runs after the tap, so the button's handler and its requests take effect.
        settle();
    }
}
