/*
 * Robolectric tests that log in through the Login screen and check the Dashboard they open. They
 * cover which home fragment and menu items each role sees, the stored operator rows, remember-me
 * prefill, balance refresh against a failing server, and logout clearing the stored credentials.
 * AppTest restarts and resets the backend before each test.
 */
package syveren.multiple.services.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;

import syveren.multiple.services.AppTest;
import syveren.multiple.services.Classes.DB;
import syveren.multiple.services.Login.Login;
import syveren.multiple.services.R;
import syveren.multiple.services.fragment.Retailer.Dashboard_frag_retailer;
import syveren.multiple.services.fragment.others.Dashboard_frag_other;

public class DashboardTest extends AppTest {

    @Test
    public void retailerLogsInToItsDashboardWithOperatorsStored() {
        Dashboard dashboard = loginAs(RETAILER, RETAILER_PASS);
        shown(dashboard, R.id.frame, Dashboard_frag_retailer.class);
        assertEquals("Sharma Telecom", text(dashboard.getWindow().getDecorView(), R.id.cname_tv));
        assertEquals("5000.00", dashboard.balance.getText().toString());
        assertEquals("2000.00", dashboard.ubalance.getText().toString());
        // A retailer gets the recharge report entry and no member list; the distributor test
        // checks the reverse.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.recharge_report).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.member_list).getVisibility());
        // After a second login the count below is still two, so a repeated login does not add
        // duplicate operator rows.
        loginAs(RETAILER, RETAILER_PASS);
        Cursor cursor = new DB(dashboard).findCursor(" SELECT * FROM operator WHERE serviceName = 'PRE-PAID'", null);
        assertEquals(2, cursor.getCount());
        cursor.close();
    }

    @Test
    public void distributorSeesMemberMenuAndHolidays() {
        Dashboard dashboard = loginAs(DISTRIBUTOR, DISTRIBUTOR_PASS);
        Dashboard_frag_other home = shown(dashboard, R.id.frame, Dashboard_frag_other.class);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.member_list).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.recharge_report).getVisibility());
        ViewFlipper flipper = home.getView().findViewById(R.id.viewflipper);
        // The distributor's home flipper holds three entries, and the first one has non-empty
        // text.
        assertEquals(3, flipper.getChildCount());
        assertTrue(((TextView) flipper.getChildAt(0)).getText().length() > 0);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        loginRefused(RETAILER, "wrong");
    }

    @Test
    public void rememberMePrefillsTheNextLogin() {
        Login login = startLogin();
        type(login, R.id.Username, RETAILER);
        type(login, R.id.pswd, RETAILER_PASS);
        // Only the remember-me click follows the typing, with no submit, yet a fresh Login must
        // show the same number and password.
        login.findViewById(R.id.remember_me).performClick();
        Login again = startLogin();
        assertEquals(RETAILER, text(again.getWindow().getDecorView(), R.id.Username));
        assertEquals(RETAILER_PASS, text(again.getWindow().getDecorView(), R.id.pswd));
    }

    @Test
    public void balanceRefreshHomeAndLogout() throws Exception {
        Dashboard dashboard = loginAs(RETAILER, RETAILER_PASS);
        shown(dashboard, R.id.frame, Dashboard_frag_retailer.class);
        // Another session of the distributor sends the retailer 250.5, so the next refresh must
        // show 5000.00 + 250.50 = 5250.50 while ubalance stays 2000.00.
        postAs(DISTRIBUTOR, DISTRIBUTOR_PASS, "TransferBalance", new JSONObject().put("transferTo", RETAILER).put("amount", "250.5").put("requestId", "0"));
        click(dashboard, R.id.balance_layout);
        waitFor(() -> dashboard.balance.getText().toString().equals("5250.50"));
        assertEquals("2000.00", dashboard.ubalance.getText().toString());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.blnc).getVisibility());
        // While the server is down, the refresh ends once the small loader hides, and the label
        // and last balance stay shown unchanged.
        Backend.down(true);
        click(dashboard, R.id.balance_layout);
        waitFor(() -> dashboard.findViewById(R.id.loaderSmall).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.blnc).getVisibility());
        assertEquals("5250.50", dashboard.balance.getText().toString());
        Backend.down(false);

        // Leaving for another screen and pressing home must bring the retailer home fragment back.
        click(dashboard, R.id.commission_rate);
        click(dashboard, R.id.home_ll);
        shown(dashboard, R.id.frame, Dashboard_frag_retailer.class);

        click(dashboard, R.id.logout);
        // Logout starts Login and removes the auth key and token from Mypreference.
        assertEquals(Login.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences stored = dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        assertNull(stored.getString("authoKey", null));
        assertNull(stored.getString("tokenNumber", null));
    }
}
