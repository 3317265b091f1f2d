/*
 * Lets the signed-in user change their password. onCreateView binds the three password fields,
 * sets the host Dashboard heading and reads the stored user id, token, key and user type once; the
 * submit listener then validates the input, checks connectivity, shows the loader and calls
 * update_password. That method posts the old and new password wrapped under "Multi" with an
 * Authentication header. On a Success reply it stores and shows the returned balances and swaps to
 * a dashboard fragment chosen by user type with the back stack cleared. On a Fail reply it shows
 * the server message; all user messages go through ShowSnackbar.
 */
package syveren.multiple.services.fragment.common;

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
import syveren.multiple.services.fragment.Retailer.Dashboard_frag_retailer;
import syveren.multiple.services.fragment.others.Dashboard_frag_other;

public class change_password extends Fragment
{
    View view;
    Button submit;
    CustomLoader loader;
    EditText pass,new_pass,confirm_pass;
    /**
     * Filled by the click handler just before update_password runs; update_password reads get_pass
     * and get_newpass from these fields rather than from parameters, so the handler must set them
     * first.
     */
    String get_pass,get_newpass,get_confirm_pass;
    Dashboard dashboard;
    RelativeLayout rl;
    SharedPreferences preferences;
    /**
     * Read once per view creation with a null default, so any key absent from the preference file
     * leaves the matching field null.
     */
    String userId,token,auth_key,UserType;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view=inflater.inflate(R.layout.change_password,container,false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/Arial Narrow.ttf");

        submit= view.findViewById(R.id.submit);

        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);

        pass=view.findViewById(R.id.oldP);
        new_pass=view.findViewById(R.id.newP);
        confirm_pass=view.findViewById(R.id.confirmP);
        rl=view.findViewById(R.id.rl);


        // The host activity is cast to Dashboard here, and the same reference is later used to
        // update heading and balance views from the network callback.
        dashboard=(Dashboard)getActivity();
        dashboard.heading.setText("Change Password");
        dashboard.heading.setTextSize(16);

        preferences=getContext().getSharedPreferences("Mypreference",getContext().MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        token=preferences.getString("tokenNumber",null);
        auth_key=preferences.getString("authoKey",null);
        UserType=preferences.getString("userType",null);

        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());

                get_pass=pass.getText().toString();
                get_newpass=new_pass.getText().toString();
                get_confirm_pass=confirm_pass.getText().toString();

                // The checks run in order and only the first failure is reported. For example, new
                // "abc12" with a matching confirmation fails the 6-character minimum, while new
                // "abcdef" with confirmation "abcdeg" passes it and fails the match check.
                if(get_pass.length()==0)
                {
                    ShowSnackbar("Please enter old password.");
                }
                else if(get_newpass.length()==0)
                {
                    ShowSnackbar("Please enter new password.");
                }
                else if(get_confirm_pass.length()==0)
                {
                    ShowSnackbar("Please enter new password again.");
                }
                else if(get_newpass.length()<6)
                {
                    ShowSnackbar("Password should be of minimum 6 characters.");
                }
                else if(!get_newpass.contentEquals(get_confirm_pass))
                {
                    ShowSnackbar("Password do not matched.");
                }
                else {
                    // Connectivity is checked before the loader appears, so the loader is only
                    // shown when a request is actually sent.
                    Boolean network=Utils.isNetworkConnectedAvail(getContext());

                    if(network)
                    {
                        // The loader shown here is cancelled at the start of both onResponse and
                        // onError, so every completed request dismisses it.
                        loader.show();
                        update_password();
                    }
                    else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }

            }
        });

        return view;
    }

    private void update_password()
    {
        // Body shape is {"Multi":{"userId","password","newPassword","tokenNumber"}}; a
        // JSONException is only printed and the request still goes out with whatever was put.
        JSONObject jsonObject=new JSONObject();
        try {

            JSONObject object=new JSONObject();

            object.put("userId",userId);
            object.put("password",get_pass);
            object.put("newPassword",get_newpass);
            object.put("tokenNumber",token);

            jsonObject.put("Multi",object);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The endpoint is the concatenation http + server + "/" + folder + "/" + UpdatePassword
        // from string resources.
        String url=getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UpdatePassword);
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // A reply without a "Multi" key, or with a status other than Success
                            // or Fail, only dismisses the loader and shows nothing.
                            if(response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());

                                JSONObject object = jsonObject.getJSONObject("Multi");
                                String status = object.getString("response");

                                if (status.equals("Success")) {
                                    String Message = object.getString("Message");
                                    // commit writes the balances synchronously before they are
                                    // shown; the display uses two decimals, so "1234.5" becomes
                                    // "1234.50".
                                    preferences.edit().putString("currentBalance", object.getString("currentBalance")).putString("utilityBalance", object.getString("utilityBalance")).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(object.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(object.getString("utilityBalance"))));
                                    // Stops when the fragment no longer has a context, since the
                                    // snackbar inflation and the Dashboard casts below need one;
                                    // the balance update above has already run by then.
                                    if (getContext() == null) return;
                                    try {

                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }

                                    // A "Retailer" user type goes to Dashboard_frag_retailer and
                                    // every other type to Dashboard_frag_other; the back stack is
                                    // cleared after loading so back does not return to this
                                    // screen.
                                    if (UserType.contentEquals("Retailer")) {
                                        ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                        ((Dashboard) getContext()).clearBackstack();
                                    } else {
                                        ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                        ((Dashboard) getContext()).clearBackstack();
                                    }
                                } else if (status.equals("Fail")) {
                                    String Message = object.getString("Message");
                                    try {
                                        ShowSnackbar(Message);

                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network or server errors only dismiss the loader; no message is shown.
                        loader.cancel();
                    }
                });
    }

    /**
     * Builds a snackbar with empty text anchored to rl, hides its built-in text view and inserts
     * the inflated snackbar_custom view at index 0, so the custom white, centred text appears
     * first in the snackbar.
     */
    private void ShowSnackbar(String msg)
    {
        Snackbar snackbar = Snackbar
                .make(rl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snakLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView tv = snakLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view  = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView image=view.findViewById(R.id.image);

        TextView text=view.findViewById(R.id.tv);
        text.setText(msg);
        text.setGravity(Gravity.CENTER);


        text.setTextColor(Color.WHITE);

        snakLayout.setPadding(10,0,0,0);
        snakLayout.addView(view, 0);
        snackbar.show();
    }
}
