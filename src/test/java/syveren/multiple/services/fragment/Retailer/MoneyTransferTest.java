/*
 * Drives the retailer's money transfer flow from the home tile: remitter registration, and adding,
 * verifying, resending, validating, deleting and paying beneficiaries. It also covers paging the
 * beneficiary list and leaving screens before their replies arrive. Setup is posted straight to
 * the server as another device of the retailer would, so the app sees it only on its next load.
 * The shared OTP and amount dialog is filled through the static fields of
 * beneficiary_list.AlertDialog.
 */
package syveren.multiple.services.fragment.Retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import backend.Backend;

import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.AppTest;
import syveren.multiple.services.Classes.CustomLoader;
import syveren.multiple.services.R;
import syveren.multiple.services.adapters.Retailer.beneficiary_list;
import syveren.multiple.services.fragment.common.update_profile;

public class MoneyTransferTest extends AppTest {

    /**
     * The beneficiary's mobile number, which is also the number Backend.lastOtp reads the
     * beneficiary's OTP by.
     */
    static final String BENEFICIARY = "9811100001";

    /** Posts as the Retailer, as another device of it would. */
    public static JSONObject asRetailer(String endpoint, JSONObject m) throws Exception {
        return postAs(RETAILER, RETAILER_PASS, endpoint, m);
    }

    /** A registered remitter with beneficiary "Ravi", verified when asked. */
    static void beneficiary(boolean verified) throws Exception {
        // The remitter must exist before a beneficiary can be registered under it.
        asRetailer("RemitterRegister", new JSONObject());
        asRetailer("BeneficiaryRegistration", new JSONObject().put("name", "Ravi").put("mobileNumber", BENEFICIARY)
                .put("account", "123456789").put("ifsc", "SBIN0000001"));
        if (verified) {
            // Verifies by the fixed id BN101 with the OTP last sent to the beneficiary's number,
            // so BN101 must be the id the server gave this first beneficiary.
            asRetailer("BeneficiaryOtpVerify", new JSONObject().put("beneficiaryId", "BN101").put("otp", Backend.lastOtp(BENEFICIARY)));
        }
    }

    /** Presses the Money Transfer tile on the home screen. */
    static Fragment tile(Dashboard d) {
        // Waits for the retailer home before pressing the tile, and returns that home so callers
        // can wait for it to be replaced.
        Fragment home = shown(d, R.id.frame, Dashboard_frag_retailer.class);
        assertTrue(home.getView().findViewById(R.id.moneytransfer).performClick());
        return home;
    }

    static money_transfer open(Dashboard d) {
        return reloaded(d, tile(d));
    }

    static money_transfer reloaded(Dashboard d, Fragment old) {
        // Waits for a new fragment instance, not just any money_transfer, so a reload after an
        // action is seen even when the old fragment was money_transfer too.
        waitFor(() -> d.getSupportFragmentManager().findFragmentById(R.id.frame) != old);
        return shown(d, R.id.frame, money_transfer.class);
    }

    /** Types into the shared OTP/amount dialog once it shows, and presses OK. */
    static void enter(Supplier<String> text) {
        // The dialog's text field and OK button are static, so only the latest dialog shown can be
        // driven this way.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof beneficiary_list.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        beneficiary_list.AlertDialog.otp.setText(text.get());
        assertTrue(beneficiary_list.AlertDialog.ok.performClick());
    }

    @Test
    public void registersAsRemitter() {
        Dashboard d = loginAs(RETAILER, RETAILER_PASS);
        View v = open(d).getView();
        waitFor(() -> v.findViewById(R.id.register).getVisibility() == View.VISIBLE);
        // With the server down, registration fails with the generic message and the loader dialog
        // is dismissed.
        Backend.down(true);
        press(v, R.id.register);
        waitForSnackbar(d, "Something went wrong.");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Backend.down(false);
        press(v, R.id.register);
        waitForSnackbar(d, "Remitter registered successfully.");
        // Success turns the same button into Add Beneficiary, and reopening the screen keeps that
        // label, so the state comes from the server.
        assertEquals("Add Beneficiary", text(v, R.id.register));
        d.onBackPressed();
        assertEquals("Add Beneficiary", text(open(d).getView(), R.id.register));
    }

    @Test
    public void aRegistrationReplyLackingItsMessageOrABalanceStillRegisters() {
        Dashboard d = loginAs(RETAILER, RETAILER_PASS);
        View v = open(d).getView();
        waitFor(() -> v.findViewById(R.id.register).getVisibility() == View.VISIBLE);
        // With Message and currentBalance left out of replies, the snackbar shows "Success" and
        // registration still completes.
        Backend.omit("Message", "currentBalance");
        press(v, R.id.register);
        waitForSnackbar(d, "Success");
        assertEquals("Add Beneficiary", text(v, R.id.register));
    }

    @Test
    public void aFailedProfileCheckSaysSo() {
        Dashboard d = loginAs(RETAILER, RETAILER_PASS);
        // The server is down before the tile is pressed, so the profile check made on opening
        // fails and its loader closes.
        Backend.down(true);
        tile(d);
        waitForSnackbar(d, "Something went wrong.");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Clicks the button, then leaves the screen before the reply, which has come once the loader is gone. */
    static void leave(Dashboard d, View button, CustomLoader loader) {
        // The loader closing marks the reply's arrival, so each test using this lasts until the
        // callback has run against a screen already left.
        assertTrue(button.performClick());
        leave(d);
        waitFor(() -> !loader.isShowing());
    }

    @Test
    public void leavingBeforeARegistrationReplyKeepsIt() {
        Dashboard d = loginAs(RETAILER, RETAILER_PASS);
        money_transfer m = open(d);
        waitFor(() -> m.getView().findViewById(R.id.register).getVisibility() == View.VISIBLE);
        // The registration reply that came after leaving still counts: the reopened list offers
        // Add Beneficiary.
        leave(d, m.getView().findViewById(R.id.register), m.loader);
        money_transfer list = open(d);
        waitFor(() -> text(list.getView(), R.id.register).equals("Add Beneficiary"));
        press(list.getView(), R.id.register);
        add_beneficiary a = shown(d, R.id.frame, add_beneficiary.class);
        type(a.getView(), R.id.bname, "Ravi");
        type(a.getView(), R.id.mobile, BENEFICIARY);
        type(a.getView(), R.id.acc, "123456789");
        type(a.getView(), R.id.ifsc, "SBIN0000001");
        leave(d, a.getView().findViewById(R.id.submit), a.loader);
    }

    @Test
    public void leavingBeforeTheProfileCheckReply() {
        Dashboard d = loginAs("9000000001", "member123");
        tile(d);
        // Runs the pending transaction so money_transfer is the current fragment, its profile
        // check still in flight, before the test leaves it.
        d.getSupportFragmentManager().executePendingTransactions();
        money_transfer m = (money_transfer) d.getSupportFragmentManager().findFragmentById(R.id.frame);
        leave(d);
        waitFor(() -> !m.loader.isShowing());
    }

    @Test
    public void pagingGoesOnAfterAFailedPage() throws Exception {
        asRetailer("RemitterRegister", new JSONObject());
        // Eleven beneficiaries, numbered 9811100010 to 9811100020: the first page shows ten, so
        // the eleventh needs a second page.
        for (int i = 0; i < 11; i++) {
            asRetailer("BeneficiaryRegistration", new JSONObject().put("name", "Ravi " + i).put("mobileNumber", "98111000" + (10 + i))
                    .put("account", "123456789").put("ifsc", "SBIN0000001"));
        }
        Dashboard d = loginAs(RETAILER, RETAILER_PASS);
        money_transfer list = open(d);
        RecyclerView rv = rows(list, 10);
        // Scrolling to the end while the server is down fails that page with the generic message;
        // scrolling up a little and back down asks for the page again, which then brings the
        // eleventh row.
        Backend.down(true);
        rv.scrollBy(0, 100000);
        waitForSnackbar(d, "Something went wrong.");
        Backend.down(false);
        rv.scrollBy(0, -100);
        rv.scrollBy(0, 100000);
        rows(list, 11);

        // Ten more beneficiaries make 21, so reaching the end again shows the loading footer, and
        // leaving the screen must hide it.
        for (int i = 11; i < 21; i++) {
            asRetailer("BeneficiaryRegistration", new JSONObject().put("name", "Ravi " + i).put("mobileNumber", "98111000" + (10 + i))
                    .put("account", "123456789").put("ifsc", "SBIN0000001"));
        }
        rv.scrollBy(0, -100);
        rv.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, list.bottom_layout.getVisibility());
        leave(d);
        waitFor(() -> list.bottom_layout.getVisibility() != View.VISIBLE);
    }

    @Test
    public void profileWithoutPincodeIsAskedToBeCompleted() {
        Dashboard d = loginAs("9000000001", "member123");
        tile(d);
        // This member's profile is checked on opening and sent to update_profile with a prompt to
        // complete it.
        waitForSnackbar(d, "Please complete your profile.");
        shown(d, R.id.frame, update_profile.class);
    }

    @Test
    public void addsABeneficiary() throws Exception {
        asRetailer("RemitterRegister", new JSONObject());
        Dashboard d = loginAs(RETAILER, RETAILER_PASS);
        money_transfer list = open(d);
        waitFor(() -> text(list.getView(), R.id.register).equals("Add Beneficiary"));
        press(list.getView(), R.id.register);
        View v = shown(d, R.id.frame, add_beneficiary.class).getView();
        ((EditText) v.findViewById(R.id.bname)).setText("Ravi");
        ((EditText) v.findViewById(R.id.mobile)).setText(BENEFICIARY);
        ((EditText) v.findViewById(R.id.acc)).setText("123456789");
        // With IFSC still empty, submit is refused before anything is sent.
        press(v, R.id.submit);
        waitForSnackbar(d, "Please enter IFSC.");
        ((EditText) v.findViewById(R.id.ifsc)).setText("SBIN0000001");
        press(v, R.id.submit);
        waitForSnackbar(d, "Beneficiary added. OTP sent to " + BENEFICIARY + ".");
        // The list reloaded after adding shows one row, named Ravi.
        assertEquals("Ravi", text(row(rows(reloaded(d, list), 1), 0), R.id.benf_name));
    }

    @Test
    public void verifiesResendsAndValidates() throws Exception {
        beneficiary(false);
        asRetailer("BeneficiaryRegistration", new JSONObject().put("name", "Sita").put("mobileNumber", "9811100002")
                .put("account", "987654321").put("ifsc", "HDFC0000002"));
        Dashboard d = loginAs(RETAILER, RETAILER_PASS);
        money_transfer list = open(d);
        // Rows list the later-added beneficiary at index 0 and Ravi at index 1, so this verifies
        // Ravi with his own OTP.
        press(row(rows(list, 2), 1), R.id.Verify);
        enter(() -> Backend.lastOtp(BENEFICIARY));
        waitForSnackbar(d, "Beneficiary verified successfully.");
        list = reloaded(d, list);

        // Keeps the code sent before the resend; after the resend that old code is refused as
        // invalid.
        String old = Backend.lastOtp("9811100002");
        press(row(rows(list, 2), 0), R.id.Resend);
        waitForSnackbar(d, "OTP sent to 9811100002.");
        enter(() -> old);
        waitForSnackbar(d, "Invalid OTP.");
        press(row(rows(list, 2), 0), R.id.Verify);
        enter(() -> Backend.lastOtp("9811100002"));
        list = reloaded(d, list);
        // Once verified, the row's Verify button is hidden.
        assertEquals(View.GONE, row(rows(list, 2), 0).findViewById(R.id.Verify).getVisibility());

        press(row(rows(list, 2), 1), R.id.validate);
        waitForSnackbar(d, "Account validated: Ravi.");
        // Once validated, Ravi's validate button is hidden after the reload.
        assertEquals(View.GONE, row(rows(reloaded(d, list), 2), 1).findViewById(R.id.validate).getVisibility());
    }

    @Test
    public void deletesABeneficiaryWithItsOtp() throws Exception {
        beneficiary(true);
        Dashboard d = loginAs(RETAILER, RETAILER_PASS);
        money_transfer list = open(d);
        // Deleting the only beneficiary with its OTP leaves the reloaded list empty, with "No
        // record found." and an empty static Beneficiary_list.
        press(row(rows(list, 1), 0), R.id.Delete);
        enter(() -> Backend.lastOtp(BENEFICIARY));
        reloaded(d, list);
        waitForSnackbar(d, "No record found.");
        assertTrue(money_transfer.Beneficiary_list.isEmpty());
    }

    @Test
    public void transfersToAVerifiedBeneficiary() throws Exception {
        beneficiary(true);
        Dashboard d = loginAs(RETAILER, RETAILER_PASS);
        View r = row(rows(open(d), 1), 0);
        press(r, R.id.Transfer);
        // 9000 exceeds the 5000.00 balance and is refused; 1500 then succeeds, leaving 5000.00 −
        // 1500.00 = 3500.00 shown.
        enter(() -> "9000");
        waitForSnackbar(d, "Insufficient balance.");
        press(r, R.id.Transfer);
        enter(() -> "1500");
        waitForSnackbar(d, "Rs. 1500.00 transferred to Ravi.");
        assertEquals("3500.00", d.balance.getText().toString());
        // With Message and currentBalance left out of the reply, the snackbar shows "Success" and
        // the shown balance stays 3500.00 even after paying 500.
        Backend.omit("Message", "currentBalance");
        press(r, R.id.Transfer);
        enter(() -> "500");
        waitForSnackbar(d, "Success");
        assertEquals("3500.00", d.balance.getText().toString());
    }
}
