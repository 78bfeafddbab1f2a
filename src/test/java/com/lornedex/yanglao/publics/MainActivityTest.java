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
import com.lornedex.yanglao.publics.model.MenuItem2;
import com.lornedex.yanglao.publics.service.ServiceSearchActivity;
import com.lornedex.yanglao.publics.update.AppUpdateService;
import com.lornedex.yanglao.publics.update.CheckUpdateService;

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
        server = StubHost.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String screen() {
        return StubHost.texts(main.getWindow().getDecorView());
    }

    @Test
    public void homeTabFillsFromTheServerAndTheTabsSwitch() throws Exception {
        assertTrue(StubHost.waitFor(() -> screen().contains("助餐服务")));
        assertTrue(screen().contains("日间照料"));

        main.findViewById(R.id.tab_activity).performClick();
        assertTrue(main.findViewById(R.id.tab_activity).isSelected());
        main.findViewById(R.id.tab_discover).performClick();
        main.findViewById(R.id.tab_my).performClick();
        assertFalse(main.getSupportActionBar().isShowing());
        main.findViewById(R.id.tab_home).performClick();
        assertTrue(StubHost.waitFor(() -> main.getSupportActionBar().isShowing()));

        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private String bannerAds() {
        StringBuilder contents = new StringBuilder();
        for (com.lornedex.yanglao.publics.model.Advertisement ad : com.lornedex.yanglao.publics.util.LocalStorage.loadAds(main)) {
            contents.append(ad.content).append('\n');
        }
        return contents.toString();
    }

    @Test
    public void anotherCityChangesTheShownCityAndTheRequestsCity() throws Exception {
        assertTrue(StubHost.waitFor(() -> screen().contains("[杭州敬老月活动]")));
        main.findViewById(R.id.tv_curCity).performClick();
        Intent select = shadowOf(main).getNextStartedActivityForResult().intent;
        CitySelectActivity cities = Robolectric.buildActivity(CitySelectActivity.class, select).setup().get();
        ListView list = (ListView) cities.findViewById(R.id.listView);
        assertTrue(StubHost.waitFor(() -> list.getAdapter().getCount() == 3));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());

        shadowOf(main).receiveResult(select, Activity.RESULT_OK, null);
        assertEquals("宁波市", ((TextView) main.findViewById(R.id.tv_curCity)).getText().toString());
        // The banner turns its pages by itself, so the adverts it holds are read, not the page shown.
        assertTrue(StubHost.waitFor(() -> bannerAds().contains("宁波助餐服务上线")));
        assertFalse(bannerAds().contains("杭州敬老月活动"));
    }

    @Test
    public void eachMenuItemOpensItsScreen() throws Exception {
        RecyclerView recycler = (RecyclerView) main.findViewById(R.id.recyclerView);
        assertTrue(StubHost.waitFor(() -> screen().contains("日间照料")));
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View item = recycler.getChildAt(i);
            if (item.getTag() instanceof MenuItem2) {
                item.performClick();
                opened.add(shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
            }
        }
        assertEquals(Arrays.asList(".service.ServiceListActivity", ".service.ServiceListActivity",
                ".activity.volunteer.VolunteerActivityListActivity", ".login.LoginActivity", ".merchant.MerchantListActivity",
                ".carecenter.supermarket.SupermarketDetailActivity", ".carecenter.CareCenterListActivity"), opened);
    }

    @Test
    public void startPageAdvertIsKeptForTheNextStart() throws Exception {
        EntranceAdvertManager adverts = new EntranceAdvertManager(main);
        assertTrue(StubHost.waitFor(() -> adverts.pickRandomAd().isCached(main)));
        assertEquals(server.origin().length() > 0, adverts.pickRandomAd().getUrl().endsWith("/files/start1.png"));
    }

    @Test
    public void updateCheckShowsTheDialogAndStartsTheDownload() throws Exception {
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CheckUpdateService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildIntentService(CheckUpdateService.class, check).create().handleIntent();
        assertTrue(StubHost.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("修复已知问题"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StubHost.waitFor(() -> AppUpdateService.pendingUpdate != null));
        assertEquals(2, AppUpdateService.pendingUpdate.versionCode);
        assertEquals(AppUpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void searchButtonOpensTheServiceSearch() {
        main.findViewById(R.id.action_search).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ServiceSearchActivity.class.getName(), next.getComponent().getClassName());
    }
}
