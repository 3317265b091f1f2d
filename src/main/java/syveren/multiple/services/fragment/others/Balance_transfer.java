/*
 * Sends balance from the signed-in user to a mobile number, as either a default or a utility
 * transfer chosen by two tab buttons. onCreateView reads the user id, token and key from the
 * "Mypreference" store and wires the tabs and the submit button. Submit copies the three form
 * fields into instance strings and then calls transfer() or utility_transfer(), which read those
 * strings, so the copy must happen first. Both methods post the same JSON body to different
 * endpoints. On a Success reply they store the returned balances, refresh the Dashboard's balance
 * views and load Dashboard_frag_other, while ShowSnackbar shows server messages in a custom bar.
 */
package syveren.multiple.services.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.Classes.CustomLoader;
import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;
import syveren.multiple.services.Utils.Utils;

public class Balance_transfer extends Fragment {

    View view;

    Dashboard dashboard;

    SharedPreferences preferences;

    EditText mobile_no, amount, remark;
    Button submit;
    /**
     * The form fields are copied here on each submit. req_id is never reassigned in this class, so
     * every request sends requestId "0". auth_key, userId and token come from preferences and are
     * null when their keys were never stored.
     */
    String auth_key, userId, get_amount, mob_no, req_id = "0", get_remark, token;

    CustomLoader loader;
    RelativeLayout rl;

    Button default_tab, utility_tab;
    /**
     * Holds "default" or "utility". The tabs set it, and submit reads it to pick the endpoint; it
     * starts as "default" in onCreateView.
     */
    String request_for;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.balance_transfer, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        mobile_no = view.findViewById(R.id.mobile);
        amount = view.findViewById(R.id.amount);
        remark = view.findViewById(R.id.remark);
        submit = view.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rl = view.findViewById(R.id.rl);

        default_tab = view.findViewById(R.id.defaulttab);
        utility_tab = view.findViewById(R.id.utility);

        // The default tab starts highlighted to match request_for below, and the utility tab keeps
        // whatever styling the layout gives it until a tab is clicked.
        default_tab.setBackgroundResource(R.color.active);
        default_tab.setTextColor(getResources().getColor(R.color.white));
        request_for = "default";

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        // The cast requires the host activity to be a Dashboard. Its heading, balance and ubalance
        // views are written from this fragment.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Send Balance");
        dashboard.heading.setTextSize(16);


        // Each tab click restyles both buttons, so only the clicked one shows the active colour,
        // and then records the choice in request_for.
        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                default_tab.setBackgroundResource(R.color.active);
                default_tab.setTextColor(getResources().getColor(R.color.white));

                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));

                request_for = "default";
            }
        });

        utility_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                utility_tab.setBackgroundResource(R.color.active);
                utility_tab.setTextColor(getResources().getColor(R.color.white));

                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));

                request_for = "utility";

            }
        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at click time into fields. The request methods read these
                // fields, not the EditTexts, and build their JSON at once, so a later edit affects
                // only the next submit.
                get_amount = amount.getText().toString();
                get_remark = remark.getText().toString();
                mob_no = mobile_no.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Only the amount is checked. An empty mobile number or remark is sent as an empty
                // string, and the amount text is sent as typed, with no numeric check.
                if (get_amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {

                    // The loader is shown before the request. It is cancelled in the Success and
                    // Fail branches, on an unreadable reply and in onError.
                    if (request_for.contentEquals("default")) {
                        loader.show();
                        transfer();
                    } else if (request_for.contentEquals("utility")) {
                        loader.show();
                        utility_transfer();
                    }
                } else {

                    ShowSnackbar("No Internet Connection");

                }
            }
        });

        return view;
    }

    /**
     * Posts to the UtilityBalanceTransfer endpoint. Only utilityBalance is read back from a
     * Success reply, whereas transfer() also updates currentBalance.
     */
    private void utility_transfer() {

        // The body has the shape {"Multi": {userId, transferTo, requestId, amount, message,
        // tokenNumber}}, the same wrapper the reply is read from. A JSONException while building
        // it is only printed, and the request still goes out with whatever was put.
        JSONObject parentObj = new JSONObject();
        JSONObject dataobj = new JSONObject();

        try {
            dataobj.put("userId", userId);
            dataobj.put("transferTo", mob_no);
            dataobj.put("requestId", req_id);
            dataobj.put("amount", get_amount);
            dataobj.put("message", get_remark);
            dataobj.put("tokenNumber", token);


            parentObj.put("Multi", dataobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is http + server + "/" + folder + "/" + endpoint, all from string resources,
        // with the slashes between them added here. The stored auth_key travels in the
        // Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) +
                "/" + getString(R.string.UtilityBalanceTransfer))
                .addJSONObjectBody(parentObj)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // A reply without "Multi" is passed over, with no message and no
                            // change to stored balances.
                            if (response.has("Multi")) {
                                JSONObject jsonobj = new JSONObject(response.toString());
                                JSONObject mainobj = jsonobj.getJSONObject("Multi");
                                // getString throws JSONException when "response" is missing, which
                                // lands in the catch below. The message defaults to the response
                                // value, so a Success reply without "Message" shows "Success".
                                String serverResponse = mainobj.getString("response");
                                String msg = mainobj.optString("Message", serverResponse);

                                if (serverResponse.equals("Success")) {
                                    // A reply without utilityBalance keeps the stored value, and a
                                    // store without one falls back to "0", shown as "0.00". commit
                                    // writes synchronously, so the read on the next line sees the
                                    // new value.
                                    preferences.edit()

                                            .putString("utilityBalance", mainobj.optString("utilityBalance", preferences.getString("utilityBalance", "0"))).commit();

                                    // The stored text is shown to two decimals; for example,
                                    // "1234.5" becomes "1234.50".
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("utilityBalance", "0"))));
                                    // When the fragment is detached, getContext() is null and the
                                    // navigation below is skipped, although the new balance is
                                    // already stored and shown.
                                    if (getContext() == null) return;
                                    Dashboard dash = (Dashboard) getContext();
                                    // The order is: load the dashboard menu, show the message on
                                    // this fragment's rl, hide the loader, then call
                                    // clearBackstack on the activity.
                                    dash.load_fragment(new Dashboard_frag_other());
                                    try {

                                        ShowSnackbar(msg);
                                        loader.cancel();


                                    } catch (Exception e) {

                                    }
                                    Dashboard dashboard = (Dashboard) getContext();
                                    dashboard.clearBackstack();

                                } else if (serverResponse.equals("Fail")) {

                                    // On Fail the form keeps its input, so the user can correct it
                                    // and resubmit. A response value other than Success or Fail
                                    // shows nothing.
                                    try {
                                        ShowSnackbar(msg);
                                        loader.cancel();
                                    } catch (Exception e) {

                                    }

                                }

                            }
                        } catch (JSONException e) {
                            // Reached when "Multi" is not an object or "response" is missing. The
                            // loader is hidden before the message, so a failing snackbar still
                            // leaves the screen usable.
                            loader.cancel();
                            try {
                                ShowSnackbar("Something went wrong.");
                            } catch (Exception ee) {
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                        Log.d("kjkjkj", String.valueOf(anError));

                        // The error is logged under the tag "kjkjkj" and the loader is hidden; no
                        // snackbar is shown.
                        loader.cancel();

                    }
                });


    }

    /**
     * Follows the same request and reply flow as utility_transfer(), but posts to the
     * TransferBalance endpoint and also stores and shows currentBalance from a Success reply.
     */
    private void transfer() {
        JSONObject parentObj = new JSONObject();
        JSONObject dataobj = new JSONObject();

        try {
            dataobj.put("userId", userId);
            dataobj.put("transferTo", mob_no);
            dataobj.put("requestId", req_id);
            dataobj.put("amount", get_amount);
            dataobj.put("message", get_remark);
            dataobj.put("tokenNumber", token);


            parentObj.put("Multi", dataobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) +
                "/" + getString(R.string.TransferBalance))
                .addJSONObjectBody(parentObj)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (response.has("Multi")) {
                                JSONObject jsonobj = new JSONObject(response.toString());
                                JSONObject mainobj = jsonobj.getJSONObject("Multi");
                                String serverResponse = mainobj.getString("response");
                                String msg = mainobj.optString("Message", serverResponse);

                                if (serverResponse.equals("Success")) {
                                    // A balance the reply lacks keeps its stored value.
                                    preferences.edit()
                                            .putString("currentBalance", mainobj.optString("currentBalance", preferences.getString("currentBalance", "0")))

                                            .putString("utilityBalance", mainobj.optString("utilityBalance", preferences.getString("utilityBalance", "0"))).commit();

                                    // Both balances are read back from preferences after the
                                    // commit, so each view shows the reply's value or the earlier
                                    // stored one, formatted to two decimals.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("currentBalance", "0"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("utilityBalance", "0"))));
                                    if (getContext() == null) return;
                                    Dashboard dash = (Dashboard) getContext();
                                    dash.load_fragment(new Dashboard_frag_other());
                                    try {

                                        ShowSnackbar(msg);
                                        loader.cancel();


                                    } catch (Exception e) {

                                    }
                                    Dashboard dashboard = (Dashboard) getContext();
                                    dashboard.clearBackstack();

                                } else if (serverResponse.equals("Fail")) {

                                    try {
                                        ShowSnackbar(msg);
                                        loader.cancel();
                                    } catch (Exception e) {

                                    }

                                }

                            }
                        } catch (JSONException e) {
                            loader.cancel();
                            try {
                                ShowSnackbar("Something went wrong.");
                            } catch (Exception ee) {
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                        // Unlike utility_transfer(), the error is not logged; the loader is only
                        // hidden.
                        loader.cancel();

                    }
                });
    }

    /**
     * Builds a Snackbar on rl with empty text, hides the stock text view and inserts a custom
     * layout carrying msg. Callers wrap it in try/catch, so a failure while the fragment is
     * leaving is dropped.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar
                .make(rl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout Snack_layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = Snack_layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackview = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView iv = snackview.findViewById(R.id.image);
        TextView tv = snackview.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        // setPadding takes pixels, so the bar gets 10 px on the left. Adding at index 0 puts the
        // custom view before the hidden stock text.
        Snack_layout.setPadding(10, 0, 0, 0);
        Snack_layout.addView(snackview, 0);
        snackbar.show();
    }
}
