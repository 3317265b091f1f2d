/*
 * Lets a retailer pay an electricity bill. Operators whose service name is ELECTRICITY are read
 * from the local operator table into a spinner. On submit the consumer number and amount are
 * checked only for being non-empty, then posted as JSON under "Multi" together with the stored
 * user id, token and device id, with the stored auth key sent as the Authentication header. A
 * "Success" reply saves the returned balances, refreshes the Dashboard balance views and returns
 * to the retailer dashboard with the back stack cleared. A "Fail" reply only shows its message.
 */
package syveren.multiple.services.fragment.Retailer;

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

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.Classes.CustomLoader;
import syveren.multiple.services.Classes.DB;
import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;
import syveren.multiple.services.Utils.Utils;
import syveren.multiple.services.adapters.Retailer.operator_adapter;

public class electricity extends Fragment {

    /**
     * Credentials come from shared preferences, get_operator_id from the spinner listener, and the
     * consumer number and amount are captured at click time. submit reads all of them when it
     * builds the request body.
     */
    String userId, token, auth_key, get_operator_id, get_amount, get_mobile_no, dev_id;
    /**
     * Static, so every instance of this class shares one list. getOperator clears and refills it,
     * and the spinner listener reads it by position, so its order must match the adapter's rows.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<HashMap<String, String>>();
    Spinner operator_2;
    Button submit;
    EditText mobile, amount;
    CustomLoader loader;
    View view;

    RelativeLayout rl;
    SharedPreferences preferences;
    DB db;
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_electricity, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF", "fonts/Arial Narrow.ttf");

        operator_2 = view.findViewById(R.id.operator);
        rl = view.findViewById(R.id.rl);
        submit = view.findViewById(R.id.submit);
        mobile = view.findViewById(R.id.consmer_no);
        amount = view.findViewById(R.id.amount);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        db = new DB(getContext());
        dev_id = Utils.getDeviceID(getContext());

        // The host activity must be a Dashboard, or this cast throws. Its heading, balance views
        // and fragment loading are all used below.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Electricity Bill");
        dashboard.heading.setTextSize(16);

        // Each key defaults to null when absent. With org.json, putting a null value removes the
        // key, so a missing userId or token is simply left out of the body.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        // Fills the list and sets the adapter before the listener is attached. The listener then
        // reports the spinner's current row.
        getOperator();

        operator_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                // position indexes operator_list directly, and this works because the adapter was
                // given that same list. get_operator_id stays null until this listener fires.
                get_operator_id = operator_list.get(position).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.hideSoftKeyboard(getActivity());
                get_mobile_no = mobile.getText().toString();
                get_amount = amount.getText().toString();
                // Only emptiness is checked. For example, an amount of "0" or "12a" passes and is
                // sent as the typed string.
                if (get_mobile_no.length() == 0) {

                    ShowSnackbar("Please enter your consumer number.");
                } else if (get_amount.length() == 0) {

                    ShowSnackbar("Please enter some amount.");
                } else {

                    // The loader is shown only when a request is actually sent. Both the response
                    // and the error callbacks cancel it.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        submit();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        return view;
    }

    /**
     * Builds the body {"Multi": {userId, operator, mobileNumber, amount, deviceId, tokenNumber}}.
     * The consumer number goes in the mobileNumber field.
     */
    private void submit() {
        JSONObject js = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("operator", get_operator_id);
            obj.put("mobileNumber", get_mobile_no);
            obj.put("amount", get_amount);
            obj.put("deviceId", dev_id);
            obj.put("tokenNumber", token);
            js.put("Multi", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is joined from string resources as http + server + "/" + folder + "/" +
        // OperatorRecharge. This is the same endpoint the gas bill screen posts to.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(js)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // A reply without a "Multi" object shows nothing. The loader has
                            // already been cancelled by this point.
                            if (response.has("Multi")) {
                                JSONObject main = new JSONObject(response.toString()).getJSONObject("Multi");
                                String response1 = main.getString("response");
                                // Falls back to the response word itself. For example,
                                // {"response":"Fail"} with no Message shows "Fail".
                                String Message = main.optString("Message", response1);

                                // Only the exact strings "Success" and "Fail" are acted on. Any
                                // other value is ignored silently.
                                if (response1.equals("Success")) {

                                    // commit writes synchronously, so the stored balances are
                                    // updated before the views change. The values are kept as the
                                    // strings received; one the reply lacks keeps its stored value.
                                    preferences.edit().putString("currentBalance", main.optString("currentBalance", preferences.getString("currentBalance", "0")))
                                            .putString("utilityBalance", main.optString("utilityBalance", preferences.getString("utilityBalance", "0")))
                                            .commit();
                                    // The stored string is parsed and shown with two decimals. For
                                    // example, "1234.5" is displayed as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("currentBalance", "0"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("utilityBalance", "0"))));

                                    // Stops here if the fragment is no longer attached, because
                                    // the steps below cast the context to Dashboard. The balances
                                    // have already been saved by then.
                                    if (getContext() == null) return;
                                    // The message is shown before navigating. Any exception from
                                    // the snackbar is swallowed so the dashboard still loads.
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();

                                } else if (response1.equals("Fail")) {
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // Reached when "Multi" lacks a "response" string or is not an object.
                            try {
                                ShowSnackbar("Something went wrong.");
                            } catch (Exception e1) {
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network or HTTP failures hide the loader and say so.
                        loader.cancel();
                        try {
                            ShowSnackbar("Something went wrong.");
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Uses raw SQL with the literal 'ELECTRICITY' compared against the operator table's
     * serviceName column.
     */
    private void getOperator() {
        operator_list.clear();
        String sql = " SELECT * FROM operator WHERE " + DB.Table.operator.serviceName + " = 'ELECTRICITY'";

        Cursor cursor = db.findCursor(sql, null);
        // moveToNext in the condition places the cursor on the first row. The loop then reads
        // getCount rows, advancing after each one. For example, with 3 rows it reads rows 0, 1 and
        // 2, and the last move goes past the end.
        if (cursor != null && cursor.moveToNext()) {
            for (int i = 0; i < cursor.getCount(); i++) {

                HashMap<String, String> infohashmap = new HashMap<>();
                infohashmap.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.operator.operatorId.toString())));
                infohashmap.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.operator.operatorName.toString())));
                infohashmap.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.operator.imgUrl.toString())));
                operator_list.add(infohashmap);

                cursor.moveToNext();
            }
        }
        cursor.close();

        // With no rows the spinner gets no adapter, so get_operator_id stays null. The user sees
        // "Data not found." instead.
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

    /**
     * Shows a long Snackbar anchored on rl. It hides the default text, inflates the custom
     * snackbar layout with the message in centred white text, and inserts that layout at index 0
     * with 10px left padding. It needs the view and context to exist, so callers wrap it in try
     * blocks after asynchronous work.
     */
    private void ShowSnackbar(String msg) {
        final Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textViewSnack = layout.findViewById(R.id.snackbar_text);
        textViewSnack.setVisibility(View.INVISIBLE);
        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView img = snackview.findViewById(R.id.image);
        TextView tv = snackview.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackview, 0);
        snackbar.show();
    }
}
