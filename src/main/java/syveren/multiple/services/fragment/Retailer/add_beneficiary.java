/*
 * Collects a beneficiary's name, mobile number, account number and IFSC, checks them locally, and
 * posts them to the BeneficiaryRegistration endpoint. onCreateView reads the stored user id, token
 * and auth key from the "Mypreference" shared preferences and wires the submit button. The
 * button's handler validates the input, shows the loader and calls submit(). submit() wraps the
 * fields under a "Multi" object and sends it with an Authentication header; on a "Success" reply
 * it shows the server message and switches the Dashboard to money_transfer. Each error path
 * reports through ShowSnackbar.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class add_beneficiary extends Fragment {

    View view;
    Button submit;
    EditText name, mobile, account_no, ifsc;
    /**
     * The get* strings hold the last submitted input. submit() reads them, so the click handler
     * must set them before it runs.
     */
    String auth_key, remitterId, userId, token, getname, getmobile, getacc, getifsc;
    LinearLayout ll;
    LinearLayout rl;
    Dashboard dashboard;
    CustomLoader loader;
    SharedPreferences preferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.add_beneficiary, container, false);
        name = view.findViewById(R.id.bname);
        mobile = view.findViewById(R.id.mobile);
        account_no = view.findViewById(R.id.acc);
        ifsc = view.findViewById(R.id.ifsc);
        submit = view.findViewById(R.id.submit);
        rl = view.findViewById(R.id.rl);
        ll = view.findViewById(R.id.ll);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Add Beneficiary");
        dashboard.heading.setTextSize(16);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        // Each missing key yields null. org.json's put drops a key whose value is null, so an
        // absent userId or tokenNumber is left out of the request body.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        remitterId = preferences.getString("remitterId", null);


        // Returning true consumes the touch, so a tap on the background only hides the keyboard
        // and is not passed on.
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Utils.hideSoftKeyboard(getActivity());
                return true;
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getname = name.getText().toString();
                getmobile = mobile.getText().toString();
                getacc = account_no.getText().toString();
                getifsc = ifsc.getText().toString();


                // Checks run in order and only the first failure is shown. For example, name
                // "abc", mobile "98765" and account "1234" stop at the length check (5 < 10)
                // before IFSC is looked at.
                Utils.hideSoftKeyboard(getActivity());
                if (getname.length() == 0) {
                    ShowSnackbar("Please enter beneficiary name.");
                } else if (getmobile.length() == 0) {
                    ShowSnackbar("Please enter mobile number.");
                } else if (getacc.length() == 0) {
                    ShowSnackbar("Please enter account number.");
                } else if (getmobile.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (getacc.length() == 0) {
                    ShowSnackbar("Please enter some amount.");

                } else if (getifsc.length() == 0) {
                    ShowSnackbar("Please enter IFSC.");

                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    loader.show();
                    submit();

                } else {

                    ShowSnackbar("No Internet Connection.");
                }

            }
        });

        return view;
    }

    /**
     * Builds {"Multi": {userId, name, mobileNumber, ifsc, account, tokenNumber}} from the fields.
     * A JSONException here is only printed, and the request is still sent with whatever was added.
     */
    private void submit() {


        JSONObject data = new JSONObject();
        JSONObject mainobject = new JSONObject();
        try {

            mainobject.put("userId", userId);
            mainobject.put("name", getname);
            mainobject.put("mobileNumber", getmobile);
            mainobject.put("ifsc", getifsc);
            mainobject.put("account", getacc);
            mainobject.put("tokenNumber", token);
            data.put("Multi", mainobject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is the http and server resources joined directly, then "/", the folder resource,
        // "/" and the BeneficiaryRegistration resource. The reply arrives on the listener below.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BeneficiaryRegistration))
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
                            JSONObject ress = new JSONObject(response.toString());
                            // A reply missing "Multi", "response" or "Message" throws
                            // JSONException. The loader is already gone and "Something went
                            // wrong." is shown.
                            JSONObject jsonObject = ress.getJSONObject("Multi");

                            response_status = jsonObject.getString("response");
                            Message = jsonObject.getString("Message");
                            if (response_status.equals("Success")) {

                                // getActivity() is null once the fragment has left its activity,
                                // so the reply is dropped rather than cast and loaded.
                                if (getActivity() == null) return;
                                try {
                                    ShowSnackbar(Message);


                                } catch (Exception e) {
                                }

                                // After a successful registration the user is taken to a new
                                // money_transfer screen. A "Fail" status only shows the message,
                                // and any other status shows nothing.
                                money_transfer mt = new money_transfer();
                                ((Dashboard) getActivity()).load_fragment(mt);

                            } else if (response_status.equals("Fail")) {

                                try {
                                    ShowSnackbar(Message);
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
     * Builds a long snackbar on rl with its own text hidden and the snackbar_custom view inserted
     * at index 0, so only the centered white custom text shows. The inflater needs the fragment's
     * context, and the callers in the network callbacks discard any exception this throws.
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
