/*
 * Drives the retailer money-transfer screen. On creation it reads the user id, token, auth key and
 * remitter id from the "Mypreference" store. A remitter id other than "0" pages in the beneficiary
 * list; "0" fetches profile details first, to check the pincode before remitter registration is
 * offered. Each page from getBeneficiaryList is appended to the static Beneficiary_list, the
 * adapter is rebuilt through runAdapter and index is advanced, while the scroll listener asks for
 * the next page near the bottom, gated by loading. Successful replies also store the current and
 * utility balances and show them on the Dashboard.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import syveren.multiple.services.adapters.Retailer.beneficiary_list;
import syveren.multiple.services.fragment.common.update_profile;

public class money_transfer extends Fragment {
    /**
     * Zero-based page number sent to the server as "index". It is static, so it is reset in
     * onCreateView and only advanced after a "Success" page.
     */
    static int index;
    public static LinearLayout rl;
    String auth_key, token, userId;
    CustomLoader loader;
    public static Dashboard dashboard;
    /**
     * Static, so it outlives a single instance; it is cleared in onCreateView. Each entry is one
     * beneficiary, holding the eleven string fields copied from a reply row.
     */
    public static ArrayList<HashMap<String, String>> Beneficiary_list = new ArrayList<>();
    String remitterId;
    Button register;
    /**
     * Gates the scroll listener so one page request at a time starts from scrolling. It is cleared
     * as soon as a request is sent and set again when its reply arrives or the request fails.
     */
    private boolean loading = true;
    /**
     * Refilled from the layout manager on each downward scroll and only used for the end-of-list
     * test.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    RecyclerView rv;
    SharedPreferences preferences;
    LinearLayoutManager linearLayoutManager;
    /**
     * Saved on every scroll event, whatever the direction, so runAdapter can put the list back
     * where it was after swapping adapters.
     */
    Parcelable recyclerViewState;
    View view;
    RelativeLayout bottom_layout;
    /**
     * Decides what the register button does: false means register the remitter, true means open
     * add_beneficiary. Set when the saved remitter id is not "0" or after a successful
     * registration.
     */
    Boolean isRemitterRegistered = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.money_transfer, container, false);
        // The root view must be focusable and focused to receive key events, otherwise the
        // back-key listener below never sees the key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Back key returns to the retailer dashboard and clears the back stack
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                            ((Dashboard) getContext()).clearBackstack();
                            return true;
                    }
                }
                // Only the back key's ACTION_DOWN is consumed; its ACTION_UP and every other key
                // fall through to normal handling.
                return false;
            }
        });

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        rv = view.findViewById(R.id.rv);
        rl = view.findViewById(R.id.rl);
        register = view.findViewById(R.id.register);
        bottom_layout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // Both index and the static list keep values from the last time the screen was shown, so
        // they are reset here before the first page is requested.
        index = 0;
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);
        if (Beneficiary_list != null) {
            Beneficiary_list.clear();
        }
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Money Transfer");
        dashboard.heading.setTextSize(16);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        remitterId = preferences.getString("remitterId", null);


        // A saved remitter id of "0" is treated as not registered. In that branch the button is
        // only made visible later by check_forPIN, once the pincode check passes.
        if (!remitterId.contentEquals("0")) {
            register.setVisibility(View.VISIBLE);
            register.setText("Add Beneficiary");
            isRemitterRegistered = true;
            if (Utils.isNetworkConnectedAvail(getContext())) {
                loader.show();
                getBeneficiaryList();
            } else ShowSnackbar("No Internet Connection.");
        } else {
            if (Utils.isNetworkConnectedAvail(getContext())) {
                loader.show();
                check_forPIN();
            } else ShowSnackbar("No Internet Connection.");
        }

        // Attached in both branches and even without a connection; the listener checks the network
        // itself on each scroll.
        recyclerview_scroller();

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button serves two steps: it registers the remitter first, then after
                // registration it navigates to the add-beneficiary screen.
                if (!isRemitterRegistered) {
                    loader.show();
                    remitterRegister();
                } else {
                    add_beneficiary add_beneficiary = new add_beneficiary();
                    ((Dashboard) getActivity()).load_fragment(add_beneficiary);
                }
            }
        });
        return view;
    }

    private void recyclerview_scroller() {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                // Upward scrolls and scrolls while offline never trigger a page request.
                if (Utils.isNetworkConnectedAvail(getContext()) && dy > 0) {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // True when the last row is on screen. For example, 10 rows, 6 children
                        // laid out and first visible position 4 gives 6 + 4 = 10 >= 10, so the
                        // next page is fetched; at position 3 it is 9 and nothing happens.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before sending, so further scroll events during the request
                            // cannot send a second one for the same index.
                            loading = false;
                            bottom_layout.setVisibility(view.VISIBLE);
                            getBeneficiaryList();
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts {"Multi": {userId, index, tokenNumber}} with the auth key in the "Authentication"
     * header to a URL built from string resources. The index goes as a string, for example "0" for
     * the first page.
     */
    public void getBeneficiaryList() {
        String ind = Integer.toString(index);
        JSONObject root = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId", userId);
            multi.put("index", ind);
            multi.put("tokenNumber", token);
            root.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BeneficiaryList))
                .addJSONObjectBody(root)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both the full-screen loader and the bottom "loading more" row are hidden
                        // on any reply, whatever its content.
                        loader.cancel();
                        bottom_layout.setVisibility(view.INVISIBLE);
                        try {
                            JSONObject jsonObject1 = new JSONObject(response.toString()).getJSONObject("Multi");
                            // "response" and "Message" are read with getString, so a reply missing
                            // either ends in the JSONException branch and shows "Something went
                            // wrong.".
                            String res = jsonObject1.getString("response");
                            String msg = jsonObject1.getString("Message");
                            if (res.equals("Success")) {
                                // Balances are committed synchronously to preferences and then
                                // shown with two decimals, so "1234.5" is displayed as "1234.50".
                                preferences.edit().putString("currentBalance", jsonObject1.getString("currentBalance"))
                                        .putString("utilityBalance", jsonObject1.getString("utilityBalance")).commit();
                                dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("currentBalance"))));
                                dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("utilityBalance"))));
                                JSONArray jsonArray = jsonObject1.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap();
                                    map.put("recordId", jsonObject.getString("recordId"));
                                    map.put("userId", jsonObject.getString("userId"));
                                    map.put("remitterId", jsonObject.getString("remitterId"));
                                    map.put("beneficiaryName", jsonObject.getString("beneficiaryName"));
                                    map.put("beneficiaryMobile", jsonObject.getString("beneficiaryMobile"));
                                    map.put("beneficiaryId", jsonObject.getString("beneficiaryId"));
                                    map.put("ifscCode", jsonObject.getString("ifscCode"));
                                    map.put("accountNumber", jsonObject.getString("accountNumber"));
                                    map.put("status", jsonObject.getString("status"));
                                    map.put("otpVerify", jsonObject.getString("otpVerify"));
                                    map.put("accountVerify", jsonObject.getString("accountVerify"));
                                    Beneficiary_list.add(map);
                                }
                                // An empty first page leaves the RecyclerView without an adapter;
                                // later pages rebuild it over the whole accumulated list.
                                if (Beneficiary_list.size() > 0) {
                                    runAdapter();
                                }

                                // Only a "Success" reply advances the page. After "Fail" or an
                                // error, the next scroll to the bottom asks for the same index
                                // again.
                                index++;
                            } else if (res.equals("Fail")) {
                                try {

                                    ShowSnackbar(msg);
                                } catch (Exception e) {

                                }
                            }
                        } catch (JSONException e) {
                            try {
                                ShowSnackbar("Something went wrong.");
                            } catch (Exception e1) {

                            }
                        }
                        // Re-armed after every parsed or failed reply so the scroll listener can
                        // request again. An empty page still advanced index, so the following
                        // request asks for the page after it.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        bottom_layout.setVisibility(view.INVISIBLE);
                        try {
                            ShowSnackbar("Something went wrong.");
                        } catch (Exception e) {

                        }
                        // The error path resets the same state as the reply path but leaves index
                        // unchanged.
                        loading = true;
                    }
                });
    }

    private void runAdapter() {
        // A new adapter over the whole list is set for every page, which resets the scroll
        // position. The saved state is restored right after so the list does not jump to the top.
        // A page that arrives after the user left the screen is not shown.
        if (getContext() == null) return;
        beneficiary_list beneficiary = new beneficiary_list(getContext(), Beneficiary_list);
        rv.setAdapter(beneficiary);
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);

    }

    /**
     * Registers the current user as a remitter by posting userId and tokenNumber. Only the button
     * handler calls it, after showing the loader, which both callbacks cancel.
     */
    private void remitterRegister() {
        JSONObject root = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId", userId);
            multi.put("tokenNumber", token);
            root.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RemitterRegister))
                .addJSONObjectBody(root)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            JSONObject jsonObject1 = new JSONObject(response.toString()).getJSONObject("Multi");
                            String res = jsonObject1.getString("response");
                            // Unlike the other calls, "Message" is optional here and falls back to
                            // the response text itself, so a bare success shows "Success".
                            String msg = jsonObject1.optString("Message", res);
                            if (res.equals("Success")) {
                                isRemitterRegistered = true;
                                // optString keeps the previously saved balance when the reply
                                // omits one, or "0" if none was saved. The display below then
                                // always has a stored value to parse. The new remitterId is
                                // required and read with getString.
                                preferences.edit().putString("currentBalance", jsonObject1.optString("currentBalance", preferences.getString("currentBalance", "0")))
                                        .putString("utilityBalance", jsonObject1.optString("utilityBalance", preferences.getString("utilityBalance", "0")))
                                        .putString("remitterId", jsonObject1.getString("remitterId")).commit();
                                dashboard.balance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("currentBalance", "0"))));
                                dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("utilityBalance", "0"))));
                                // If the fragment is detached by now, the flag and preferences are
                                // already updated, but the snackbar and button text are skipped.
                                if (getContext() == null) return;
                                ShowSnackbar(msg);
                                // From here a tap on the button opens add_beneficiary; the
                                // beneficiary list itself is not fetched after registering.
                                register.setText("Add Beneficiary");

                            } else if (res.equals("Fail")) {
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {

                                }
                            }
                        } catch (JSONException e) {
                            try {
                                ShowSnackbar("Something went wrong.");
                            } catch (Exception e1) {

                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        try {
                            ShowSnackbar("Something went wrong.");
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Builds a snackbar anchored on rl, hides its standard text view and inserts the inflated
     * snackbar_custom layout at child index 0, with the message centred in white. Callers wrap it
     * in try/catch.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View customview = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = customview.findViewById(R.id.image);
        TextView tv = customview.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackBarView.setPadding(10, 0, 0, 0);
        snackBarView.addView(customview, 0);
        snackbar.show();
    }

    /**
     * Used only when the saved remitter id is "0". It fetches profile details, and a pincode of
     * "0" sends the user to update_profile; any other value reveals the button, which still
     * registers because isRemitterRegistered is false.
     */
    private void check_forPIN() {
        JSONObject root = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId", userId);
            multi.put("tokenNumber", token);
            root.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.GetProfileDetails))
                .addJSONObjectBody(root)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            JSONObject jsonObject1 = new JSONObject(response.toString()).getJSONObject("Multi");
                            String res = jsonObject1.getString("response");
                            String msg = jsonObject1.getString("Message");
                            if (res.equals("Success")) {
                                preferences.edit().putString("currentBalance", jsonObject1.getString("currentBalance"))
                                        .putString("utilityBalance", jsonObject1.getString("utilityBalance")).commit();
                                dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("currentBalance"))));
                                dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("utilityBalance"))));
                                JSONObject data = jsonObject1.getJSONObject("data");
                                if (data.getString("pincode").contentEquals("0")) {
                                    // Navigation needs the hosting Dashboard, so a reply arriving
                                    // after the fragment is detached stops here.
                                    if (getActivity() == null) return;
                                    ShowSnackbar("Please complete your profile.");
                                    update_profile update_profile = new update_profile();
                                    ((Dashboard) getActivity()).load_fragment(update_profile);
                                } else {
                                    register.setVisibility(View.VISIBLE);
                                }
                            } else if (res.equals("Fail")) {
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {

                                }
                            }
                        } catch (JSONException e) {
                            try {
                                ShowSnackbar("Something went wrong.");
                            } catch (Exception e1) {

                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        try {
                            ShowSnackbar("Something went wrong.");
                        } catch (Exception e) {

                        }
                    }
                });
    }
}
