/*
 * Shows a paged list of money transfers taken from one of two server lists, with two tab buttons
 * choosing which list. Each fetch posts the user id, a page index and a token wrapped under
 * "Multi", with an Authentication header. A Success reply stores and shows both balances, appends
 * rows to the shared list, rebuilds the adapter and moves index on by one. Scrolling to the last
 * row fetches the next page through the method for the active tab; the loading flag stops a second
 * fetch while one is in flight. Choosing a tab resets index to 0 and empties the list before
 * fetching page 0.
 */
package syveren.multiple.services.fragment.others;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import syveren.multiple.services.adapters.others.transfer_report;

/**
 * Hosted by Dashboard, whose heading, balance views, window and cl view this fragment writes to
 * directly.
 */
public class frag_transfer_report extends Fragment {

    View view;
    RecyclerView rv;
    SharedPreferences preferences;
    Dashboard dashboard;
    String auth_key, userId, token;
    Button default_tab, utility_tab;
    /**
     * Page number sent as "index". It is static, so it is shared by every instance of this
     * fragment and survives the view being rebuilt.
     */
    static int index; //start
    /**
     * Holds "default" or "utility". It picks the fetch method for scroll paging and lets each
     * response handler drop replies meant for the other tab.
     */
    public static String request_for;
    CustomLoader loader;
    /**
     * Guards pagination. It is set false when a scroll-triggered request starts and back to true
     * in onResponse or onError, so further scrolling cannot fire a second request for the same index.
     */
    private boolean loading = true;
    /**
     * Rows gathered across pages. Each map holds the transferAmount, companyName, mobileNumber and
     * addDate strings, and a new adapter is built over this same list on every refresh.
     */
    ArrayList<HashMap<String, String>> Transfer = new ArrayList<>();
    /**
     * Layout metrics read in onScrolled to decide whether the last row is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Last scroll position, saved on each scroll event. runAdapter restores it after swapping
     * adapters so the list does not jump back to the top.
     */
    Parcelable recyclerViewState;
    /**
     * Footer spinner shown while a scroll-triggered page loads; runAdapter and onError hide it
     * again.
     */
    RelativeLayout bottom_layout;
    LinearLayoutManager linearLayoutManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.transfer_request_other, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // Both statics are reset here because they keep values left by an earlier instance of this
        // fragment.
        index = 0;
        request_for = "default";
        rv = view.findViewById(R.id.rv);
        default_tab = view.findViewById(R.id.defaulttab);
        utility_tab = view.findViewById(R.id.utility);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        bottom_layout = view.findViewById(R.id.loadItemsLayout_recyclerView);

        // Credentials are read once per view. A key that was never stored gives null, which is
        // then sent as is.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        // The fragment can outlive its view, so rows from an earlier view are dropped before the
        // first page loads.
        if (Transfer != null) {
            Transfer.clear();
        }

        // Assumes the host activity is a Dashboard; any other host fails this cast.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Transfer Report");
        dashboard.heading.setTextSize(16);
        default_tab.setBackgroundResource(R.color.active);
        default_tab.setTextColor(getResources().getColor(R.color.white));
        linearLayoutManager= new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);
        // Page 0 of the default list loads only when a network is available. The loader shown here
        // is dismissed by runAdapter or onError.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_request(loading);
        } else
            ShowSnackbar("No Internet Connection");

        // Switching to the default tab resets the page, empties the list and rebuilds the adapter
        // first, so the previous tab's rows disappear before the new request goes out.
        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_for = "default";
                index = 0;
                if (Transfer != null) {
                    Transfer.clear();
                }
                // runAdapter also cancels the loader, so the loader.show below has to come after
                // this call or it would be dismissed at once.
                runAdapter();
                default_tab.setBackgroundResource(R.color.active);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    loader.show();
                    get_request(loading);
                } else
                    ShowSnackbar("No Internet Connection");

            }
        });
        // Mirror of the default tab, except that the tabs are restyled before the list is cleared
        // and the utility endpoint is fetched.
        utility_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_for = "utility";
                index = 0;
                utility_tab.setBackgroundResource(R.color.active);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));

                if (Transfer != null) {
                    Transfer.clear();
                }
                runAdapter();

                if (Utils.isNetworkConnectedAvail(getContext())) {
                    loader.show();
                    get_request_utility(loading);
                } else
                    ShowSnackbar("No Internet Connection");

            }
        });


        // The scroll listener is attached once per created view and serves both tabs by reading
        // request_for.
        recyclerview_scroller();
        return view;
    }// end of oncreate view

    /**
     * Fetches one page of the utility list. The body is
     * {"Multi":{"userId","index","tokenNumber"}}, with index captured as a string when the call is
     * made.
     */
    private void get_request_utility(final boolean loading1) {
        final String ind = Integer.toString(index);
        JSONObject jo = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId", userId);
            Multi.put("index", ind);
            Multi.put("tokenNumber", token);
            jo.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins the http, server, folder and endpoint string resources with slashes
        // between the last three.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityTransferList))
                .addJSONObjectBody(jo)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dropped if the default tab was chosen meanwhile, so its list gets no
                        // utility rows.
                        if (!"utility".equals(request_for)) return;
                        try {
                            // A reply without "Multi" adds no rows and leaves index unchanged, so
                            // the next scroll asks for the same page again.
                            if (response.has("Multi")) {
                                String data = response.toString();
                                JSONObject json1 = new JSONObject(data);
                                json1 = json1.getJSONObject("Multi");
                                String resp = json1.getString("response");
                                if (resp.equals("Success")) {
                                    JSONArray jsonArray = json1.getJSONArray("data");
                                    // commit writes both balances synchronously before they are
                                    // shown.
                                    preferences.edit()
                                            .putString("currentBalance", json1.getString("currentBalance"))
                                            .putString("utilityBalance", json1.getString("utilityBalance"))
                                            .commit();
                                    // Balances arrive as strings and are parsed to float, then
                                    // shown with two decimals; for example, "1234.5" is shown as
                                    // "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(json1.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(json1.getString("utilityBalance"))));

                                    // Each data entry becomes one map. If a key is missing, a
                                    // JSONException jumps to the catch below, so rows added before
                                    // it stay in the list, but the adapter is not rebuilt and
                                    // index does not advance.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        final HashMap<String, String> hh = new HashMap<String, String>();
                                        hh.put("transferAmount", jsonObject.getString("transferAmount"));
                                        hh.put("companyName", jsonObject.getString("companyName"));
                                        hh.put("mobileNumber", jsonObject.getString("mobileNumber"));
                                        hh.put("addDate", jsonObject.getString("addDate"));
                                        Transfer.add(hh);
                                    }
                                    if (Transfer.size() > 0) {
                                        runAdapter();
                                    } else {
                                        // An empty list still ends the loading state.
                                        runAdapter();
                                    }
                                    // index advances only after a Success reply. After pages 0 and
                                    // 1 both succeed, index is 2, so the next scroll sends "2".
                                    index++;
                                } else if (resp.equals("Fail")) {
                                    runAdapter();
                                    final String msg = json1.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {

                                    }
                                }
                            }

                        } catch (JSONException e) {

                        }
                        // Re-enables scroll paging after every reply handled for this tab, whether
                        // it was Success, Fail or a parse error.
                        loading =true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error the list and index are left as they were, so the next
                        // downward scroll retries the same page.
                        loader.cancel();
                        loading = true;
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Pages are loaded on demand. A downward scroll that brings the last row into view starts one
     * request for the current index.
     */
    private void recyclerview_scroller() {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Saved on every scroll, so runAdapter returns the user to the most recent
                // position rather than the one from the last load.
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    // Only downward scrolls with a network available can start a load; upward
                    // scrolls and offline scrolls never fetch.
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // Checks whether the last row is visible. For example, with 10 items,
                            // the first visible at position 6 and 4 rows on screen, 4 + 6 >= 10,
                            // so the next page is requested.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                loading = false;
                                bottom_layout.setVisibility(View.VISIBLE);
                                // Any value other than "default" routes to the utility list.
                                if ("default".equals(request_for))
                                    get_request(loading);
                                else
                                    get_request_utility(loading);
                            }
                        }
                    }
                }
            }

        });

    }

    /**
     * Same request and reply handling as get_request_utility, but posted to the TransferList
     * endpoint and kept only while the default tab is active.
     */
    private void get_request(final boolean loading1) {
        final String ind = Integer.toString(index);
        JSONObject jo = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId", userId);
            Multi.put("index", ind);
            Multi.put("tokenNumber", token);
            jo.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.TransferList))
                .addJSONObjectBody(jo)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dropped if the utility tab was chosen meanwhile, so its list gets no
                        // default rows.
                        if (!"default".equals(request_for)) return;
                        try {
                            if (response.has("Multi")) {
                                String data = response.toString();
                                JSONObject json1 = new JSONObject(data);
                                json1 = json1.getJSONObject("Multi");
                                String resp = json1.getString("response");
                                if (resp.equals("Success")) {
                                    JSONArray jsonArray = json1.getJSONArray("data");
                                    preferences.edit()
                                            .putString("currentBalance", json1.getString("currentBalance"))
                                            .putString("utilityBalance", json1.getString("utilityBalance"))
                                            .commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(json1.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(json1.getString("utilityBalance"))));

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        final HashMap<String, String> hh = new HashMap<String, String>();
                                        hh.put("transferAmount", jsonObject.getString("transferAmount"));
                                        hh.put("companyName", jsonObject.getString("companyName"));
                                        hh.put("mobileNumber", jsonObject.getString("mobileNumber"));
                                        hh.put("addDate", jsonObject.getString("addDate"));
                                        Transfer.add(hh);
                                    }
                                    if (Transfer.size() > 0) {
                                        runAdapter();
                                    } else {
                                        // An empty list still ends the loading state.
                                        runAdapter();
                                    }
                                    // Moves to the next page only after rows were added, matching
                                    // the utility handler.
                                    index++;
                                } else if (resp.equals("Fail")) {
                                    runAdapter();
                                    final String msg = json1.getString("Message");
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
                        // Ends the loading state without touching the list or index, so the failed
                        // page is retried on the next scroll.
                        loading = true;
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                    }

                });
    }

    /**
     * Rebuilds the adapter over the shared list and ends every loading indicator. It returns early
     * once the fragment is detached, because the context and activity it needs are then gone.
     */
    private void runAdapter() {
        if (getActivity() == null) return;
        transfer_report fragmentAdapter1 = new transfer_report(getContext(), Transfer);
        rv.setAdapter(fragmentAdapter1);
        // Clears any touch block on the window so the user can interact again once data has
        // arrived.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        bottom_layout.setVisibility(View.INVISIBLE);
        // Restores the saved scroll state so that appending a page and replacing the adapter keeps
        // the user's place.
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }

    /**
     * Shows msg in a long Snackbar on the Dashboard's cl view. The built-in text is hidden, and a
     * custom layout with centred white text is inserted as the first child.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View view1 = LayoutInflater.from(getContext())
                .inflate(R.layout.snackbar_custom, null);
        ImageView img = view1.findViewById(R.id.image);
        TextView tv = view1.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(view1, 0);
        snackbar.show();
    }
}
