/*
 * Checks the distributor's report screens: the transfer report on its main and utility tabs, the
 * member recharge report searched by number and date range, and the complaint form with its list.
 * Each test seeds data through postAs or transfer before loginAs, so the first load already holds
 * it. The later tests leave a screen or switch tabs while a reply is pending. They then wait on
 * the dashboard balance or the screen's loader, checking that the dashboard keeps working and that
 * a late reply does not fill the wrong tab.
 */
package syveren.multiple.services.fragment.others;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.AppTest;
import syveren.multiple.services.R;

public class DistributorReportsTest extends AppTest {

    // Lets the replies still on their way arrive.
    private static void settle() {
        // The condition ignores screen state and turns true once the wall clock passes a point
        // 1000 ms after the call.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void transfer(String to, String amount) throws Exception {
        // Each transfer is posted as the distributor with requestId 0, the value the other tests
        // also use for transfers made outside the app.
        postAs(DISTRIBUTOR, DISTRIBUTOR_PASS, "TransferBalance", new JSONObject().put("transferTo", to).put("amount", amount).put("requestId", "0"));
    }

    @Test
    public void transferReportShowsBothTabs() throws Exception {
        postAs(DISTRIBUTOR, DISTRIBUTOR_PASS, "TransferBalance", new JSONObject().put("transferTo", RETAILER).put("amount", "400").put("requestId", "0"));
        postAs(DISTRIBUTOR, DISTRIBUTOR_PASS, "UtilityBalanceTransfer", new JSONObject().put("transferTo", "9000000001").put("amount", "75").put("requestId", "0"));
        Dashboard d = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        press(shown(d, R.id.frame, Dashboard_frag_other.class).getView(), R.id.transfer_report);
        frag_transfer_report f = shown(d, R.id.frame, frag_transfer_report.class);
        View r = row(rows(f, 1), 0);
        assertEquals("Sharma Telecom", text(r, R.id.name));
        assertEquals(RETAILER, text(r, R.id.mob_no));
        assertEquals("₹ 400.00", text(r, R.id.amount));
        press(f.getView(), R.id.utility);
        // The utility tab loads after the press, so the check is retried until the row reads ₹
        // 75.00 instead of the main tab's ₹ 400.00 row.
        waitFor(() -> "₹ 75.00".equals(text(row(rows(f, 1), 0), R.id.amount)));
        assertEquals("Verma Mobiles", text(row(rows(f, 1), 0), R.id.name));
    }

    @Test
    public void memberRechargeReportForANumberAndDates() throws Exception {
        postAs(RETAILER, RETAILER_PASS, "OperatorRecharge", new JSONObject().put("operator", "1").put("mobileNumber", "9811122233").put("amount", "199"));
        postAs(RETAILER, RETAILER_PASS, "OperatorRecharge", new JSONObject().put("operator", "6").put("mobileNumber", "CN12345").put("amount", "300"));
        LocalDate today = LocalDate.now();
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        Dashboard d = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        click(d, R.id.member_recharge_report);
        member_recharge_report f = shown(d, R.id.frame, member_recharge_report.class);
        // The range from seven days back to yesterday leaves out both of today's recharges, so the
        // valid search gets No record found. The six-digit number 981112 is refused before that.
        type(f.getView(), R.id.from_, today.minusDays(7).format(fmt));
        type(f.getView(), R.id.to_, today.minusDays(1).format(fmt));
        type(f.getView(), R.id.searchview, "981112");
        press(f.getView(), R.id.search_icon);
        waitForSnackbar(d, "Please enter a valid mobile number.");
        type(f.getView(), R.id.searchview, "9811122233");
        press(f.getView(), R.id.search_icon);
        waitForSnackbar(d, "No record found.");
        // Moving the end date to today and firing the keyboard search action, rather than the
        // icon, finds the 199 recharge. It is shown as Airtel with ₹199.00, with no space after
        // the symbol.
        type(f.getView(), R.id.to_, today.format(fmt));
        ((EditText) f.getView().findViewById(R.id.searchview)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View r = row(rows(f, 1), 0);
        assertEquals("Sharma Telecom", text(r, R.id.name));
        assertEquals("9811122233", text(r, R.id.number));
        assertEquals("Airtel", text(r, R.id.operator));
        assertEquals("₹199.00", text(r, R.id.amount));

        press(f.getView(), R.id.utility);
        type(f.getView(), R.id.from_, today.format(fmt));
        type(f.getView(), R.id.to_, today.format(fmt));
        // On the utility tab the search uses the retailer's own number, and the row found carries
        // the consumer number CN12345 of the second recharge.
        type(f.getView(), R.id.searchview, RETAILER);
        press(f.getView(), R.id.search_icon);
        waitFor(() -> "CN12345".equals(text(row(rows(f, 1), 0), R.id.number)));
        assertEquals("ELECTRICITY", text(row(rows(f, 1), 0), R.id.operator));
    }

    @Test
    public void fileAComplaintAndSeeItInTheList() {
        Dashboard d = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        click(d, R.id.complaint_other);
        complain_other f = shown(d, R.id.frame, complain_other.class);
        // An empty complaint is refused. A filled one moves the screen to complaint_list_other
        // with the new complaint on top as Pending.
        press(f.getView(), R.id.submit);
        waitForSnackbar(d, "Please enter complain.");
        type(f.getView(), R.id.complain, "Transfer to 9000000001 not credited.");
        press(f.getView(), R.id.submit);
        waitForSnackbar(d, "Complaint registered successfully.");
        View r = row(rows(shown(d, R.id.frame, complaint_list_other.class), 1), 0);
        assertEquals("Transfer to 9000000001 not credited.", text(r, R.id.complain));
        assertEquals("Pending", text(r, R.id.status));
    }

    @Test
    public void transferReportTabSwitchFailedPageAndLeaving() throws Exception {
        // Eleven transfers, of 1 to 11, are one more than the ten rows the first page shows, so
        // scrolling to the end asks for a second page.
        for (int i = 1; i <= 11; i++) {
            transfer(RETAILER, String.valueOf(i));
        }
        postAs(DISTRIBUTOR, DISTRIBUTOR_PASS, "UtilityBalanceTransfer", new JSONObject().put("transferTo", "9000000001").put("amount", "75").put("requestId", "0"));
        Dashboard d = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        press(shown(d, R.id.frame, Dashboard_frag_other.class).getView(), R.id.transfer_report);
        frag_transfer_report f = shown(d, R.id.frame, frag_transfer_report.class);
        RecyclerView rv = rows(f, 10);
        rv.scrollBy(0, 100000);
        f.getView().findViewById(R.id.utility).performClick();
        // The tab switch clears the list at once. After settle the utility adapter holds exactly
        // one item, so the main tab's late second page was not added to it.
        assertEquals(0, rv.getChildCount());
        waitFor(() -> "₹ 75.00".equals(text(row(rows(f, 1), 0), R.id.amount)));
        settle();
        assertEquals(1, rv.getAdapter().getItemCount());

        press(f.getView(), R.id.defaulttab);
        // Listed newest first, the transfer of 1 is the oldest and lands at index 10 once
        // failThenPage has returned with eleven rows.
        assertEquals("₹ 1.00", text(row(failThenPage(f, 11), 10), R.id.amount));

        // Switching tab with Backend.down(true) set and then leaving must still close the loader.
        Backend.down(true);
        f.getView().findViewById(R.id.utility).performClick();
        leave(d);
        waitFor(() -> !f.loader.isShowing());
    }

    @Test
    public void memberRechargeReportLeftBeforeItsReply() throws Exception {
        postAs(RETAILER, RETAILER_PASS, "OperatorRecharge", new JSONObject().put("operator", "1").put("mobileNumber", "9811122233").put("amount", "199"));
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        Dashboard d = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        click(d, R.id.member_recharge_report);
        member_recharge_report f = shown(d, R.id.frame, member_recharge_report.class);
        type(f.getView(), R.id.from_, today);
        type(f.getView(), R.id.to_, today);
        type(f.getView(), R.id.searchview, "9811122233");
        // The 100 transfer is posted before the search, so the dashboard reaches 49900.00 only
        // through a balance read made after that transfer, once the report has been left.
        transfer(RETAILER, "100");
        f.getView().findViewById(R.id.search_icon).performClick();
        leave(d);
        waitFor(() -> d.balance.getText().toString().equals("49900.00"));
    }

    @Test
    public void complaintFormLeftEarlyAndListPagedAfterAFailedPage() throws Exception {
        for (int i = 0; i < 9; i++) {
            postAs(DISTRIBUTOR, DISTRIBUTOR_PASS, "AddComplains", new JSONObject().put("rechargeId", "").put("complain", "Complaint " + i));
        }
        Dashboard d = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        click(d, R.id.complaint_other);
        complain_other form = shown(d, R.id.frame, complain_other.class);
        type(form.getView(), R.id.complain, "Left before the reply.");
        // The nine seeded complaints, the one left before its reply and the new one make eleven.
        // So Complaint 0 at index 10 shows the left-early complaint was still recorded.
        transfer("9000000001", "100");
        form.getView().findViewById(R.id.submit).performClick();
        leave(d);
        waitFor(() -> d.balance.getText().toString().equals("49900.00"));

        click(d, R.id.complaint_other);
        complain_other again = shown(d, R.id.frame, complain_other.class);
        type(again.getView(), R.id.complain, "Transfer to 9000000001 not credited.");
        press(again.getView(), R.id.submit);
        complaint_list_other list = shown(d, R.id.frame, complaint_list_other.class);
        assertEquals("Complaint 0", text(row(failThenPage(list, 11), 10), R.id.complain));
    }
}
