/*
 * Lets a retailer pay a gas bill. Rows with service name GAS are loaded from the local operator
 * table into a spinner. On submit, non-empty consumer number and amount fields are sent with the
 * stored user id, token and device id as a "Multi" JSON body to the OperatorRecharge endpoint,
 * authenticated by the stored auth key header. A "Success" reply saves the returned current and
 * utility balances, redraws them on the Dashboard and reloads the retailer dashboard with the back
 * stack cleared. A "Fail" reply shows the server's message and keeps the form.
 */
package syveren.multiple.services.fragment.Retailer;

import android.content.SharedPreferences;
import android.database.Cursor;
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

public class gasbill extends Fragment {

    /**
     * The selected operator id is set only by the spinner listener. The other form values are read
     * when submit is tapped, and submit serialises them all into the request.
     */
    String userId, token, auth_key, get_operator_id, get_amount, get_mobile_no, dev_id;
    /**
     * A static list shared by every instance of this class. It is cleared and reloaded in
     * getOperator and read by spinner position, so its order must stay aligned with the adapter.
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

        view = inflater.inflate(R.layout.fragment_gas, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF", "fonts/Arial Narrow.ttf");

        operator_2 = view.findViewById(R.id.operator);
        rl = view.findViewById(R.id.rl);
        submit = view.findViewById(R.id.submit);
        mobile = view.findViewById(R.id.consmer_no);
        amount = view.findViewById(R.id.amount);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        db = new DB(getContext());
        dev_id = Utils.getDeviceID(getContext());

        // Casting requires the host to be a Dashboard. Its heading, balance fields and navigation
        // methods are used later.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Gas Bill");
        dashboard.heading.setTextSize(16);

        // Values absent from preferences come back as null. org.json drops a key whose value is
        // put as null, so such fields are missing from the body.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        // Loads the operators and sets the adapter before the selection listener is registered.
        getOperator();

        operator_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                // Looks up the operator by the spinner position in the same list the adapter
                // shows.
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
                // Only empty input is rejected. The amount is sent as typed, with no numeric
                // check.
                if (get_mobile_no.length() == 0) {

                    ShowSnackbar("Please enter your consumer number.");
                } else if (get_amount.length() == 0) {

                    ShowSnackbar("Please enter some amount.");
                } else {

                    // With no connection the loader is never shown and nothing is posted.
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
     * The body nests every field under "Multi". The consumer number travels in the mobileNumber
     * field.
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

        // The endpoint is built from string resources, with "/" between folder and the
        // OperatorRecharge path.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(js)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Logs the raw reply at debug level before anything is parsed.
                        Log.d("ouiyty", String.valueOf(response));
                        loader.cancel();
                        try {
                            // Without a "Multi" object nothing is shown, but the loader is already
                            // gone.
                            if (response.has("Multi")) {
                                JSONObject main = new JSONObject(response.toString()).getJSONObject("Multi");
                                String response1 = main.getString("response");
                                // When Message is absent, the response value becomes the text
                                // shown to the user.
                                String Message = main.optString("Message", response1);

                                // Only "Success" and "Fail" lead to any action.
                                if (response1.equals("Success")) {

                                    preferences.edit().putString("currentBalance", main.optString("currentBalance", preferences.getString("currentBalance", "0")))
                                            .putString("utilityBalance", main.optString("utilityBalance", preferences.getString("utilityBalance", "0")))
                                            .commit();
                                    // Both balances are parsed and displayed to two decimals. For
                                    // example, "50" is shown as "50.00".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("currentBalance", "0"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("utilityBalance", "0"))));

                                    // Exits if the fragment has been detached, since the
                                    // navigation below needs a Dashboard context.
                                    if (getContext() == null) return;
                                    // Snackbar failures are ignored so that loading the dashboard
                                    // fragment and clearing the back stack still happen.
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
                            // Covers a "Multi" value that is not an object or has no "response"
                            // string.
                            try {
                                ShowSnackbar("Something went wrong.");
                            } catch (Exception e1) {
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Errors dismiss the loader and say so.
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
        // Filters the operator table by serviceName = 'GAS' using a literal in raw SQL.
        String sql = " SELECT * FROM operator WHERE " + DB.Table.operator.serviceName + " = 'GAS'";

        Cursor cursor = db.findCursor(sql, null);
        // The first moveToNext positions the cursor on row 0. The loop runs once per row and
        // advances after each read, so 2 rows are read as rows 0 and 1.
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

        // An empty result leaves the spinner without an adapter, and submitting would send no
        // operator.
        if (operator_list.size() > 0) {
            setSpinnerInfo();
        } else {
            // The message is guarded so that a snackbar failure cannot abort onCreateView.
            try {
                ShowSnackbar("Data not found.");
            } catch (Exception e) {
            }
        }
    }

    private void setSpinnerInfo() {

        operator_adapter adapter = new operator_adapter(getContext(), operator_list);
        operator_2.setAdapter(adapter);
    }

    /**
     * Builds a long Snackbar on rl with the default text hidden. A custom layout holding the
     * centred white message is inserted at index 0 with 10px left padding.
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
