/*
 * Hosts the signed-in user's main screen: a side drawer menu, a balance header and a frame that
 * shows one fragment at a time. onCreate reads the login data saved in the "Mypreference"
 * SharedPreferences, fills the header and picks the menu rows and the first fragment from the
 * stored user type, where "Retailer" gets one set and any other value gets the other. Drawer rows
 * swap fragments in through load_fragment, which adds each swap to the back stack, while the first
 * fragment and the home row go through load_firstfragment, which does not. Tapping the balance
 * area sends a POST request and, on success, writes the new balances back to the same preferences.
 * Logout removes the stored auth key and token before starting Login.
 */
package syveren.multiple.services.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.Login.Login;
import syveren.multiple.services.R;
import syveren.multiple.services.Utils.Utils;
import syveren.multiple.services.fragment.Retailer.Dashboard_frag_retailer;
import syveren.multiple.services.fragment.Retailer.complaint_list_retailer;
import syveren.multiple.services.fragment.Retailer.frag_recharge_history_retailer;
import syveren.multiple.services.fragment.Retailer.operators_commission;
import syveren.multiple.services.fragment.common.account_report_;
import syveren.multiple.services.fragment.common.change_password;
import syveren.multiple.services.fragment.common.commisionRate;
import syveren.multiple.services.fragment.common.frag_sendpayment_request;
import syveren.multiple.services.fragment.common.update_profile;
import syveren.multiple.services.fragment.others.Dashboard_frag_other;
import syveren.multiple.services.fragment.others.add_member;
import syveren.multiple.services.fragment.others.complain_other;
import syveren.multiple.services.fragment.others.frag_receivedpayment_request_other;
import syveren.multiple.services.fragment.others.frag_user_list;
import syveren.multiple.services.fragment.others.member_recharge_report;

public class Dashboard extends AppCompatActivity {


    /**
     * Drawer rows that open each screen. onCreate only makes visible the rows for the current user
     * type; rows left out keep whatever visibility the layout gives them.
     */
    LinearLayout home, change_password, logout, complaint_other, opeartors_commission;
    RelativeLayout drawer;
    public DrawerLayout sidemenu;
    LinearLayout acc_report, recharge_report, payment_req, commissionRate, complain_list_ret, mem_recharge_report, member_reg, member_list, send_payment_request, recv_payment_request, update_profle;
    public TextView heading, balance, ubalance;
    RelativeLayout menu;

    SharedPreferences preferences;
    /**
     * Copies of stored login values, read once in onCreate. userId, token and auth_key are sent
     * with each balance request, and UserType is checked again on every home tap.
     */
    String userName, UserType,auth_key, userId, token, currentBalance, utilityBalance;
    TextView user_name;

    ProgressBar smallLoader;

    public ConstraintLayout cl;

    RelativeLayout balance_layout;

    LinearLayout blnc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_activity);

        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/Arial Narrow.ttf");

        sidemenu = findViewById(R.id.drawer_layout);
        heading = findViewById(R.id.heading);
        balance = findViewById(R.id.balance);
        menu = findViewById(R.id.menu_ll);
        ubalance = findViewById(R.id.u_balance);
        home = findViewById(R.id.home_ll);
        blnc = findViewById(R.id.blnc);

        acc_report = findViewById(R.id.ll_accreport);
        mem_recharge_report = findViewById(R.id.member_recharge_report);
        recharge_report = findViewById(R.id.recharge_report);
        payment_req = findViewById(R.id.payment_req);
        commissionRate = findViewById(R.id.commission_rate);
        complain_list_ret = findViewById(R.id.complain_list_ret);
        update_profle = findViewById(R.id.update_profile);
        change_password = findViewById(R.id.change_password);
        logout = findViewById(R.id.logout);

        send_payment_request = findViewById(R.id.send_paymnt_request);
        recv_payment_request = findViewById(R.id.rcvd_payment_request);
        member_reg = findViewById(R.id.member_reg);
        member_list = findViewById(R.id.member_list);
        complaint_other = findViewById(R.id.complaint_other);
        opeartors_commission = findViewById(R.id.operators_comm);


        drawer = findViewById(R.id.drawer);
        user_name = findViewById(R.id.cname_tv);

        cl = findViewById(R.id.cl);

        smallLoader = findViewById(R.id.loaderSmall);

        balance_layout = findViewById(R.id.balance_layout);


        // These keys must already be stored. contentEquals on a missing userType and
        // Float.parseFloat on a missing balance both throw, so onCreate fails without them.
        preferences = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userName = preferences.getString("companyName", null);
        currentBalance = preferences.getString("currentBalance", null);
        utilityBalance = preferences.getString("utilityBalance", null);
        UserType = preferences.getString("userType", null);
        auth_key = preferences.getString("authoKey", null);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        user_name.setText(userName);
        // Shows the balance with two decimals, so a stored "1234.5" is shown as "1234.50".
        // String.format uses the default locale, so the decimal separator can be a comma on some
        // devices.
        balance.setText(String.format("%.2f", Float.parseFloat(currentBalance)));
        ubalance.setText(String.format("%.2f", Float.parseFloat(utilityBalance)));

        balance_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loader replaces the balance until a reply arrives. blnc is shown again with
                // the loader hidden on any reply or network error, refreshed only on "Success".
                smallLoader.setVisibility(View.VISIBLE);
                blnc.setVisibility(View.GONE);
                get_bal();
            }
        });
        // The match is exact and case-sensitive: only "Retailer" gets this menu, and any other
        // user type gets the member-management menu in the else branch.
        if (UserType.contentEquals("Retailer")) {
            acc_report.setVisibility(View.VISIBLE);
            recharge_report.setVisibility(View.VISIBLE);
            payment_req.setVisibility(View.VISIBLE);
            commissionRate.setVisibility(View.VISIBLE);
            opeartors_commission.setVisibility(View.VISIBLE);
            complain_list_ret.setVisibility(View.VISIBLE);
            update_profle.setVisibility(View.VISIBLE);
            change_password.setVisibility(View.VISIBLE);
            logout.setVisibility(View.VISIBLE);
        } else {
            acc_report.setVisibility(View.VISIBLE);
            mem_recharge_report.setVisibility(View.VISIBLE);
            send_payment_request.setVisibility(View.VISIBLE);
            recv_payment_request.setVisibility(View.VISIBLE);
            member_reg.setVisibility(View.VISIBLE);
            member_list.setVisibility(View.VISIBLE);
            commissionRate.setVisibility(View.VISIBLE);
            complaint_other.setVisibility(View.VISIBLE);
            update_profle.setVisibility(View.VISIBLE);
            change_password.setVisibility(View.VISIBLE);
            logout.setVisibility(View.VISIBLE);
        }
        // The menu button only opens the drawer. Each drawer row closes it again after swapping
        // the fragment.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sidemenu.openDrawer(Gravity.START);
            }
        });
        sidemenu.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


        // The starting dashboard is loaded without a back stack entry. Pressing back while only it
        // is shown moves the app to the background instead of returning to an empty frame.
        if (UserType.contentEquals("Retailer")) {
            load_firstfragment(new Dashboard_frag_retailer());
        }else {
            Fragment fragment = new Dashboard_frag_other();
            load_firstfragment(fragment);

        }

        // The dashboard is reloaded through load_firstfragment, so this swap adds no back stack
        // entry. Screens already on the stack stay there, and back still pops them in order.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserType.contentEquals("Retailer")){
                    load_firstfragment(new Dashboard_frag_retailer());
                    sidemenu.closeDrawer(Gravity.START);

                }else {
                    load_firstfragment(new Dashboard_frag_other());
                    sidemenu.closeDrawer(Gravity.START);
                }

            }
        });
        acc_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new account_report_());
                sidemenu.closeDrawer(Gravity.START);

            }
        });
        mem_recharge_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new member_recharge_report());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        recharge_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new frag_recharge_history_retailer());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        // The same payment request fragment opens from two rows: this one is made visible for
        // non-retailers and payment_req is made visible for retailers.
        send_payment_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new frag_sendpayment_request();
                load_fragment(fragment);
                sidemenu.closeDrawer(Gravity.START);

            }
        });
        payment_req.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new frag_sendpayment_request());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        commissionRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new commisionRate());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        complain_list_ret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new complaint_list_retailer());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        update_profle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new update_profile());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new change_password());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only authoKey and tokenNumber are removed. userId, companyName and the balances
                // stay stored, and an entry whose key is the literal "false" is written. commit
                // writes the change synchronously before Login starts.
                preferences.edit().putString("false", "false").remove("authoKey").remove("tokenNumber").commit();
                Intent intent = new Intent(Dashboard.this, Login.class);
                startActivity(intent);
                // finish removes this activity, so pressing back in Login cannot return to the
                // dashboard.
                finish();
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        recv_payment_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new frag_receivedpayment_request_other());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        member_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new add_member());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        member_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new frag_user_list());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        complaint_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new complain_other());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        opeartors_commission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new operators_commission());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

    }

    /**
     * Refreshes the balances from the server. The body has the shape
     * {"Multi":{"userId":...,"tokenNumber":...}}. The stored auth key goes in the Authentication
     * header. The reply updates the header views and the stored balances.
     */
    private void get_bal() {
        JSONObject obj = new JSONObject();
        JSONObject js = new JSONObject();
        try {
            js.put("userId", userId);
            js.put("tokenNumber", token);
            obj.put("Multi", js);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is built from four string resources, as http + server + "/" + folder + "/" +
        // GetBalance. The http resource must therefore carry its own scheme separator.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.GetBalance))
                .addJSONObjectBody(obj)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                      // The loader is hidden before the body is parsed, so it goes away even when
                      // the reply is malformed or says "Fail".
                      smallLoader.setVisibility(View.GONE);
                      blnc.setVisibility(View.VISIBLE);

                        try {
                            // A reply without "Multi" changes nothing else. A reply whose
                            // "response" is neither "Success" nor "Fail" changes nothing else
                            // either.
                            if (response.has("Multi")) {
                                JSONObject Multi = new JSONObject(response.toString()).getJSONObject("Multi");

                                // A missing "response", "currentBalance", "utilityBalance" or
                                // "Message" throws JSONException. The outer catch drops that
                                // exception without any message to the user.
                                String response1 = Multi.getString("response");
                                if (response1.equals("Success")){

                                    String currentBalance = Multi.getString("currentBalance");
                                    String utilityBalance = Multi.getString("utilityBalance");

                                    // The new balances are saved before they are shown, so the
                                    // next onCreate starts from them. A balance that is not a
                                    // number fails in parseFloat below with NumberFormatException,
                                    // which the JSONException catch does not handle.
                                    preferences.edit().putString("currentBalance", currentBalance).putString("utilityBalance", utilityBalance).commit();

                                    balance.setText(String.format("%.2f", Float.parseFloat(currentBalance)));
                                    ubalance.setText(String.format("%.2f", Float.parseFloat(utilityBalance)));
                                    blnc.setVisibility(View.VISIBLE);

                                }else if (response1.equals("Fail")){

                                    // The server's own message is shown as given. Any exception
                                    // from building the snackbar is ignored, so the loader stays
                                    // hidden and the old balances stay on screen.
                                    String message = Multi.getString("Message");

                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }

                    }

                    // On a network or HTTP error only the loader and balance views are restored.
                    // The balances and the stored values are left unchanged, and no message is
                    // shown.
                    @Override
                    public void onError(ANError error) {

                        smallLoader.setVisibility(View.GONE);
                        blnc.setVisibility(View.VISIBLE);
                    }

                });
    }


    /**
     * Swaps the frame's fragment and records the swap with a null name, so one back press returns
     * to the previous fragment. The keyboard is hidden first so it does not stay open over the new
     * screen.
     */
    public void load_fragment(Fragment fragment) {
        // load fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        Utils.hideSoftKeyboard(this);
        fragmentManager.beginTransaction()
                .replace(R.id.frame, fragment).addToBackStack(null)
                .commit();
    }

    /**
     * Same swap as load_fragment but with no back stack entry, so the replaced fragment cannot be
     * returned to with back.
     */
    public void load_firstfragment(Fragment fragment) {
        // load fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        Utils.hideSoftKeyboard(this);
        fragmentManager.beginTransaction()
                .replace(R.id.frame, fragment)
                .commit();
    }

    /**
     * Pops every entry up to and including the first one, which leaves only the fragment that was
     * shown before any back stack entry existed. getBackStackEntryAt(0) throws if the stack is
     * empty. executePendingTransactions applies the pop at once instead of later on the main
     * thread.
     */
    public void clearBackstack() {
        FragmentManager.BackStackEntry first = getSupportFragmentManager().getBackStackEntryAt(0);
        getSupportFragmentManager().popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * The drawer is closed first in every case. Then one fragment entry is popped if any exist.
     * Otherwise the task goes to the background with the activity kept alive rather than finished.
     */
    @Override
    public void onBackPressed() {
        sidemenu.closeDrawer(Gravity.START);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            moveTaskToBack(true);
        }
    }
    /**
     * Builds a long snackbar on cl with empty text and hides the default text view. It then
     * inserts the inflated snackbar_custom layout at index 0, so the white, centred message
     * appears in place of the standard text.
     */
    private void ShowSnackbar(String message) {

        Snackbar snackbar = Snackbar.make(cl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snack_bar_view = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView textView = snack_bar_view.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);  // hide the default snackbar text

        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View view_custom = mInflater.inflate(R.layout.snackbar_custom, null);

        ImageView imageView = view_custom.findViewById(R.id.image);
        TextView tv = view_custom.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        // The snackbar's own padding is reset to 10 px on the left only, replacing its default
        // insets.
        snack_bar_view.setPadding(10, 0, 0, 0);

        snack_bar_view.addView(view_custom, 0);

        snackbar.show();

    }
}
