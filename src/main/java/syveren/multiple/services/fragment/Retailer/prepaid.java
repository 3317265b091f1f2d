/*
 * Runs a prepaid recharge form: it fills an operator spinner from the local operator table, lets
 * the user open a plan browser for the chosen operator, validates the mobile number and amount,
 * and posts a JSON recharge request. onCreateView loads session values and operators first, then
 * the spinner listener stores both the operator id and its plan code for later use by submit and
 * the browse button. A "Success" reply refreshes the stored and displayed balances and returns to
 * the retailer dashboard screen; "Fail" replies and errors only show a snackbar.
 */
package syveren.multiple.services.fragment.Retailer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import syveren.multiple.services.Activity.Browse_Plans;
import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.Classes.CustomLoader;
import syveren.multiple.services.Classes.DB;
import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;
import syveren.multiple.services.Utils.Utils;
import syveren.multiple.services.adapters.Retailer.operator_adapter;

public class prepaid extends Fragment {
    View view;
    CustomLoader loader;
    DB db;
    Dashboard dashboard;
    SharedPreferences preferences;
    /**
     * The get_ fields are filled by the spinner listener and the submit click handler;
     * get_plan_code is read only by the browse button.
     */
    String dev_id, userId, token, get_operator_id, get_mobile_no, get_amount, auth_key, get_plan_code;
    /**
     * Public and static, so other classes can reach the amount field without a fragment reference;
     * it points at the field of the most recently created view.
     */
    public static EditText amount;
    /**
     * Static and shared by every instance of this class; getOperator clears and refills it each
     * time a view is created, and the adapter reads the same list so positions match indexes.
     */
    public static  ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    Spinner operator_2;
    RelativeLayout rl,browse;
    Button submit;
    EditText mobile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_prepaid, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        operator_2 = view.findViewById(R.id.operator);
        rl = view.findViewById(R.id.rl);
        submit = view.findViewById(R.id.submit);
        mobile = view.findViewById(R.id.number);
        amount = view.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        browse=view.findViewById(R.id.browse);
        db = new DB(getContext());
        dev_id = Utils.getDeviceID(getContext());
        // The host activity must be a Dashboard, or this cast throws; its heading and balance
        // views are used here and after a successful recharge.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Prepaid Recharge");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Each value is null when its key is absent in the Mypreference file.
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        // Called before the listener is attached; with no matching rows the spinner gets no
        // adapter and both operator id and plan code stay null.
        getOperator();
        operator_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                get_operator_id = operator_list.get(position).get("operatorId");
                // The plan code comes from the instantPayCode column loaded in getOperator, for
                // the operator at the same position.
                get_plan_code=operator_list.get(position).get("instantPayCode");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the plan browser with the selected operator's plan code, null if none was
                // selected, and the fixed search label "prepaid".
                Intent i1 = new Intent(getActivity(), Browse_Plans.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("PlanCode", get_plan_code);
                mBundle.putString("searchbar","prepaid");
                i1.putExtras(mBundle);
                startActivity(i1);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                get_mobile_no = mobile.getText().toString();
                get_amount = amount.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Validation stops at the first failure, in this order: empty number, fewer than
                // 10 characters, empty amount, no network.
                if (get_mobile_no.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                } else if (get_mobile_no.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (get_amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // The loader is shown only here and closed in both network callbacks.
                    loader.show();
                    submit();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });
        return view;
    }



    private void submit() {
        // The request fields are nested under "Multi", mirroring the shape of the reply parsed
        // below.
        JSONObject parent = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("operator", get_operator_id);
            jsonObject.put("mobileNumber", get_mobile_no);
            jsonObject.put("amount", get_amount);
            jsonObject.put("deviceId", dev_id);
            jsonObject.put("tokenNumber", token);
            parent.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is built from the http, server, folder and OperatorRecharge string resources,
        // and auth_key is sent in an Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder)
                + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closed before parsing, so a reply lacking "Multi" or carrying an unknown
                        // response value leaves the form open with no message.
                        loader.cancel();
                        JSONObject jsonObject = null;
                        try {
                            if (response.has("Multi")) {
                                // The reply is reparsed into a fresh object, and the fields below
                                // are read from that copy.
                                jsonObject = new JSONObject(response.toString());
                                JSONObject object = jsonObject.getJSONObject("Multi");
                                String res = object.getString("response");
                                // With no Message field the response text itself is shown, e.g.
                                // "Fail".
                                String msg = object.optString("Message", res);
                                if (res.equals("Success")) {
                                    // A balance the server omits keeps its stored value, or "0" if
                                    // none was stored; commit finishes the write before the two
                                    // reads below.
                                    preferences.edit().putString("currentBalance", object.optString("currentBalance", preferences.getString("currentBalance", "0")))
                                            .putString("utilityBalance", object.optString("utilityBalance", preferences.getString("utilityBalance", "0")))
                                            .commit();
                                    // Shown with two decimals after float parsing, e.g. a stored
                                    // "99" is shown as "99.00".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("currentBalance", "0"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("utilityBalance", "0"))));

                                    // Returns when the fragment has lost its context, since the
                                    // snackbar and the Dashboard cast need it; the balance text
                                    // has already been updated.
                                    if (getContext() == null) return;
                                    // A failure while showing the message is ignored so the
                                    // dashboard fragment still loads and the back stack is cleared
                                    // after it.
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {

                                    }

                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (res.equals("Fail")) {
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when "response" is missing or "Multi" is not an object; the
                            // user only sees a generic message.
                            try {
                                ShowSnackbar("Something went wrong.");
                            } catch (Exception e1) {
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Request failures close the loader and show the same generic message.
                        loader.cancel();
                        try {
                            ShowSnackbar("Something went wrong.");
                        } catch (Exception e) {
                        }
                    }
                });
    }

    private void getOperator() {
        operator_list.clear();
        // Filters the operator table on its service name column, keeping only PRE-PAID rows.
        String query = " SELECT * FROM operator WHERE " + DB.Table.operator.serviceName.toString() + " = 'PRE-PAID'";
        Cursor cursor = db.findCursor(query, null);
        // moveToNext moves to the first row before the loop, and each pass reads one row then
        // advances, so getCount passes cover every row, e.g. rows 0 and 1 for a count of 2.
        if (cursor != null && cursor.moveToNext()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.operator.operatorId.toString())));
                map.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.operator.operatorName.toString())));
                map.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.operator.imgUrl.toString())));
                map.put("instantPayCode", cursor.getString(cursor.getColumnIndex(DB.Table.operator.instantPayCode.toString())));
                operator_list.add(map);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // With no rows the user sees "Data not found." and no adapter is set.
        if (operator_list.size() > 0) {
            setSpinnerInfo();
        } else {
            ShowSnackbar("Data not found.");
        }
    }

    private void setSpinnerInfo() {
        operator_adapter adapter = new operator_adapter(getContext(), operator_list);
        operator_2.setAdapter(adapter);
    }

    private void ShowSnackbar(String message) {
        // The snackbar starts with empty text; its own text view is hidden and a custom layout
        // carrying the message is added at index 0 of its layout.
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarLayout.findViewById(android.support.design.R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackview.findViewById(R.id.image);
        TextView tv = snackview.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        // Adds 10 pixels of left padding to the snackbar layout before it is shown.
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackview, 0);
        snackbar.show();
    }
}
