/*
 * Provides the DTH recharge form. On creation it loads the DTH operators from the local DB into
 * the spinner and reads the user id, token and auth key from preferences. Picking an operator
 * records its id and plan code; browse opens the plan screen with that code. Submit checks the
 * customer id and amount, then posts the recharge. On "Success" the stored and displayed balances
 * are updated, the message is shown and the retailer dashboard fragment replaces this one with the
 * back stack cleared. operator_list and amount are static, so one copy is shared by every
 * instance.
 */
package syveren.multiple.services.fragment.Retailer;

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

public class dth extends Fragment {
    View view;
    RelativeLayout browse, rl;
    /**
     * Cleared and refilled by getOperator each time the view is created. Spinner positions index
     * straight into it.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    Spinner operator_2;
    /**
     * The operator id and plan code stay null until the spinner reports a selection. The mobile
     * number and amount are filled in on submit.
     */
    String get_operator_id, get_mobile_no, get_amount, get_plan_code;
    /**
     * Public static, so it can be reached without an instance. It points at the field of the most
     * recently created view.
     */
    public static EditText amount;
    EditText mobile;
    Button submit;

    Dashboard dashboard;
    DB db;
    String dev_id;
    String userId, token, auth_key;
    CustomLoader loader;
    SharedPreferences preferences;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dth, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        operator_2 = view.findViewById(R.id.operator);
        rl = view.findViewById(R.id.rl);
        submit = view.findViewById(R.id.submit);
        mobile = view.findViewById(R.id.number);
        amount = view.findViewById(R.id.amount);
        browse = view.findViewById(R.id.browse);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        db = new DB(getContext());
        // The device id is sent with every recharge request.
        dev_id = Utils.getDeviceID(getContext());

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("DTH Recharge");
        dashboard.heading.setTextSize(16);


        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        getOperator();

        operator_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i matches operator_list because the adapter was built from this same
                // list in the same order.
                get_operator_id = operator_list.get(i).get("operatorId");
                get_plan_code = operator_list.get(i).get("instantPayCode");

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plan code is passed even when no operator has been selected yet, in which
                // case it is null.
                Intent intent = new Intent(getActivity(), Browse_Plans.class);
                intent.putExtra("PlanCode", get_plan_code);
                intent.putExtra("searchbar", "dth");
                startActivity(intent);

            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                get_mobile_no = mobile.getText().toString();
                get_amount = amount.getText().toString();

                // Checks run in order: an empty id, then an id outside 6 to 16 characters, then an
                // empty amount. For example "12345" is rejected as invalid, while "1234567890"
                // with amount "100" goes on to the network check. The amount is only checked for
                // being empty.
                if (get_mobile_no.length() == 0) {
                    ShowSnackbar("Please enter your customer Id.");
                } else if (get_mobile_no.length() < 6 || get_mobile_no.length() > 16) {
                    ShowSnackbar("Please enter a valid customer Id.");
                } else {
                    if (get_amount.length() == 0) {
                        ShowSnackbar("Please enter some amount.");
                    } else {
                        if (Utils.isNetworkConnectedAvail(getContext())) {
                            // The loader shown here is cancelled in both onResponse and onError.
                            loader.show();
                            submit();
                        } else {
                            ShowSnackbar("No Internet Connection.");
                        }
                    }
                }


            }
        });
        return view;
    }

    /**
     * Posts {"Multi":{...}} holding the user, operator, customer id, amount, device id and token,
     * with the auth key in the "Authentication" header.
     */
    private void submit() {

        JSONObject parentObject = new JSONObject();
        JSONObject parentObjectMulti = new JSONObject();
        try {
            parentObjectMulti.put("userId", userId);
            parentObjectMulti.put("operator", get_operator_id);
            parentObjectMulti.put("mobileNumber", get_mobile_no);
            parentObjectMulti.put("amount", get_amount);
            parentObjectMulti.put("deviceId", dev_id);
            parentObjectMulti.put("tokenNumber", token);

            parentObject.put("Multi", parentObjectMulti);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The address joins the http, server, folder and OperatorRecharge string resources.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(parentObject)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // A reply without "Multi" only closes the loader and shows nothing.
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");
                                String res = jsonObject1.getString("response");
                                // Message is read before the result is checked. A reply without it
                                // shows the result itself, "Success" or "Fail".
                                String msg = jsonObject1.optString("Message", res);
                                if (res.equals("Success")) {

                                    preferences.edit()
                                            .putString("currentBalance", jsonObject1.optString("currentBalance", preferences.getString("currentBalance", "0")))
                                            .putString("utilityBalance", jsonObject1.optString("utilityBalance", preferences.getString("utilityBalance", "0")))
                                            .commit();
                                    // Balances are stored as returned (one the reply lacks keeps its
                                    // stored value), then shown with two decimals, e.g. "250"
                                    // becomes "250.00".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("currentBalance", "0"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("utilityBalance", "0"))));
                                    // If the fragment has left its activity by the time the reply
                                    // arrives, it stops here. The balances are already updated,
                                    // but no message or navigation follows.
                                    if (getContext() == null) return;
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
                            // Reached when the reply cannot be read, for example when "response"
                            // is missing.
                            try {
                                ShowSnackbar("Something went wrong.");
                            } catch (Exception e1) {

                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        try {
                            ShowSnackbar("Something went wrong.");
                        } catch (Exception e) {

                        }
                    }
                });
    }


    /**
     * Reads the operator rows whose service column equals 'DTH'. The first moveToNext moves to row
     * 0, and the loop runs getCount times, moving forward after each read. For example, with 3
     * rows it reads rows 0, 1 and 2, and the last move goes past the end.
     */
    private void getOperator() {
        operator_list.clear();
        String query = " SELECT * FROM operator WHERE " + DB.Table.operator.serviceName + " = 'DTH'";
        Cursor l_cursor = db.findCursor(query, null);
        if (l_cursor != null && l_cursor.moveToNext()) {
            for (int i = 0; i < l_cursor.getCount(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("operatorId", l_cursor.getString(l_cursor.getColumnIndex(DB.Table.operator.operatorId.toString())));
                map.put("operatorName", l_cursor.getString(l_cursor.getColumnIndex(DB.Table.operator.operatorName.toString())));
                map.put("imgUrl", l_cursor.getString(l_cursor.getColumnIndex(DB.Table.operator.imgUrl.toString())));
                map.put("instantPayCode", l_cursor.getString(l_cursor.getColumnIndex(DB.Table.operator.instantPayCode.toString())));
                operator_list.add(map);
                l_cursor.moveToNext();
            }
        }
        l_cursor.close();
        // With no DTH operators, no adapter is set and "Data not found." is shown, so the spinner
        // stays empty and the operator id stays null.
        if (operator_list.size() > 0) {
            setSpinnerInfo();
        } else {
            ShowSnackbar("Data not found.");
        }
    }

    /**
     * The adapter is built over the static list, so its rows match the positions used in
     * onItemSelected.
     */
    private void setSpinnerInfo() {
        operator_adapter operator_adapter = new operator_adapter(getContext(), operator_list);
        operator_2.setAdapter(operator_adapter);
    }

    /**
     * Unlike the complaint list, this Snackbar is anchored to this layout's own rl view. The stock
     * text is hidden and the custom layout, holding msg, is put at the front.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_SHORT);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textViewTop = snackbarLayout.findViewById(R.id.snackbar_text);
        textViewTop.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewBottom = snackView.findViewById(R.id.tv);
        textViewBottom.setText(msg);
        textViewBottom.setGravity(Gravity.CENTER);
        textViewBottom.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

}
