/*
 * Exercises the screens that both roles share: profile update, password change and the account
 * ledger with its main and utility tabs. The send helper puts data on the backend through postAs
 * before or during a test, and the UI is then checked to show it. Some tests leave a form before
 * its reply arrives, then confirm on the backend or by logging in that the change still took
 * effect. Ledger figures follow from the Retailer's starting 5000.00 main and 2000.00 utility
 * balances.
 */
package syveren.multiple.services.fragment.common;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.AppTest;
import syveren.multiple.services.R;
import syveren.multiple.services.fragment.Retailer.Dashboard_frag_retailer;
import syveren.multiple.services.fragment.others.Dashboard_frag_other;

public class AccountScreensTest extends AppTest {

    /**
     * Reads the strings in turn as key, value, key, value into one JSON body, and fails the test
     * unless the reply's response is Success; an odd count throws ArrayIndexOutOfBoundsException
     * on the last key.
     */
    private static void send(String mobile, String password, String endpoint, String... pairs) throws Exception {
        JSONObject m = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        assertEquals("Success", postAs(mobile, password, endpoint, m).getString("response"));
    }

    @Test
    public void updateProfileStoresTheForm() {
        Dashboard dashboard = loginAs(RETAILER, RETAILER_PASS);
        click(dashboard, R.id.update_profile);
        View form = shown(dashboard, R.id.frame, update_profile.class).getView();
        // The form fields and the city spinner both fill in after the screen opens, so both are
        // awaited before any typing.
        waitFor(() -> text(form, R.id.fname).equals("Sharma Telecom"));
        waitFor(() -> "Mumbai".equals(String.valueOf(((Spinner) form.findViewById(R.id.city)).getSelectedItem())));
        assertEquals("9811122233", text(form, R.id.mobile));
        // abc has no @ or domain and is refused; the address accepted next mixes upper and lower
        // case and has a hyphen and a two-part suffix.
        type(form, R.id.mail_id, "abc");
        press(form, R.id.submit);
        waitForSnackbar(dashboard, "Invalid email address.");

        type(form, R.id.mail_id, "Sharma@Mail-2.Example.co.in");
        type(form, R.id.address, "12 Hill Road, Khar");
        type(form, R.id.pin, "400052");
        press(form, R.id.submit);
        waitForSnackbar(dashboard, "Profile updated successfully.");
        shown(dashboard, R.id.frame, Dashboard_frag_retailer.class);

        // Reopening the form loads it again, so the values read back are the stored ones; lname,
        // never typed, keeps its earlier value.
        click(dashboard, R.id.update_profile);
        View again = shown(dashboard, R.id.frame, update_profile.class).getView();
        waitFor(() -> text(again, R.id.address).equals("12 Hill Road, Khar"));
        assertEquals("400052", text(again, R.id.pin));
        assertEquals("Sharma@Mail-2.Example.co.in", text(again, R.id.mail_id));
        waitFor(() -> "Mumbai".equals(String.valueOf(((Spinner) again.findViewById(R.id.city)).getSelectedItem())));
        assertEquals("Sharma", text(again, R.id.lname));
    }

    @Test
    public void distributorChangesPassword() {
        Dashboard dashboard = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        click(dashboard, R.id.change_password);
        View form = shown(dashboard, R.id.frame, change_password.class).getView();
        // Both checks fail here, but the mismatch of newP and confirmP is the one reported; the
        // wrong old password shows only once those two agree.
        type(form, R.id.oldP, "wrong12");
        type(form, R.id.newP, "newdist1");
        type(form, R.id.confirmP, "newdist2");
        press(form, R.id.submit);
        waitForSnackbar(dashboard, "Password do not matched.");
        type(form, R.id.confirmP, "newdist1");
        press(form, R.id.submit);
        waitForSnackbar(dashboard, "Old password is incorrect.");

        type(form, R.id.oldP, DISTRIBUTOR_PASS);
        press(form, R.id.submit);
        waitForSnackbar(dashboard, "Password changed successfully.");
        // The distributor lands on Dashboard_frag_other, and the account report and profile still
        // open after the change, with the profile loading its name.
        shown(dashboard, R.id.frame, Dashboard_frag_other.class);
        click(dashboard, R.id.ll_accreport);
        shown(dashboard, R.id.frame, account_report_.class);
        click(dashboard, R.id.update_profile);
        View profile = shown(dashboard, R.id.frame, update_profile.class).getView();
        waitFor(() -> text(profile, R.id.fname).equals("Gupta Distributors"));

        // The new password logs in and the old one is refused.
        loginAs(DISTRIBUTOR, "newdist1");
        loginRefused(DISTRIBUTOR, DISTRIBUTOR_PASS);
    }

    @Test
    public void ledgerShowsEachMovement() throws Exception {
        // Movements: a 100 transfer into main, a 199 recharge on operator 1 out of main, and a 450
        // bill on operator 5 out of utility.
        send(DISTRIBUTOR, DISTRIBUTOR_PASS, "TransferBalance", "transferTo", RETAILER, "amount", "100", "requestId", "0");
        send(RETAILER, RETAILER_PASS, "OperatorRecharge", "operator", "1", "mobileNumber", "9812345678", "amount", "199");
        send(RETAILER, RETAILER_PASS, "OperatorRecharge", "operator", "5", "mobileNumber", "GAS778899", "amount", "450");

        Dashboard dashboard = loginAs(RETAILER, RETAILER_PASS);
        click(dashboard, R.id.ll_accreport);
        account_report_ shownReport = shown(dashboard, R.id.frame, account_report_.class);
        View report = shownReport.getView();
        // Formatted with Locale.US as dd-MM-yyyy, the form the report's from_ and to_ fields take;
        // with only from_ set, the search is refused.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        type(report, R.id.from_, today);
        press(report, R.id.search);
        waitForSnackbar(dashboard, "Please enter a valid date.");

        type(report, R.id.to_, today);
        press(report, R.id.search);
        // Newest first: the recharge row leaves 5000.00 + 100 - 199 = 4901.00, and the transfer
        // row below it shows the 100.00 credit.
        RecyclerView rv = rows(shownReport, 2);
        View recharge = row(rv, 0);
        assertEquals("Airtel", text(recharge, R.id.payment_to));
        assertEquals("199.00", text(recharge, R.id.debit));
        assertEquals("₹ 4901.00", text(recharge, R.id.final_amount));
        View credit = row(rv, 1);
        assertEquals("Gupta Distributors", text(credit, R.id.payment_to));
        assertEquals("100.00", text(credit, R.id.credit));

        press(report, R.id.utility);
        // The utility tab replaces the adapter of the same RecyclerView with utility_acc_report,
        // so the count is read only after the swap; its single bill leaves 2000.00 - 450 =
        // 1550.00.
        waitFor(() -> rv.getAdapter() instanceof syveren.multiple.services.adapters.common.utility_acc_report);
        assertEquals(1, rv.getAdapter().getItemCount());
        View bill = row(rv, 0);
        assertEquals("Indraprastha Gas", text(bill, R.id.payment_to));
        assertEquals("GAS778899", text(bill, R.id.mob_no));
        assertEquals("₹ 450.00", text(bill, R.id.debit));
        assertEquals("₹ 1550.00", text(bill, R.id.final_amount));
    }

    @Test
    public void formsLeftBeforeTheirReply() throws Exception {
        Dashboard dashboard = loginAs(RETAILER, RETAILER_PASS);
        click(dashboard, R.id.update_profile);
        update_profile profile = shown(dashboard, R.id.frame, update_profile.class);
        View form = profile.getView();
        waitFor(() -> "Mumbai".equals(String.valueOf(((Spinner) form.findViewById(R.id.city)).getSelectedItem())));
        type(form, R.id.mail_id, "sharma@example.com");
        type(form, R.id.address, "12 Hill Road, Khar");
        type(form, R.id.pin, "400052");
        // Submit is clicked directly and the screen left at once, so the reply arrives after the
        // form is gone; GetProfileDetails then shows that the address was stored.
        form.findViewById(R.id.submit).performClick();
        leave(dashboard);
        waitFor(() -> !profile.loader.isShowing());
        assertEquals("12 Hill Road, Khar", postAs(RETAILER, RETAILER_PASS, "GetProfileDetails", new JSONObject()).getJSONObject("data").getString("address"));

        click(dashboard, R.id.change_password);
        change_password change = shown(dashboard, R.id.frame, change_password.class);
        type(change.getView(), R.id.oldP, RETAILER_PASS);
        type(change.getView(), R.id.newP, "retail456");
        type(change.getView(), R.id.confirmP, "retail456");
        change.getView().findViewById(R.id.submit).performClick();
        // The same holds for the password change: the new password must work after the form was
        // left.
        leave(dashboard);
        waitFor(() -> !change.loader.isShowing());
        loginAs(RETAILER, "retail456");
    }

    @Test
    public void ledgerLeftBeforeItsReply() throws Exception {
        Dashboard dashboard = loginAs(RETAILER, RETAILER_PASS);
        // The transfer is made after login, so the dashboard shows the old figure until a reply
        // brings the new one; the ledger search, left before its reply, is expected to set it to
        // 5000.00 + 100 = 5100.00.
        send(DISTRIBUTOR, DISTRIBUTOR_PASS, "TransferBalance", "transferTo", RETAILER, "amount", "100", "requestId", "0");
        click(dashboard, R.id.ll_accreport);
        View report = shown(dashboard, R.id.frame, account_report_.class).getView();
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        type(report, R.id.from_, today);
        type(report, R.id.to_, today);
        report.findViewById(R.id.search).performClick();
        leave(dashboard);
        waitFor(() -> dashboard.balance.getText().toString().equals("5100.00"));

        click(dashboard, R.id.ll_accreport);
        account_report_ utility = shown(dashboard, R.id.frame, account_report_.class);
        // With the backend down, the utility tab's request fails after the screen is left, and its
        // loader must still be hidden.
        Backend.down(true);
        utility.getView().findViewById(R.id.utility).performClick();
        leave(dashboard);
        waitFor(() -> !utility.loader.isShowing());
    }

    @Test
    public void ledgerUtilityPagesOnAfterAFailedPage() throws Exception {
        // Eleven bills from GAS100 upward, so the utility list runs to 11 rows and the oldest,
        // GAS100, sits at row 10 of the list failThenPage returns.
        for (int i = 0; i < 11; i++) {
            send(RETAILER, RETAILER_PASS, "OperatorRecharge", "operator", "5", "mobileNumber", "GAS" + (100 + i), "amount", "20");
        }
        Dashboard dashboard = loginAs(RETAILER, RETAILER_PASS);
        click(dashboard, R.id.ll_accreport);
        account_report_ report = shown(dashboard, R.id.frame, account_report_.class);
        press(report.getView(), R.id.utility);
        assertEquals("GAS100", text(row(failThenPage(report, 11), 10), R.id.mob_no));
    }
}
