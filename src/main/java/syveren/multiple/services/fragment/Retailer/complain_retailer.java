/*
 * Lets the user file a complaint against a recharge and posts it to the AddComplains endpoint.
 * onCreateView takes recharge_id from the fragment arguments and reads the user id, token and auth
 * key from "Mypreference". It then wires the submit button, which rejects empty text, checks the
 * network, shows the loader and calls comlain(). On a "Success" reply, the new current and utility
 * balances are saved to the same preferences and shown on the Dashboard with two decimals, and the
 * recharge history fragment is loaded. Failures surface through ShowSnackbar.
 */
package syveren.multiple.services.fragment.Retailer;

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

public class complain_retailer extends Fragment {
    View view;
    String get_complain;
    EditText complain;
    Button submit;
    String userId, token, auth_key, recharge_id;
    Dashboard dashboard;
    RelativeLayout rl;
    SharedPreferences preferences;
    CustomLoader loader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.complain, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        complain = view.findViewById(R.id.complain);
        submit = view.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rl = view.findViewById(R.id.rl);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16);

        // With no arguments, or no "recharge_id" key, recharge_id stays null, and put then leaves
        // rechargeId out of the request body.
        Bundle b = getArguments();
        if (b != null) {
            recharge_id = b.getString("recharge_id");
        }
        preferences=getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                get_complain = complain.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Only empty input is rejected; whitespace-only text passes this length check and
                // is sent.
                if (get_complain.length() == 0) {
                    ShowSnackbar("Please enter complain.");

                } else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        comlain();
                    } else {
                        ShowSnackbar("No Internet Connection");
                    }
                }
            }
        });

        return view;
    }

    /**
     * The body sent is {"Multi": {userId, rechargeId, complain, tokenNumber}}, with the auth key
     * as the Authentication header. A JSONException while building it is only printed.
     */
    private void comlain() {
        JSONObject data = new JSONObject();
        JSONObject mainobject = new JSONObject();
        try {
            mainobject.put("userId", userId);
            mainobject.put("rechargeId", recharge_id);
            mainobject.put("complain", get_complain);
            mainobject.put("tokenNumber", token);

            data.put("Multi", mainobject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins the http and server resources directly, then "/", the folder resource, "/"
        // and the AddComplains resource.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AddComplains))
                .addJSONObjectBody(data)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        String response_status, Message;
                        try {
                            // A reply without "Multi" is ignored: the loader is already cancelled
                            // and no message appears.
                            if (response.has("Multi")) {
                                JSONObject ress = new JSONObject(response.toString());
                                JSONObject jsonObject = ress.getJSONObject("Multi");

                                response_status = jsonObject.getString("response");
                                if (response_status.equals("Success")) {
                                    Message = jsonObject.getString("Message");
                                    // commit() writes synchronously. If either balance key is
                                    // missing, getString throws before the write, so neither
                                    // balance is stored, navigation is skipped and "Something
                                    // went wrong." is shown.
                                    SharedPreferences.Editor editor1 = preferences.edit();
                                    editor1.putString("currentBalance", jsonObject.getString("currentBalance"))
                                            .putString("utilityBalance", jsonObject.getString("utilityBalance")).commit();

                                    // Balances are shown with two decimals; for example, a
                                    // returned "250.5" displays as 250.50. This uses the dashboard
                                    // field set in onCreateView, before the attachment check
                                    // below.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance"))));
                                    // getContext() is null once the fragment is detached.
                                    // Returning here skips the message and the navigation, but the
                                    // balances above are already saved and shown.
                                    if (getContext() == null) return;
                                    try {
                                        ShowSnackbar(Message);


                                    } catch (Exception e) {
                                    }

                                    ((Dashboard) getContext()).load_fragment(new frag_recharge_history_retailer());

                                } else if (response_status.equals("Fail")) {
                                    // Message is read inside each branch, so a "Fail" reply
                                    // without it throws JSONException and shows "Something went
                                    // wrong." instead. Statuses other than Success and Fail show
                                    // nothing.
                                    Message = jsonObject.getString("Message");
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }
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
     * Builds the same custom snackbar as add_beneficiary: the default text is hidden and the
     * snackbar_custom view is added first, with centered white text. The callers in the network
     * callbacks discard any exception it throws.
     */
    private void ShowSnackbar(String value) {
        Snackbar snack = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snack.getView();
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView img = snackView.findViewById(R.id.image);
        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(value);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snack.show();
    }
}
