/*
 * Checks the Retailer's report screens: the paged recharge and bill history with its tabs, search
 * and pull-to-refresh, complaints filed from a history row, the operator commission report and the
 * commission rate list. Each test first puts data on the backend through postAs, as another device
 * would, and only then logs in, so the screens find that data on their first request. The
 * history's selected tab is kept in a static field of frag_recharge_history_retailer, and
 * history() clears it so each test starts on the default tab. Several tests leave a screen while
 * its request is open, then check that its loader, window flag or stored data still settle.
 */
package syveren.multiple.services.fragment.Retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import backend.Backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.AppTest;
import syveren.multiple.services.R;
import syveren.multiple.services.adapters.Retailer.complain_retailer_adapter;
import syveren.multiple.services.adapters.others.complain_other_adapter;
import syveren.multiple.services.fragment.common.commisionRate;

public class RetailerReportsTest extends AppTest {

    /**
     * Set by loginAs inside each test before open is called; open itself does not log in.
     */
    Dashboard dashboard;

    /** Recharges made as from another device of the Retailer: main-balance ones on operator 1, bills on operator 5. */
    void recharge(String operator, String number, String amount) throws Exception {
        // postAs sends the call with the Retailer's login, bypassing the app's screens; operator
        // and amount are sent as strings.
        postAs(RETAILER, RETAILER_PASS, "OperatorRecharge", new JSONObject().put("operator", operator).put("mobileNumber", number).put("amount", amount));
    }

    void rechargesAndBills() throws Exception {
        // Eleven of each, one more than the ten rows the history shows at first, so one scroll has
        // a second page to load: mobiles 9876500010 to 9876500020 and bills GAS100 to GAS110.
        for (int i = 0; i < 11; i++) {
            recharge("1", "98765000" + (10 + i), "10");
            recharge("5", "GAS" + (100 + i), "20");
        }
    }

    <T extends Fragment> T open(int item, Class<T> screen) {
        click(dashboard, item);
        return shown(dashboard, R.id.frame, screen);
    }

    /** The history as on a fresh start of the app (its last tab is kept in a static field). */
    frag_recharge_history_retailer history() {
        // Clearing the static tab before opening makes the screen start on its default tab,
        // whatever an earlier test left there.
        frag_recharge_history_retailer.request_for = null;
        return open(R.id.recharge_report, frag_recharge_history_retailer.class);
    }

    /** Pulls the history down to refresh it. */
    static void refresh(frag_recharge_history_retailer history) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(history.getView().findViewById(R.id.swipe_refresh_layout), "mListener")).onRefresh();
    }

    @Test
    public void historyTabsPageOnScrollAndRefresh() throws Exception {
        rechargesAndBills();
        dashboard = loginAs(RETAILER, RETAILER_PASS);
        frag_recharge_history_retailer history = history();
        // Newest first: row 0 is the last mobile sent, 9876500020, on operator 1; the scroll then
        // loads the eleventh, 9876500010, at row 10.
        RecyclerView rv = rows(history, 10);
        assertEquals("9876500020", text(row(rv, 0), R.id.number));
        assertEquals("Airtel", text(row(rv, 0), R.id.operator));
        rv.scrollBy(0, 100000);
        rows(history, 11);
        assertEquals("9876500010", text(row(rows(history, 11), 10), R.id.number));

        // A recharge made after the list loaded appears only once refresh reloads from the first
        // page, which puts the list back to ten rows with the new one on top.
        recharge("1", "9811111111", "15");
        refresh(history);
        waitFor(() -> text(row(rows(history, 10), 0), R.id.number).equals("9811111111"));

        // The utility tab lists the bills under operator GAS and hides the complaint button Btn on
        // their rows; paging again reaches GAS100, the oldest, at row 10.
        click(dashboard, R.id.utility);
        rv = rows(history, 10);
        assertEquals("GAS", text(row(rv, 0), R.id.operator));
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.Btn).getVisibility());
        rv.scrollBy(0, 100000);
        assertEquals("GAS100", text(row(rows(history, 11), 10), R.id.number));
    }

    @Test
    public void searchRechargeByNumber() throws Exception {
        rechargesAndBills();
        // A second recharge to 9876500012 gives that number two matches, with the newer Rs. 25 one
        // listed first.
        recharge("1", "9876500012", "25");
        dashboard = loginAs(RETAILER, RETAILER_PASS);
        frag_recharge_history_retailer history = history();
        rows(history, 10);
        EditText search = history.getView().findViewById(R.id.searchview);
        // A three-digit query is refused with a snackbar.
        search.setText("123");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForSnackbar(dashboard, "Please enter a valid number.");
        search.setText("9876500012");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView rv = rows(history, 2);
        assertEquals("₹25.00", text(row(rv, 0), R.id.amount));
        assertEquals("9876500012", text(row(rv, 1), R.id.number));

        // Refresh drops the search: the full list comes back and pages to 12 rows, the eleven Rs.
        // 10 recharges plus the Rs. 25 one.
        refresh(history);
        rows(history, 10).scrollBy(0, 100000);
        rows(history, 12);

        // After a search, tapping either tab shows that tab's whole list again and pages to its
        // end: 12 mobile recharges or 11 bills.
        for (int tab : new int[]{R.id.defaulttab, R.id.utility}) {
            search.setText("9876500012");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            rows(history, 2);
            click(dashboard, tab);
            scrollToEnd(rows(history, 10));
            rows(history, tab == R.id.utility ? 11 : 12);
        }
    }

    @Test
    public void pagingGoesOnAfterAFailedPage() throws Exception {
        rechargesAndBills();
        // Eleven complaints, with an empty rechargeId, give the complaint list the same 11 rows as
        // each history tab, the count each failThenPage call is given.
        for (int i = 0; i < 11; i++) {
            postAs(RETAILER, RETAILER_PASS, "AddComplains", new JSONObject().put("rechargeId", "").put("complain", "Complaint " + i));
        }
        dashboard = loginAs(RETAILER, RETAILER_PASS);
        complaint_list_retailer complaints = open(R.id.complain_list_ret, complaint_list_retailer.class);
        failThenPage(complaints, 11);
        frag_recharge_history_retailer history = history();
        failThenPage(history, 11);
        click(dashboard, R.id.utility);
        failThenPage(history, 11);
    }

    @Test
    public void complainAboutARechargeThenSeeItInMyComplaints() throws Exception {
        recharge("1", "9812345678", "50");
        dashboard = loginAs(RETAILER, RETAILER_PASS);
        frag_recharge_history_retailer history = history();
        // Btn on a mobile recharge row opens the complaint form for that recharge.
        assertTrue(row(rows(history, 1), 0).findViewById(R.id.Btn).performClick());
        shown(dashboard, R.id.frame, complain_retailer.class);
        // An empty complaint is refused, a submit with the backend down reports an error, and the
        // same text goes through once the backend is back; the history is then shown again with
        // its one row.
        click(dashboard, R.id.submit);
        waitForSnackbar(dashboard, "Please enter complain.");
        type(dashboard, R.id.complain, "Recharge not received");
        Backend.down(true);
        click(dashboard, R.id.submit);
        waitForSnackbar(dashboard, "Something went wrong.");
        Backend.down(false);
        click(dashboard, R.id.submit);
        waitForSnackbar(dashboard, "Complaint registered successfully.");
        rows(shown(dashboard, R.id.frame, frag_recharge_history_retailer.class), 1);

        // The filed complaint is listed with status Pending.
        RecyclerView rv = rows(open(R.id.complain_list_ret, complaint_list_retailer.class), 1);
        assertEquals("Recharge not received", text(row(rv, 0), R.id.complain));
        assertEquals("Pending", text(row(rv, 0), R.id.status));
    }

    /** A row view that showed a solved complaint, bound again to an unsolved one, shows no solve date, for both roles. */
    @Test
    public void unsolvedComplaintRowShowsNoSolveDate() {
        // Two rows: first a solved complaint with a solveDate, then a pending one whose solveDate
        // is 0.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (String solveDate : new String[]{"1767241800", "0"}) {
            HashMap<String, String> c = new HashMap<>();
            c.put("complain", "Recharge not received");
            c.put("status", solveDate.equals("0") ? "Pending" : "Solved");
            c.put("addDate", "1767241800");
            c.put("solveDate", solveDate);
            list.add(c);
        }
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        complain_retailer_adapter retailer = new complain_retailer_adapter(parent.getContext(), list);
        // Each adapter gets a single view holder, bound first to the solved row and then reused
        // for the pending one, as a RecyclerView recycles holders.
        RecyclerView.ViewHolder mine = retailer.onCreateViewHolder(parent, 0);
        complain_other_adapter other = new complain_other_adapter(parent.getContext(), list);
        RecyclerView.ViewHolder members = other.onCreateViewHolder(parent, 0);
        retailer.onBindViewHolder((complain_retailer_adapter.MyViewHolder) mine, 0);
        other.onBindViewHolder((complain_other_adapter.MyViewHolder) members, 0);
        // The solved row fills the date field; binding the pending row to the same holder must
        // clear it to empty instead of leaving the earlier text.
        assertEquals("01-01-2026 ", text(mine.itemView, R.id.solved_date));
        retailer.onBindViewHolder((complain_retailer_adapter.MyViewHolder) mine, 1);
        other.onBindViewHolder((complain_other_adapter.MyViewHolder) members, 1);
        assertEquals("", text(mine.itemView, R.id.solved_date));
        assertEquals("", text(members.itemView, R.id.solved_date));
    }

    @Test
    public void historyLeftWhileAPageLoads() throws Exception {
        rechargesAndBills();
        dashboard = loginAs(RETAILER, RETAILER_PASS);
        // Scrolling past the first ten rows starts a page load, during which the window is made
        // not touchable; leaving before the page arrives must still clear FLAG_NOT_TOUCHABLE.
        rows(history(), 10).scrollBy(0, 100000);
        assertTrue((dashboard.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        leave(dashboard);
        waitFor(() -> (dashboard.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
    }

    @Test
    public void leavingBeforeTheComplaintReplyStillFilesIt() throws Exception {
        recharge("1", "9812345678", "50");
        dashboard = loginAs(RETAILER, RETAILER_PASS);
        assertTrue(row(rows(history(), 1), 0).findViewById(R.id.Btn).performClick());
        complain_retailer c = shown(dashboard, R.id.frame, complain_retailer.class);
        type(c.getView(), R.id.complain, "Recharge not received");
        assertTrue(c.getView().findViewById(R.id.submit).performClick());
        leave(dashboard);
        // The loader is hidden once the reply is handled even though the form was left, and the
        // complaint is then in the list.
        waitFor(() -> !c.loader.isShowing());
        assertEquals("Recharge not received", text(row(rows(open(R.id.complain_list_ret, complaint_list_retailer.class), 1), 0), R.id.complain));
    }

    @Test
    public void operatorsCommissionForADateRange() throws Exception {
        // The two recharges on operator 1 total 300.00, so at its 3.00% rate the commission is 300
        // × 0.03 = 9.00; the bill on operator 5 forms the second row.
        recharge("1", "9812345678", "200");
        recharge("1", "9812345679", "100");
        recharge("5", "GAS100", "300");
        dashboard = loginAs(RETAILER, RETAILER_PASS);
        operators_commission report = open(R.id.operators_comm, operators_commission.class);
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        // Only from_ is set, so the search is refused; once to_ is today as well, the range covers
        // today's three recharges.
        type(dashboard, R.id.from_, today);
        click(dashboard, R.id.search);
        waitForSnackbar(dashboard, "Please enter a valid date.");
        type(dashboard, R.id.to_, today);
        click(dashboard, R.id.search);
        RecyclerView rv = rows(report, 2);
        assertEquals("Airtel", text(row(rv, 0), R.id.oname));
        assertEquals("300.00", text(row(rv, 0), R.id.ramount));
        assertEquals("₹9.00", text(row(rv, 0), R.id.camount));
        assertEquals("₹2.00", text(row(rv, 1), R.id.camount));
        shadowOf(Looper.getMainLooper()).idle(); // the window lays the list out, as on a device
        // Clearing to_ and searching again leaves the list with no child views.
        type(dashboard, R.id.to_, "");
        click(dashboard, R.id.search);
        assertEquals(0, rv.getChildCount());
    }

    @Test
    public void commissionRateListsOperatorsForRetailerAndDistributor() {
        // Runs for both roles in turn: each sees seven operators, 3.00% at row 0 and a flat 2.00₹
        // at row 4, and after Change Password is opened, back brings the rate list back with its
        // rows.
        for (String[] user : new String[][]{{RETAILER, RETAILER_PASS}, {DISTRIBUTOR, DISTRIBUTOR_PASS}}) {
            dashboard = loginAs(user[0], user[1]);
            RecyclerView rv = rows(open(R.id.commission_rate, commisionRate.class), 7);
            assertEquals("Airtel", text(row(rv, 0), R.id.operator));
            assertEquals("3.00%", text(row(rv, 0), R.id.rate));
            assertEquals("2.00₹", text(row(rv, 4), R.id.rate));
            click(dashboard, R.id.change_password);
            dashboard.onBackPressed();
            rows(shown(dashboard, R.id.frame, commisionRate.class), 7);
        }
    }
}
