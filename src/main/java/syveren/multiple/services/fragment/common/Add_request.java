/*
 * Files a payment request naming a bank, reference id, amount and remarks: it fills a bank spinner
 * from a JSON array saved in preferences, checks the fields and posts the request to one of two
 * endpoints. The static frag_sendpayment_request.request_for picks the endpoint: "default" runs
 * add_request against AddPaymentRequest, "utility" runs add_request_utility against
 * UtilityBalanceRequest. Both send the same body and treat the reply the same way: on success they
 * store and show the new balances, set request_for to the mode just used and open
 * frag_sendpayment_request. The inner banks class pairs each bank id with the name the spinner
 * shows.
 */
package syveren.multiple.services.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.Classes.CustomLoader;
import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;
import syveren.multiple.services.Utils.Utils;

public class Add_request extends Fragment {
    View view;
    Spinner bank_name;
    EditText ref_id,remarks,amount;
    Button submit;
    CustomLoader loader;
    RelativeLayout rl;
    SharedPreferences preferences;
    /**
     * bid and bname are scratch values while parsing the bank array; get_bid follows the spinner
     * selection, and get_rid, get_amount and get_remarks are read on each submit tap.
     */
    String userId,token,bid,bname,get_rid,get_bid,get_amount,get_remarks,auth_key,UserType;
    LinearLayoutManager linearLayoutManager;
    Dashboard dashboard;
    ArrayAdapter bank_adater;
    /**
     * Holds banks objects in the order of the saved array, so spinner positions match array
     * positions.
     */
    List<banks> bank_list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            view = inflater.inflate(R.layout.add_payment_request, container, false);
            ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        bank_name = view.findViewById(R.id.bank);
        ref_id = view.findViewById(R.id.ref_no);
        amount = view.findViewById(R.id.amount);
        remarks = view.findViewById(R.id.remark);
        submit = view.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rl = view.findViewById(R.id.rl);
            dashboard=(Dashboard) getActivity();
            dashboard.heading.setText("Add Request");
            dashboard.heading.setTextSize(16f);
        preferences=getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        // UserType is read from the "userType" preference and used only in the success handlers.
        UserType = preferences.getString("userType", null);

            try {
                // Each element of "bank_array" must be an object with string keys bankId and
                // bankName; a malformed element throws JSONException, which skips the adapter so
                // the spinner stays empty.
                JSONArray jsonArray = new JSONArray(preferences.getString("bank_array", null));
                // The list is reused and cleared if it already exists, so a rebuilt view does not
                // duplicate banks.
                if (bank_list == null) {
                    bank_list = new ArrayList<>();
                } else {
                    bank_list.clear();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    bid = jsonArray.getJSONObject(i).getString("bankId");
                    bname = jsonArray.getJSONObject(i).getString("bankName");
                    bank_list.add(new banks(bid,bname));
                }
                // ArrayAdapter shows each item's toString, which banks overrides to return the
                // bank name.
                bank_adater = new ArrayAdapter<banks>(getContext(), R.layout.outer_spinner, bank_list);
                bank_adater.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                bank_name.setAdapter(bank_adater);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bank_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                        // The cast holds because every adapter item is a
                                                        // banks object; only its id is kept for the request.
                                                        banks bank = (banks) parent.getItemAtPosition(position);
                                                        get_bid = bank.id;

                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> parent) {

                                                    }
                                                }
            );

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                get_rid=ref_id.getText().toString();
                get_amount=amount.getText().toString();
                get_remarks=remarks.getText().toString();
                Utils.hideSoftKeyboard(getActivity());

                // Fields are checked in order (reference id, amount, remarks), and the first empty
                // one stops the submit with its own message.
                if (get_rid.length() == 0) {
                    ShowSnackbar("Please enter reference Id.");

                } else if (get_amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                }else if (get_remarks.length() == 0) {
                    ShowSnackbar("Please enter remarks.");
                }
                else if(Utils.isNetworkConnectedAvail(getContext())){
                    loader.show();
                    // The mode is the static request_for field, matched exactly; the success
                    // handlers below write it back before reopening the list screen.
                    if (frag_sendpayment_request.request_for.contentEquals("default"))
                       add_request();
                    else if (frag_sendpayment_request.request_for.contentEquals("utility"))
                        add_request_utility();
                }else {
                    ShowSnackbar("No Internet Connection.");
                }

            }
        });

            return view;
    }


    /**
     * Sends the request to the UtilityBalanceRequest endpoint; apart from the endpoint and the
     * "utility" value written on success, it is the same as add_request.
     */
    private void add_request_utility() {

            // Body shape is
            // {"Multi":{"userId","bankId","referenceId","amount","message","tokenNumber"}};
            // "message" carries the remarks text.
            JSONObject ml=new JSONObject();
            JSONObject ml2=new JSONObject();
            try {
                ml2.put("userId",userId);
                ml2.put("bankId",get_bid);
                ml2.put("referenceId",get_rid);
                ml2.put("amount",get_amount);
                ml2.put("message",get_remarks);
                ml2.put("tokenNumber",token);


                ml.put("Multi",ml2);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UtilityBalanceRequest))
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
                                // Replies without "Multi" only hide the loader and leave the form
                                // as it is.
                                if (response.has("Multi")) {

                                    JSONObject jsonObject = new JSONObject(response.toString());
                                    JSONObject mysObject = jsonObject.getJSONObject("Multi");
                                    String res = mysObject.getString("response");
                                    // On success Message, currentBalance and utilityBalance are
                                    // read with getString, so a reply missing any of them throws
                                    // JSONException and shows "Something went wrong."
                                    if (res.equals("Success")) {
                                        String msg = mysObject.getString("Message");

                                        // commit writes both balances synchronously before the
                                        // dashboard views are refreshed.
                                        preferences.edit().putString("currentBalance", mysObject.getString("currentBalance"))
                                                .putString("utilityBalance", mysObject.getString("utilityBalance")).commit();

                                        // Values are parsed from the reply and shown to two
                                        // decimals, for example "1000" becomes "1000.00".
                                        dashboard.balance.setText(String.format("%.2f", Float.parseFloat(mysObject.getString("currentBalance"))));
                                        dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(mysObject.getString("utilityBalance"))));
                                        // Stops before navigating if the fragment has no host
                                        // context, since the next steps cast it to Dashboard.
                                        if (getContext() == null) return;
                                        try{
                                        ShowSnackbar(msg);
                                        }catch (Exception e){}
                                      // Both user types take the same path: request_for is set to
                                      // "utility" and frag_sendpayment_request opens.
                                      if (UserType.contentEquals("Retailer")){
                                          frag_sendpayment_request.request_for="utility";
                                          ((Dashboard)getContext()).load_fragment(new frag_sendpayment_request());
                                      }
                                      else {
                                          frag_sendpayment_request.request_for="utility";
                                          ((Dashboard)getContext()).load_fragment(new frag_sendpayment_request());
                                      }


                                    } else if (res.equals("Fail")) {
                                        // A "Fail" reply shows the server's Message and keeps the
                                        // entered values.
                                        String msg = mysObject.getString("Message");
                                        try{
                                            ShowSnackbar(msg);
                                        }catch (Exception e){}
                                    }
                                }
                            } catch (JSONException e) {
                                try{
                                    ShowSnackbar("Something went wrong.");
                                }catch (Exception e1){}
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // A network error only hides the loader; no message is shown.
                            loader.cancel();
                        }
                    });

        }


    /**
     * Sends the request to the AddPaymentRequest endpoint with the same body as
     * add_request_utility, and on success sets request_for to "default".
     */
    private void add_request() {
        JSONObject ml=new JSONObject();
        JSONObject ml2=new JSONObject();
        try {
            ml2.put("userId",userId);
            ml2.put("bankId",get_bid);
            ml2.put("referenceId",get_rid);
            ml2.put("amount",get_amount);
            ml2.put("message",get_remarks);
            ml2.put("tokenNumber",token);


            ml.put("Multi",ml2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins http and server with no separator, then folder and the AddPaymentRequest
        // path, each after a slash.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AddPaymentRequest))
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
                            if (response.has("Multi")) {

                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject mysObject = jsonObject.getJSONObject("Multi");
                                String res = mysObject.getString("response");
                                // Success needs Message, currentBalance and utilityBalance; a
                                // missing key falls through to the catch below.
                                if (res.equals("Success")) {
                                    String msg = mysObject.getString("Message");

                                    preferences.edit().putString("currentBalance", mysObject.getString("currentBalance"))
                                            .putString("utilityBalance", mysObject.getString("utilityBalance")).commit();

                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(mysObject.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(mysObject.getString("utilityBalance"))));
                                    if (getContext() == null) return;
                                    try{
                                        ShowSnackbar(msg);
                                    }catch (Exception e){}
                                    // Either user type sets request_for to "default" and opens
                                    // frag_sendpayment_request.
                                    if (UserType.contentEquals("Retailer")){
                                        frag_sendpayment_request.request_for="default";
                                        ((Dashboard)getContext()).load_fragment(new frag_sendpayment_request());
                                    }
                                    else {
                                        frag_sendpayment_request.request_for="default";
                                        ((Dashboard)getContext()).load_fragment(new frag_sendpayment_request());
                                    }


                                } else if (res.equals("Fail")) {
                                    String msg = mysObject.getString("Message");
                                    try{
                                        ShowSnackbar(msg);
                                    }catch (Exception e){}
                                }
                            }
                        } catch (JSONException e) {
                            // Covers a "Multi" value that is not an object, a missing "response",
                            // or a missing field on the success path.
                            try{
                                ShowSnackbar("Something went wrong.");
                            }catch (Exception e1){}
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network error only dismisses the loader.
                        loader.cancel();
                    }
                });

    }

    /**
     * Hides the Snackbar's built-in text and inserts the custom snackbar_custom view at index 0,
     * showing msg centred in white for the long duration.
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
    /**
     * Spinner item pairing a bank id, sent as bankId, with its display name.
     */
    class banks {
        String id;
        String name;
        public banks(String id, String name) {
            this.id = id;
            this.name = name;
        }
        /**
         * ArrayAdapter calls this to label each spinner row, so the name is shown and the id stays
         * hidden.
         */
        @Override
        public String toString() {
            return name;
        }
    }

}
