/*
 * Drives the Retailer's recharge and bill-payment screens end to end under Robolectric, from the
 * dashboard tiles through form checks to the balances shown after each reply. The open helper logs
 * in once per test, expects the retailer dashboard fragment to be showing and then taps a tile, so
 * each screen has to be closed back to the dashboard before the next open: pay checks that the
 * dashboard is back, and failed presses back. Prepaid, postpaid and DTH payments are expected to
 * come out of the main balance, and gas, electricity and water bills out of the utility balance.
 * Backend.down and Backend.omit change the backend's replies so the tests can cover failures,
 * missing reply fields and screens left before their reply arrives.
 */
package syveren.multiple.services.fragment.Retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;

import syveren.multiple.services.Activity.Browse_Plans;
import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.AppTest;
import syveren.multiple.services.R;

public class RechargeTest extends AppTest {

    /**
     * Set by the first open call in each test; JUnit builds a new instance for every test method,
     * so every test logs in afresh.
     */
    Dashboard dashboard;

    <T extends Fragment> T open(int tile, Class<T> screen) {
        if (dashboard == null) {
            dashboard = loginAs(RETAILER, RETAILER_PASS);
        }
        // Precondition: the retailer dashboard fragment must be the one in R.id.frame before a
        // tile is tapped, so callers have to return there first.
        shown(dashboard, R.id.frame, Dashboard_frag_retailer.class);
        click(dashboard, tile);
        // Returns the opened screen as the class given, so callers can pick an operator on it or
        // read its view.
        return shown(dashboard, R.id.frame, screen);
    }

    void pick(Fragment screen, int operator) {
        ((Spinner) screen.getView().findViewById(R.id.operator)).setSelection(operator);
        // Spinner selection callbacks are posted to the main looper, and idling it runs them, so
        // the chosen operator has taken effect before the form is filled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the exact formatted texts the caller passes for both balance labels, once the message
     * has shown and the dashboard fragment is back.
     */
    void pay(int numberField, String number, String amount, String message, String main, String utility) {
        type(dashboard, numberField, number);
        type(dashboard, R.id.amount, amount);
        click(dashboard, R.id.submit);
        waitForSnackbar(dashboard, message);
        shown(dashboard, R.id.frame, Dashboard_frag_retailer.class);
        assertEquals(main, dashboard.balance.getText().toString());
        assertEquals(utility, dashboard.ubalance.getText().toString());
    }

    @Test
    public void prepaidRechargePaysFromTheMainBalance() {
        pick(open(R.id.prepaid, prepaid.class), 1);
        assertEquals("Prepaid Recharge", dashboard.heading.getText().toString());
        // A five-digit number is refused, so only the later 199 comes off the main balance:
        // 5000.00 - 199 = 4801.00, with utility untouched at 2000.00.
        type(dashboard, R.id.number, "98123");
        click(dashboard, R.id.submit);
        waitForSnackbar(dashboard, "Mobile no. should be of 10 digits.");
        pay(R.id.number, "9812345678", "199", "Recharge of Rs. 199.00 for 9812345678 successful.", "4801.00", "2000.00");
    }

    @Test
    public void postpaidAndDthPayFromMainAndBillsFromUtility() {
        // Balances carry over through this test: main goes 5000.00 - 500 = 4500.00, then - 250 =
        // 4250.00; utility goes 2000.00 - 300 = 1700.00, then - 700 = 1000.00.
        open(R.id.postpaid, postpaid.class);
        pay(R.id.number, "9812345678", "500", "Recharge of Rs. 500.00 for 9812345678 successful.", "4500.00", "2000.00");
        open(R.id.dth_, dth.class);
        // The DTH customer id uses the same R.id.number field as the mobile screens, and five
        // digits are refused there.
        type(dashboard, R.id.number, "12345");
        click(dashboard, R.id.submit);
        waitForSnackbar(dashboard, "Please enter a valid customer Id.");
        pay(R.id.number, "1234567890", "250", "Recharge of Rs. 250.00 for 1234567890 successful.", "4250.00", "2000.00");
        open(R.id.gas, gasbill.class);
        pay(R.id.consmer_no, "GAS1001", "300", "Bill payment of Rs. 300.00 for GAS1001 successful.", "4250.00", "1700.00");
        open(R.id.electricity, electricity.class);
        pay(R.id.consmer_no, "EL2002", "700", "Bill payment of Rs. 700.00 for EL2002 successful.", "4250.00", "1000.00");
        open(R.id.water, water.class);
        type(dashboard, R.id.consmer_no, "WT3003");
        // With 1000.00 left in utility, 1000.01 is one paisa over and is refused; the 150 paid
        // next leaves 850.00, while main stays at 4250.00.
        type(dashboard, R.id.amount, "1000.01");
        click(dashboard, R.id.submit);
        waitForSnackbar(dashboard, "Insufficient balance.");
        pay(R.id.consmer_no, "WT3003", "150", "Bill payment of Rs. 150.00 for WT3003 successful.", "4250.00", "850.00");
    }

    /** Pays Rs. 100 with the stand-in down: the screen says the payment failed. */
    void failed(int tile, Class<? extends Fragment> screen, int numberField, String number) {
        open(tile, screen);
        type(dashboard, numberField, number);
        type(dashboard, R.id.amount, "100");
        // The backend is switched down only around the submit, after the form is filled, and
        // brought back once the error shows, so later calls in the same test can reach it.
        Backend.down(true);
        click(dashboard, R.id.submit);
        waitForSnackbar(dashboard, "Something went wrong.");
        Backend.down(false);
        dashboard.onBackPressed();
        // Going back leaves the form, and waiting until snackbars(dashboard) is empty means the
        // next tile is tapped with no earlier message still on screen.
        waitFor(() -> snackbars(dashboard).isEmpty());
    }

    @Test
    public void aFailedRechargeOrBillPaymentSaysSo() {
        failed(R.id.prepaid, prepaid.class, R.id.number, "9812345678");
        failed(R.id.postpaid, postpaid.class, R.id.number, "9812345678");
        failed(R.id.dth_, dth.class, R.id.number, "1234567890");
        failed(R.id.gas, gasbill.class, R.id.consmer_no, "GAS1001");
        failed(R.id.electricity, electricity.class, R.id.consmer_no, "EL2002");
        failed(R.id.water, water.class, R.id.consmer_no, "WT3003");
        // Six failed Rs. 100 attempts leave the main balance at its starting 5000.00, so a failure
        // takes nothing.
        assertEquals("5000.00", dashboard.balance.getText().toString());
    }

    /** Pays Rs. 100 and leaves the screen before the reply: the balances are still updated. */
    void left(int tile, Class<? extends Fragment> screen, int numberField, String number, String main, String utility) {
        View v = open(tile, screen).getView();
        type(v, numberField, number);
        type(v, R.id.amount, "100");
        // performClick returns true only when a click listener is set, so this also checks that
        // submit is wired before the screen is left.
        assertTrue(v.findViewById(R.id.submit).performClick());
        leave(dashboard);
        // waitFor polls until both labels match, because the reply lands after the screen has been
        // left.
        waitFor(() -> dashboard.balance.getText().toString().equals(main) && dashboard.ubalance.getText().toString().equals(utility));
    }

    @Test
    public void leavingBeforeThePaymentReplyKeepsTheNewBalances() {
        // Each call takes Rs. 100 from one balance: main goes from 5000.00 to 4900.00, 4800.00 and
        // 4700.00 over the mobile and DTH screens, then utility goes from 2000.00 to 1900.00,
        // 1800.00 and 1700.00 over the three bills.
        left(R.id.prepaid, prepaid.class, R.id.number, "9812345679", "4900.00", "2000.00");
        left(R.id.postpaid, postpaid.class, R.id.number, "9812345678", "4800.00", "2000.00");
        left(R.id.dth_, dth.class, R.id.number, "1234567890", "4700.00", "2000.00");
        left(R.id.gas, gasbill.class, R.id.consmer_no, "GAS1001", "4700.00", "1900.00");
        left(R.id.electricity, electricity.class, R.id.consmer_no, "EL2002", "4700.00", "1800.00");
        left(R.id.water, water.class, R.id.consmer_no, "WT3003", "4700.00", "1700.00");
    }

    /** A paid reply that lacks its Message or a balance still says so: the result stands for the Message, and a missing balance keeps its shown value. */
    @Test
    public void aPaymentReplyLackingItsMessageOrABalanceStillSaysItWentThrough() {
        open(R.id.prepaid, prepaid.class);
        // Each omit is set before the payment it targets; when Message is dropped, the snackbar
        // shows the result text Success instead.
        Backend.omit("Message", "currentBalance");
        pay(R.id.number, "9812345678", "100", "Success", "5000.00", "2000.00");
        open(R.id.postpaid, postpaid.class);
        Backend.omit("currentBalance");
        pay(R.id.number, "9812345678", "100", "Recharge of Rs. 100.00 for 9812345678 successful.", "5000.00", "2000.00");
        open(R.id.dth_, dth.class);
        Backend.omit("Message", "currentBalance");
        pay(R.id.number, "1234567890", "100", "Success", "5000.00", "2000.00");
        open(R.id.gas, gasbill.class);
        // The gas reply carries currentBalance again, and main jumps to 4700.00: the backend took
        // the three earlier Rs. 100 payments even though the screen kept showing 5000.00.
        Backend.omit("utilityBalance");
        pay(R.id.consmer_no, "GAS1001", "100", "Bill payment of Rs. 100.00 for GAS1001 successful.", "4700.00", "2000.00");
        open(R.id.electricity, electricity.class);
        Backend.omit("Message", "utilityBalance");
        pay(R.id.consmer_no, "EL2002", "100", "Success", "4700.00", "2000.00");
        open(R.id.water, water.class);
        // Utility likewise stays at its shown 2000.00, because each bill reply here lacks
        // utilityBalance.
        Backend.omit("utilityBalance");
        pay(R.id.consmer_no, "WT3003", "100", "Bill payment of Rs. 100.00 for WT3003 successful.", "4700.00", "2000.00");
    }

    /**
     * Taps Browse, builds Browse_Plans from the Intent the dashboard started, picks the first
     * zone, the tab whose text equals type and the plan at row, then expects the plans activity to
     * finish and the screen's amount field to read amount.
     */
    void browse(Fragment screen, String type, int row, String amount) {
        click(dashboard, R.id.browse);
        Browse_Plans plans = Robolectric.buildActivity(Browse_Plans.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        State_code_list list = shown(plans, R.id.plans_frame, State_code_list.class);
        // Detaching and then reattaching the zone list destroys and rebuilds its view, so the list
        // is checked after its view has been created a second time.
        plans.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        plans.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        RecyclerView zones = list.getView().findViewById(R.id.rv);
        // One zone row is expected for each entry of the Zone_name string array.
        assertEquals(plans.getResources().getStringArray(R.array.Zone_name).length, zones.getAdapter().getItemCount());
        // A RecyclerView creates no view holders until it is measured and laid out, so a tall box
        // is given to it before findViewHolderForAdapterPosition is used.
        zones.measure(0, 0);
        zones.layout(0, 0, 1000, 5000);
        assertTrue(zones.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.state_code).performClick());
        LinearLayout tabs = plans.findViewById(R.id.tabs);
        // The tab buttons are added only after a zone is chosen, so this waits for some to exist;
        // every button whose text equals type is then clicked.
        waitFor(() -> tabs.getChildCount() > 0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((Button) tabs.getChildAt(i)).getText().toString().equals(type)) {
                assertTrue(tabs.getChildAt(i).performClick());
            }
        }
        // Waits for the plan list whose type argument matches, not just any frag_browse_plans, so
        // a list still showing another tab is not the one read.
        waitFor(() -> plans.getSupportFragmentManager().findFragmentById(R.id.plans_frame) instanceof frag_browse_plans
                && ((frag_browse_plans) plans.getSupportFragmentManager().findFragmentById(R.id.plans_frame)).getArguments().getString("type").equals(type));
        RecyclerView rv = plans.getSupportFragmentManager().findFragmentById(R.id.plans_frame).getView().findViewById(R.id.rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        assertTrue(rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.amount).performClick());
        // Choosing a plan finishes Browse_Plans and puts its amount into the calling screen's
        // field.
        assertTrue(plans.isFinishing());
        assertEquals(amount, text(screen.getView(), R.id.amount));
    }

    @Test
    public void browsePlansFillsTheAmountOfPrepaidAndDth() {
        prepaid pre = open(R.id.prepaid, prepaid.class);
        pick(pre, 0);
        // Row 1 of the Data tab and row 0 of the Annual tab are expected to carry 549 and 2700,
        // both with operator 0 picked.
        browse(pre, "Data", 1, "549");
        dashboard.onBackPressed();
        dth d = open(R.id.dth_, dth.class);
        pick(d, 0);
        browse(d, "Annual", 0, "2700");
    }

    @Test
    public void datacardAndComingSoonTilesOpenTheirScreens() {
        open(R.id.data_card, datacard.class);
        assertEquals("Datacard Recharge", dashboard.heading.getText().toString());
        // Each coming-soon tile is opened after a back press to the dashboard; its fragment's root
        // view is the Coming Soon TextView, and the heading stays at the app name instead of a
        // screen title.
        for (int tile : new int[]{R.id.aps, R.id.flight, R.id.pan, R.id.hotel, R.id.bus, R.id.train, R.id.landline, R.id.insurance}) {
            dashboard.onBackPressed();
            assertEquals("Coming Soon", ((TextView) open(tile, comingsoon.class).getView()).getText().toString());
            assertEquals(dashboard.getString(R.string.app_name), dashboard.heading.getText().toString());
        }
    }
}
