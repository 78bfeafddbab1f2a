/*
 * Checks the service and merchant screens against a stub server started for each test; only the
 * detail test logs in. Search is driven through the editor's search action and a hot-word chip,
 * and the history is read back from SearchHistory. The category list is checked for its eleven
 * items across two pages, and for reordering when a SortSelectEvent is posted on the default
 * EventBus, which replaces the list view. The detail and merchant tests read the screen text and
 * follow the intent each screen starts.
 */
package com.lornedex.yanglao.publics.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lornedex.yanglao.publics.StubHost.screen;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.lornedex.stub.StubServer;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.StubHost;
import com.lornedex.yanglao.publics.event.SortSelectEvent;
import com.lornedex.yanglao.publics.merchant.MerchantDetailActivity;
import com.lornedex.yanglao.publics.merchant.MerchantListActivity;
import com.lornedex.yanglao.publics.model.ProductDetail;
import com.lornedex.yanglao.publics.order.OrderCreateActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Services and merchants: search, a category's list sorted and paged, a service's detail, merchants. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The names of the services the list's adapter holds. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Only ProductDetail items are collected, so rows of any other type in the adapter are
        // skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ProductDetail) {
                names.add(((ProductDetail) item).name);
            }
        }
        return names;
    }

    @Test
    public void searchByTypedAndHotWordsKeepsTheHistory() throws Exception {
        ServiceSearchActivity search = Robolectric.buildActivity(ServiceSearchActivity.class).setup().get();
        EditText edit = (EditText) search.findViewById(R.id.editText);
        edit.setText("");
        // Searching with an empty field leaves the scroll view visible, and no results are shown.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, search.findViewById(R.id.scrollView).getVisibility());

        edit.setText("糖尿病");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A typed word runs the search, and the results include a matching service.
        assertTrue(StubHost.waitFor(() -> screen(search).contains("糖尿病餐")));

        edit.setText("");
        ((ViewGroupFinder) () -> search.findViewById(R.id.hotFlexboxLayout)).child("助餐").performClick();
        assertTrue(StubHost.waitFor(() -> names((ListView) search.findViewById(R.id.listView)).contains("老年营养餐")));
        // History lists the latest search first: the hot word, then the word typed earlier.
        assertEquals("[助餐, 糖尿病]", SearchHistory.getInstance(search).getAll().toString());
    }

    /** Finds a text view by its text below a view group. */
    interface ViewGroupFinder {
        View root();

        /**
         * Returns the first match. findViewsWithText with FIND_VIEWS_WITH_TEXT matches text that
         * contains the given string, ignoring case, and get(0) throws IndexOutOfBoundsException
         * when nothing matches.
         */
        default View child(String text) {
            ArrayList<View> found = new ArrayList<>();
            root().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return found.get(0);
        }
    }

    @Test
    public void categoryListSortsByPriceAndPages() throws Exception {
        // The category travels as an object extra whose id, c1, selects the list.
        Intent intent = new Intent().putExtra("EXTRA_CATEGORY", new ProductDetail.ProductCategory("c1", "助餐"));
        ServiceListActivity services = Robolectric.buildActivity(ServiceListActivity.class, intent).setup().get();
        // Ten a page: showing the tenth row loads the second page with the eleventh.
        assertTrue(StubHost.waitFor(() -> services.findViewById(R.id.listView) != null
                && names((ListView) services.findViewById(R.id.listView)).size() == 11));
        ListView list = (ListView) services.findViewById(R.id.listView);

        // Posting a sort event rebuilds the list. The wait needs a different ListView instance as
        // well as eleven names again, so the old list cannot satisfy it.
        EventBus.getDefault().post(new SortSelectEvent("价格从低到高", 1));
        assertTrue(StubHost.waitFor(() -> services.findViewById(R.id.listView) != list
                && names((ListView) services.findViewById(R.id.listView)).size() == 11));
        // With price low to high, the cheapest service comes first.
        assertEquals("早餐送餐", names((ListView) services.findViewById(R.id.listView)).get(0));

        EventBus.getDefault().post(new SortSelectEvent("价格从高到低", 2));
        StubHost.settle();
        // The first name is checked inside the wait, since the count of eleven also holds before
        // the new order arrives.
        assertTrue(StubHost.waitFor(() -> names((ListView) services.findViewById(R.id.listView)).size() == 11
                && "节日套餐".equals(names((ListView) services.findViewById(R.id.listView)).get(0))));
    }

    @Test
    public void serviceDetailShowsPricesAndEvaluationsAndLeadsToTheOrder() throws Exception {
        // Logged in, so the create button goes on to the order screen checked below.
        StubHost.login("13800000001", "123456");
        ServiceDetailActivity detail = Robolectric.buildActivity(ServiceDetailActivity.class,
                new Intent().putExtra("EXTRA_ID", "s1")).setup().get();
        assertTrue(StubHost.waitFor(() -> screen(detail).contains("老年营养餐")));
        // The price is shown with two decimals and a per-unit suffix, next to the stored
        // evaluation text.
        assertTrue(screen(detail).contains("¥15.00/份"));
        assertTrue(screen(detail).contains("饭菜可口，送餐准时"));

        detail.findViewById(R.id.btn_create).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderCreateActivity.class.getName(), next.getComponent().getClassName());
        // The whole service is passed on as a serializable extra, and its id must be s1.
        assertEquals("s1", ((ProductDetail) next.getSerializableExtra("EXTRA_SERVICE")).id);
    }

    @Test
    public void merchantsListAndOneOpensWithItsServices() throws Exception {
        MerchantListActivity merchants = Robolectric.buildActivity(MerchantListActivity.class).setup().get();
        assertTrue(StubHost.waitFor(() -> screen(merchants).contains("颐养餐厅")));
        ArrayList<View> found = new ArrayList<>();
        merchants.getWindow().getDecorView().findViewsWithText(found, "颐养餐厅", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // Climbs from the matching text view to the list's direct child, the row view, which
        // performItemClick needs along with the row's position.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent next = shadowOf(merchants).getNextStartedActivity();
        MerchantDetailActivity merchant = Robolectric.buildActivity(MerchantDetailActivity.class, next).setup().get();
        assertTrue(StubHost.waitFor(() -> screen(merchant).contains("老年营养餐")));
        assertTrue(screen(merchant).contains("电话：0571-88880001"));
        // A service listed for another merchant must not appear, so the page shows only this
        // merchant's services.
        assertFalse(screen(merchant).contains("日常保洁"));
    }
}
