/*
 * Shows a ledger report screen with two tabs: a date-range report fetched once per search, and a
 * utility report fetched page by page as the user scrolls down. Both tabs share one row list,
 * Report, and one RecyclerView, and the static request_for value decides which adapter runAdapter
 * builds and whether scrolling fetches more pages. Requests go out as JSON wrapped in a "Multi"
 * object, and each reply is unwrapped from "Multi", copied into string maps and appended to
 * Report. A successful reply also stores the current and utility balances in shared preferences
 * and shows them on the Dashboard. The loader, the window touch block and the bottom spinner are
 * shown before a request and released by runAdapter or by the error callbacks.
 */
package syveren.multiple.services.fragment.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.Classes.CustomLoader;
import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;
import syveren.multiple.services.Utils.Utils;
import syveren.multiple.services.adapters.common.acc_report;
import syveren.multiple.services.adapters.common.utility_acc_report;

/**
 * Must be hosted by a Dashboard activity, since onCreateView casts getActivity() to it and later
 * code uses its heading, balance, ubalance and cl views.
 */
public class account_report_  extends Fragment{
    View view;
    Dashboard dashboard;
    EditText from_date, to_date;
    RecyclerView rv;
    LinearLayout search, searchview;
    SharedPreferences preferences;
    String userId, token, auth_key;
    /**
     * Rows for whichever tab is active; fresh loads clear it, while utility paging appends to it
     * so the adapter is rebuilt over the whole growing list.
     */
    ArrayList<HashMap<String, String>> Report = new ArrayList<>();
    /**
     * Page number sent to the utility endpoint; it is static, so onCreateView and the utility tab
     * both reset it to 0.
     */
    static int index;
    Button default_tab, utility_tab;
    CustomLoader loader;
    RelativeLayout bottom_layout;
    /**
     * Either "default" or "utility"; runAdapter and the scroll listener branch on it.
     */
    public static String request_for;
    /**
     * Scroll paging gate: true means a new utility page may be requested.
     */
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    LinearLayoutManager linearLayoutManager;
    /**
     * Scroll position saved on each utility scroll and restored after the adapter is replaced, so
     * appending a page does not jump the list back to the top.
     */
    Parcelable recyclerViewState;
    View viewline;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.account_report, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        rv = view.findViewById(R.id.rv);
        from_date = view.findViewById(R.id.from_);
        to_date = view.findViewById(R.id.to_);
        search = view.findViewById(R.id.search);
        searchview = view.findViewById(R.id.searchbar);
        default_tab = view.findViewById(R.id.defaulttab);
        utility_tab = view.findViewById(R.id.utility);
        viewline = view.findViewById(R.id.viewline);
        bottom_layout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);


        // The static fields outlive this view, so a recreated screen would otherwise start on a
        // later page or on the utility tab.
        index = 0;
        request_for = "default";

        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Ledger Report");
        dashboard.heading.setTextSize(16);

        default_tab.setBackgroundResource(R.color.active);
        default_tab.setTextColor(getResources().getColor(R.color.white));

        linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);

        // Session values read here are sent with every request; any missing key comes back as
        // null.
        preferences = getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        token=preferences.getString("tokenNumber",null);
        auth_key = preferences.getString("authoKey",null);

        // The same fragment instance can build its view again, so rows from an earlier visit are
        // dropped.
        if(Report != null){Report.clear();}


        // One calendar per field, captured by the listeners below; each picker opens on that
        // field's last chosen date, or today at first.
        final Calendar myCalendar1 = Calendar.getInstance();
        final Calendar myCalendar2 = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener fromDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar1.set(Calendar.YEAR, year);
                myCalendar1.set(Calendar.MONTH, monthOfYear);
                myCalendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(myCalendar1);
            }

        };

        DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(myCalendar2);
            }

        };

        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                // DatePickerDialog takes a zero-based month, matching Calendar.MONTH, so no
                // adjustment is needed.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), fromDate,
                        myCalendar1.get(Calendar.YEAR),
                        myCalendar1.get(Calendar.MONTH),
                        myCalendar1.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), toDate,
                        myCalendar2.get(Calendar.YEAR),
                        myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is cleared before validation, so a rejected search still leaves the old
                // rows in the adapter until it is next rebuilt.
                if(Report != null){Report.clear();}
                // Only emptiness is checked; the text set by the pickers is sent to the server as
                // typed.
                if(from_date.getText().toString().length() == 0 || to_date.getText().toString().length()==0){
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    }
                    catch (Exception e){}
                    return;}
                else {
                    if(!Utils.isNetworkConnectedAvail(getContext())){
                        ShowSnackbar("No Internet Connection.");
                        return;
                    } else {
                        // Unlike the utility path, no touch block is set here; runAdapter or
                        // onError still clears the flag, which is harmless when unset.
                        loader.show();
                        acc_report();
                    }
                }
            }
        });

        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching back empties both date fields and shows an empty default list;
                // runAdapter also cancels any loader still showing.
                searchview.setVisibility(View.VISIBLE);
                viewline.setVisibility(View.VISIBLE);
                request_for = "default";
                from_date.setText("");
                to_date.setText("");
                if(Report != null){Report.clear();}
                runAdapter();
                default_tab.setBackgroundResource(R.color.active);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));
            }
        });

        utility_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date search does not apply to the utility report, so the search bar and its
                // divider are hidden.
                searchview.setVisibility(View.GONE);
                viewline.setVisibility(View.GONE);
                request_for = "utility";
                utility_tab.setBackgroundResource(R.color.active);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));
                if(Report != null){Report.clear();}
                // Without a connection the rows are already cleared but the adapter is not
                // rebuilt, so the previous list stays on screen.
                if(!Utils.isNetworkConnectedAvail(getContext())){
                    ShowSnackbar("No Internet Connection");
                }
                else{
                    index = 0;
                    request_for = "utility";
                    loader.show();
                    // Touches are blocked until the reply arrives, so tab taps cannot start a
                    // second load meanwhile.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_report_utility(loading);
                }
            }
        });

        recyclerview_scroller();

        return view;
    }


    /**
     * Body sent is {"Multi":{"userId","index","tokenNumber"}} with index as a string, for example
     * "0" for the first page; the URL joins the http, server and folder strings with the endpoint
     * name, separated by slashes.
     */
    private void get_report_utility(boolean isLoading) {
        String indx = Integer.toString(index);
        JSONObject jsonB =  new JSONObject();
        JSONObject obj =  new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("index", indx);
            obj.put("tokenNumber", token);
            jsonB.put("Multi", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityAccountReport))
                .addJSONObjectBody(jsonB)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response1) {
                        try {
                            if(response1.has("Multi")){
                                // The "Multi" object is reparsed from a string copy of the reply
                                // before reading its fields.
                                JSONObject response = new JSONObject(response1.toString()).getJSONObject("Multi");
                                String response_ = response.getString("response");
                                if(response_.equals("Success")){
                                    JSONArray jSONArray = response.getJSONArray("result");
                                    // commit writes the balances synchronously, and getString
                                    // throws if either key is missing, sending the whole reply to
                                    // the catch below.
                                    preferences.edit().putString("currentBalance", response.getString("currentBalance")).putString("utilityBalance", response.getString("utilityBalance")).commit();
                                    // For example "1234.5" is shown as "1234.50"; a value that is
                                    // not a number throws NumberFormatException, which the
                                    // JSONException catch does not handle.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(response.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(response.getString("utilityBalance"))));
                                    for(int i=0; i< jSONArray.length(); i++){
                                        JSONObject object = jSONArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        // Utility rows are stored under the same keys as the
                                        // default report where they can be: USERBALANCE becomes
                                        // FINAL_AMOUNT, AMOUNT becomes DEBIT and MOBILENUMBER
                                        // becomes MOBILE_NUMBER.
                                        map.put("PAYMENT_TO", object.getString("PAYMENT_TO"));
                                        map.put("STATUS", object.getString("STATUS"));
                                        map.put("DATE_TIME", object.getString("DATE_TIME"));
                                        map.put("FINAL_AMOUNT", object.getString("USERBALANCE"));
                                        map.put("DEBIT", object.getString("AMOUNT"));
                                        map.put("TRANSFERTYPE", object.getString("TRANSFERTYPE"));
                                        map.put("MOBILE_NUMBER", object.getString("MOBILENUMBER"));
                                        // If a later row lacks a field, the rows already added
                                        // stay in Report, but index is not advanced, so the next
                                        // scroll asks for the same page again.
                                        Report.add(map);
                                    }
                                    if(Report.size() > 0){
                                        runAdapter();
                                    }
                                    else{
                                        runAdapter();
                                    }
                                    // Advanced only after a successful page, so page 0 is followed
                                    // by a request with index "1".
                                    index++;
                                }
                                else if(response_.equals("Fail")){
                                    runAdapter();
                                    String msg = response.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {}
                                }
                            } else {
                                // Routes a reply without "Multi" into the same catch as parse
                                // errors, giving one generic message for both.
                                throw new JSONException("No Multi object");
                            }

                        } catch (JSONException e) {
                            runAdapter();
                            try {
                                ShowSnackbar("Something went wrong.");
                            } catch (Exception e1) {}
                        }
                        // Reached after every branch above, including the catch, so scroll paging
                        // is re-armed whatever the reply held.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError error) {
                        // Releases the loader, the touch block and the bottom spinner when the
                        // request fails at the network level, and re-arms scroll paging.
                        loading = true;
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Picker values are formatted as dd-MM-yyyy; a zero-based month index of 2 with day 5 becomes
     * "05-03-" followed by the four-digit year, because MM prints the month from one.
     */
    private void updateFromDate(Calendar myCalendar1) {
        String myFormat = "dd-MM-yyyy";
        // Locale.US keeps the digits Western Arabic whatever the device language, so the server
        // always gets the same date form.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        from_date.setText(sdf.format(myCalendar1.getTime()));
    }

    private void updateToDate(Calendar myCalendar2) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        to_date.setText(sdf.format(myCalendar2.getTime()));
    }

    /**
     * Builds a long Snackbar on the Dashboard's cl view, hides its own text and puts the custom
     * snackbar_custom layout in front of it, so the message shows in the custom view, centred and
     * white.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView img = snackview.findViewById(R.id.image);
        TextView tv = snackview.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        // Inserted at position 0 so the custom view sits before the hidden default text inside the
        // Snackbar layout.
        layout.addView(snackview, 0);
        snackbar.show();
    }

    /**
     * Body sent is {"Multi":{"userId","fromDate","toDate","tokenNumber"}}, with the dates as the
     * dd-MM-yyyy text shown in the fields.
     */
    private void acc_report() {
        JSONObject jsonB =  new JSONObject();
        JSONObject obj =  new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("fromDate", from_date.getText().toString());
            obj.put("toDate", to_date.getText().toString());
            obj.put("tokenNumber", token);
            jsonB.put("Multi", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AccountReport))
                .addJSONObjectBody(jsonB)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response1) {
                        Log.d("jhjhjh", String.valueOf(response1));
                        try {
                            if(response1.has("Multi")){
                                JSONObject response = new JSONObject(response1.toString()).getJSONObject("Multi");
                            String response_ = response.getString("response");
                            if(response_.equals("Success")){
                                JSONArray jSONArray = response.getJSONArray("result");
                                // Balances are updated only when at least one row comes back; an
                                // empty result just shows an empty list.
                                if(jSONArray.length() > 0){
                                    preferences.edit().putString("currentBalance", response.getString("currentBalance")).putString("utilityBalance", response.getString("utilityBalance")).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(response.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(response.getString("utilityBalance"))));

                                for(int i=0; i< jSONArray.length(); i++){
                                    JSONObject object = jSONArray.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    // Default rows carry CREDIT and PAYMENT_ID as well, which
                                    // utility rows do not have.
                                    map.put("PAYMENT_TO", object.getString("PAYMENT_TO"));
                                    map.put("STATUS", object.getString("STATUS"));
                                    map.put("DATE_TIME", object.getString("DATE_TIME"));
                                    map.put("FINAL_AMOUNT", object.getString("FINAL_AMOUNT"));
                                    map.put("DEBIT", object.getString("DEBIT"));
                                    map.put("CREDIT", object.getString("CREDIT"));
                                    map.put("TRANSFERTYPE", object.getString("TRANSFERTYPE"));
                                    map.put("PAYMENT_ID", object.getString("PAYMENT_ID"));
                                    Report.add(map);
                                }
                                    // Report was cleared before the search and at least one row
                                    // was just added, so this branch runs whenever the loop ran.
                                    if(Report.size() > 0){
                                        runAdapter();
                                    }
                                }
                                else{
                                    runAdapter();
                                }
                            }
                            else if(response_.equals("Fail")){
                                runAdapter();
                                String msg = response.getString("Message");
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {}
                            }
                            } else {
                                throw new JSONException("No Multi object");
                            }
                        } catch (JSONException e) {
                            runAdapter();
                            try {
                                ShowSnackbar("Something went wrong.");
                            } catch (Exception e1) {}
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // This path leaves loading untouched, since only the utility tab pages on
                        // scroll.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Builds a new adapter over the current Report every time, then releases the loader, the touch
     * block and the bottom spinner; every reply handler ends here.
     */
    private void runAdapter() {
        if (getActivity() == null) {
            // The screen was left before the reply: the loader and the touch block it left on
            // the window go.
            dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loader.cancel();
            return;
        }
        // The default report keeps no saved scroll position, so each search shows its list from
        // the top.
        if(request_for.contentEquals("default")){
            acc_report adapter = new acc_report(getContext(), Report);
            rv.setAdapter(adapter);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loader.cancel();
            bottom_layout.setVisibility(View.INVISIBLE);
        }
        else if(request_for.contentEquals("utility")){
            utility_acc_report adapter = new utility_acc_report(getContext(), Report);
            rv.setAdapter(adapter);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loader.cancel();
            bottom_layout.setVisibility(View.INVISIBLE);
            // Restores the position saved by the scroll listener, so after a page is appended the
            // user stays where they were rather than back at the first row.
            rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
    }

    /**
     * Fetches the next utility page when a downward scroll reaches the end of the list and no page
     * is already loading.
     */
    private void recyclerview_scroller() {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                // Only the utility tab pages; on the default tab scrolling does nothing here.
                if(request_for.contentEquals("utility")){
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                    if(Utils.isNetworkConnectedAvail(getContext()))
                    {
                        // dy above zero means a downward scroll, so scrolling back up never
                        // triggers a fetch.
                        if (dy > 0) {
                            visibleItemCount = linearLayoutManager.getChildCount();
                            totalItemCount = linearLayoutManager.getItemCount();
                            pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                            if (loading) {
                                // True when the last visible row is the last row, for example 6
                                // visible rows starting at position 14 with 20 rows in all: 6 + 14
                                // = 20, which is at least 20.
                                if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                                {
                                    // Cleared before the request so that further scroll events
                                    // during the fetch do not start duplicate requests. Only
                                    // onResponse or onError sets it back to true.
                                    loading = false;
                                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    // The bottom spinner marks the page being loaded; runAdapter
                                    // or onError hides it again.
                                    bottom_layout.setVisibility(View.VISIBLE);
                                    get_report_utility(loading);
                                    //Do pagination.. i.e. fetch new data
                                }
                            }
                        }
                    }
                }
            }
        });
    }

}
