/*
 * Registers a new member under the signed-in user from a form with name, mobile number, address
 * and pin. onCreateView loads the user id, token and key from "Mypreference" and wires submit.
 * Submit copies the fields into instance strings, checks them in order and, if the network is up,
 * shows the loader and calls register(). register() posts the values in a "Multi" wrapper to the
 * AddMember endpoint. A Success reply updates the stored balances and the Dashboard's balance
 * views and loads Dashboard_frag_other, while Fail shows the server message.
 */
package syveren.multiple.services.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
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

public class add_member extends Fragment {

    View view;

    Dashboard dashboard;

    SharedPreferences preferences;

    EditText mobile_no, name, address, pin;
    Button submit;
    /**
     * The submit listener writes this form snapshot and register() reads it, so the copy must
     * happen before the call.
     */
    String auth_key, get_mobile, get_name, get_address, get_pin, userId, token;

    CustomLoader loader;
    RelativeLayout rl;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.add_user, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        name = view.findViewById(R.id.name);
        mobile_no = view.findViewById(R.id.mobile);
        address = view.findViewById(R.id.address);
        pin = view.findViewById(R.id.pin);
        submit = view.findViewById(R.id.submit);
        // Shown before register() and hidden as the first step of either reply callback.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        rl = view.findViewById(R.id.rl);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        // The cast requires the host to be a Dashboard. Its heading is set here, and its balance
        // and ubalance views are updated on Success.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Add User");
        dashboard.heading.setTextSize(16);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_mobile = mobile_no.getText().toString();
                get_name = name.getText().toString();
                get_address = address.getText().toString();
                get_pin = pin.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Checks run in this order, and only the first failure is reported. The mobile
                // check is on length only: "98765" fails with the 10-digit message, while 12
                // characters pass. The pin likewise needs at least 6 characters, with no digit
                // check.
                if (get_name.length() == 0) {
                    ShowSnackbar("Please enter name.");
                } else if (get_mobile.length() == 0) {
                    ShowSnackbar("Please enter mobile number.");
                } else if (get_mobile.length() < 10) {

                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (get_address.length() == 0) {
                    ShowSnackbar("Please enter address.");
                } else if (get_pin.length() == 0) {
                    ShowSnackbar("Please enter pin number.");
                } else if (get_pin.length() < 6) {
                    ShowSnackbar("The Pin number must be at least 6 characters in length.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {

                    loader.show();

                    register();
                } else {

                    ShowSnackbar("No Internet Connection");

                }
            }
        });
        return view;
    }

    /**
     * The body has the shape {"Multi": {userId, companyName, mobileNumber, address, pincode,
     * tokenNumber}}, with the name field sent as companyName. A JSONException while building it is
     * only printed.
     */
    private void register() {

        JSONObject parentObj = new JSONObject();
        JSONObject dataobj = new JSONObject();

        try {
            dataobj.put("userId", userId);
            dataobj.put("companyName", get_name);
            dataobj.put("mobileNumber", get_mobile);
            dataobj.put("address", get_address);
            dataobj.put("pincode", get_pin);
            dataobj.put("tokenNumber", token);

            parentObj.put("Multi", dataobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is http + server + "/" + folder + "/" + AddMember, built from string resources
        // as in Balance_transfer, with auth_key in the Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) +
                "/" + getString(R.string.AddMember))
                .addJSONObjectBody(parentObj)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                       // The loader is hidden before parsing, so every reply ends the spinner,
                       // including one without "Multi" or with a response value other than Success
                       // or Fail.
                       loader.cancel();
                            try {

                            if (response.has("Multi")) {
                                JSONObject jsonobj = new JSONObject(response.toString());
                                JSONObject mainobj = jsonobj.getJSONObject("Multi");
                                // A missing "response" or a non-object "Multi" throws
                                // JSONException, which the empty catch below drops with no message
                                // shown. The message falls back to the response text.
                                String serverResponse = mainobj.getString("response");
                                String msg = mainobj.optString("Message", serverResponse);
                                // On Success currentBalance and utilityBalance (one the reply
                                // lacks keeps its stored value) are committed, shown to two decimals, for example "250" as
                                // "250.00", and the screen returns to the dashboard.
                                if (serverResponse.equals("Success")) {
                                    preferences.edit()
                                            .putString("currentBalance", mainobj.optString("currentBalance", preferences.getString("currentBalance", "0")))

                                            .putString("utilityBalance", mainobj.optString("utilityBalance", preferences.getString("utilityBalance", "0"))).commit();

                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("currentBalance", "0"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("utilityBalance", "0"))));
                                    // The message is shown on this fragment's rl before the
                                    // back stack is cleared, while rl is still attached.
                                    if (getContext() == null) return;
                                    Dashboard dash = (Dashboard) getContext();
                                    dash.load_fragment(new Dashboard_frag_other());
                                    try {

                                        ShowSnackbar(msg);

                                    } catch (Exception e) {

                                    }
                                    // clearBackstack runs last, after the dashboard fragment is
                                    // loaded and the message shown.
                                    Dashboard dashboard = (Dashboard) getContext();
                                    dashboard.clearBackstack();
                                } else if (serverResponse.equals("Fail")) {
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }

                                }

                            }
                        } catch (JSONException e) {
                        }
                    }

                    // Network or HTTP failures only hide the loader; no message is shown and the
                    // form stays filled in.
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();

                    }
                });
    }

    /**
     * Works like the snackbar in Balance_transfer: the stock text is hidden, and a custom view
     * carrying msg is inserted at index 0 of the bar, which is anchored on rl.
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
        Snack_layout.setPadding(10, 0, 0, 0);
        Snack_layout.addView(snackview, 0);
        snackbar.show();
    }
}
