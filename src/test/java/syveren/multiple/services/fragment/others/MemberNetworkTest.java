/*
 * Covers the distributor's member screens: adding members, listing and searching them, switching a
 * member between Active and Cancel, and moving main or utility balance to or from Verma Mobiles.
 * That balance moves through send_balance, Balance_transfer and revert_balance. Balances are
 * checked on both sides: the dashboard's balance and ubalance views for the distributor, and
 * balance, which logs the member in through AppLogin, for the member. byNumber chains a home tile,
 * its form and the return to Dashboard_frag_other, so several calls can run in a row. The last
 * tests make replies lack fields, fail a page, or arrive after their screen is left.
 */
package syveren.multiple.services.fragment.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.AppTest;
import syveren.multiple.services.R;
import syveren.multiple.services.adapters.others.user_list;

public class MemberNetworkTest extends AppTest {
    /**
     * Verma Mobiles' number and password, used both to find its row and to read its balances by
     * logging it in.
     */
    static final String MEMBER = "9000000001", MEMBER_PASS = "member123";

    static String balance(String mobile, String pass, String key) throws Exception {
        // Reads one key of the AppLogin reply, currentBalance or utilityBalance in these tests, so
        // the member's balance is checked at the server rather than on screen.
        return post("AppLogin", null, new JSONObject().put("mobileNumber", mobile).put("password", pass)).getString(key);
    }

    // The member list shows the newest member first: Verma Mobiles (9000000001), then Sharma Telecom.
    static View memberRow(Dashboard d) {
        // Clicking the drawer item reloads the list on each call. Two rows are expected, and row 0
        // is the newest.
        click(d, R.id.member_list);
        return row(rows(shown(d, R.id.frame, frag_user_list.class), 2), 0);
    }

    @Test
    public void addMemberShowsItInTheList() {
        Dashboard d = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        click(d, R.id.member_reg);
        add_member f = shown(d, R.id.frame, add_member.class);
        type(f.getView(), R.id.name, "Nair Stores");
        type(f.getView(), R.id.mobile, "9111111111");
        type(f.getView(), R.id.address, "3 MG Road");
        type(f.getView(), R.id.pin, "5600");
        press(f.getView(), R.id.submit);
        // A four-digit pin is refused with the length message. Six digits pass, and the new member
        // heads the list, now three rows long.
        waitForSnackbar(d, "The Pin number must be at least 6 characters in length.");
        type(f.getView(), R.id.pin, "560001");
        press(f.getView(), R.id.submit);
        waitForSnackbar(d, "Member added successfully.");
        shown(d, R.id.frame, Dashboard_frag_other.class);
        click(d, R.id.member_list);
        View first = row(rows(shown(d, R.id.frame, frag_user_list.class), 3), 0);
        assertEquals("Nair Stores", text(first, R.id.name));
        assertEquals("9111111111", text(first, R.id.phone));
    }

    @Test
    public void memberListAndSearchByName() throws Exception {
        Dashboard d = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        press(shown(d, R.id.frame, Dashboard_frag_other.class).getView(), R.id.user_list);
        frag_user_list f = shown(d, R.id.frame, frag_user_list.class);
        RecyclerView rv = rows(f, 2);
        // Sharma Telecom, the older member, is row 1 of two, with a balance of ₹ 5000.00.
        assertEquals("Sharma Telecom", text(row(rv, 1), R.id.name));
        assertEquals("₹ 5000.00", text(row(rv, 1), R.id.blnc));
        type(f.getView(), R.id.searchview, "Sh");
        press(f.getView(), R.id.search_icon);
        // Two letters are refused. Six are searched through the keyboard action, and lowercase
        // sharma still matches Sharma Telecom.
        waitForSnackbar(d, "Please enter more than three chracters.");
        type(f.getView(), R.id.searchview, "sharma");
        ((EditText) f.getView().findViewById(R.id.searchview)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(RETAILER, text(row(rows(f, 1), 0), R.id.phone));

        for (int i = 0; i < 10; i++) {
            // Ten members, numbered 9844000010 to 9844000019, all match the prefix 9844000 and
            // fill ten rows. Scrolling to the end must leave the load-more footer not visible.
            postAs(DISTRIBUTOR, DISTRIBUTOR_PASS, "AddMember", new JSONObject().put("companyName", "Shop " + i)
                    .put("mobileNumber", "98440000" + (10 + i)).put("address", "Main Road").put("pincode", "560001"));
        }
        type(f.getView(), R.id.searchview, "9844000");
        press(f.getView(), R.id.search_icon);
        rows(f, 10).scrollBy(0, 100000);
        assertNotEquals(View.VISIBLE, f.getView().findViewById(R.id.loadItemsLayout_recyclerView).getVisibility());
    }

    @Test
    public void cancelAndActivateAMember() {
        Dashboard d = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        View r = memberRow(d);
        assertEquals("Active", text(r, R.id.bttn));
        assertTrue(r.findViewById(R.id.bttn).performClick());
        // The toggle text flips to Cancel, and the button must be visible again once the call
        // returns.
        waitFor(() -> text(r, R.id.bttn).equals("Cancel") && r.findViewById(R.id.bttn).getVisibility() == View.VISIBLE);
        waitForSnackbar(d, "Verma Mobiles is now Cancel.");
        RecyclerView rv = shown(d, R.id.frame, frag_user_list.class).getView().findViewById(R.id.rv);
        // notifyItemChanged rebinds row 0 from the adapter's data, so Cancel there shows the data
        // changed and not only the view's text. Reopening the list then checks that the server
        // kept the change.
        rv.getAdapter().notifyItemChanged(0);
        assertEquals("Cancel", text(row(rv, 0), R.id.bttn));
        View again = memberRow(d);
        assertEquals("Cancel", text(again, R.id.bttn));
        assertTrue(again.findViewById(R.id.bttn).performClick());
        waitFor(() -> text(again, R.id.bttn).equals("Active"));
        waitForSnackbar(d, "Verma Mobiles is now Active.");

        // With no active network the click stops at the connectivity check: the snackbar says so,
        // the button stays visible and the small loader stays hidden.
        shadowOf((ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(again.findViewById(R.id.bttn).performClick());
        waitForSnackbar(d, "No Internet Connection.");
        assertEquals(View.VISIBLE, again.findViewById(R.id.bttn).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.loaderSmall).getVisibility());
    }

    /** A row view that showed a deleted member, bound again to an active one, shows its toggle. */
    @Test
    public void toggleShowsAgainOnARowThatHeldADeletedMember() {
        // Two items, with statuses Delete and Active, are bound in turn to one holder, as happens
        // when a row view is reused.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (String status : new String[]{"Delete", "Active"}) {
            HashMap<String, String> m = new HashMap<>();
            m.put("companyName", status + " Shop");
            m.put("mobileNumber", MEMBER);
            m.put("addDate", "1767241800");
            m.put("currentBalance", "0.00");
            m.put("status", status);
            list.add(m);
        }
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        user_list adapter = new user_list(parent.getContext(), list, "U1", "T1", "K1");
        user_list.MyViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.bttn).getVisibility());
        // Rebinding the same holder to the Active item must undo the GONE the Delete item set on
        // bttn.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.bttn).getVisibility());
    }

    @Test
    public void sendBalanceToAMemberFromItsRow() throws Exception {
        Dashboard d = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        click(d, R.id.rcvd_payment_request);
        frag_receivedpayment_request_other requests = shown(d, R.id.frame, frag_receivedpayment_request_other.class);
        // The received requests screen loads empty, then the utility tab is pressed. The wait for
        // FLAG_NOT_TOUCHABLE to clear keeps memberRow's drawer click from landing while the window
        // takes no touches.
        waitForSnackbar(d, "No record found.");
        press(requests.getView(), R.id.utility);
        waitFor(() -> (d.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        assertTrue(memberRow(d).findViewById(R.id.transfer).performClick());
        send_balance f = shown(d, R.id.frame, send_balance.class);
        EditText mobile = f.getView().findViewById(R.id.mobile);
        // send_balance opened from a row arrives with the member's number filled in and locked.
        assertEquals(MEMBER, mobile.getText().toString());
        assertFalse(mobile.isEnabled());
        press(f.getView(), R.id.submit);
        waitForSnackbar(d, "Please enter some amount.");
        type(f.getView(), R.id.amount, "250");
        press(f.getView(), R.id.submit);
        waitForSnackbar(d, "Rs. 250.00 transferred to Verma Mobiles.");
        shown(d, R.id.frame, Dashboard_frag_other.class);
        // Sending 250 takes the distributor from 50000.00 to 49750.00 and the member from 1000.00
        // to 1250.00.
        assertEquals("49750.00", d.balance.getText().toString());
        assertEquals("1250.00", balance(MEMBER, MEMBER_PASS, "currentBalance"));
    }

    @Test
    public void revertBalanceFromARowAndFromTheTile() throws Exception {
        Dashboard d = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        assertTrue(memberRow(d).findViewById(R.id.revert).performClick());
        revert_balance f = shown(d, R.id.frame, revert_balance.class);
        assertEquals(MEMBER, text(f.getView(), R.id.mobile));
        type(f.getView(), R.id.amount, "2000");
        press(f.getView(), R.id.submit);
        // 2000 exceeds the member's 1000.00, so it is refused. 300 then moves the distributor to
        // 50300.00 and the member to 700.00.
        waitForSnackbar(d, "Member has insufficient balance.");
        type(f.getView(), R.id.amount, "300");
        press(f.getView(), R.id.submit);
        waitForSnackbar(d, "Rs. 300.00 reverted from Verma Mobiles.");
        assertEquals("50300.00", d.balance.getText().toString());
        assertEquals("700.00", balance(MEMBER, MEMBER_PASS, "currentBalance"));

        // Opened from the home tile, the form has no number, so submitting on the utility tab asks
        // for one. Reverting 100 then raises ubalance from 20000.00 to 20100.00 and takes the
        // member's utility balance from 500.00 to 400.00.
        press(shown(d, R.id.frame, Dashboard_frag_other.class).getView(), R.id.revert);
        revert_balance tile = shown(d, R.id.frame, revert_balance.class);
        press(tile.getView(), R.id.utility);
        type(tile.getView(), R.id.amount, "100");
        press(tile.getView(), R.id.submit);
        waitForSnackbar(d, "Please enter mobile number.");
        type(tile.getView(), R.id.mobile, MEMBER);
        press(tile.getView(), R.id.submit);
        waitFor(() -> d.ubalance.getText().toString().equals("20100.00"));
        assertEquals("400.00", balance(MEMBER, MEMBER_PASS, "utilityBalance"));
    }

    /** Sends or reverts an amount of the member's main or utility balance by number from its home tile, and waits for the message and the home screen. */
    static void byNumber(Dashboard d, int tile, Class<? extends Fragment> screen, boolean utility, String amount, String message) {
        press(shown(d, R.id.frame, Dashboard_frag_other.class).getView(), tile);
        View f = shown(d, R.id.frame, screen).getView();
        if (utility) press(f, R.id.utility);
        type(f, R.id.mobile, MEMBER);
        type(f, R.id.amount, amount);
        press(f, R.id.submit);
        waitForSnackbar(d, message);
        // Waiting for the home fragment again lets the next byNumber call press a tile on it.
        shown(d, R.id.frame, Dashboard_frag_other.class);
    }

    @Test
    public void sendBalanceByNumberOnBothTabs() throws Exception {
        Dashboard d = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        // Sending 100 main and 50 utility gives the distributor 49900.00 and 19950.00. The member
        // goes from 1000.00 and 500.00 to 1100.00 and 550.00.
        byNumber(d, R.id.send_balance, Balance_transfer.class, false, "100", "Rs. 100.00 transferred to Verma Mobiles.");
        assertEquals("49900.00", d.balance.getText().toString());
        byNumber(d, R.id.send_balance, Balance_transfer.class, true, "50", "Rs. 50.00 transferred to Verma Mobiles.");
        assertEquals("19950.00", d.ubalance.getText().toString());
        assertEquals("1100.00", balance(MEMBER, MEMBER_PASS, "currentBalance"));
        assertEquals("550.00", balance(MEMBER, MEMBER_PASS, "utilityBalance"));
    }

    /** A transfer or new member reply that lacks its Message or a balance still says so: the result stands for the Message, and a missing balance keeps its shown value. */
    @Test
    public void repliesLackingTheirMessageOrABalanceStillSaySo() throws Exception {
        Dashboard d = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        View row = memberRow(d);
        // Each Backend.omit names the keys the next reply is tested without. With Message among
        // them the snackbar must read Success, and without a balance key the shown balance stays
        // put. Every main step here lacks currentBalance, so after sending 100, reverting 100 and
        // sending 100 the dashboard still shows 50000.00, while the member's main balance ends at
        // 1100.00.
        Backend.omit("Message", "currentBalance");
        assertTrue(row.findViewById(R.id.transfer).performClick());
        View s = shown(d, R.id.frame, send_balance.class).getView();
        type(s, R.id.amount, "100");
        press(s, R.id.submit);
        waitForSnackbar(d, "Success");
        Backend.omit("currentBalance");
        byNumber(d, R.id.revert, revert_balance.class, false, "100", "Rs. 100.00 reverted from Verma Mobiles.");
        Backend.omit("Message", "currentBalance");
        byNumber(d, R.id.send_balance, Balance_transfer.class, false, "100", "Success");
        Backend.omit("utilityBalance");
        // The utility send and revert of 100 cancel out, leaving the member's utility balance at
        // 500.00.
        byNumber(d, R.id.send_balance, Balance_transfer.class, true, "100", "Rs. 100.00 transferred to Verma Mobiles.");
        Backend.omit("Message", "utilityBalance");
        byNumber(d, R.id.revert, revert_balance.class, true, "100", "Success");
        assertEquals("50000.00", d.balance.getText().toString());
        click(d, R.id.member_reg);
        View m = shown(d, R.id.frame, add_member.class).getView();
        type(m, R.id.name, "Nair Stores");
        type(m, R.id.mobile, "9111111111");
        type(m, R.id.address, "3 MG Road");
        type(m, R.id.pin, "560001");
        Backend.omit("currentBalance");
        press(m, R.id.submit);
        waitForSnackbar(d, "Member added successfully.");
        shown(d, R.id.frame, Dashboard_frag_other.class);
        // Backend.omit is called with no keys before the member's balances are read through
        // AppLogin.
        Backend.omit();
        assertEquals("1100.00", balance(MEMBER, MEMBER_PASS, "currentBalance"));
        assertEquals("500.00", balance(MEMBER, MEMBER_PASS, "utilityBalance"));
    }

    @Test
    public void memberListPagesAgainAfterAFailedPage() throws Exception {
        // Ten new members plus the two existing ones make twelve, so after failThenPage the
        // oldest, Sharma Telecom, is at index 11.
        for (int i = 0; i < 10; i++) {
            postAs(DISTRIBUTOR, DISTRIBUTOR_PASS, "AddMember", new JSONObject().put("companyName", "Shop " + i)
                    .put("mobileNumber", "98440000" + (10 + i)).put("address", "Main Road").put("pincode", "560001"));
        }
        Dashboard d = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        click(d, R.id.member_list);
        frag_user_list f = shown(d, R.id.frame, frag_user_list.class);
        assertEquals("Sharma Telecom", text(row(failThenPage(f, 12), 11), R.id.name));
    }

    @Test
    public void leavingScreensBeforeTheirReply() throws Exception {
        Dashboard d = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        press(shown(d, R.id.frame, Dashboard_frag_other.class).getView(), R.id.send_balance);
        Balance_transfer transfer = shown(d, R.id.frame, Balance_transfer.class);
        type(transfer.getView(), R.id.mobile, MEMBER);
        type(transfer.getView(), R.id.amount, "100");
        // Each form here is submitted with performClick and left at once, and the dashboard
        // balance must still follow. Sending 100 gives 49900.00, reverting 300 gives 50200.00 and
        // sending 250 gives 49950.00.
        transfer.getView().findViewById(R.id.submit).performClick();
        leave(d);
        waitFor(() -> d.balance.getText().toString().equals("49900.00"));

        press(shown(d, R.id.frame, Dashboard_frag_other.class).getView(), R.id.revert);
        revert_balance revert = shown(d, R.id.frame, revert_balance.class);
        type(revert.getView(), R.id.mobile, MEMBER);
        type(revert.getView(), R.id.amount, "300");
        revert.getView().findViewById(R.id.submit).performClick();
        leave(d);
        waitFor(() -> d.balance.getText().toString().equals("50200.00"));

        assertTrue(memberRow(d).findViewById(R.id.transfer).performClick());
        send_balance send = shown(d, R.id.frame, send_balance.class);
        type(send.getView(), R.id.amount, "250");
        send.getView().findViewById(R.id.submit).performClick();
        leave(d);
        waitFor(() -> d.balance.getText().toString().equals("49950.00"));

        click(d, R.id.member_reg);
        add_member add = shown(d, R.id.frame, add_member.class);
        type(add.getView(), R.id.name, "Nair Stores");
        type(add.getView(), R.id.mobile, "9111111111");
        type(add.getView(), R.id.address, "3 MG Road");
        type(add.getView(), R.id.pin, "560001");
        // The 100 transferred just before the submit is the only change to the distributor's
        // balance. So 49850.00 appears only through a balance read made after it.
        postAs(DISTRIBUTOR, DISTRIBUTOR_PASS, "TransferBalance", new JSONObject().put("transferTo", MEMBER).put("amount", "100").put("requestId", "0"));
        add.getView().findViewById(R.id.submit).performClick();
        leave(d);
        waitFor(() -> d.balance.getText().toString().equals("49850.00"));

        click(d, R.id.rcvd_payment_request);
        frag_receivedpayment_request_other requests = shown(d, R.id.frame, frag_receivedpayment_request_other.class);
        waitForSnackbar(d, "No record found.");
        // With Backend.down(true) set, the utility tab of received requests is requested and then
        // left, and its loader must still close.
        Backend.down(true);
        requests.getView().findViewById(R.id.utility).performClick();
        leave(d);
        waitFor(() -> !requests.loader.isShowing());
    }
}
