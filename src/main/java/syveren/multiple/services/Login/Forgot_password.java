/*
 * Collects a mobile number, checks it locally and posts it to a password-reset endpoint, then
 * moves to the otp screen when the server reports success. The button's click handler validates
 * the input and checks connectivity, shows the loader and calls submit(). submit() sends the
 * request, and its listener hides the loader and reads the nested "Multi" reply. The field
 * get_number is written by the click handler and read both when the body is built and when the
 * number is passed on as the "mobile_number" extra. Every message to the user goes through
 * ShowSnackbar.
 */
package syveren.multiple.services.Login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

import syveren.multiple.services.Classes.CustomLoader;
import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;
import syveren.multiple.services.Utils.Utils;

public class Forgot_password extends AppCompatActivity {

    Button submit;
    EditText number;
    CustomLoader loader;
    /**
     * Set on each submit click; because the response listener reads it later, a second click
     * before the reply arrives would change the number handed to the otp screen.
     */
    String get_number;
    RelativeLayout rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/Arial Narrow.ttf");

        number = findViewById(R.id.mobile);
        submit = findViewById(R.id.submit);

        // Shown just before a request and cancelled first thing in both the response and error
        // callbacks.
        loader = new CustomLoader(this,android.R.style.Theme_Translucent_NoTitleBar);
        rl = findViewById(R.id.rl);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.hideSoftKeyboard(Forgot_password.this);

                get_number = number.getText().toString();

                // The checks stop at the first failure and test length only, e.g. "98765" gets the
                // 10-digit message while any 10 or more characters pass.
                if (get_number.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");

                }else if (get_number.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");

                } else {
                    // When offline no request is made and the loader is never shown.
                    if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                        loader.show();
                        submit();
                    }else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }

            }
        });


    }

    private void submit() {
        // The body has the shape {"Multi":{"mobileNumber":number}}; the keys are literals and the
        // value a String, so the catch is not reached in practice.
        JSONObject requestBody = new JSONObject();
        JSONObject multiBody = new JSONObject();

        try {
            multiBody.put("mobileNumber", get_number);
            requestBody.put("Multi",multiBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is the http and server resources joined directly, then folder and endpoint name
        // each preceded by "/".
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.ForgotPassword))
                .addJSONObjectBody(requestBody)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled before parsing so the loader disappears whatever the reply
                        // contains.
                        loader.cancel();
                        try {
                            // A reply without "Multi" is dropped silently: loader gone, no
                            // message.
                            if (response.has("Multi")) {
                                // getString throws if "response" or "Message" is missing; the
                                // outer catch swallows that, so the user sees nothing.
                                JSONObject object = new JSONObject(response.toString()).getJSONObject("Multi");

                                String responsee = object.getString("response");
                                String Message = object.getString("Message");

                                // Only the exact strings "Success" and "Fail" are acted on; any
                                // other value gives no feedback.
                                if (responsee.equals("Success")) {
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {

                                    }
                                    // The otp screen is started right after the snackbar is queued
                                    // on this screen, without finishing it.
                                    Intent intent = new Intent(Forgot_password.this, otp.class);
                                    intent.putExtra("mobile_number", get_number);
                                    startActivity(intent);

                                } else if (responsee.equals("Fail")) {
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
                        // handle error
                        loader.cancel();
                        // Covers network and HTTP failures with one generic text.
                        ShowSnackbar("Something went wrong.");
                    }
                });
    }

    /**
     * Builds an empty Snackbar, hides its own text view and inserts the inflated snackbar_custom
     * view at index 0, showing the text centred in white.
     */
    private void ShowSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv1 = snackbarLayout.findViewById(android.support.design.R.id.snackbar_text);
        tv1.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView img = snackView.findViewById(R.id.image);
        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

}
