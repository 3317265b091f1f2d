/*
 * Lets the user take back an amount from a mobile number. It posts the user id, token, number and
 * amount as JSON under a "Multi" key to one of two endpoints, chosen by the tab selected in the
 * form. onCreateView reads the stored credentials, wires both tabs to the shared request_for
 * field, and wires submit, which checks the inputs, copies them into get_amount and get_mobileno
 * and then calls revert or utility_revert. On "Success" the returned balances are stored in
 * SharedPreferences and shown on the Dashboard, which then loads Dashboard_frag_other and clears
 * its back stack; "Fail" only shows the server message.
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

public class revert_balance extends Fragment {
    View view;
    EditText mobile_no,amount;
    Button submit,default_tab,utility_tab;
    /**
     * request_for holds "default" or "utility" and decides which endpoint submit calls.
     * get_mobileno and get_amount are filled on each submit and read by revert and utility_revert
     * when they build the body, so they must be set before either is called.
     */
    String userId,token,request_for,mob_no,get_mobileno,auth_key,get_amount;
    /**
     * Opened in onCreateView and also used by the request callbacks to store the balances they
     * receive.
     */
    SharedPreferences preferences;
    /**
     * Shown by submit before a request starts and cancelled only from that request's callbacks.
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

            view=inflater.inflate(R.layout.revert_balance,container,false);
            ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
            mobile_no=view.findViewById(R.id.mobile);
            amount=view.findViewById(R.id.amount);
            submit=view.findViewById(R.id.submit);
            loader=new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            rl=view.findViewById(R.id.rl);
            default_tab=view.findViewById(R.id.defaulttab);
            utility_tab=view.findViewById(R.id.utility);
            // Keys missing from the store give null. Putting a null into an org.json object leaves
            // that key out, so a missing userId or token is simply absent from the body.
            preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
            userId=preferences.getString("userId",null);
            token=preferences.getString("tokenNumber",null);
            auth_key=preferences.getString("authoKey",null);

        // The default tab starts highlighted to match the initial "default" value of request_for
        // set below.
        default_tab.setBackgroundResource(R.color.active);
        default_tab.setTextColor(getResources().getColor(R.color.white));

        request_for="default";
        // The cast throws ClassCastException unless the host activity is a Dashboard; its heading,
        // balance and ubalance views are then updated directly.
        dashboard=(Dashboard)getActivity();
        dashboard.heading.setText("Revert Balance");
        dashboard.heading.setTextSize(16);

        // When arguments are passed, the number comes from "mob_no" and the field is locked, so
        // only the amount can be changed.
        if (getArguments()!=null){
            mob_no=getArguments().getString("mob_no");
            mobile_no.setText(mob_no);
            mobile_no.setEnabled(false);
        }

        // The two tab listeners mirror each other. The tapped tab gets the active background with
        // white text, and the other gets white with the validity color. request_for is then
        // switched so that submit picks the matching endpoint.
        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                default_tab.setBackgroundResource(R.color.active);
                default_tab.setTextColor(getResources().getColor(R.color.white));

                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));

                request_for="default";
            }
        });

        utility_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utility_tab.setBackgroundResource(R.color.active);
                utility_tab.setTextColor(getResources().getColor(R.color.white));

                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));

                request_for="utility";
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are read at click time, so later edits only take effect on the next
                // submit.
                get_amount=amount.getText().toString();
                get_mobileno=mobile_no.getText().toString();
                Utils.hideSoftKeyboard(getActivity());

                // Checks run in the order amount, number, connectivity, and test only for
                // emptiness. An amount such as "0" or "abc" still reaches the server.
                if (get_amount.length()==0){
                    ShowSnackbar("Please enter some amount.");
                }else if (get_mobileno.length()==0){
                    ShowSnackbar("Please enter mobile number.");
                }else  if (Utils.isNetworkConnectedAvail(getContext())){
                    // The loader is shown just before each call, because neither request method
                    // shows it itself.
                    if (request_for.contentEquals("default")){
                        loader.show();
                        revert();
                    }else if (request_for.contentEquals("utility")){
                        loader.show();
                        utility_revert();
                    }
                }else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });


        return view;
    }

    private void utility_revert() {
        // Builds {"Multi":{"userId","mobileNumber","amount","tokenNumber"}}. Every value is sent
        // as a string, with the amount exactly as typed.
        JSONObject obj = new JSONObject();
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("userId",userId);
            jsonobject.put("mobileNumber",get_mobileno);
            jsonobject.put("amount",get_amount);
            jsonobject.put("tokenNumber",token);
            obj.put("Multi",jsonobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins the http and server string resources directly, then adds "/" + folder +
        // "/" + endpoint name. The stored authoKey goes in the Authentication header.
        AndroidNetworking.post( getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UtilityBalanceRevert))
                .addJSONObjectBody(obj)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply with a "response" other than "Success" or "Fail" changes
                            // nothing here. In this method the loader is cancelled inside the two
                            // branches, in the catch and in onError.
                            if (response.has("Multi")){
                                // If "response" is absent, getString throws JSONException, which
                                // the outer catch reports.
                                JSONObject js=new JSONObject(response.toString()).getJSONObject("Multi");
                                String res_response=js.getString("response");
                                // Without a "Message" key the response word itself is shown, for
                                // example "Fail".
                                String res_Message=js.optString("Message", res_response);
                                if (res_response.equals("Success")){
                                    // If the reply lacks "utilityBalance", the stored value is
                                    // written back, or "0" when nothing is stored. For example,
                                    // stored "40" with the key missing stays "40", so the label
                                    // below always has a value to parse.
                                    preferences.edit().putString("utilityBalance",js.optString("utilityBalance", preferences.getString("utilityBalance", "0")))
                                            .commit();

                                    // Two decimals are shown, for example a stored "125.5" appears
                                    // as 125.50.
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("utilityBalance", "0"))));
                                    // Preferences and the label are already updated by this point.
                                    // A detached fragment stops here, before navigating, showing
                                    // the message or cancelling the loader.
                                    if (getContext() == null) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());

                                    // This runs after load_fragment has been called and before
                                    // the back stack is cleared, while rl is still attached.
                                    try {
                                        ShowSnackbar(res_Message);
                                        loader.cancel();
                                    }catch (Exception e){ }
                                    ((Dashboard) getContext()).clearBackstack();
                                }else if (res_response.equals("Fail")){
                                    // Snackbar.make throws IllegalArgumentException when rl has no
                                    // suitable parent, so the message is shown inside a try.
                                    try {
                                        ShowSnackbar(res_Message);
                                        loader.cancel();
                                    }catch (Exception e){  }
                                    ShowSnackbar(res_Message);

                                }

                            } else {
                                // Sends a reply without "Multi" to the catch below, which hides
                                // the loader and shows a generic message.
                                throw new JSONException("Multi");
                            }
                        } catch (JSONException e) {
                            loader.cancel();
                            try {
                                ShowSnackbar("Something went wrong.");
                            }catch (Exception ee){ }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network and HTTP failures only hide the loader; no message is shown.
                        loader.cancel();
                    }
                });
    }

    /**
     * Same body as utility_revert, sent to the RevertBalance endpoint. On "Success" both
     * "currentBalance" and "utilityBalance" are stored; one the reply lacks keeps its stored value.
     */
    private void revert() {
        JSONObject obj = new JSONObject();
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("userId",userId);
            jsonobject.put("mobileNumber",get_mobileno);
            jsonobject.put("amount",get_amount);
            jsonobject.put("tokenNumber",token);
            obj.put("Multi",jsonobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same URL pattern and header as utility_revert, ending in the RevertBalance string
        // resource.
        AndroidNetworking.post( getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.RevertBalance))
                .addJSONObjectBody(obj)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled before parsing, so, unlike utility_revert, the catch below
                        // needs no cancel of its own. The cancels inside the branches repeat this
                        // one.
                        loader.cancel();
                        try {
                            if (response.has("Multi"))
                            {
                                JSONObject js=new JSONObject(response.toString()).getJSONObject("Multi");
                                String res_response=js.getString("response");
                                String res_Message=js.optString("Message", res_response);
                                if (res_response.equals("Success")){
                                    preferences.edit().putString("currentBalance",js.optString("currentBalance", preferences.getString("currentBalance", "0")))
                                    .putString("utilityBalance",js.optString("utilityBalance", preferences.getString("utilityBalance", "0")))
                                    .commit();

                                    // Both labels are refreshed from the stored values, two
                                    // decimals each, after both keys have been committed together.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("currentBalance", "0"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(preferences.getString("utilityBalance", "0"))));

                                    // A detached fragment stops here. By then the stored balances
                                    // and both Dashboard labels already reflect the reply.
                                    if (getContext() == null) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());

                                    try {
                                        ShowSnackbar(res_Message);
                                        loader.cancel();
                                    }catch (Exception e){ }
                                    ((Dashboard) getContext()).clearBackstack();
                                }else if (res_response.equals("Fail")){
                                    try {
                                        ShowSnackbar(res_Message);
                                        loader.cancel();
                                    }catch (Exception e){  }
                                    ShowSnackbar(res_Message);

                                }

                            } else {
                                // A reply without "Multi" ends in the catch and shows "Something
                                // went wrong.".
                                throw new JSONException("Multi");
                            }
                        } catch (JSONException e) {
                            // Wrapped because the anchor view may be gone by the time the reply
                            // arrives.
                            try {
                                ShowSnackbar("Something went wrong.");
                            }catch (Exception ee){ }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Same as in utility_revert: only the loader is hidden.
                        loader.cancel();
                    }
                });
    }

    private void ShowSnackbar(String text) {
        // Makes a snackbar on rl with empty text and hides its built-in text view; INVISIBLE keeps
        // that view's space. It then puts the snackbar_custom layout at index 0, ahead of the
        // hidden text, so only the given text shows, centred and white.
        Snackbar snackbar=Snackbar.make(rl,"",Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarview=(Snackbar.SnackbarLayout)snackbar.getView();

        TextView tv=snackBarview.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
       // LayoutInflater.from needs a context, which is gone once the fragment detaches. This is
       // another reason callers in the reply handlers wrap this method.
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
