/*
 * Sends balance from the user to a mobile number, optionally tied to a payment request. It posts
 * the user id, token, recipient, request id, amount and remark as JSON under a "Multi" key.
 * onCreateView reads the stored credentials, pre-fills the form from arguments and wires submit,
 * which copies the inputs into fields. It then calls transfer or utility_transfer according to the
 * static request_for_received value of frag_receivedpayment_request_other. On "Success" the
 * returned balances are stored and shown on the Dashboard, which then loads Dashboard_frag_other
 * and clears its back stack; on "Fail" the server message is shown.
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

public class send_balance extends Fragment {
    View view;
    EditText mobile_no,amount,remark;
    Button submit;
    SharedPreferences preferences;
    /**
     * req_id starts as "0" and is reset to "0" when the arguments carry none, so requestId always
     * has a value in the body. mob_no, get_amount and get_remark are set on submit and read later
     * by the request methods.
     */
    String token,auth_key,userId,user_id,get_remark,req_id="0",mob_no,get_amount,amount_toPay;
    /**
     * Shown by submit before a request and cancelled at the start of either callback.
     */
    CustomLoader loader;
    /**
     * Every snackbar this fragment shows is anchored to this view.
     */
    RelativeLayout rl;
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_send_bal,container,false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        mobile_no=view.findViewById(R.id.mobile);
        amount=view.findViewById(R.id.amount);
        remark=view.findViewById(R.id.remark);
        submit=view.findViewById(R.id.submit);
        loader=new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rl=view.findViewById(R.id.rl);
        // Missing keys give null. A null put into the JSON body leaves that key out of the
        // request.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        token=preferences.getString("tokenNumber",null);
        auth_key=preferences.getString("authoKey",null);

        // The cast throws ClassCastException unless the host is a Dashboard; its heading and
        // balance views are updated directly.
        dashboard=(Dashboard)getActivity();
        dashboard.heading.setText("Send Balance");
        dashboard.heading.setTextSize(16);

        // Arguments fill the number, which is then locked, along with the request id and amount.
        // The amount stays editable, so a suggested "amt" can be changed before sending.
        if (getArguments()!=null){
            mob_no=getArguments().getString("mob_no");
            req_id=getArguments().getString("req_id");
            amount_toPay=getArguments().getString("amt");

            if (req_id==null){
                req_id="0";
            }
            mobile_no.setText(mob_no);
            mobile_no.setEnabled(false);
            amount.setText(amount_toPay);
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                get_amount=amount.getText().toString();
                get_remark=remark.getText().toString();
                // The field text replaces the argument value, so transferTo always matches what
                // the field shows.
                mob_no=mobile_no.getText().toString();

                Utils.hideSoftKeyboard(getActivity());

                // Only the amount is checked for emptiness. An empty number or remark is still
                // sent as an empty string.
                if (get_amount.length()==0){
                    ShowSnackbar("Please enter some amount.");
                }else if (Utils.isNetworkConnectedAvail(getContext())){
                    // The mode comes from another fragment's static field at click time. A value
                    // other than "default" or "utility" sends nothing and never shows the loader.
                    if (frag_receivedpayment_request_other.request_for_received.contentEquals("default")){
                        loader.show();
                        transfer();
                    }else if (frag_receivedpayment_request_other.request_for_received.contentEquals("utility")){
                        loader.show();
                        utility_transfer();
                    }


                }else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });


        return view;
    }

    private void utility_transfer() {
        // Builds {"Multi":{"userId","transferTo","requestId","amount","message","tokenNumber"}},
        // with every value as a string taken from the fields set on submit.
        JSONObject obj = new JSONObject();
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("userId",userId);
            jsonobject.put("transferTo",mob_no);
            jsonobject.put("requestId",req_id);
            jsonobject.put("amount",get_amount);
            jsonobject.put("message",get_remark);
            jsonobject.put("tokenNumber",token);
            obj.put("Multi",jsonobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins the http and server string resources directly, then adds "/" + folder +
        // "/" + the UtilityBalanceTransfer name. The stored authoKey goes in the Authentication
        // header.
        AndroidNetworking.post( getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UtilityBalanceTransfer))
                .addJSONObjectBody(obj)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled before any parsing, so every reply hides the loader. A missing
                        // "response" key is swallowed by the JSONException catch.
                        loader.cancel();
                        try {
                            // There is no else branch here: a reply without "Multi" shows nothing,
                            // since the loader is already hidden and the catch is empty.
                            if (response.has("Multi")){
                                JSONObject js=new JSONObject(response.toString()).getJSONObject("Multi");
                                String res_response=js.getString("response");
                                String res_Message=js.optString("Message", res_response);
                                if (res_response.equals("Success")){
                                    // A reply lacking "utilityBalance" writes back the stored
                                    // value, or "0" if none is stored. For example, stored "12.5"
                                    // is kept and shown as 12.50.
                                    preferences.edit().putString("utilityBalance",js.optString("utilityBalance", preferences.getString("utilityBalance", "0")))
                                          .commit();

                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("utilityBalance", "0"))));
                                    // A detached fragment stops here, after the balance has been
                                    // stored and the label updated.
                                    if (getContext() == null) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    // Snackbar.make throws when rl has no suitable parent, which
                                    // can happen after navigation, so the call is wrapped.
                                    try {
                                        ShowSnackbar(res_Message);
                                    }catch (Exception e){}
                                    ((Dashboard) getContext()).clearBackstack();

                                }else if (res_response.equals("Fail")){
                                    try {
                                        ShowSnackbar(res_Message);
                                    }catch (Exception e){
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Failures only hide the loader; no message is shown.
                        loader.cancel();
                    }
                });
    }

    /**
     * Same body as utility_transfer, sent to the TransferBalance endpoint. On "Success" both
     * "currentBalance" and "utilityBalance" are stored; one the reply lacks keeps its stored value.
     */
    private void transfer() {
        JSONObject obj = new JSONObject();
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("userId",userId);
            jsonobject.put("transferTo",mob_no);
            jsonobject.put("requestId",req_id);
            jsonobject.put("amount",get_amount);
            jsonobject.put("message",get_remark);
            jsonobject.put("tokenNumber",token);
            obj.put("Multi",jsonobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same URL pattern and header as utility_transfer, ending in the TransferBalance string
        // resource.
        AndroidNetworking.post( getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.TransferBalance))
                .addJSONObjectBody(obj)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled before parsing, so the loader is hidden for every reply,
                        // including one that throws below.
                        loader.cancel();
                        try {
                            if (response.has("Multi")){
                                JSONObject js=new JSONObject(response.toString()).getJSONObject("Multi");
                                String res_response=js.getString("response");
                                String res_Message=js.optString("Message", res_response);
                                if (res_response.equals("Success")){
                                    // Both balances are committed together. A key the reply lacks
                                    // keeps its stored value, or becomes "0" when none is stored.
                                    preferences.edit().putString("currentBalance",js.optString("currentBalance", preferences.getString("currentBalance", "0")))
                                            .putString("utilityBalance",js.optString("utilityBalance", preferences.getString("utilityBalance", "0")))
                                            .commit();

                                    // Both labels show two decimals, for example a stored "300"
                                    // appears as 300.00.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("currentBalance", "0"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("utilityBalance", "0"))));

                                    // A detached fragment stops here without navigating or showing
                                    // a message; the stored values are already updated.
                                    if (getContext() == null) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());

                                    try {
                                        ShowSnackbar(res_Message);
                                    }catch (Exception e){}
                                    ((Dashboard) getContext()).clearBackstack();

                                }else if (res_response.equals("Fail")){
                                    try {
                                        ShowSnackbar(res_Message);
                                    }catch (Exception e){
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });

    }

    /**
     * Makes a snackbar on rl with empty text, hides its built-in text view and adds the
     * snackbar_custom layout at index 0. Only the given text then shows, centred and white.
     */
    private void ShowSnackbar(String text) {
        Snackbar snackbar=Snackbar.make(rl,"",Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarview=(Snackbar.SnackbarLayout)snackbar.getView();

        TextView tv=snackBarview.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        View    view=LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom,null);
        ImageView iv=view.findViewById(R.id.image);
        TextView tv1=view.findViewById(R.id.tv);
        tv1.setText(text);
        tv1.setGravity(Gravity.CENTER);
        tv1.setTextColor(Color.WHITE);
        snackBarview.setPadding(10,0,0,0);
        snackBarview.addView(view, 0);
        snackbar.show();
    }
}
