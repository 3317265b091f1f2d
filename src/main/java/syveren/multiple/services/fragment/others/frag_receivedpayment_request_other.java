/*
 * Shows a paged list of received payment requests under two tabs, "default" and "utility", and
 * each tab posts to its own server endpoint. The static request_for_received holds the chosen tab
 * and the static index holds the next page number. onCreateView and the tab clicks reset the list
 * and page and load page 0, and the scroll listener asks for the next page when the last row comes
 * into view. Each reply appends rows to Request, stores and shows the balances, and then calls
 * runAdapter, which rebuilds the list and removes the loader, the footer and the window touch
 * block.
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
import syveren.multiple.services.adapters.others.Receivedpayment_request_other;

public class frag_receivedpayment_request_other extends Fragment {
    RecyclerView rv;
    Dashboard dashboard;
    View view;
    SharedPreferences preferences;
    Button default_tab, utility_tab;
    String userId, token, auth_key;
    CustomLoader loader;
    RelativeLayout rl, bottom_layout;
    ImageView add;
    /**
     * Static, so it outlives this fragment instance. It is null until a tab is first chosen, then
     * "default" or "utility", and a recreated view reopens on the last tab. The scroll listener
     * reads it to pick which endpoint serves the next page.
     */
    public static String request_for_received = null;
    LinearLayoutManager linearLayoutManager;
    /**
     * When false, a page request from the scroll listener is in flight. The request's callbacks
     * set it back to true.
     */
    private boolean loading = true;
    /**
     * Written by the scroll listener on each downward scroll to decide whether the last row is on
     * screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Page number sent as "index" in the request body. It is reset to 0 on view creation and on
     * each tab click, and it goes up by one only after a "Success" reply. After two successful
     * pages it is 2, so the next scroll asks for page 2.
     */
    static int index = 0;
    /**
     * Layout manager state saved on every scroll. runAdapter restores it after setting a new
     * adapter, so the list stays at the rows being viewed.
     */
    Parcelable recyclerViewState;
    /**
     * Rows from every page loaded so far for the current tab, one map per request with eleven
     * string keys. The adapter is built over this list.
     */
    ArrayList<HashMap<String, String>> Request = new ArrayList<>();

    /**
     * Inflates the layout, reads the stored credentials, highlights the remembered tab and loads
     * its first page. It then wires the tab clicks and the scroll listener.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.receivedpayment_request_other, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        index = 0;
        rv = view.findViewById(R.id.rv);
        add = view.findViewById(R.id.add_request);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rl = view.findViewById(R.id.rl);
        default_tab = view.findViewById(R.id.defaulttab);
        utility_tab = view.findViewById(R.id.utility);
        bottom_layout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        default_tab.setBackgroundResource(R.color.active);
        default_tab.setTextColor(getResources().getColor(R.color.white));
        // userId, token and auth_key are null when the keys are absent. They go into every request
        // body and into the Authentication header.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        // The host activity must be a Dashboard, because its heading, balance fields, window and
        // cl layout are used throughout.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Received Request");
        dashboard.heading.setTextSize(16);

        // Cleared so that a recreated view does not append page 0 after rows from an earlier view.
        if (Request != null)
            Request.clear();

        linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);

        // Without a network the list stays empty, and only the snackbar appears.
        if (Utils.isNetworkConnectedAvail(getContext())) {

            // A first visit with no tab chosen falls through to the "default" branch below.
            if (request_for_received == null)
            {
                request_for_received = "default";
                loader.show();
                // FLAG_NOT_TOUCHABLE blocks all touches on the window until runAdapter or onError
                // clears it.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }


            // Reloads page 0 of whichever tab was remembered and colours the two tabs to match.
            if (request_for_received.contentEquals("default"))
            {
                request_for_received = "default";
                loader.show();
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_request(loading);

                default_tab.setBackgroundResource(R.color.active);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));
            }

            else if (request_for_received.contentEquals("utility"))
            {
                request_for_received = "utility";
                loader.show();
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_request_utility(loading);

                utility_tab.setBackgroundResource(R.color.active);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));
            }

        }
        else {
            ShowSnackbar("No Internet Connection");
        }

        // Switching to the default tab discards the loaded rows and starts again at page 0 of the
        // default endpoint.
        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                default_tab.setBackgroundResource(R.color.active);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));

                if (Utils.isNetworkConnectedAvail(getContext())) {

                    if (Request != null)
                        Request.clear();

                    index = 0;
                    request_for_received = "default";
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_request(loading);
                }
                else
                    ShowSnackbar("No Internet Connection");
            }
        });

        // Same as the default tab, but selects "utility" so that later scroll pages also come from
        // the utility endpoint.
        utility_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                utility_tab.setBackgroundResource(R.color.active);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));

                if (Utils.isNetworkConnectedAvail(getContext())) {

                    if (Request != null)
                        Request.clear();

                    index = 0;
                    request_for_received = "utility";
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_request_utility(loading);
                }
                else
                    ShowSnackbar("No Internet Connection");
            }
        });



        // Attached once per created view, and it stays for the life of that RecyclerView.
        recyclerview_scroller();


        return view;
    }

    /**
     * Posts {"Multi": {userId, index, tokenNumber}} to the utility endpoint with auth_key in the
     * Authentication header. The listener below turns the reply into rows in Request. The
     * parameter named loading hides the field, so the callbacks reach the field through the
     * qualified this.
     */
    private void get_request_utility(boolean loading)
    {

        String req_index = Integer.toString(index);
        JSONObject jsonObject = new JSONObject();
        JSONObject multi = new JSONObject();

        try {
            multi.put("userId", userId);
            multi.put("index", req_index);
            multi.put("tokenNumber", token);
            jsonObject.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is the http, server and folder string resources joined with "/", followed by the
        // endpoint name resource.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityReceivedBalanceRequestList))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without a "Multi" wrapper is handled as an unreadable
                            // reply, in the catch below.
                            if (response.has("Multi")) {
                                JSONObject jsonObject_multi = new JSONObject(response.toString());
                                JSONObject jsonObject = jsonObject_multi.getJSONObject("Multi");

                                // Only "Success" and "Fail" are handled. Any other value matches
                                // neither branch, and only the loading flag is then reset below.
                                String res = jsonObject.getString("response");

                                if (res.equals("Success")) {

                                    // Both balances are stored under the keys currentBalance and
                                    // utilityBalance. commit() writes them to disk before
                                    // returning.
                                    preferences.edit()
                                            .putString("currentBalance", jsonObject.getString("currentBalance"))
                                            .putString("utilityBalance", jsonObject.getString("utilityBalance"))
                                            .commit();

                                    // Shows each balance with two decimals in the device's default
                                    // locale, so "1234.5" becomes "1234.50". A non-numeric value
                                    // throws NumberFormatException, which the JSONException catch
                                    // below does not handle.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance"))));



                                    // getString throws JSONException when an element lacks any of
                                    // the eleven keys. If element 3 has no "bankName", elements 0
                                    // to 2 stay in Request, the catch shows them through
                                    // runAdapter, and index is not advanced.
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; jsonArray.length() > i; i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        HashMap<String, String> importantDetailsFromJsonArr = new HashMap<>();
                                        importantDetailsFromJsonArr.put("requestId", obj.getString("requestId"));
                                        importantDetailsFromJsonArr.put("paymentId", obj.getString("paymentId"));
                                        importantDetailsFromJsonArr.put("addDate", obj.getString("addDate"));
                                        importantDetailsFromJsonArr.put("requestAmount", obj.getString("requestAmount"));
                                        importantDetailsFromJsonArr.put("userRemark", obj.getString("userRemark"));
                                        importantDetailsFromJsonArr.put("adminRemark", obj.getString("adminRemark"));
                                        importantDetailsFromJsonArr.put("status", obj.getString("status"));
                                        importantDetailsFromJsonArr.put("bankName", obj.getString("bankName"));
                                        importantDetailsFromJsonArr.put("senderName", obj.getString("senderName"));
                                        importantDetailsFromJsonArr.put("userId", obj.getString("userId"));
                                        importantDetailsFromJsonArr.put("mobileNumber", obj.getString("mobileNumber"));
                                        Request.add(importantDetailsFromJsonArr);
                                    }


                                    // An adapter is built when there is at least one row. With no
                                    // rows at all, runAdapter still ends the loading state.
                                    if (Request.size() > 0) {
                                        try {
                                            runAdapter();
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        runAdapter();
                                    }

                                    // Advances even when "data" is empty, so the next scroll asks
                                    // for the page after it. A page that failed keeps the same
                                    // index and is asked for again.
                                    index++;

                                }
                                else if (res.equals("Fail")) {
                                    // runAdapter comes first so the loader and touch block go away
                                    // before the message. A missing "Message" key throws into the
                                    // catch, which shows the generic text instead.
                                    runAdapter();
                                    String msg = jsonObject.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                // Sends a reply without "Multi" down the same path as an
                                // unreadable one.
                                throw new JSONException("Multi");
                            }
                        } catch (JSONException e) {
                            runAdapter();
                            try {
                                ShowSnackbar("Something went wrong.");
                            } catch (Exception ee) {
                            }
                        }
                        // Runs after every reply, so the scroll listener can ask for another page.
                        frag_receivedpayment_request_other.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Undoes the loader, the footer and the touch block after a network error,
                        // and lets scrolling request the page again.
                        loader.cancel();
                        // The loader stays up until a reply or an error, and the footer shows only
                        // while a scroll-triggered page is loading.
                        bottom_layout.setVisibility(View.INVISIBLE);
                        frag_receivedpayment_request_other.this.loading = true;
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    }
                });
    }

    /**
     * Loads the next page when a downward scroll brings the last row into view. With 5 rows on
     * screen, the first visible at position 15 and 20 rows in total, 15 + 5 >= 20 triggers a
     * request. Setting loading to false stops further requests until a callback sets it back.
     */
    private void recyclerview_scroller() {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Saved before the checks so that runAdapter restores the most recent position,
                // even from upward scrolls.
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();

                if (Utils.isNetworkConnectedAvail(getContext()) && dy > 0) {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            bottom_layout.setVisibility(View.VISIBLE);

                            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            // The constant goes first so a null tab value does not throw. Any
                            // value other than "default" loads from the utility endpoint.
                            if ("default".equals(request_for_received))
                                get_request(loading);
                            else
                                get_request_utility(loading);

                        }
                    }
                }
            }
        });
    }

    /**
     * Same request body, header and reply handling as get_request_utility, posted to the
     * ReceivedPaymentList endpoint instead.
     */
    private void get_request(boolean loading) {

        String req_index = Integer.toString(index);
        JSONObject jsonObject = new JSONObject();
        JSONObject multi = new JSONObject();

        try {
            multi.put("userId", userId);
            multi.put("index", req_index);
            multi.put("tokenNumber", token);
            jsonObject.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.ReceivedPaymentList))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject_multi = new JSONObject(response.toString());
                                JSONObject jsonObject = jsonObject_multi.getJSONObject("Multi");

                                String res = jsonObject.getString("response");

                                if (res.equals("Success")) {

                                    // Both tabs store the two balances in the same preference
                                    // keys, so the last reply from either tab wins.
                                    preferences.edit()
                                            .putString("currentBalance", jsonObject.getString("currentBalance"))
                                            .putString("utilityBalance", jsonObject.getString("utilityBalance"))
                                            .commit();

                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance"))));


                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; jsonArray.length() > i; i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        HashMap<String, String> importantDetailsFromJsonArr = new HashMap<>();
                                        importantDetailsFromJsonArr.put("requestId", obj.getString("requestId"));
                                        importantDetailsFromJsonArr.put("paymentId", obj.getString("paymentId"));
                                        importantDetailsFromJsonArr.put("addDate", obj.getString("addDate"));
                                        importantDetailsFromJsonArr.put("requestAmount", obj.getString("requestAmount"));
                                        importantDetailsFromJsonArr.put("userRemark", obj.getString("userRemark"));
                                        importantDetailsFromJsonArr.put("adminRemark", obj.getString("adminRemark"));
                                        importantDetailsFromJsonArr.put("status", obj.getString("status"));
                                        importantDetailsFromJsonArr.put("bankName", obj.getString("bankName"));
                                        importantDetailsFromJsonArr.put("senderName", obj.getString("senderName"));
                                        importantDetailsFromJsonArr.put("userId", obj.getString("userId"));
                                        importantDetailsFromJsonArr.put("mobileNumber", obj.getString("mobileNumber"));
                                        Request.add(importantDetailsFromJsonArr);
                                    }


                                    if (Request.size() > 0) {
                                        try {
                                            runAdapter();
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        runAdapter();
                                    }

                                    // Same paging rule as the utility tab: only a "Success" reply
                                    // moves to the next page.
                                    index++;

                                }
                                else if (res.equals("Fail")) {
                                    // On "Fail", loaded rows are kept and redisplayed, and index
                                    // is left unchanged.
                                    runAdapter();
                                    String msg = jsonObject.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                throw new JSONException("Multi");
                            }
                        } catch (JSONException e) {
                            // Also reached for a reply without "Multi" and for an element missing
                            // a key, so rows already parsed still show.
                            runAdapter();
                            try {
                                ShowSnackbar("Something went wrong.");
                            } catch (Exception ee) {
                            }
                        }
                        frag_receivedpayment_request_other.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                        frag_receivedpayment_request_other.this.loading = true;
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    }
                });
    }



    /**
     * Called from every path of onResponse. It sets a fresh adapter over the whole Request list
     * rather than notifying the old one, then removes the loader, footer and touch block and
     * restores the saved scroll position.
     */
    private void runAdapter() {

            if (getActivity() == null) {
                // The screen was left before the reply: the loader and the touch block it left on
                // the window go.
                dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                loader.cancel();
                return;
            }
            // A new adapter sees every row added so far, since Request holds all pages of the
            // current tab.
            Receivedpayment_request_other receivedpayment_request_other = new Receivedpayment_request_other(getContext(), Request);
            rv.setAdapter(receivedpayment_request_other);

            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            loader.cancel();
            bottom_layout.setVisibility(View.INVISIBLE);

            // Without this restore, setting a new adapter returns the list to its first row after
            // each page loads.
            rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);



    }

    /**
     * Shows msg on the Dashboard's cl layout in a custom view inflated from snackbar_custom. The
     * built-in text is hidden so only the custom text appears.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = layout.findViewById(R.id.snackbar_text);
        // Hidden because the message is empty and the inflated view carries the text.
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);


        layout.setPadding(10, 0, 0, 0);
        // Inserted at position 0 of the snackbar's layout.
        layout.addView(snackView, 0);
        snackbar.show();
    }



}
