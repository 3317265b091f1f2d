/*
 * Shows the signed-in user's payment requests in two tabs, "default" and "utility", and loads them
 * from the server one page at a time. A request, started from onCreateView, a tab click or the
 * scroll listener, posts the user id, token and page index, then turns each reply into row maps
 * appended to Request. runAdapter then rebuilds the list over all rows, clears the loader and
 * touch block, and restores the scroll position. The state shared between these methods is
 * Request, the static index and request_for, and the loading gate. The dashboard balances and the
 * stored balance preferences are refreshed from each successful reply.
 */
package syveren.multiple.services.fragment.common;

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
import syveren.multiple.services.adapters.common.Sendpayment_request_;

/**
 * The host activity must be a Dashboard, since onCreateView casts getActivity() to it and later
 * code uses its heading, balance fields, coordinator layout and fragment loader.
 */
public class frag_sendpayment_request extends Fragment {
    View view;
    RecyclerView rv;
    CustomLoader loader;
    SharedPreferences preferences;
    /**
     * Scroll metrics filled in by onScrolled and read only there to decide whether the last row is
     * on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    /**
     * Page number sent to the server as "index". Being static, it is shared by every instance of
     * this fragment. It is reset to 0 in onCreateView and on each tab click, and it goes up by one
     * after each Success reply.
     */
    static int index=0;
    /**
     * Gate for the scroll-triggered fetch. The scroll listener sets it false before a request and
     * onResponse or onError sets it true again, so only one page request runs at a time.
     */
    private boolean loading=true;
    RelativeLayout bottom_layout;
    /**
     * Every row loaded so far across all pages of the current tab, with each map holding the eight
     * fields copied from a server item.
     */
    ArrayList<HashMap<String, String>> Request = new ArrayList<HashMap<String, String>>();
    ImageView add;
    /**
     * Selected tab, "default" or "utility". Being static, it outlives the fragment, so coming back
     * to this screen reopens the last tab; null is treated as "default" in onCreateView.
     */
    public static String request_for=null;
    Button utility_tab,default_tab;

    /**
     * userId, token and auth_key are read from preferences in onCreateView and hold null when
     * those keys are absent.
     */
    String userId;
    String token;
    String auth_key;
    Dashboard dashboard;
    LinearLayoutManager linearLayoutManager;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.payment_request_, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/Arial Narrow.ttf");
        // Starts a fresh view at page 0, so the first request asks for the first page.
        index=0;
        rv=view.findViewById(R.id.rv);
        add=view.findViewById(R.id.add_request);
        default_tab=view.findViewById(R.id.defaulttab);
        utility_tab=view.findViewById(R.id.utility);
        loader=new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        bottom_layout=view.findViewById(R.id.loadItemsLayout_recyclerView);

        // Same preference file that holds the login values; this class also writes currentBalance
        // and utilityBalance into it.
        preferences=getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        token=preferences.getString("tokenNumber",null);
        auth_key=preferences.getString("authoKey",null);

        // Default tab is highlighted first; the utility branch below swaps the styling if that tab
        // was the last one used.
        default_tab.setBackgroundResource(R.color.active);
        default_tab.setTextColor(getResources().getColor(R.color.white));


        // Drops rows left from an earlier view of this same fragment instance, so the first page
        // is not appended on top of old data.
        if (Request!=null){
            Request.clear();
        }


        dashboard=(Dashboard)getActivity();
        dashboard.heading.setText("Payment Request");
        dashboard.heading.setTextSize(16);
        linearLayoutManager= new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);


        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dashboard.load_fragment(new Add_request());
            }
        });
        // When offline, no request is sent and the loader is never shown, so the list stays empty.
        if (Utils.isNetworkConnectedAvail(getContext())){

            if(request_for==null){
                request_for="default";
            }
            // If request_for holds any value other than these two, neither branch runs and nothing
            // is fetched.
            if (request_for.contentEquals("default")){
                request_for="default";
                loader.show();
                // Blocks touches on the whole window while the page loads; runAdapter or onError
                // clears the flag.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_request_default(loading);
                default_tab.setBackgroundResource(R.color.active);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));
            }
            else if(request_for.contentEquals("utility")){
                request_for="utility";
                loader.show();
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_request_utility(loading);
                utility_tab.setBackgroundResource(R.color.active);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));
            }

        }
        else{
            ShowSnackbar("No Internet Connection");
        }

        // The listener is attached whether or not the network is up, because onScrolled checks
        // connectivity on each scroll.
        recyclerview_scroller();

        // Tab styling changes even when offline, but the rows and index are only reset when a
        // request can actually be sent.
        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                default_tab.setBackgroundResource(R.color.active);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));

                if (Utils.isNetworkConnectedAvail(getContext())){
                    if (Request!=null){
                        Request.clear();
                    }
                    // Together with the clear above, this makes a click, even on the tab already
                    // shown, reload that tab from page 0.
                    index=0;
                    request_for="default";
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_request_default(loading);

                }
                else{
                    ShowSnackbar("No Internet Connection");
                }

            }
        });

        utility_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utility_tab.setBackgroundResource(R.color.active);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));

                if (Utils.isNetworkConnectedAvail(getContext())){
                    if (Request!=null){
                        Request.clear();
                    }
                    index=0;
                    request_for="utility";
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_request_utility(loading);
                }
                else{
                    ShowSnackbar("No Internet Connection");
                }

            }
        });



        return view;
    }

    /**
     * Posts {"Multi":{"userId","index","tokenNumber"}} to the utility request endpoint with the
     * Authentication header, and appends the returned page to Request.
     */
    private void get_request_utility(final boolean loading) {
        // The page number is sent as a string, e.g. index 2 becomes "2".
        String indexx = Integer.toString(index);
        JSONObject jsonObject = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId",userId);
            obj.put("index", indexx);
            obj.put("tokenNumber",  token);
            jsonObject.put("Multi", obj);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // URL is built from string resources as http + server + "/" + folder + "/" + endpoint; the
        // default list differs only in the endpoint resource.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UtilityBalanceRequestList))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without a "Multi" object is handled as an unreadable one.
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                jsonObject = jsonObject.getJSONObject("Multi");

                                // Only "Success" and "Fail" are handled.
                                String status = jsonObject.getString("response");
                                if (status.equals("Success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                                    // commit writes both balances synchronously before the
                                    // dashboard labels are updated from the same values.
                                    preferences.edit().putString("currentBalance", jsonObject.getString("currentBalance"))
                                            .putString("utilityBalance", jsonObject.getString("utilityBalance")).commit();

                                    // Balances are shown with two decimals, e.g. "1234.5" is
                                    // displayed as 1234.50.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance"))));

                                    // Each item must carry all eight keys. A missing key throws
                                    // JSONException into the catch below, so rows already added
                                    // from this page stay in Request and index is not advanced.
                                    for (int x = 0; x < jsonArray.length(); x++) {
                                        JSONObject data = jsonArray.getJSONObject(x);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("requestId", data.getString("requestId"));
                                        map.put("paymentId", data.getString("paymentId"));
                                        map.put("addDate", data.getString("addDate"));
                                        map.put("requestAmount", data.getString("requestAmount"));
                                        map.put("userRemark", data.getString("userRemark"));
                                        map.put("adminRemark", data.getString("adminRemark"));
                                        map.put("status", data.getString("status"));
                                        map.put("bankName", data.getString("bankName"));
                                        // Rows are appended rather than replaced, so Request grows
                                        // page by page until a tab click or a new view clears it.
                                        Request.add(map);
                                    }
                                    // An empty first page gets an empty adapter, which also ends
                                    // the loading state.
                                    if (Request.size() > 0) {
                                        runAdapter();
                                    } else {
                                        runAdapter();
                                    }
                                    // Advanced only on Success, so after pages 0 and 1 succeed,
                                    // the next scroll asks for page 2, and a failed page is asked
                                    // for again.
                                    index++;
                                } else if (status.equals("Fail")) {
                                    // Rebuilding the adapter with the existing rows is what
                                    // removes the loader and touch block before the server's
                                    // Message is shown.
                                    runAdapter();
                                    String message = jsonObject.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    }
                                    catch (Exception e)
                                    {

                                    }
                                }

                            } else {
                                throw new JSONException("No Multi object");
                            }
                        }catch (JSONException e){
                            // A malformed reply gets the same cleanup and a generic message.
                            runAdapter();
                            try {
                                ShowSnackbar("Something went wrong.");
                            }
                            catch (Exception e1) {

                            }
                        }
                        // Reopens the scroll gate after any reply handled here, so the next scroll
                        // to the bottom can request another page.
                        frag_sendpayment_request.this.loading = true;
                    }

                    @Override
                    public void onError(ANError error) {
                        // A network or HTTP failure leaves Request and index untouched and only
                        // unblocks the screen, so the same page is requested again on the next
                        // scroll.
                        frag_sendpayment_request.this.loading = true;
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });

    }


    private void recyclerview_scroller() {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Saves the list position on every scroll event; runAdapter restores it after
                // replacing the adapter, so appending a page does not jump back to the top.
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                if(Utils.isNetworkConnectedAvail(getContext()) ) {
                    // Only downward scrolling can trigger a fetch.
                    if (dy > 0) {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            // Fires once the last row is on screen, e.g. 5 visible rows starting
                            // at position 15 of 20 gives 5 + 15 = 20 >= 20.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                // Closing the gate before the call stops later scroll events from
                                // starting a second request for the same page.
                                loading = false;
                                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                bottom_layout.setVisibility(View.VISIBLE);
                                // A null request_for fails this check and loads the utility list.
                                if ("default".equals(request_for))
                                    get_request_default(loading);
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
     * Same body, header and reply handling as get_request_utility, but posts to the payment
     * request list endpoint.
     */
    private void get_request_default(final boolean loading) {
        String indexx = Integer.toString(index);
        JSONObject jsonObject = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId",userId);
            obj.put("index", indexx);
            obj.put("tokenNumber",  token);
            jsonObject.put("Multi", obj);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.PaymentRequestList))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                jsonObject = jsonObject.getJSONObject("Multi");

                                String status = jsonObject.getString("response");
                                if (status.equals("Success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                                    preferences.edit().putString("currentBalance", jsonObject.getString("currentBalance"))
                                            .putString("utilityBalance", jsonObject.getString("utilityBalance")).commit();

                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance"))));

                                    for (int x = 0; x < jsonArray.length(); x++) {
                                        JSONObject data = jsonArray.getJSONObject(x);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("requestId", data.getString("requestId"));
                                        map.put("paymentId", data.getString("paymentId"));
                                        map.put("addDate", data.getString("addDate"));
                                        map.put("requestAmount", data.getString("requestAmount"));
                                        map.put("userRemark", data.getString("userRemark"));
                                        map.put("adminRemark", data.getString("adminRemark"));
                                        map.put("status", data.getString("status"));
                                        map.put("bankName", data.getString("bankName"));
                                        Request.add(map);
                                    }
                                    if (Request.size() > 0) {
                                        runAdapter();
                                    } else {
                                        runAdapter();
                                    }
                                    // Same rule as the utility list: the page number moves on only
                                    // after a successful page.
                                    index++;
                                } else if (status.equals("Fail")) {
                                    runAdapter();
                                    String message = jsonObject.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    }
                                    catch (Exception e) {

                                    }
                                }

                            } else {
                                throw new JSONException("No Multi object");
                            }
                        }catch (JSONException e){
                            runAdapter();
                            try {
                                ShowSnackbar("Something went wrong.");
                            }
                            catch (Exception e1) {

                            }
                        }

                        frag_sendpayment_request.this.loading = true;
                    }

                    @Override
                    public void onError(ANError error) {
                        frag_sendpayment_request.this.loading = true;
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });
    }
    /**
     * Last saved list position, written by the scroll listener; it stays null until the first
     * scroll.
     */
    Parcelable recyclerViewState;

    /**
     * Rebuilds the list from all rows in Request, then ends the loading state. This is the single
     * success path that clears the loader, the touch block and the bottom spinner.
     */
    private void runAdapter() {
        if (getActivity() == null) {
            // The screen was left before the reply: the loader and the touch block it left on
            // the window go.
            dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loader.cancel();
            return;
        }
        // A new adapter over the whole Request list is set on each page, which is why the saved
        // scroll state is restored afterwards.
        Sendpayment_request_ adapter=new Sendpayment_request_(getContext(),Request);
        rv.setAdapter(adapter);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        bottom_layout.setVisibility(View.INVISIBLE);
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }


    /**
     * Shows a long snackbar on the dashboard's coordinator layout, with its own text hidden and a
     * custom image-and-text view carrying the message.
     */
    private void ShowSnackbar(String s ){
        Snackbar snackbar = Snackbar.make( dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout  layout = (Snackbar.SnackbarLayout )snackbar.getView();
        TextView textViewTop = layout.findViewById(R.id.snackbar_text);
        textViewTop.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewBottom = snackView.findViewById(R.id.tv);
        textViewBottom.setText(s);
        textViewBottom.setGravity(Gravity.CENTER);
        textViewBottom.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        // Index 0 puts the custom view before the hidden default text view inside the snackbar
        // layout.
        layout.addView(snackView, 0);
        snackbar.show();
    }
}
