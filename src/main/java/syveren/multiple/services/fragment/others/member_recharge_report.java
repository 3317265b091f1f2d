/*
 * Shows a paged list of a member's recharges, filtered by a mobile number and a from/to date
 * range, for one of two report kinds chosen with two tab buttons. onCreateView wires the date
 * pickers, the two search triggers and the tabs. A valid search resets the page index and calls
 * the request method that request_for selects. Each Success response appends its rows to
 * Report_List, rebuilds the adapter through runAdapter and advances index. Scrolling down to the
 * end of the list fetches the next page with the same key and dates, guarded by the loading flag
 * that every response callback sets back. Both request methods also store the returned balances in
 * shared preferences and show them on the hosting Dashboard.
 */
package syveren.multiple.services.fragment.others;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import syveren.multiple.services.adapters.others.member_recharge_report_adapter;

/**
 * Keeps the widgets, paging counters and credentials as fields, so the listeners created in
 * onCreateView and the request callbacks all read and change the same state.
 */
public class member_recharge_report extends Fragment {
    View view;
    EditText from_date, to_date, searchview;
    ImageView search;
    /**
     * Each row is a string map with the keys addDate, mobileNumber, rechargeAmount, status,
     * companyName, operatorName and operatorNumber. Every search or tab switch clears it, and each
     * page is appended to it; runAdapter hands this same list to a new adapter.
     */
    ArrayList<HashMap<String, String>> Report_List = new ArrayList<>();
    RecyclerView rv;
    /**
     * Zero-based page number sent as "index" in the request body. It is reset to 0 on view
     * creation, search and tab switch, and raised by one after each Success response. Being
     * static, it is shared by every instance of this class.
     */
    static int index;
    LinearLayoutManager linearLayoutManager;
    CustomLoader loader;
    RelativeLayout bottom_layout;
    int visibleItemCount, totalItemCount;
    /**
     * True while a next-page fetch may start. The scroll listener clears it when it fires a
     * request, and every onResponse and onError sets it back.
     */
    private boolean loading = true;
    int pastVisiblesItems;
    /**
     * searched_key holds the text accepted from searchview at search time, and the scroll listener
     * reuses it for later pages; the other three come from shared preferences.
     */
    String auth_key,userId,token,searched_key;
    SharedPreferences preferences;
    Dashboard dashboard;
    /**
     * Layout manager state saved on each scroll event and restored by runAdapter, so swapping in a
     * new adapter keeps the list where the user left it.
     */
    Parcelable recyclerViewState;
    Button default_tab,utility_tab;
    /**
     * Either "default" or "utility". It picks search_recharge or search_recharge_utility in the
     * search and scroll paths; being public static, it is shared across instances.
     */
    public static String request_for;

    /**
     * Inflates the layout, resets paging to the first page of the default report, loads
     * credentials and wires every listener, then returns the inflated view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.member_recharge_report, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // The static fields outlive an earlier instance, so they are reset here to start each view
        // on page 0 of the default report.
        index = 0;
        request_for="default";
        rv = view.findViewById(R.id.rv);
        from_date = view.findViewById(R.id.from_);
        to_date = view.findViewById(R.id.to_);
        search = view.findViewById(R.id.search_icon);
        searchview = view.findViewById(R.id.searchview);
        default_tab=view.findViewById(R.id.defaulttab);
        utility_tab=view.findViewById(R.id.utility);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        bottom_layout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        // The host activity must be a Dashboard; its heading, balance, ubalance and cl fields are
        // used throughout this class.
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Member Recharge Report");
        dashboard.heading.setTextSize(16);

        // The default tab starts highlighted to match request_for being "default".
        default_tab.setBackgroundResource(R.color.active);
        default_tab.setTextColor(getResources().getColor(R.color.white));

        // Read once per view creation; getString yields null for a missing key. These values go
        // into every request body and the Authentication header.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        // onCreateView can run again on the same fragment instance when its view is recreated, so
        // rows from a previous view are dropped here.
        if (Report_List != null) {
            Report_List.clear();
        }

        linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);

        // Each calendar starts at the current date and remembers the last date picked, so its
        // picker reopens on that date.
        final Calendar myCalendar1 = Calendar.getInstance();
        final Calendar myCalendar2 = Calendar.getInstance();

        // Copies the picked date into myCalendar1 and shows it in from_date. monthOfYear is
        // zero-based like Calendar.MONTH, so it is copied as is.
        final DatePickerDialog.OnDateSetListener fromDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar1.set(Calendar.YEAR, year);
                myCalendar1.set(Calendar.MONTH, monthOfYear);
                myCalendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(myCalendar1);
            }

        };

        // Same as fromDate, but for myCalendar2 and the to_date field.
        final DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(myCalendar2);
            }

        };

        // Tapping a date field opens a picker instead of typing; the keyboard is hidden first so
        // it does not cover the dialog.
        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), fromDate, myCalendar1
                        .get(Calendar.YEAR), myCalendar1.get(Calendar.MONTH),
                        myCalendar1.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), toDate, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Handles the keyboard's search action with the same steps as the search icon; returning
        // false leaves the event unconsumed.
        searchview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    if (Report_List != null) {
                        Report_List.clear();
                    }
                    Utils.hideSoftKeyboard(getActivity());
                    searched_key = searchview.getText().toString();
                    // Checks run in order: both dates must be filled, then the key must have at
                    // least 10 characters. Only the length is checked, so "98765" shows the mobile
                    // message while any 10-character text passes. The two dates are not compared.
                    if(from_date.getText().toString().length() == 0 || to_date.getText().toString().length() == 0 ) {
                        // Any exception thrown while showing the message is swallowed, so the
                        // listener itself does not fail.
                        try {
                            ShowSnackbar("Please enter a valid date.");
                        } catch (Exception e) {
                        }
                    }
                    else if (searched_key.length() < 10) {
                        try {
                            ShowSnackbar("Please enter a valid mobile number.");
                        } catch (Exception e) {
                        }
                    }
                    else {
                        // The loader is cancelled later by runAdapter or onError. index goes back
                        // to 0 because the list was cleared above, so the results start from the
                        // first page.
                        loader.show();
                        index = 0;
                        if (request_for.contentEquals("default")) {
                            search_recharge(searched_key);
                        } else if (request_for.contentEquals("utility")) {
                            search_recharge_utility(searched_key);
                        }
                    }
                }
                return false;
            }
        });

        // Same flow as the editor action above; a change to validation or dispatch has to be made
        // in both places.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Report_List != null) {
                    Report_List.clear();
                }
                Utils.hideSoftKeyboard(getActivity());
                searched_key = searchview.getText().toString();
                if(from_date.getText().toString().length() == 0 || to_date.getText().toString().length() == 0 ) {
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    } catch (Exception e) {
                    }
                }
                else if (searched_key.length() < 10) {
                    try {
                        ShowSnackbar("Please enter a valid mobile number.");
                    } catch (Exception e) {
                    }
                }
                else {
                    loader.show();
                    index = 0;
                    if (request_for.contentEquals("default")) {
                        search_recharge(searched_key);
                    } else if (request_for.contentEquals("utility")) {
                        search_recharge_utility(searched_key);
                    }
                }
            }
        });

        // Switching to the default report clears the dates, the key, the rows and the paging.
        // runAdapter with the now-empty list blanks the screen and hides the loaders, and then the
        // tab colours swap.
        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request_for="default";
                index=0;
                from_date.setText("");
                to_date.setText("");
                searchview.setText("");

                if(Report_List!=null){
                    Report_List.clear();
                }
                runAdapter();
                default_tab.setBackgroundResource(R.color.active);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));

            }
        });

        // Mirror of the default tab: selects the utility report, clears filters and rows, and
        // swaps the highlight.
        utility_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request_for="utility";
                index=0;
                from_date.setText("");
                to_date.setText("");
                searchview.setText("");

                utility_tab.setBackgroundResource(R.color.active);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));

                if(Report_List!=null){
                    Report_List.clear();
                }
                runAdapter();
            }
        });

        // The scroll listener is attached once for each created view.
        recyclerview_scroller();
        return view;
    }

    /**
     * Adds the listener that loads the next page when the user scrolls down to the end of the
     * list.
     */
    private void recyclerview_scroller() {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState(); //Save RecyclerView state in every scroll
                // The state is saved on every scroll, but a fetch is only considered while the
                // device reports a connection and the scroll moves down (dy > 0). Upward scrolls
                // never fetch.
                if (Utils.isNetworkConnectedAvail(getContext()) && dy > 0) {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    // Reaching the end means the first visible position plus the visible count has
                    // reached the item count. For example, 5 children shown from position 15 in a
                    // 20-row list gives 5 + 15 >= 20. Clearing loading here stops later scroll
                    // events from firing a second request for the same page; onResponse and
                    // onError set it back.
                    if (loading && (visibleItemCount + pastVisiblesItems >= totalItemCount)) {
                        loading = false;
                        // Shows the footer progress area; runAdapter or onError hides it again.
                        bottom_layout.setVisibility(View.VISIBLE);
                        if (request_for.contentEquals("default")) {
                            search_recharge(searched_key);
                        } else if (request_for.contentEquals("utility")) {
                            search_recharge_utility(searched_key);
                        }
                    }
                }
            }
        });
    }

    /**
     * Formats the date as dd-MM-yyyy, with day and month zero-padded and the month one-based.
     * Locale.US keeps the digits ASCII on every device locale. The resulting text is sent as
     * fromDate.
     */
    private void updateFromDate(Calendar myCalendar1) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        from_date.setText(sdf.format(myCalendar1.getTime()));
    }

    /**
     * Same format as updateFromDate; the text becomes the toDate request value.
     */
    private void updateToDate(Calendar myCalendar2) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        to_date.setText(sdf.format(myCalendar2.getTime()));

    }

    /**
     * Builds a long Snackbar on the dashboard's cl view with empty text. It hides the built-in
     * text view and inserts a custom view at index 0 that shows val centred in white.
     */
    private void ShowSnackbar(String val) {
        Snackbar snackbar = Snackbar
                .make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        // Hide the default text and show the custom layout instead
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textViewTop = layout.findViewById(R.id.snackbar_text);
        textViewTop.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewTop1 = snackView.findViewById(R.id.tv);
        textViewTop1.setText(val);
        textViewTop1.setGravity(Gravity.CENTER);
        textViewTop1.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);

        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Posts the default report query for the current index and appends the returned rows. The body
     * is {"Multi": {...}}, with index sent as a string taken before the request, so a later change
     * to index does not affect this call.
     */
    private void search_recharge(String searched_key) {
        final String new_index = Integer.toString(index);

        //Current Request
        JSONObject jsonBodyObj = new JSONObject();
        JSONObject innerJsonObject = new JSONObject();

        // With string values a JSONException is not expected. If one occurs, its trace is printed
        // and the request is still sent with whatever was put.
        try {
            innerJsonObject.put("userId", userId);
            innerJsonObject.put("mobileNumber", searched_key);
            innerJsonObject.put("fromDate", from_date.getText().toString());
            innerJsonObject.put("toDate", to_date.getText().toString());
            innerJsonObject.put("index", new_index);
            innerJsonObject.put("tokenNumber", token);

            jsonBodyObj.put("Multi", innerJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Requesting
        String mainUrl = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.MemberRechargeHistory);
        // The "test" tag lets AndroidNetworking cancel this request by tag; the auth key travels
        // in the Authentication header.
        AndroidNetworking.post(mainUrl)
                .addJSONObjectBody(jsonBodyObj)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //Getting response and parsing
                        String mResult;
                        try {
                            // A response without "Multi" is not parsed; only loading is set back
                            // below.
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject ad_main_response = jsonObject.getJSONObject("Multi");
                                mResult = ad_main_response.getString("response");
                                // A "response" value other than Success or Fail changes nothing
                                // but the loading flag.
                                if (mResult.equals("Success")) {
                                    JSONArray jsonArray = ad_main_response.getJSONArray("data");
                                    // commit writes the balances synchronously before the
                                    // Dashboard labels are updated.
                                    preferences.edit().putString("currentBalance", ad_main_response.getString("currentBalance"))
                                            .putString("utilityBalance", ad_main_response.getString("utilityBalance")).commit();
                                    // %.2f rounds to two decimals using the default locale; for
                                    // example, "123.456" is shown as 123.46.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(ad_main_response.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(ad_main_response.getString("utilityBalance"))));

                                    // A missing key in any entry throws JSONException, which ends
                                    // the page early. Rows added before it stay, but runAdapter is
                                    // not called and index does not advance.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject c = jsonArray.getJSONObject(i);
                                        HashMap<String, String> new_value = new HashMap<String, String>();
                                        new_value.put("addDate", c.getString("addDate"));
                                        new_value.put("mobileNumber", c.getString("mobileNumber"));
                                        new_value.put("rechargeAmount", c.getString("rechargeAmount"));
                                        new_value.put("status", c.getString("status"));
                                        new_value.put("companyName", c.getString("companyName"));
                                        new_value.put("operatorName", c.getString("operatorName"));
                                        new_value.put("status",c.getString("status"));
                                        new_value.put("operatorNumber",c.getString("operatorNumber"));
                                        Report_List.add(new_value);
                                    }
                                    // When the list is still empty after this page, runAdapter
                                    // still runs, to end the loading state.
                                    if (Report_List.size() > 0) {
                                        runAdapter();
                                    } else {
                                        runAdapter();
                                    }
                                    // Advanced only on Success, even for an empty page. After
                                    // pages 0 and 1, index is 2, so the next scroll asks for "2".
                                    index = index + 1;
                                }

                                else if (mResult.equals("Fail")){
                                    runAdapter();
                                    String msg = ad_main_response.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                        // Set back after every parsed response, and after a parse failure, so the
                        // next scroll to the end can fetch again.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error, both progress indicators are dismissed and the
                        // not-touchable flag is cleared so the screen takes input again. The index
                        // is left unchanged, so the next scroll asks for the same page again.
                        loader.cancel();
                        loading = true;
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Same flow as search_recharge, but it posts to the UtilityMemberRechargeHistory endpoint for
     * the utility tab.
     */
    private void search_recharge_utility(String searched_key) {
        final String new_index = Integer.toString(index);

        //Current Request
        JSONObject jsonBodyObj = new JSONObject();
        JSONObject innerJsonObject = new JSONObject();

        try {
            innerJsonObject.put("userId", userId);
            innerJsonObject.put("mobileNumber", searched_key);
            innerJsonObject.put("fromDate", from_date.getText().toString());
            innerJsonObject.put("toDate", to_date.getText().toString());
            innerJsonObject.put("index", new_index);
            innerJsonObject.put("tokenNumber", token);

            jsonBodyObj.put("Multi", innerJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Requesting
        String mainUrl = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityMemberRechargeHistory);
        AndroidNetworking.post(mainUrl)
                .addJSONObjectBody(jsonBodyObj)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //Getting response and parsing
                        String mResult;
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject ad_main_response = jsonObject.getJSONObject("Multi");
                                mResult = ad_main_response.getString("response");
                                if (mResult.equals("Success")) {
                                    JSONArray jsonArray = ad_main_response.getJSONArray("data");
                                    preferences.edit().putString("currentBalance", ad_main_response.getString("currentBalance"))
                                            .putString("utilityBalance", ad_main_response.getString("utilityBalance")).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(ad_main_response.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(ad_main_response.getString("utilityBalance"))));

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject c = jsonArray.getJSONObject(i);
                                        HashMap<String, String> new_value = new HashMap<String, String>();
                                        new_value.put("addDate", c.getString("addDate"));
                                        new_value.put("mobileNumber", c.getString("mobileNumber"));
                                        new_value.put("rechargeAmount", c.getString("rechargeAmount"));
                                        new_value.put("status", c.getString("status"));
                                        new_value.put("companyName", c.getString("companyName"));
                                        // The utility data names its operator field serviceName.
                                        // Storing it under operatorName lets the adapter read the
                                        // same keys for both reports.
                                        new_value.put("operatorName", c.getString("serviceName"));
                                        new_value.put("status",c.getString("status"));
                                        new_value.put("operatorNumber",c.getString("operatorNumber"));
                                        Report_List.add(new_value);
                                    }
                                    // runAdapter runs whether or not the list has rows, so the
                                    // loading state always ends.
                                    if (Report_List.size() > 0) {
                                        runAdapter();
                                    } else {
                                        runAdapter();
                                    }
                                    // Same paging rule as the default report: advanced only after
                                    // Success.
                                    index = index + 1;
                                }

                                else if (mResult.equals("Fail")){
                                    // Same as the default report: dismiss the loaders, show the
                                    // server message, keep index.
                                    runAdapter();
                                    String msg = ad_main_response.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Same recovery as the default report's onError: the loaders are
                        // dismissed, input is re-enabled, and index is kept so the same page is
                        // asked for again.
                        loader.cancel();
                        loading = true;
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Returns at once when the fragment is no longer attached, since responses can arrive after it
     * has left its activity. Otherwise it binds a new adapter over the shared Report_List,
     * re-enables window input, dismisses both progress indicators and restores the saved scroll
     * position.
     */
    private void runAdapter() {
        if (getActivity() == null) return;
        member_recharge_report_adapter adapter = new member_recharge_report_adapter(getContext(), Report_List);
        rv.setAdapter(adapter);
        // Clears the not-touchable window flag so the screen accepts input once a page has been
        // handled.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        bottom_layout.setVisibility(View.INVISIBLE);
        // Without this, binding a new adapter would reset the list to the top after each appended
        // page.
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState); //Restore RecyclerView state
    }
}
