/*
 * Covers the discover tab of MainActivity and the care-centre list under Robolectric, against the
 * server StubHost starts for each test. The tests open screens as a user would, wait for rows
 * loaded from the server and click them, then build each started activity from its recorded intent
 * to check its contents. clickRow and listed are shorthands over the window's decor view. Effects
 * on the server, such as an article's hit count, are read from server.data.
 */
package com.lornedex.yanglao.publics.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lornedex.yanglao.publics.StubHost.screen;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lornedex.stub.StubServer;
import com.lornedex.yanglao.publics.MainActivity;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.StubHost;
import com.lornedex.yanglao.publics.carecenter.CareCenterDetailActivity;
import com.lornedex.yanglao.publics.carecenter.CareCenterListActivity;
import com.lornedex.yanglao.publics.carecenter.supermarket.SupermarketDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The discover tab: articles page by page, organisations searched by area, care centres. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void clickRow(Activity activity, String text) {
        StubHost.clickRow(activity.getWindow().getDecorView(), text);
    }

    private static boolean listed(Activity activity, String text) {
        return StubHost.listWith(activity.getWindow().getDecorView(), text) != null;
    }

    /**
     * Settling after the tab click lets pending work from the switch run before a test starts
     * waiting on its rows.
     */
    private MainActivity openDiscoverTab() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_discover).performClick();
        StubHost.settle();
        return main;
    }

    @Test
    public void articlesPageOnAndOneOpens() throws Exception {
        MainActivity main = openDiscoverTab();
        View root = main.getWindow().getDecorView();
        assertTrue(StubHost.waitFor(() -> StubHost.listWith(root, "养老资讯第1期") != null));
        ListView list = StubHost.listWith(root, "养老资讯第1期");
        // Ten a page: the twelve news come in two pages, and the footer follows them.
        assertTrue(StubHost.waitFor(() -> StubHost.rowWith(list, "养老资讯第12期") == 11));

        clickRow(main, "养老资讯第1期");
        DiscoverDetailActivity detail = Robolectric.buildActivity(DiscoverDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(StubHost.waitFor(() -> screen(detail).contains("养老资讯第1期")));
        // The hit count is checked after the detail opens, so viewing an article must reach the
        // server.
        assertEquals(11, server.data.getJSONArray("articles").getJSONObject(0).getInt("hits"));
    }

    @Test
    public void organisationsAreSearchedByAreaAndOneOpens() throws Exception {
        MainActivity main = openDiscoverTab();
        ((ViewPager) main.findViewById(R.id.pagerFragmentDiscover)).setCurrentItem(2);
        // Both organisations must be listed before filtering, so that one of them disappearing
        // later means something.
        assertTrue(StubHost.waitFor(() -> listed(main, "拱墅康养中心") && listed(main, "西湖颐养院")));

        // The area button brings up a district list and then a street list, each filled from the
        // server, and the rows checked lie past position 0.
        main.findViewById(R.id.btn_area).performClick();
        StubHost.settle();
        ListView districts = (ListView) main.findViewById(R.id.districtListView);
        assertTrue(StubHost.waitFor(() -> StubHost.rowWith(districts, "拱墅区") > 0));
        StubHost.clickRow(districts, "拱墅区");
        ListView streets = (ListView) main.findViewById(R.id.streetListView);
        assertTrue(StubHost.waitFor(() -> StubHost.rowWith(streets, "米市巷街道") > 0));
        StubHost.clickRow(streets, "米市巷街道");
        // The filter is shown to work by 西湖颐养院 leaving the list, while the organisation clicked
        // below is still there.
        assertTrue(StubHost.waitFor(() -> !listed(main, "西湖颐养院")));

        clickRow(main, "拱墅康养中心");
        ElderOrgDetailActivity org = Robolectric.buildActivity(ElderOrgDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(StubHost.waitFor(() -> screen(org).contains("刘主任")));
        assertTrue(screen(org).contains("12人"));
    }

    @Test
    public void careCentreOpensAndLeadsToItsSupermarket() throws Exception {
        CareCenterListActivity centres = Robolectric.buildActivity(CareCenterListActivity.class).setup().get();
        assertTrue(StubHost.waitFor(() -> listed(centres, "米市巷日间照料中心")));
        clickRow(centres, "米市巷日间照料中心");
        CareCenterDetailActivity centre = Robolectric.buildActivity(CareCenterDetailActivity.class,
                shadowOf(centres).getNextStartedActivity()).setup().get();
        assertTrue(StubHost.waitFor(() -> screen(centre).contains("陈站长")));

        // The supermarket entry passes its market id, sm1, the one SupermarketTest opens directly.
        centre.findViewById(R.id.supermarketItem).performClick();
        Intent supermarket = shadowOf(centre).getNextStartedActivity();
        assertEquals(SupermarketDetailActivity.class.getName(), supermarket.getComponent().getClassName());
        assertEquals("sm1", supermarket.getStringExtra("EXTRA_ID"));
    }
}
