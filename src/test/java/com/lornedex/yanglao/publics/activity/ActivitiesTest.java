/*
 * Exercises the activities tab and the screens reached from it against a stub server, with a user
 * logged in through StubHost before each test. Tests open MainActivity, switch to the activities
 * tab and find rows through StubHost.listWith and clickRow, which inflate adapter rows whether or
 * not they are on screen; each started intent is built into the next activity by hand. Outcomes
 * are read from the server's stored data, files and request counts, from toasts and from the
 * collected screen texts.
 */
package com.lornedex.yanglao.publics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lornedex.yanglao.publics.StubHost.screen;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dorrirex.photopick.PhotoUri;
import com.lornedex.stub.StubServer;
import com.lornedex.yanglao.publics.ImagePagerActivity;
import com.lornedex.yanglao.publics.MainActivity;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.StubHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/** Community activities: the tab's pages, joining, comments with an emoji and a photo, the viewer. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server starts before the login, because the login posts to it and saves the user it
        // answers with.
        server = StubHost.startServer();
        StubHost.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the detail screen of the activity titled 重阳登高 from a fresh main window, after waiting
     * until the second page has been loaded.
     */
    private ActivityDetailActivity openFirstActivity() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_activity).performClick();
        android.view.View root = main.getWindow().getDecorView();
        // Ten a page: the twelve activities come in two pages.
        assertTrue(StubHost.waitFor(() -> StubHost.listWith(root, "社区活动12") != null));
        StubHost.clickRow(root, "重阳登高");
        return Robolectric.buildActivity(ActivityDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theTwoPagesAreAskedOnceEachHoweverOftenTheLastRowIsBound() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_activity).performClick();
        assertTrue(StubHost.waitFor(() -> StubHost.listWith(main.getWindow().getDecorView(), "重阳登高") != null));
        ListView list = StubHost.listWith(main.getWindow().getDecorView(), "重阳登高");
        // Rows are read from the wrapped adapter because the list carries header views; position 9
        // is the first page's last row.
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Binding that last row three times must start only one request for the second page.
        for (int i = 0; i < 3; i++) {
            rows.getView(9, null, list);
        }
        assertTrue(StubHost.waitFor(() -> rows.getCount() == 12));
        // Binding row 11, the last of all twelve, again with settles in between must ask nothing
        // more, so the list endpoint stays at two requests.
        for (int i = 0; i < 3; i++) {
            rows.getView(11, null, list);
            StubHost.settle();
        }
        assertEquals(12, rows.getCount());
        assertEquals(2, (int) server.asked.get("/api/activity/list"));
    }

    @Test
    public void joinShowsTheSuccessScreenAndTheCountGoesUp() throws Exception {
        // An activity sent without its createDate keeps its times.
        server.data.getJSONArray("activities").getJSONObject(0).remove("createDate");
        // The first activity's count goes from 3 to 4 on the detail screen before the success
        // screen is checked.
        ActivityDetailActivity detail = openFirstActivity();
        assertTrue(StubHost.waitFor(() -> screen(detail).contains("已报名 3 人")));
        detail.findViewById(R.id.btn_join).performClick();
        assertTrue(StubHost.waitFor(() -> screen(detail).contains("已报名 4 人")));
        ActivityJoinSuccessActivity success = StubHost.next(detail, ActivityJoinSuccessActivity.class);
        // The success screen still shows the start time although createDate was removed from the
        // server's data.
        assertTrue(screen(success).contains("2026-10-01 09:00:00"));
        // One button starts MainActivity; the other only finishes the success screen.
        success.findViewById(R.id.btn_toMain).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        success.findViewById(R.id.btn_backToDetail).performClick();
        assertTrue(success.isFinishing());
    }

    @Test
    public void commentWithAnEmojiAndAPhotoIsListedAndItsPhotoOpens() throws Exception {
        ActivityDetailActivity detail = openFirstActivity();
        assertTrue(StubHost.waitFor(() -> screen(detail).contains("已报名")));
        detail.findViewById(R.id.btn_comment).performClick();
        Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
        // CommentCreateActivity is built from the intent the detail screen started for a result.
        CommentCreateActivity create = Robolectric.buildActivity(CommentCreateActivity.class, request).setup().get();

        // Sending with no text only shows a toast and sends nothing.
        create.findViewById(R.id.sendText).performClick();
        assertEquals("评论内容不能为空", StubHost.toast());

        EditText input = create.findViewById(R.id.edt_comment);
        input.setText("一起去");
        // The cursor goes to the end so the emoji is added after the text, which the server then
        // stores as 一起去[微笑].
        input.setSelection(input.length());
        create.findViewById(R.id.cb_popEmoji).performClick();
        StubHost.settle();
        GridView emojis = (GridView) create.findViewById(R.id.emojiKeyboardLayout).findViewById(R.id.gridView);
        emojis.performItemClick(emojis.getAdapter().getView(0, null, emojis), 0, 0);

        // The picker's result is given by hand: a PhotoUri of a file on disk under the extra name
        // the create screen reads.
        create.findViewById(R.id.iv_addPhoto).performClick();
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        ArrayList<PhotoUri> photos = new ArrayList<>();
        photos.add(new PhotoUri("file://" + new File("stubs/server/files/activity2.png").getAbsolutePath()));
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("EXTRA_PICK_DATA", photos));
        create.findViewById(R.id.sendText).performClick();
        assertTrue(StubHost.waitFor(create::isFinishing));

        // The new comment is the stored list's second entry; its first image name must name a file
        // the server received with data in it.
        JSONObject created = server.data.getJSONArray("activityComments").getJSONObject(1);
        assertEquals("一起去[微笑]", created.getString("content"));
        String photo = created.getJSONArray("imageUrls").getString(0);
        assertTrue(server.files.get(photo).length > 0);

        // A comment with more photos than the row's four places shows the first four.
        server.data.getJSONArray("activityComments").getJSONObject(0).put("imageUrls", new org.json.JSONArray(
                java.util.Collections.nCopies(5, "activity1.png")));
        // The comment list opens from the detail screen, and a tap on another comment's row opens
        // the create screen as a reply to its author.
        detail.findViewById(R.id.tv_allComments).performClick();
        CommentListActivity list = StubHost.next(detail, CommentListActivity.class);
        assertTrue(StubHost.waitFor(() -> StubHost.listWith(list.getWindow().getDecorView(), "一起去") != null));
        StubHost.clickRow(list.getWindow().getDecorView(), "很有意义");
        CommentCreateActivity reply = Robolectric.buildActivity(CommentCreateActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("回复 张三", ((EditText) reply.findViewById(R.id.edt_comment)).getHint().toString());
        ListView comments = StubHost.listWith(list.getWindow().getDecorView(), "一起去");
        // The new comment's first image view opens ImagePagerActivity with the one photo's url,
        // asked for with imageType=o.
        comments.getAdapter().getView(StubHost.rowWith(comments, "一起去"), null, comments).findViewById(R.id.iv_image0).performClick();
        org.robolectric.android.controller.ActivityController<ImagePagerActivity> shown = Robolectric.buildActivity(
                ImagePagerActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible();
        ImagePagerActivity viewer = shown.get();
        assertEquals("1/1", viewer.getSupportActionBar().getTitle().toString());
        assertTrue(viewer.getIntent().getStringArrayListExtra("EXTRA_URLS").get(0).endsWith(photo + "&imageType=o"));

        // A save that ends while the viewer is paused is named and told, and the next save starts.
        ViewGroup page = viewer.findViewById(R.id.rootLayout);
        assertTrue(StubHost.waitFor(() -> page.getChildCount() > 0));
        // The long-press listener is a private field of SubsamplingScaleImageView, read by
        // reflection so the test can call it without touch events.
        java.lang.reflect.Field longPress = com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.class.getDeclaredField("onLongClickListener");
        longPress.setAccessible(true);
        for (int saves = 0; saves < 2; saves++) {
            // The image view times a long press in its own touch handling, then calls this listener.
            ((android.view.View.OnLongClickListener) longPress.get(page.getChildAt(0))).onLongClick(page.getChildAt(0));
            ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            // The viewer is paused right after the save is chosen from the dialog's first item, so
            // the save ends while it is paused.
            shown.pause();
            assertTrue(StubHost.waitFor(() -> StubHost.toast() != null && StubHost.toast().startsWith("图片已保存到:")));
            assertTrue(StubHost.toast().endsWith(".png"));
            // Clearing toasts before resuming lets the second pass see only its own toast.
            org.robolectric.shadows.ShadowToast.reset();
            shown.resume();
        }
    }
}
