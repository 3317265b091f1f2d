/*
 * Lets a retailer pay a water bill: it lists water operators from the local database in a spinner,
 * checks the consumer number and amount, and posts a recharge request to the server. getOperator
 * fills the static operator_list, and both the spinner adapter and the selection listener index it
 * by position, so a selected position maps straight to an operatorId. The submit button reads the
 * fields, checks them and the network, shows the loader and calls submit, whose callbacks cancel
 * the loader. A successful reply updates the stored and displayed balances, then replaces this
 * screen with Dashboard_frag_retailer and clears the back stack.
 */
package syveren.multiple.services.fragment.Retailer;

import android.content.Context;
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

public class water extends Fragment {
View view;
Spinner operator_2;
    EditText mobile,amount;
    Button submit;
    /**
     * The consumer number and amount are read when submit is tapped, and the operator id is set by
     * the spinner listener; submit sends all three as they stand at that moment.
     */
    String get_mobile_no,get_amount,get_operator_id;
    CustomLoader loader;
    RelativeLayout rl;
    SharedPreferences preferences;
    /**
     * userId, token and auth_key come from the "Mypreference" store and can be null if never
     * saved; they are sent as read. dev_id comes from Utils.getDeviceID.
     */
    String userId,token,dev_id,auth_key;
    DB db;
    Dashboard dashboard;


    /**
     * Static, so every instance of this fragment shares one list; getOperator clears it before
     * refilling, which keeps positions aligned with the adapter built from it.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<HashMap<String, String>>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view comes from the fragment_gas layout, and the consumer number is read from the
        // field with id consmer_no.
        view = inflater.inflate(R.layout.fragment_gas, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        operator_2=view.findViewById(R.id.operator);
        rl=view.findViewById(R.id.rl);
        submit=view.findViewById(R.id.submit);
        mobile=view.findViewById(R.id.consmer_no);
        amount=view.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        db = new DB(getContext());
        dev_id = Utils.getDeviceID(getContext());

        // The cast assumes the host activity is Dashboard; its heading and balance views are
        // updated directly from here.
        dashboard=(Dashboard) getActivity();
        dashboard.heading.setText("Water Bill");
        dashboard.heading.setTextSize(16f);

        preferences=getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber",null);
        auth_key = preferences.getString("authoKey", null);




        // Fills operator_list and attaches the adapter before the selection listener below is set.
        getOperator();

        operator_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position indexes operator_list directly because the adapter was built from that
                // same list, so item n on screen is map n.
                get_operator_id = operator_list.get(position).get("operatorId");

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                get_mobile_no=mobile.getText().toString();
                get_amount=amount.getText().toString();

                // Only emptiness is checked, so a field holding just spaces passes and is sent as
                // typed.
                if (get_mobile_no.length() == 0) {
                    ShowSnackbar("Please enter your consumer number.");
                } else if (get_amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");

                }else if(Utils.isNetworkConnectedAvail(getContext())){
                    // The loader is shown before the request starts and is cancelled in both
                    // onResponse and onError.
                    loader.show();
                    submit();
                }else {
                    ShowSnackbar("No Internet Connection.");
                }

            }
        });



        return view;
    }

    private void submit() {
        // The request body nests the fields under one key, for example
        // {"Multi":{"userId":...,"operator":...,"amount":...}}.
        JSONObject ml=new JSONObject();
        JSONObject ml2=new JSONObject();
        try {

            ml2.put("userId",userId);
            ml2.put("operator",get_operator_id);
            ml2.put("mobileNumber",get_mobile_no);
            ml2.put("amount",get_amount);
            ml2.put("deviceId",dev_id);
            ml2.put("tokenNumber",token);
            ml.put("Multi",ml2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins four string resources: http and server with no separator, then folder and
        // the OperatorRecharge path, each preceded by a slash.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OperatorRecharge))
                .addJSONObjectBody(ml)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // A reply without "Multi" only hides the loader; no message is shown
                            // and the screen stays as it is.
                            if (response.has("Multi")) {
                                JSONObject jsonObject=new JSONObject(response.toString());
                                JSONObject mysObject = jsonObject.getJSONObject("Multi");
                                String res = mysObject.getString("response");
                                // Message is read before the result check. A reply lacking it
                                // shows the result itself, "Success" or "Fail".
                                String msg = mysObject.optString("Message", res);

                                if (res.equals("Success")) {

                                    // optString falls back to the stored value, so a reply lacking
                                    // utilityBalance keeps the saved one, for example "40"; with
                                    // nothing saved either, "0" is written.
                                    preferences.edit().putString("currentBalance", mysObject.optString("currentBalance", preferences.getString("currentBalance", "0")))
                                            .putString("utilityBalance", mysObject.optString("utilityBalance", preferences.getString("utilityBalance", "0"))).commit();

                                    // Balances are shown from preferences just written, rounded to
                                    // two decimals: "125.5" becomes "125.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("currentBalance", "0"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("utilityBalance", "0"))));

                                    // Stops if the fragment has lost its host, since the
                                    // navigation below casts the context to Dashboard.
                                    if (getContext() == null) return;
                                    try{
                                        ShowSnackbar(msg);
                                    }catch (Exception e){}
                                    ((Dashboard)getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard)getContext()).clearBackstack();

                                } else if (res.equals("Fail")) {
                                    try{
                                        ShowSnackbar(msg);
                                    }catch (Exception e){}
                                }

                            } } catch (JSONException e) {
                            // Reached when "Multi" is not an object or "response" is missing.
                            try{
                                ShowSnackbar("Something went wrong.");
                            }catch (Exception e1){}
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        try{
                            ShowSnackbar("Something went wrong.");
                        }catch (Exception e){}
                    }
                });

    }

    /**
     * Reads only rows whose serviceName column equals the literal 'WATER' and turns each into a
     * map with operatorId, operatorName and imgUrl.
     */
    private void getOperator() {
        operator_list.clear();
        String sqlquery = " SELECT * FROM operator" +
                " WHERE "+DB.Table.operator.serviceName.toString()+" = " +
                "'WATER'";
        Cursor dr = db.findCursor(sqlquery, null);
        // moveToNext places the cursor on the first row; the loop then runs getCount times,
        // reading the current row and advancing, so three rows yield three maps.
        if (dr != null && dr.moveToNext()) {
            for (int i = 0; i < dr.getCount(); i++) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("operatorId", dr.getString(dr.getColumnIndex(DB.Table.operator.operatorId.toString())));
                hashMap.put("operatorName", dr.getString(dr.getColumnIndex(DB.Table.operator.operatorName.toString())));
                hashMap.put("imgUrl", dr.getString(dr.getColumnIndex(DB.Table.operator.imgUrl.toString())));


                operator_list.add(hashMap);
                dr.moveToNext();
            }
        }
        dr.close();

        // An empty result leaves the spinner with no adapter and shows "Data not found." instead.
        if(operator_list.size()>0){
            setSpinnerInfo();
        }
        else {
            try {
                ShowSnackbar("Data not found.");
            } catch (Exception e) {

            }
        }

    }
    private void setSpinnerInfo() {
        operator_adapter operatorAdapter = new operator_adapter(getContext(), operator_list);
        operator_2.setAdapter(operatorAdapter);
    }

    /**
     * Hides the Snackbar's own text view and inserts the custom snackbar_custom view at index 0,
     * showing msg centred in white for the long duration. Callers in network callbacks wrap it in
     * try/catch so an error there stays inside the callback.
     */
    private void ShowSnackbar(String msg) {

        Snackbar snackbar = Snackbar
                .make(rl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());

        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);

        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10,0,0,0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();

    }


}
