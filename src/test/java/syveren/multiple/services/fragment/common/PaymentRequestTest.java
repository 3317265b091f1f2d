/*
 * Drives the payment request screens end to end for both roles. A retailer raises requests from
 * Add_request onto the main or utility tab, and a distributor cancels or pays them from the
 * received list; each side then logs in again to check what the other sees. Requests are seeded
 * through request before login, so they exist when a list first loads. open clicks a view and
 * returns the next fragment through next, raise fills Add_request, and row and icon read a list
 * entry. The tab statics of frag_sendpayment_request and frag_receivedpayment_request_other are
 * shared across tests, so several tests set them first.
 */
package syveren.multiple.services.fragment.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.AppTest;
import syveren.multiple.services.R;
import syveren.multiple.services.fragment.others.Dashboard_frag_other;
import syveren.multiple.services.fragment.others.frag_receivedpayment_request_other;
import syveren.multiple.services.fragment.others.send_balance;

import static syveren.multiple.services.fragment.Retailer.MoneyTransferTest.asRetailer;

public class PaymentRequestTest extends AppTest {

    static Fragment now(Dashboard d) {
        return d.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The next fragment of class c in the frame, once old has gone. */
    static <T extends Fragment> T next(Dashboard d, Fragment old, Class<T> c) {
        // Waiting on identity rather than class matters when the new fragment has the same class
        // as the old one, as when a cancel reloads frag_receivedpayment_request_other in place of
        // the list that was shown.
        waitFor(() -> now(d) != old);
        return shown(d, R.id.frame, c);
    }

    /** Clicks a drawer item, or a view of the shown fragment, and gives the fragment it opens. */
    static <T extends Fragment> T open(Dashboard d, int id, Class<T> c) {
        waitFor(() -> now(d) != null);
        Fragment old = now(d);
        // The id is looked up in the shown fragment first and only then in the whole activity,
        // which covers drawer items outside the fragment. performClick returns true only when a
        // click listener ran, so the assert fails on a view with no listener.
        View v = old.getView().findViewById(id);
        assertTrue((v != null ? v : d.findViewById(id)).performClick());
        return next(d, old, c);
    }

    /** The list row with this reference id, once it is shown. */
    static View row(Fragment f, String ref) {
        RecyclerView rv = f.getView().findViewById(R.id.rv);
        // A one-element array carries the match out, since the lambda cannot assign a local
        // variable.
        View[] found = new View[1];
        waitFor(() -> {
            // A measure and layout pass at 1000 by 5000 pixels gives the RecyclerView room to
            // create child views for its rows. The loop does not stop at a match, so if two rows
            // carry the same reference, the later child is returned.
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 5000);
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (text(rv.getChildAt(i), R.id.ref_no).equals(ref)) {
                    found[0] = rv.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static int icon(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.status)).getDrawable();
        // Gives 0 when the status image has no drawable; otherwise gives the resource id the
        // shadow reports the drawable was created from, so tests can compare it with R.drawable
        // constants.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** Raises a request of Rs. 500 through Add_request, from the list on its current tab. */
    static Add_request raise(Dashboard d, Fragment list, String ref) {
        Add_request add = open(d, R.id.add_request, Add_request.class);
        View v = add.getView();
        ((Spinner) v.findViewById(R.id.bank)).setSelection(1);
        // Idles the main looper so any work the spinner selection posted runs before the text
        // fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        type(v, R.id.ref_no, ref);
        type(v, R.id.amount, "500");
        type(v, R.id.remark, "Cash deposit");
        press(v, R.id.submit);
        return add;
    }

    static JSONObject request(String endpoint, String ref, String amount) throws Exception {
        // Every seeded request uses bankId 1 and message Cash; only the endpoint, reference and
        // amount vary.
        return asRetailer(endpoint, new JSONObject().put("bankId", "1").put("referenceId", ref).put("amount", amount).put("message", "Cash"));
    }

    @Test
    public void retailerRaisesRequestsOnBothTabs() {
        Dashboard d = loginAs(RETAILER, RETAILER_PASS);
        Fragment list = open(d, R.id.payment_req, frag_sendpayment_request.class);
        // Raising with an empty reference first checks the form's validation. The same Add_request
        // is then given R-1 and submitted again rather than opened anew.
        Add_request add = raise(d, list, "");
        waitForSnackbar(d, "Please enter reference Id.");
        type(add.getView(), R.id.ref_no, "R-1");
        press(add.getView(), R.id.submit);
        waitForSnackbar(d, "Request sent to Gupta Distributors.");
        // next waits for the form to give way to the list. The row then shows HDFC Bank for
        // spinner position 1, with a pending status icon.
        View r = row(next(d, add, frag_sendpayment_request.class), "R-1");
        assertEquals("HDFC Bank", text(r, R.id.bname));
        assertEquals(R.drawable.ic_status_pending, icon(r));

        list = now(d);
        // The utility tab starts empty, hence No record found. After U-1 is raised the static
        // request_for reads utility, so the chosen tab outlasts the fragment.
        press(list.getView(), R.id.utility);
        waitForSnackbar(d, "No record found.");
        add = raise(d, list, "U-1");
        assertEquals(R.drawable.ic_status_pending, icon(row(next(d, add, frag_sendpayment_request.class), "U-1")));
        assertEquals("utility", frag_sendpayment_request.request_for);
    }

    @Test
    public void distributorRejectsARequest() throws Exception {
        // Six requests, R-2 to R-7 at 100, then R-1 at 500 make seven main requests, the count the
        // rows call below waits for; U-1 goes to the utility tab.
        for (int i = 2; i < 8; i++) {
            request("AddPaymentRequest", "R-" + i, "100");
        }
        request("AddPaymentRequest", "R-1", "500");
        request("UtilityBalanceRequest", "U-1", "300");
        Dashboard d = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        Fragment list = open(d, R.id.rcvd_payment_request, frag_receivedpayment_request_other.class);
        assertEquals("Sharma Telecom", text(row(list, "R-1"), R.id.name));
        press(list.getView(), R.id.utility);
        row(list, "U-1");
        press(list.getView(), R.id.defaulttab);
        press(row(list, "R-1"), R.id.cancel);

        // Pressing ok with no remark keeps the dialog open and shows Please enter your remarks in
        // its tv view. Only the second ok, after a remark is typed, sends the cancel.
        Dialog dialog = ShadowDialog.getLatestDialog();
        press(dialog.getWindow().getDecorView(), R.id.ok_btn);
        waitFor(() -> {
            View tv = dialog.getWindow().getDecorView().findViewById(R.id.tv);
            return tv != null && ((TextView) tv).getText().toString().equals("Please enter your remarks");
        });
        type(dialog.getWindow().getDecorView(), R.id.msg, "No deposit seen");
        press(dialog.getWindow().getDecorView(), R.id.ok_btn);
        waitForSnackbar(d, "Request status updated to Cancel.");
        View r = row(next(d, list, frag_receivedpayment_request_other.class), "R-1");
        // After the cancel, the reloaded list hides transfer for R-1 and shows the cancel icon;
        // the retailer later sees the remark in premark.
        assertEquals(View.GONE, r.findViewById(R.id.transfer).getVisibility());
        assertEquals(R.drawable.ic_status_cancel, icon(r));
        // Scrolling down binds the rejected row's view to Pending requests, which keep their buttons.
        RecyclerView rv = rows(now(d), 7);
        for (int i = 0; i < 7; i++) {
            View p = row(rv, i);
            assertEquals(text(p, R.id.ref_no).equals("R-1") ? View.GONE : View.VISIBLE, p.findViewById(R.id.cancel).getVisibility());
        }

        d = loginAs(RETAILER, RETAILER_PASS);
        r = row(open(d, R.id.payment_req, frag_sendpayment_request.class), "R-1");
        assertEquals("No deposit seen", text(r, R.id.premark));
        assertEquals(R.drawable.ic_status_cancel, icon(r));
    }

    @Test
    public void distributorPaysARequest() throws Exception {
        // Paying 700 takes the distributor from 50000.00 to 49300.00 and the retailer from 5000.00
        // to 5700.00. send_balance arrives with the retailer's number locked and the amount set to
        // 700.00.
        request("AddPaymentRequest", "R-1", "700");
        Dashboard d = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        Fragment list = open(d, R.id.rcvd_payment_request, frag_receivedpayment_request_other.class);
        press(row(list, "R-1"), R.id.transfer);
        View v = shown(d, R.id.frame, send_balance.class).getView();
        assertEquals(RETAILER, text(v, R.id.mobile));
        assertFalse(v.findViewById(R.id.mobile).isEnabled());
        assertEquals("700.00", text(v, R.id.amount));
        type(v, R.id.remark, "Paid");
        press(v, R.id.submit);
        waitForSnackbar(d, "Rs. 700.00 transferred to Sharma Telecom.");
        assertEquals("49300.00", d.balance.getText().toString());
        shown(d, R.id.frame, Dashboard_frag_other.class);
        View r = row(open(d, R.id.rcvd_payment_request, frag_receivedpayment_request_other.class), "R-1");
        assertEquals(View.GONE, r.findViewById(R.id.transfer).getVisibility());

        d = loginAs(RETAILER, RETAILER_PASS);
        assertEquals("5700.00", d.balance.getText().toString());
        r = row(open(d, R.id.payment_req, frag_sendpayment_request.class), "R-1");
        assertEquals(R.drawable.ic_status_active, icon(r));
    }

    @Test
    public void screensLeftBeforeTheirReply() throws Exception {
        request("AddPaymentRequest", "R-1", "500");
        Dashboard d = loginAs(RETAILER, RETAILER_PASS);
        // The distributor sends 100 after the retailer has logged in. So the wait for 5100.00 ends
        // only once a balance read made after that transfer reaches the dashboard, even though the
        // payment request screen was left before its reply.
        postAs(DISTRIBUTOR, DISTRIBUTOR_PASS, "TransferBalance", new JSONObject().put("transferTo", RETAILER).put("amount", "100").put("requestId", "0"));
        frag_sendpayment_request.request_for = "default";
        assertTrue(d.findViewById(R.id.payment_req).performClick());
        // executePendingTransactions attaches the list fragment at once, so its request is in
        // flight when leave runs.
        d.getSupportFragmentManager().executePendingTransactions();
        leave(d);
        waitFor(() -> d.balance.getText().toString().equals("5100.00"));
        // Leaving mid-request must also clear FLAG_NOT_TOUCHABLE from the window, since while it
        // is set the dashboard gets no touches.
        waitFor(() -> (d.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);

        // With Backend.down(true) set, the list is left while loading and its loader must still
        // close; down(false) restores the backend before the loop.
        Backend.down(true);
        assertTrue(d.findViewById(R.id.payment_req).performClick());
        d.getSupportFragmentManager().executePendingTransactions();
        frag_sendpayment_request list = (frag_sendpayment_request) now(d);
        leave(d);
        waitFor(() -> !list.loader.isShowing());
        Backend.down(false);

        // Each tab repeats the left-early case for Add_request: submit is clicked directly, the
        // screen is left, and the form's loader must close.
        for (String tab : new String[]{"default", "utility"}) {
            frag_sendpayment_request.request_for = tab;
            open(d, R.id.payment_req, frag_sendpayment_request.class);
            Add_request add = open(d, R.id.add_request, Add_request.class);
            View v = add.getView();
            ((Spinner) v.findViewById(R.id.bank)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            type(v, R.id.ref_no, "L-1");
            type(v, R.id.amount, "500");
            type(v, R.id.remark, "Cash deposit");
            v.findViewById(R.id.submit).performClick();
            leave(d);
            waitFor(() -> !add.loader.isShowing());
        }
    }

    @Test
    public void myAndReceivedRequestsPageOnAfterAFailedPage() throws Exception {
        for (int i = 0; i < 11; i++) {
            request("AddPaymentRequest", "R-" + i, "100");
        }
        // The tab static is cleared first so the list does not start from a tab a previous test
        // chose. Eleven requests, R-0 to R-10, listed newest first, put R-0 at index 10 once
        // failThenPage has returned with eleven rows.
        frag_sendpayment_request.request_for = null;
        Dashboard d = loginAs(RETAILER, RETAILER_PASS);
        frag_sendpayment_request list = open(d, R.id.payment_req, frag_sendpayment_request.class);
        assertEquals("R-0", text(row(failThenPage(list, 11), 10), R.id.ref_no));

        frag_receivedpayment_request_other.request_for_received = null;
        Dashboard distributor = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        Fragment received = open(distributor, R.id.rcvd_payment_request, frag_receivedpayment_request_other.class);
        assertEquals("R-0", text(row(failThenPage(received, 11), 10), R.id.ref_no));
    }
}
