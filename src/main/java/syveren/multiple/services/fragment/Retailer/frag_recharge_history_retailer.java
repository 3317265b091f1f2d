/*
 * Shows the retailer's recharge history in a paged list with two tabs, one for ordinary recharges
 * and one for utility recharges, plus a lookup by number. Each tab's report method posts the
 * stored user id, token and a page index to its server endpoint, appends the returned rows to the
 * shared History list and rebinds the list through runAdapter. A scroll listener requests the next
 * page when the last row comes into view, and the loading flag keeps only one page request in
 * flight. Searches, refreshes and tab switches reset the static index and the History list before
 * loading. Every successful reply also saves the current balances and shows them in the Dashboard
 * header.
 */
package syveren.multiple.services.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.Classes.CustomLoader;
import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;
import syveren.multiple.services.Utils.Utils;
import syveren.multiple.services.adapters.Retailer.recharge_history_retailer;

/**
 * Relies on the host activity being a Dashboard and uses its heading, balance, ubalance and cl
 * views directly, so it cannot be hosted by any other activity.
 */
public class frag_recharge_history_retailer extends Fragment {

    View view;
    /**
     * These three hold the layout manager's figures from the latest downward scroll, and the
     * paging test compares them. They are not kept between scrolls.
     */
    int pastVisiblesItems ;
    int totalItemCount ;
    int visibleItemCount ;
    LinearLayoutManager linearLayoutManager ;
    /**
     * Guards paging. The scroll listener sets it to false when it starts a page request, and each
     * report reply or error sets it back to true. While it is false, further scrolling starts no
     * request.
     */
    private boolean loading = true ;
    /**
     * Captured on every scroll that is not during a search, and restored after each rebind. This
     * lets a newly appended page appear without the list jumping back to the top.
     */
    Parcelable recyclerViewState ;
    /**
     * The next page number to request, sent as a string. It is static, so it outlives this
     * fragment instance, and onCreateView, tab switches, searches and refreshes all set it back to
     * 0.
     */
    static int index ;
    /**
     * Holds "default" or "utility", meaning the tab last chosen. Being static, it survives
     * recreation of the view, so reopening the screen loads whichever tab was active before.
     */
    public static String request_for ;
    /**
     * Once a search runs, the scroll listener stops paging. It is set back to false when the view
     * is recreated, on refresh and on a tab switch.
     */
    Boolean isSearched ;
    /**
     * Opened on the "Mypreference" file. It supplies the credentials and receives the balances
     * returned by every successful reply.
     */
    SharedPreferences preferences ;
    /**
     * Read once in onCreateView and sent in every request body. Either value is null if the
     * preference was never written.
     */
    String userId,token ;
    String auth_key ;
    CustomLoader loader ;
    /**
     * Set only by the swipe refresh. It makes the next report request start at page 0 and makes
     * its reply clear History first, and only a reply resets it to false. After an error it stays
     * true, so the following report request also starts from page 0.
     */
    Boolean isRefresh ;
    String searched_key ;
    Button default_tab , utility_tab ;
    Dashboard dashboard ;
    SwipeRefreshLayout mSwipeRefreshLayout ;
    ImageView search ;
    RelativeLayout bottom_layout , searchbar , rl ;
    EditText searchview ;
    RecyclerView rv ;
    /**
     * The single row store shared by the report and search replies. Each row is a map of string
     * fields, and runAdapter hands the same list to a fresh adapter.
     */
    ArrayList<HashMap<String,String>> History = new ArrayList<>() ;

    /**
     * Builds the screen, loads the credentials, starts the first request for the remembered tab
     * and wires up the tabs, search, refresh and scroll paging. Everything that later reads these
     * fields depends on this setup running first.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.recharge_history,container,false) ;
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/Arial Narrow.ttf") ;
        // Resets the static page counter, because a value left by an earlier instance would
        // otherwise make the first request skip pages.
        index = 0 ;
        searchview = view.findViewById(R.id.searchview) ;
        rv = view.findViewById(R.id.rv) ;
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar) ;
        bottom_layout = view.findViewById(R.id.loadItemsLayout_recyclerView) ;
        rl = view.findViewById(R.id.rl) ;
        searchbar = view.findViewById(R.id.search_bar) ;
        search = view.findViewById(R.id.search_icon) ;
        default_tab = view.findViewById(R.id.defaulttab) ;
        utility_tab = view.findViewById(R.id.utility) ;
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        isSearched = false ;
        // The cast fails with ClassCastException if the fragment is attached to an activity other
        // than Dashboard.
        dashboard = (Dashboard) getActivity() ;
        default_tab.setBackgroundResource(R.color.active);
        default_tab.setTextColor(getResources().getColor(R.color.white));
        preferences = getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE) ;
        userId = preferences.getString("userId",null) ;
        token = preferences.getString("tokenNumber",null) ;
        // These keys are read without checks. A missing key yields null, which is then sent as is
        // in the JSON body or the header.
        auth_key = preferences.getString("authoKey",null) ;
        isRefresh = false  ;

        // The list is a field of the instance, so any rows from an earlier view of the same
        // fragment are dropped here before a fresh load.
        if (History != null)
        {
            History.clear();
        }

        dashboard.heading.setText("Recharge History");
        dashboard.heading.setTextSize(16);
        linearLayoutManager = new LinearLayoutManager(getContext()) ;
        rv.setLayoutManager(linearLayoutManager);

        // With no connection the screen only shows a snackbar, the list stays empty, and no loader
        // or touch block is started.
        if (Utils.isNetworkConnectedAvail(getContext()))
        {
            // A null request_for means no tab has been chosen in this process yet. It becomes
            // "default", so the next check loads the ordinary history.
            if (request_for == null)
            {
                request_for = "default";
                loader.show();
                // Blocks touches on the whole window while a request runs. runAdapter or the
                // request's onError callback removes the block.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            // The tab colours are set again here so the highlighted tab matches the tab whose data
            // is being loaded.
            if (request_for.contentEquals("default")) {
                request_for = "default";
                loader.show();
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_Report(loading);
                default_tab.setBackgroundResource(R.color.active);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));
            } else if (request_for.contentEquals("utility")) {

                request_for = "utility";
                loader.show();
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_report_utility(loading);
                utility_tab.setBackgroundResource(R.color.active);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));
            }
        }
        else
        {
            ShowSnackbar("No Internet Connection");
        }

        // Switching to the ordinary tab shows the search bar again, clears any search, and loads
        // page 0. History is emptied, but the list is not redrawn until the reply calls
        // runAdapter.
        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                searchbar.setVisibility(View.VISIBLE);
                default_tab.setBackgroundResource(R.color.active);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));
                if(Utils.isNetworkConnectedAvail(getContext()))
                {
                    if (History != null) {
                        History.clear();
                    }
                    index = 0;
                    isSearched = false;
                    request_for = "default";
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_Report(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });
        utility_tab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Searching applies only to the ordinary tab, so the bar is hidden here.
                searchbar.setVisibility(View.GONE);
                utility_tab.setBackgroundResource(R.color.active);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    if (History != null) {
                        History.clear();
                        // Rebinds the now empty list at once, so the old tab's rows disappear
                        // before the utility reply arrives.
                        runAdapter();
                    }
                    index = 0;
                    isSearched = false;
                    request_for = "utility";
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_report_utility(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        // Handles the keyboard's search action the same way the search icon does. Other editor
        // actions are ignored.
        searchview.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    Utils.hideSoftKeyboard(getActivity());
                    searched_key = searchview.getText().toString() ;
                    // Accepts from 6 to 18 characters, both ends included. A 5-character entry
                    // shows the snackbar, and a 10-character entry starts a search with the page
                    // counter reset.
                    if (searched_key.length() >= 6 && searched_key.length() <= 18)
                    {
                        isSearched = true;
                        loader.show();
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        index = 0;
                        search_recharge(searched_key) ;
                    }
                    else
                    {
                        try
                        {
                            // The snackbar call is wrapped so that any exception it throws is
                            // swallowed and the listener carries on.
                            ShowSnackbar("Please enter a valid number.");
                        }
                        catch (Exception ex)
                        {}
                    }
                }
                // Returns false so the editor action is not reported as consumed.
                return false;
            }
        });
        // Uses the same length rule and the same request as the keyboard action above.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                searched_key = searchview.getText().toString() ;
                if (searched_key.length() >= 6 && searched_key.length() <= 18)
                {
                    isSearched = true;
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    index = 0;
                    search_recharge(searched_key) ;
                }
                else
                {
                    try
                    {
                        ShowSnackbar("Please enter a valid number.");
                    }
                    catch (Exception ex)
                    {}
                }
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_app);
        // Pull to refresh reloads page 0 of the active tab and leaves search mode. Its reply
        // replaces History instead of appending to it, because isRefresh is set.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                isRefresh = true ;
                isSearched = false ;
                // A refresh drops any search and its text. isRefresh makes the report request start
                // again at page 0.
                searchview.setText("");
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    if (request_for == null) {
                        loader.show();
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        request_for = "default";
                        get_Report(loading);
                        // The swipe spinner is stopped right after the request is sent, and from
                        // then on the CustomLoader shows progress.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    if (request_for.contentEquals("default")) {
                        request_for = "default";
                        loader.show();
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        get_Report(loading);
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else if (request_for.contentEquals("utility")) {
                        request_for = "utility";
                        loader.show();
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        get_report_utility(loading);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
                else
                {
                    ShowSnackbar("No Internet Connection");
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // The scroll listener is added only after the layout manager is set, because the listener
        // reads linearLayoutManager.
        recyclerview_scroller();
        return view ;
    }
    //  For Utility Recharge History.

    private void get_report_utility(final boolean should_load)
    {
        // Requests one page of utility recharges for the current index. isRefresh forces page 0,
        // so a refresh always asks for the first page whatever index was reached by scrolling.
        if (isRefresh)
        {
            index = 0 ;
        }
        // The index is sent as a string, for example "2" for the third page.
        String indx = Integer.toString(index) ;
        JSONObject obj = new JSONObject() ;
        JSONObject req = new JSONObject() ;
        try
        {
            req.put("userId",userId) ;
            req.put("index",indx) ;
            req.put("tokenNumber",token);
            // The request body takes the form {"Multi": {"userId", "index", "tokenNumber"}}, and
            // the Authentication header carries the stored auth key.
            obj.put("Multi",req) ;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The URL joins four string resources, with "/" between the server part, the folder and
        // the endpoint name.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+ getString(R.string.folder) + "/" +getString(R.string.UtilityRechargeHistory))
                .addJSONObjectBody(obj)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // A refresh reply replaces the list rather than appending to it. The flag
                        // is cleared here so that later scroll pages append again.
                        if (isRefresh)
                        {
                            isRefresh = false ;
                            if (History != null)
                            {
                                History.clear();
                            }
                        }
                        try
                        {
                            if (response.has("Multi"))
                            {
                                // The "Multi" object is parsed again from the reply's text, and
                                // all fields are read from it with getString. A missing field
                                // therefore throws JSONException, which is handled by the catch
                                // below.
                                JSONObject multi = new JSONObject(response.toString()).getJSONObject("Multi") ;
                                String response_string = multi.getString("response") ;
                                if (response_string.equals("Success"))
                                {
                                    JSONArray jsonArray = multi.getJSONArray("data") ;
                                    // commit() writes both balances to preferences synchronously,
                                    // so other screens that read them later see the values from
                                    // this reply.
                                    preferences.edit().putString("currentBalance",multi.getString("currentBalance"))
                                            .putString("utilityBalance",multi.getString("utilityBalance"))
                                            .commit();

                                    // Formats to two decimals, so "150.5" is shown as "150.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance"))));

                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        HashMap<String,String> map = new HashMap<>() ;
                                        map.put("rechargeId",jsonObject.getString("rechargeId"));
                                        map.put("userRcId",jsonObject.getString("userRcId"));
                                        map.put("addDate",jsonObject.getString("addDate"));
                                        map.put("mobileNumber",jsonObject.getString("mobileNumber"));
                                        map.put("rechargeAmount",jsonObject.getString("rechargeAmount"));
                                        map.put("operatorNumber",jsonObject.getString("operatorNumber"));
                                        map.put("status",jsonObject.getString("status"));
                                        // The utility feed names the operator "serviceName".
                                        // Storing it under "operatorName" lets the same adapter
                                        // show rows from both tabs.
                                        map.put("operatorName" , jsonObject.getString("serviceName"));
                                        History.add(map) ;
                                    }

                                    // Both branches rebind the list. An empty page still goes
                                    // through runAdapter, which removes the loader, the touch
                                    // block and the footer.
                                    if(History.size() > 0 )
                                    {
                                        runAdapter();
                                    }
                                    else
                                    {
                                        runAdapter();
                                    }
                                    // The counter advances only on "Success". A page that fails or
                                    // errors is requested again with the same index on the next
                                    // scroll.
                                    index++ ;
                                }
                                else if (response_string.equals("Fail"))
                                {
                                    // A "Fail" reply keeps the rows already shown and displays the
                                    // server's "Message" text.
                                    runAdapter();
                                    String message = multi.getString("Message") ;
                                    try
                                    {
                                        ShowSnackbar(message);
                                    } catch (Exception ex) {}
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            // If parsing stops partway through the array, the rows added before
                            // the failure stay in History and are shown.
                            runAdapter();
                            try
                            {
                                ShowSnackbar("Something went wrong.");
                            } catch (Exception ex) {}
                        }
                        // Re-enables scroll paging after any reply has been handled.
                        loading = true ;
                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        // A network error adds no rows. It only removes the loader, the touch
                        // block and the footer spinner and re-enables paging, and index is left as
                        // it was.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                        loading = true ;
                    }
                });
    }

    private void recyclerview_scroller()
    {
        // Pages only while no search is active, so the results of a search lookup are never
        // extended with report pages.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                if (!isSearched)
                {
                    // The position is saved before any request starts, so runAdapter can put the
                    // list back where the user was.
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                    if (Utils.isNetworkConnectedAvail(getContext()))
                    {
                        // Only downward scrolls can trigger a load. Upward scrolls and scroll
                        // events with no movement are skipped.
                        if (dy > 0) //check for scroll down
                        {
                            visibleItemCount = linearLayoutManager.getChildCount();
                            totalItemCount = linearLayoutManager.getItemCount();
                            pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                            if (loading) {
                                // Fires when the last row is visible. For example, 5 rows on
                                // screen starting at position 15 out of 20 gives 5 + 15 >= 20, so
                                // the next page is requested.
                                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
                                {
                                    // Cleared before the request so that scroll events arriving
                                    // while it is in flight do not start a second one.
                                    loading = false;
                                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    bottom_layout.setVisibility(View.VISIBLE);
                                    // Any value other than "default" goes to the utility endpoint,
                                    // including the case where no tab was ever chosen.
                                    if ("default".equals(request_for))
                                        get_Report(loading);
                                    else
                                        get_report_utility(loading);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

 // For Report Normal Recharge History.

    private void get_Report(final boolean should_load)
    {
        // Works like the utility report but calls the RechargeHistory endpoint and reads
        // "operatorName" directly. It shares index, isRefresh, loading and History with the
        // utility report.
        if (isRefresh)
        {
            index = 0 ;
        }
        String indx = Integer.toString(index) ;
        JSONObject obj = new JSONObject() ;
        JSONObject req = new JSONObject() ;
        try
        {
            req.put("userId",userId) ;
            req.put("index",indx) ;
            req.put("tokenNumber",token);
            obj.put("Multi",req) ;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+ getString(R.string.folder) + "/" +getString(R.string.RechargeHistory))
                .addJSONObjectBody(obj)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (isRefresh)
                        {
                            isRefresh = false ;
                            if (History != null)
                            {
                                History.clear();
                            }
                        }
                        try
                        {
                            if (response.has("Multi"))
                            {
                                JSONObject multi = new JSONObject(response.toString()).getJSONObject("Multi") ;
                                String response_string = multi.getString("response") ;
                                if (response_string.equals("Success"))
                                {
                                    JSONArray jsonArray = multi.getJSONArray("data") ;
                                    preferences.edit().putString("currentBalance",multi.getString("currentBalance"))
                                            .putString("utilityBalance",multi.getString("utilityBalance"))
                                            .commit();

                                    // Uses the same two-decimal formatting as the utility reply,
                                    // so "150.5" is shown as "150.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance"))));

                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        HashMap<String,String> map = new HashMap<>() ;
                                        map.put("rechargeId",jsonObject.getString("rechargeId"));
                                        map.put("userRcId",jsonObject.getString("userRcId"));
                                        map.put("addDate",jsonObject.getString("addDate"));
                                        map.put("mobileNumber",jsonObject.getString("mobileNumber"));
                                        map.put("rechargeAmount",jsonObject.getString("rechargeAmount"));
                                        map.put("operatorNumber",jsonObject.getString("operatorNumber"));
                                        map.put("status",jsonObject.getString("status"));
                                        map.put("operatorName" , jsonObject.getString("operatorName"));
                                        History.add(map) ;
                                    }

                                    // Both branches call runAdapter, so an empty page still
                                    // removes the loader, the touch block and the footer.
                                    if(History.size() > 0 )
                                    {                           // Setting up Recycler View
                                        runAdapter();
                                    }
                                    else
                                    {
                                        runAdapter();
                                    }
                                    // Advanced only on "Success", so the next downward scroll asks
                                    // for the following page.
                                    index++ ;
                                }
                                else if (response_string.equals("Fail"))
                                {
                                    // Existing rows stay as they are, and the server's message is
                                    // shown.
                                    runAdapter();
                                    String message = multi.getString("Message") ;
                                    try
                                    {
                                        ShowSnackbar(message);
                                    } catch (Exception ex) {}
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            runAdapter();
                            try
                            {
                                ShowSnackbar("Something went wrong.");
                            } catch (Exception ex) {}
                        }
                        // Re-enables scroll paging after any reply, whether it succeeded, failed
                        // or could not be parsed.
                        loading = true ;
                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                        loading = true ;
                    }
                });
    }

    /**
     * Looks up recharges for one number in a single request with no page index, so its result is
     * the complete list shown and is never paged.
     */
    private void search_recharge(String mobileNumber)
    {
        JSONObject obj = new JSONObject() ;
        JSONObject req = new JSONObject() ;
        try
        {
            req.put("userId",userId) ;
            // The body carries mobileNumber in place of index, inside the same "Multi" wrapper and
            // with the same auth header as the report requests.
            req.put("mobileNumber",mobileNumber) ;
            req.put("tokenNumber",token) ;
            obj.put("Multi",req) ;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+ getString(R.string.folder) + "/" +getString(R.string.SearchRecharge))
                .addJSONObjectBody(obj)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Any reply, even a "Fail" one, empties History first. A search that fails
                        // therefore leaves the list empty.
                        if (History != null)
                        {
                            History.clear();
                        }

                        try
                        {
                            if (response.has("Multi"))
                            {
                                JSONObject multi = new JSONObject(response.toString()).getJSONObject("Multi") ;
                                String response_string = multi.getString("response") ;
                                if (response_string.equals("Success"))
                                {
                                    JSONArray jsonArray = multi.getJSONArray("data") ;
                                    preferences.edit().putString("currentBalance",multi.getString("currentBalance"))
                                            .putString("utilityBalance",multi.getString("utilityBalance"))
                                            .commit();

                                    // Unlike the report replies, the balances are shown here as
                                    // the raw strings prefixed with the rupee sign, without
                                    // two-decimal formatting.
                                    dashboard.balance.setText("₹ " +multi.getString("currentBalance"));
                                    dashboard.ubalance.setText("₹ " +multi.getString("utilityBalance"));

                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        HashMap<String,String> map = new HashMap<>() ;
                                        map.put("rechargeId",jsonObject.getString("rechargeId"));
                                        map.put("userRcId",jsonObject.getString("userRcId"));
                                        map.put("addDate",jsonObject.getString("addDate"));
                                        map.put("mobileNumber",jsonObject.getString("mobileNumber"));
                                        map.put("rechargeAmount",jsonObject.getString("rechargeAmount"));
                                        map.put("operatorNumber",jsonObject.getString("operatorNumber"));
                                        map.put("status",jsonObject.getString("status"));
                                        map.put("operatorName" , jsonObject.getString("operatorName"));
                                        History.add(map) ;
                                    }

                                    // Both branches rebind the list. An empty result clears the
                                    // list and removes the loader and the touch block.
                                    if(History.size() > 0 )
                                    {
                                        runAdapter();
                                    }
                                    else
                                    {
                                        runAdapter();
                                    }
                                }
                                else if (response_string.equals("Fail"))
                                {
                                    // Because History was cleared above, a "Fail" reply shows an
                                    // empty list along with the server's message.
                                    runAdapter();
                                    String message = multi.getString("Message") ;
                                    try
                                    {
                                        ShowSnackbar(message);
                                    } catch (Exception ex) {}
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            runAdapter();
                            try
                            {
                                ShowSnackbar("Something went wrong.");
                            } catch (Exception ex) {}
                        }
                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        // Only the loader and the touch block are removed here. History and the
                        // list shown stay as they were before the search.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });

    }

    /**
     * Rebinds History to a new adapter and restores the saved scroll position. It also clears the
     * touch block, the loader and the footer spinner, so every successful load path, with rows or
     * without, must pass through here.
     */
    private void runAdapter()
    {
        if (getActivity() == null) {
            // The screen was left before the reply: the loader and the touch block it left on
            // the window go.
            dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loader.cancel();
            return;
        }
        // A new adapter is created on every call rather than notifying the existing one. That is
        // why the scroll position has to be restored afterwards.
        recharge_history_retailer recharge_history_retailer = new recharge_history_retailer(getContext(),History) ;
        rv.setAdapter(recharge_history_retailer);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        // Hides the footer spinner that the scroll listener shows while a page is loading.
        bottom_layout.setVisibility(View.INVISIBLE);
        // Restores the position saved by the last scroll, so an appended page leaves the view
        // where it was.
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }

    /**
     * Shows a long-duration snackbar on the Dashboard's cl view, using a custom layout in place of
     * the stock text.
     */
    private void ShowSnackbar(String message)
    {
        // The stock text is left empty and hidden, because the message is shown in the inflated
        // custom view instead.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        // The custom layout is inflated with no parent. It is added to the snackbar's layout
        // below.
        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView icon = snackview.findViewById(R.id.image);
        TextView textview = snackview.findViewById(R.id.tv);
        textview.setText(message) ;
        textview.setGravity(Gravity.CENTER);
        textview.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        // Inserted at index 0, so the custom view comes before the hidden stock text and action
        // views in the snackbar's layout.
        layout.addView(snackview, 0);
        snackbar.show();
    }
}
