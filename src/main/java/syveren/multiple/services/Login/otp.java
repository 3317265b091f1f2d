/*
 * Collects a new password, its confirmation and an OTP for the mobile number passed in the
 * launching intent, then sends them to the server to set the password. The submit click handler
 * runs local checks first and stores the field values in the activity's fields. It then calls
 * create_password, which reads those fields, posts them as JSON and routes the user by the reply:
 * to Login on success, or to Forgot_password when a failure reports the attempt count "3". All
 * feedback appears through ShowSnackbar, anchored on the rl layout, while the custom loader covers
 * the request.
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

public class otp extends AppCompatActivity {
    EditText password, confirm_password, otp_2;
    Button submit;
    /**
     * The click handler fills these just before calling create_password, which reads them instead
     * of taking parameters, so they must be set first.
     */
    String get_pass, get_confirmpass, get_otp, get_number;
    CustomLoader loader;
    RelativeLayout rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        ReplaceFont.ReplaceDefaultFont(this,"SERIF","fonts/Arial Narrow.ttf");

        password = findViewById(R.id.password);
        confirm_password = findViewById(R.id.password_confirm);
        otp_2 = findViewById(R.id.otp);

        submit = findViewById(R.id.submit);

        // Shown only right before a request is sent, and cancelled in both the success and error
        // callbacks.
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);

        rl = findViewById(R.id.rl);
        Intent i = getIntent();
        // If the extra is absent this is null, and org.json's put then drops "mobileNumber" from
        // the body instead of sending a null.
        get_number = i.getStringExtra("mobile_number");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                get_pass = password.getText().toString();
                get_confirmpass = confirm_password.getText().toString();
                get_otp = otp_2.getText().toString();
                Utils.hideSoftKeyboard(otp.this);
                // Checks run in order and only the first failure is reported: with an empty
                // password and a mismatch, only "Please enter password." appears. The match test
                // is exact and case-sensitive.
                if (get_pass.length() == 0) {
                    ShowSnackbar("Please enter password.");
                } else if (get_confirmpass.length() == 0) {
                    ShowSnackbar("Please enter password again.");
                } else if (!get_pass.contentEquals(get_confirmpass)) {
                    ShowSnackbar("Password do not matched.");
                } else if (get_otp.length() == 0) {
                    ShowSnackbar("Please enter OTP.");
                } else {
                    // Connectivity is checked before the loader is shown, so the loader never
                    // appears when no request will be sent.
                    if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                        loader.show();
                        create_password();
                    } else ShowSnackbar("No Internet Connection.");
                }
            }
        });

    }

    private void create_password() {
            // The request body nests the three values under one key:
            // {"Multi":{"password":…,"mobileNumber":…,"otp":…}}.
            JSONObject req = new JSONObject();
            JSONObject multi = new JSONObject();
            try {
                multi.put("password", get_pass);
                multi.put("mobileNumber", get_number);
                multi.put("otp", get_otp);
                req.put("Multi", multi);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The endpoint is joined from string resources as http + server + "/" + folder + "/" +
            // CreatePassword.
            AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.CreatePassword))
                    .addJSONObjectBody(req)
                    .setTag("test")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The loader is dismissed before any parsing, so it closes even when
                            // the reply lacks "Multi" or parsing fails.
                            loader.cancel();
                            try {
                                if (response.has("Multi")) {
                                    JSONObject respo = new JSONObject(response.toString()).getJSONObject("Multi");

                                    // getString throws JSONException when the key is missing; the
                                    // outer catch absorbs it, so no message or navigation follows.
                                    String res = respo.getString("response");

                                    if (res.equals("Success")) {
                                        String msg = respo.getString("Message");
                                        try {
                                            ShowSnackbar(msg);
                                        } catch (Exception e) {
                                        }
                                        // Login is started without calling finish(), so this
                                        // screen stays in the back stack.
                                        Intent i = new Intent(otp.this, Login.class);
                                        startActivity(i);
                                    } else if (res.equals("Fail")) {
                                        String msg = respo.getString("Message");
                                        try {
                                            ShowSnackbar(msg);
                                        } catch (Exception e) {
                                        }
                                        // The count is compared as a string. For example, "2"
                                        // keeps the user here to retry, while "3" moves on to
                                        // Forgot_password. A missing key throws into the outer
                                        // catch after the message has been shown.
                                        if(respo.getString("otpAttempt").contentEquals("3")){
                                            Intent i = new Intent(otp.this,Forgot_password.class);
                                            startActivity(i);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            // Covers both network failures and error responses from the server,
                            // shown with a generic message.
                            loader.cancel();
                            ShowSnackbar("Something went wrong.");
                        }
                    });
        }

    private void ShowSnackbar(String s) {
        // The snackbar is created with empty text and its built-in text view is hidden. A custom
        // inflated layout carrying the message is then inserted as its first child.
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        final TextView textView = snackbarLayout.findViewById(android.support.design.R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackView.findViewById(R.id.image);
        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(s);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

}
