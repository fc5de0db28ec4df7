/*
 * Robolectric tests that put FetchFragment into a bare FragmentActivity after a login and drive
 * its two order lists. They switch to the right-hand list and check its orders, its prompt and the
 * detail it opens. They check that the list recovers after refused requests, and that the left
 * list fragment goes away with the tab. Every test starts with logInAndShow, which commits the
 * fragment and settles before any view is looked up.
 */
package com.calvedor.sender.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.calvedor.sender.AppTest;
import com.calvedor.sender.R;
import com.calvedor.sender.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static com.calvedor.sender.fragment.PickUpTabTest.assertReadyAfterRefusals;
import static com.calvedor.sender.fragment.PickUpTabTest.list;
import static com.calvedor.sender.fragment.PickUpTabTest.row;
import static com.calvedor.sender.fragment.PickUpTabTest.sizeIs;
import static com.calvedor.sender.fragment.PickUpTabTest.waitForOrders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The earlier pick-up tab, FetchFragment, hosted as the main screen hosts a tab fragment. */
@Config(qualifiers = "w400dp-h1600dp")
public class EarlierFetchFragmentTest extends AppTest {

    /** Logs in and shows the tab in a host activity. */
    static FetchFragment logInAndShow() {
        // Called for its login; the intent it returns is not used here.
        logInIntent(USER, PASSWORD);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FetchFragment fetch = new FetchFragment();
        // Adding at android.R.id.content puts the tab's views in the host's own tree, so
        // host.findViewById reaches them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fetch).commit();
        settle();
        return fetch;
    }

    @Test
    public void itsRightTitleShowsTheOrdersBeingFetched() {
        FetchFragment fetch = logInAndShow();
        FragmentActivity host = fetch.getActivity();
        // Waiting for the left list's orders makes sure the tab has loaded before the title is
        // switched.
        waitForOrders(list(fetch.orderLeftFragment), "LD1001", "LD1002");

        host.findViewById(R.id.title_order_right).performClick();
        settle();
        // After the click the right title is disabled and the left one enabled, which marks the
        // right list as current.
        assertFalse(host.findViewById(R.id.title_order_right).isEnabled());
        assertTrue(host.findViewById(R.id.title_orider_left).isEnabled());
        XListView fetching = list(fetch.orderRightFragment);
        waitForOrders(fetching, "LD1008", "LD1009", "LD1006", "LD1007", "LD1004", "LD1005");
        assertEquals("今日共" + dueToday("1004", "1005", "1006", "1007", "1008", "1009") + "单取件中",
                ((TextView) fetch.orderRightFragment.getView().findViewById(R.id.tv_home_prompt)).getText().toString());

        View row = row(fetching, "LD1006");
        fetching.performItemClick(row, fetching.getPositionForView(row), 0);
        assertOpensDetail(host, "LD1006");
    }

    @Test
    public void fetchingListIsReadyAgainAfterTheServerRefusesAPageOrARefresh() {
        // Eleven copies of order 1004 give the fetching list more orders than the ten rows waited
        // for below.
        backend.copyOrder("1004", 11);
        FetchFragment fetch = logInAndShow();
        fetch.getActivity().findViewById(R.id.title_order_right).performClick();
        settle();
        XListView list = list(fetch.orderRightFragment);
        waitFor(sizeIs(list, 10));
        forgetSessions();
        assertReadyAfterRefusals(list);
    }

    @Test
    public void itsListsLeaveWithTheTabWhenTheHostRemovesIt() {
        FetchFragment fetch = logInAndShow();
        assertTrue(fetch.orderLeftFragment.isAdded());
        fetch.getFragmentManager().beginTransaction().remove(fetch).commit();
        settle();
        // The left list is removed along with the tab, so it belongs to the tab and not to the
        // host.
        assertFalse(fetch.orderLeftFragment.isAdded());
    }
}
