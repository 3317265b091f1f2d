/*
 * Lets the user type a complaint and post it to the server. onCreateView inflates the form, sets
 * the dashboard heading, reads the user id, token and auth key from shared preferences and wires
 * the submit button. A click checks for non-empty text and a network connection, then shows the
 * loader and calls comlain. comlain sends the complaint wrapped under "Multi". On "Success" it
 * stores and shows the returned balances and swaps in complaint_list_other; on "Fail" it shows the
 * server's message through ShowSnackbar.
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

public class complain_other extends Fragment {

    View view;

    /**
     * Host activity, cast in onCreateView; its heading, balance fields and load_fragment are used
     * here, and the cast throws ClassCastException under any other host.
     */
    Dashboard dashboard;

    //Variables of type String
    String get_complain;
    /**
     * Read once in onCreateView and sent with every request; each is null when its preference key
     * was never stored.
     */
    String userId, token, auth_key;
    //Variables of type EditText
    EditText complain;
    //Variables of type Button
    Button submit;
    //SharedPreference
    SharedPreferences preferences;

    /**
     * Anchor view for ShowSnackbar; it must be found before any message can be shown.
     */
    RelativeLayout rl;

    String recharge_id;
    //CustomLoader
    CustomLoader loader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.complain, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        //Initializing  and mapping the variables
        complain = view.findViewById(R.id.complain);
        submit = view.findViewById(R.id.submit);

        // Full-screen translucent loader, shown just before comlain and cancelled in both network
        // callbacks.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rl = view.findViewById(R.id.rl);
        //Initializing the variable
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16);
        // The same preference file and keys are read by complaint_list_other, and balances written
        // here are stored back into it.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        //Click on the submit button
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Getting the complain text from the input
                get_complain = complain.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Only a zero length is rejected, so text made only of spaces is still sent.
                if (get_complain.length() == 0) {
                    ShowSnackbar("Please enter complain.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // Shown here rather than inside comlain so the loader covers the whole
                    // request; both callbacks cancel it.
                    loader.show();
                    comlain();
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });
        return view;
    }

    /**
     * Builds {"Multi":{userId, rechargeId, complain, tokenNumber}} and POSTs it to the
     * AddComplains path. The auth key goes in the "Authentication" header, and the reply is read
     * from the same "Multi" envelope.
     */
    private void comlain() {
        JSONObject data = new JSONObject(), jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            // Sent as an empty string, so the complaint is not linked to any recharge.
            jsonObject.put("rechargeId", "");
            jsonObject.put("complain", get_complain);
            jsonObject.put("tokenNumber", token);

            data.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Make a url Address
        String url = getString(R.string.http) +
                getString(R.string.server) + "/"
                + getString(R.string.folder) + "/" +
                getString(R.string.AddComplains);

        // The URL is joined from string resources as scheme, server, "/", folder, "/", endpoint;
        // the callbacks run after the fragment may have left the screen.
        AndroidNetworking.post(url)
                .addJSONObjectBody(data)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Cancelled before parsing so the loader closes whatever branch follows,
                        // including a malformed reply.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject multi = jsonObject.getJSONObject("Multi");
                                String ans = multi.getString("response");
                                if (ans.equals("Success")) {
                                    String msg = multi.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ignored) {
                                    }
                                    // commit writes synchronously, so a screen opened right after
                                    // this reads the new balances.
                                    preferences.edit().putString("currentBalance", multi.getString("currentBalance")).putString("utilityBalance",multi.getString("utilityBalance")).commit();
                                    // Balances arrive as strings and are shown with two decimals,
                                    // e.g. "125.5" becomes "125.50", using the device's default
                                    // locale.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance"))));
                                    // getContext() is null once the fragment is detached.
                                    // Returning here avoids a cast on null before the list
                                    // fragment is loaded.
                                    if (getContext() == null) return;
                                    ((Dashboard) getContext()).load_fragment(new complaint_list_other());
                                }
                                else if (ans.equals("Fail")) {
                                    String msg = multi.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        } catch (JSONException ignored) {
                        }
                    }


                    @Override
                    public void onError(ANError anError) {
                        // Network or HTTP failures only close the loader; the user gets no
                        // message, and the typed text stays for another try.
                        loader.cancel();
                    }
                });

    }

    /**
     * Builds a long-duration Snackbar on rl. It hides the stock text view and puts a custom layout
     * with msg, centred and white, in front of the stock content.
     */
    private void ShowSnackbar(String msg) {

        Snackbar mSnackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snack_view = (Snackbar.SnackbarLayout) mSnackbar.getView();


        TextView textView = snack_view.findViewById(R.id.snackbar_text);
        // INVISIBLE rather than GONE, so the stock text keeps its space in the Snackbar layout.
        textView.setVisibility(View.INVISIBLE);

        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);

        ImageView image = snackview.findViewById(R.id.image);

        TextView snack_text = snackview.findViewById(R.id.tv);
        snack_text.setText(msg);
        snack_text.setGravity(Gravity.CENTER);
        snack_text.setTextColor(Color.WHITE);


        snack_view.setPadding(10, 0, 0, 0);
        // Index 0 places the custom view before the Snackbar's own children.
        snack_view.addView(snackview, 0);
        mSnackbar.show();
    }
}
