/*
 * Drives MainActivity under Robolectric against a stub server started fresh for each test, reading
 * results from the server's data and request counts, from the visible texts StubHost collects and
 * from the intents the shadow activity records. Each test builds the activity in setUp once the
 * location permissions are granted, then runs the main looper through StubHost.waitFor until
 * loopj's answers arrive. Helpers read the banner's cached adverts and the page in view, pick a
 * city through CitySelectActivity's result, and count the indicator dots. The tests cover the home
 * tab and tab switching, city changes, refreshes, menu items, the start-page advert, the update
 * dialog and search.
 */
package com.lornedex.yanglao.publics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedex.stub.StubServer;
import com.lornedex.yanglao.publics.model.HomeMenuItem;
import com.lornedex.yanglao.publics.service.ServiceSearchActivity;
import com.lornedex.yanglao.publics.update.AppUpdateService;
import com.lornedex.yanglao.publics.update.CheckUpdateService;
import com.lornedex.yanglao.publics.util.LocalStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main window: the home tab from the server, the tabs, the city, search, back twice. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // startServer points the yanglao.api.host property at the new server, so it runs before
        // the activity is built and sends its first requests.
        server = StubHost.startServer();
        // Both location permissions are granted to the application before setup() runs the
        // activity's whole creation, so whatever it checks at startup already finds them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so each one is stopped here.
        server.stop();
    }

    /**
     * Visible texts, and bracketed content descriptions, of the whole window in view order, as
     * StubHost.texts collects them.
     */
    private String screen() {
        return StubHost.texts(main.getWindow().getDecorView());
    }

    @Test
    public void homeTabFillsFromTheServerAndTheTabsSwitch() throws Exception {
        // The home tab fills only after the server answers, so the looper runs until the service
        // names appear.
        assertTrue(StubHost.waitFor(() -> screen().contains("助餐服务")));
        assertTrue(screen().contains("日间照料"));

        main.findViewById(R.id.tab_activity).performClick();
        assertTrue(main.findViewById(R.id.tab_activity).isSelected());
        main.findViewById(R.id.tab_discover).performClick();
        main.findViewById(R.id.tab_my).performClick();
        // On the my tab the action bar is hidden; going back to home shows it again, after the
        // looper has run.
        assertFalse(main.getSupportActionBar().isShowing());
        main.findViewById(R.id.tab_home).performClick();
        assertTrue(StubHost.waitFor(() -> main.getSupportActionBar().isShowing()));

        // The first back press leaves the activity open; the second, right after it, finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Joins the content of each advert LocalStorage holds, one per line, so a test can tell which
     * city's adverts were cached last by the first one.
     */
    private String bannerAds() {
        StringBuilder contents = new StringBuilder();
        for (com.lornedex.yanglao.publics.model.Advertisement ad : LocalStorage.loadAds(main)) {
            contents.append(ad.content).append('\n');
        }
        return contents.toString();
    }

    /** The advert of the banner's page in view, or null when it shows none. */
    private String bannerPage() {
        // A page counts as in view when its left edge equals the banner's scroll offset and it has
        // been laid out with a width, so pages scrolled aside or not yet measured are skipped.
        android.view.ViewGroup banner = (android.view.ViewGroup) main.findViewById(R.id.banner);
        for (int i = 0; i < banner.getChildCount(); i++) {
            View page = banner.getChildAt(i);
            if (page.getLeft() == banner.getScrollX() && page.getWidth() > 0) {
                return String.valueOf(page.getContentDescription());
            }
        }
        return null;
    }

    private void pickCity(int position) throws Exception {
        // A tap on the city label starts CitySelectActivity for a result; Robolectric only records
        // that intent, so it is built into a real activity here.
        main.findViewById(R.id.tv_curCity).performClick();
        Intent select = shadowOf(main).getNextStartedActivityForResult().intent;
        CitySelectActivity cities = Robolectric.buildActivity(CitySelectActivity.class, select).setup().get();
        ListView list = (ListView) cities.findViewById(R.id.listView);
        // The list fills from the server, so the test waits for its three rows before clicking the
        // given position.
        assertTrue(StubHost.waitFor(() -> list.getAdapter().getCount() == 3));
        list.performItemClick(list.getChildAt(position), position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        // The result is handed back to MainActivity by hand, with no data intent, since the two
        // activities are separate Robolectric controllers.
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, null);
    }

    @Test
    public void anotherCityChangesTheShownCityAndTheRequestsCity() throws Exception {
        // The banner shows adverts as content descriptions, so the bracketed text marks the first
        // city's advert on screen.
        assertTrue(StubHost.waitFor(() -> screen().contains("[杭州敬老月活动]")));
        // A rebound banner showed no page about one switch in three; eight switches back and forth.
        for (int n = 1; n <= 8; n++) {
            // Odd n picks row 1 and even n row 0: n = 1 goes to 宁波市, n = 2 back to 杭州市, and n = 8
            // ends on 杭州市.
            pickCity(n % 2);
            String city = n % 2 == 1 ? "宁波市" : "杭州市", advert = n % 2 == 1 ? "宁波助餐服务上线" : "杭州敬老月活动";
            assertEquals(city, ((TextView) main.findViewById(R.id.tv_curCity)).getText().toString());
            // The cached adverts change only after the server answers for the new city; settle
            // then lets the banner rebind before the page in view is checked, with the city name
            // as the failure message.
            assertTrue(StubHost.waitFor(() -> bannerAds().startsWith(advert)));
            StubHost.settle();
            assertEquals(city, advert, bannerPage());
        }
        // Having ended on 杭州市, no advert of the other city may remain in the cache.
        assertFalse(bannerAds().contains("宁波助餐服务上线"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp")
    public void aRefreshLeavesNothingOfTheFormerAdvertsAndServicesShown() throws Exception {
        // A screen tall enough for the whole home tab: the refresh binds its shown rows again.
        assertTrue(StubHost.waitFor(() -> screen().contains("糖尿病餐") && dots() > 1));
        // The server now answers with no adverts and without the second item of the first service
        // plate, so the refresh must drop both from the screen.
        server.data.put("ads", new org.json.JSONArray());
        server.data.getJSONArray("servicePlates").getJSONObject(0).getJSONArray("items").remove(1);
        // The refresh is called directly on the HomeFragment, found among the activity's
        // fragments.
        for (android.support.v4.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof com.lornedex.yanglao.publics.home.HomeFragment) {
                ((com.lornedex.yanglao.publics.home.HomeFragment) tab).onRefresh();
            }
        }
        // Each endpoint must have been asked twice, once at startup and once by the refresh,
        // before the screen is checked.
        assertTrue(StubHost.waitFor(() -> server.asked.get("/api/index/service") == 2 && server.asked.get("/api/ad/list") == 2));
        StubHost.settle();
        assertFalse(screen().contains("糖尿病餐"));
        assertTrue(screen().contains("老年营养餐"));
        // With no adverts, no indicator dot from the earlier banner may be left.
        assertEquals(0, dots());
    }

    /** The banner indicator's dots. */
    private int dots() {
        // The dots are the children of the layout inside the indicator view.
        return ((android.view.ViewGroup) main.findViewById(R.id.indicator).findViewById(R.id.layout)).getChildCount();
    }

    @Test
    public void eachMenuItemOpensItsScreen() throws Exception {
        // Only rows tagged with a HomeMenuItem are clicked, and each click's started activity is
        // recorded by its short class name.
        RecyclerView recycler = (RecyclerView) main.findViewById(R.id.recyclerView);
        assertTrue(StubHost.waitFor(() -> screen().contains("日间照料")));
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View item = recycler.getChildAt(i);
            if (item.getTag() instanceof HomeMenuItem) {
                item.performClick();
                opened.add(shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
            }
        }
        // Seven menu items are expected, in the recycler's child order; the first two open the
        // same service list screen.
        assertEquals(Arrays.asList(".service.ServiceListActivity", ".service.ServiceListActivity",
                ".activity.volunteer.VolunteerActivityListActivity", ".login.LoginActivity", ".merchant.MerchantListActivity",
                ".carecenter.supermarket.SupermarketDetailActivity", ".carecenter.CareCenterListActivity"), opened);
    }

    @Test
    public void startPageAdvertIsShownAtTheNextStartAndATapOpensItsTarget() throws Exception {
        // A manager built on the activity reports whether the start-page advert the main window
        // fetched has been cached; the test waits until it has.
        EntranceAdvertManager adverts = new EntranceAdvertManager(main);
        assertTrue(StubHost.waitFor(() -> adverts.pickRandomAd().isCached(main)));

        // The next EntranceActivity finds the cached advert, shows it as the content's first child
        // and stays open rather than finishing at once.
        EntranceActivity next = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        android.widget.ImageView image = (android.widget.ImageView) ((android.view.ViewGroup) next.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(image.getDrawable() != null);
        assertFalse(next.isFinishing());
        // The tap starts MainActivity with the advert's target, and MainActivity in turn starts
        // ActivityDetailActivity for the activity number AC001.
        image.performClick();
        MainActivity over = StubHost.next(next, MainActivity.class);
        Intent detail = shadowOf(over).getNextStartedActivity();
        assertEquals(com.lornedex.yanglao.publics.activity.ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("AC001", detail.getStringExtra("EXTRA_ACNUM"));
        android.app.Activity shown = Robolectric.buildActivity(com.lornedex.yanglao.publics.activity.ActivityDetailActivity.class, detail).setup().get();
        // The theme is in the list's header, which the list may have scrolled out of its children.
        assertTrue(StubHost.waitFor(() -> StubHost.listWith(shown.getWindow().getDecorView(), "重阳登高") != null));

        // Without a tap the main window follows, with no target; a tap on an advert with a link opens it.
        EntranceActivity untouched = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        // Without a tap the entrance finishes on its own once the looper runs, and the main window
        // it starts opens nothing further.
        assertTrue(StubHost.waitFor(untouched::isFinishing));
        assertEquals(null, shadowOf(StubHost.next(untouched, MainActivity.class)).getNextStartedActivity());
        // A saved advert with a link replaces the cache, reusing the cached image url, so the tap
        // leads to WebActivity on that link.
        EntranceAdvertManager.AdvertItem linked = new EntranceAdvertManager.AdvertItem(new org.json.JSONObject()
                .put("url", adverts.pickRandomAd().getUrl()).put("title", "欢迎").put("link", server.origin() + "/api/agreement/page"));
        LocalStorage.saveEntranceAdverts(main, new ArrayList<>(Arrays.asList(linked)));
        EntranceActivity withLink = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        ((android.view.ViewGroup) withLink.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Intent web = shadowOf(StubHost.next(withLink, MainActivity.class)).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.origin() + "/api/agreement/page", web.getStringExtra("EXTRA_URL"));

        // With no cached advert the main window comes at once.
        LocalStorage.saveEntranceAdverts(main, new ArrayList<>());
        // With an empty saved list the entrance finishes already during setup.
        EntranceActivity first = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        assertTrue(first.isFinishing());
        StubHost.next(first, MainActivity.class);

        // A server that holds no start adverts answers without data: the main window starts and caches none.
        server.data.remove("startAds");
        // The count taken before the new main window is built lets the wait below see that
        // window's own request.
        int asked = server.asked.get("/api/startpager/ad");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(StubHost.waitFor(() -> server.asked.get("/api/startpager/ad") > asked));
        StubHost.settle();
        // An answer without data must leave the cache with no advert to pick.
        assertFalse(new EntranceAdvertManager(again).pickRandomAd().isCached(again));
    }

    @Test
    public void updateCheckShowsTheDialogAndStartsTheDownload() throws Exception {
        // Building MainActivity in setUp started CheckUpdateService; Robolectric only records the
        // intent, so the service is built and its intent handled by hand.
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CheckUpdateService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildIntentService(CheckUpdateService.class, check).create().handleIntent();
        assertTrue(StubHost.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("修复已知问题"));

        // The write permission is granted only now, just before the positive button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pending update carries versionCode 2 from the server's answer, and AppUpdateService
        // is the service started next.
        assertTrue(StubHost.waitFor(() -> AppUpdateService.pendingUpdate != null));
        assertEquals(2, AppUpdateService.pendingUpdate.versionCode);
        assertEquals(AppUpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void searchButtonOpensTheServiceSearch() {
        // The search action is a view found by id in the activity, so a plain click on it starts
        // the search screen.
        main.findViewById(R.id.action_search).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ServiceSearchActivity.class.getName(), next.getComponent().getClassName());
    }
}
