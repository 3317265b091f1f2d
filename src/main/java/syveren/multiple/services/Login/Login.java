/*
 * Sign-in screen that can prefill saved credentials, sends the login request and stores the
 * returned session data before opening the dashboard. onCreate reads the "Mypreference"
 * SharedPreferences and, when "isRemember" is "Yes", fills the number and password fields; the
 * remember checkbox writes or clears those values. The login button validates input, checks
 * connectivity and calls App_Login, which posts number, password and device id. On success the
 * listener saves account values and the bank and holiday arrays to the same preferences, writes
 * operator rows to the local DB for Retailer users, then opens Dashboard and finishes. The other
 * two buttons open the forgot-password and sign-up screens.
 */
package syveren.multiple.services.Login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.Classes.CustomLoader;
import syveren.multiple.services.Classes.DB;
import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;
import syveren.multiple.services.Utils.Utils;

public class Login extends AppCompatActivity {

    TextView forgot_pswd;
    CheckBox remember;
    EditText phn_no,pswd;
    Button signUp,login;
    String get_isRemember;
    SharedPreferences preference;
    RelativeLayout rl;
    CustomLoader loader;
    /**
     * mobileno and password are filled by both the checkbox listener and the login click, and
     * App_Login sends whatever they hold at the time it is called.
     */
    String mobileno,password,rem_mobileno,rem_pass,dev_id;
    DB db;
    String st,text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Initialised before any request in this activity is built.
        AndroidNetworking.initialize(getApplicationContext());
        preference = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/Arial Narrow.ttf");

        db = new DB(this);
        forgot_pswd = findViewById(R.id.forgot_pswd);
        remember = findViewById(R.id.remember_me);
        signUp = findViewById(R.id.signup);
        login = findViewById(R.id.submit_login);
        phn_no = findViewById(R.id.Username);
        pswd = findViewById(R.id.pswd);
        rl = findViewById(R.id.rl);

        loader = new CustomLoader(this,android.R.style.Theme_Translucent_NoTitleBar);

        dev_id = Utils.getDeviceID(getApplicationContext());

        get_isRemember ="No";

        // Reassigned to the same named file through the application context; every later read and
        // write in this class goes through this reference.
        preference=getApplicationContext().getSharedPreferences("Mypreference",MODE_PRIVATE);

        rem_mobileno= preference.getString("phone",null);
        rem_pass= preference.getString("pass",null);
        // The "" default means a first launch with nothing stored skips the prefill instead of
        // failing on null.
        get_isRemember= preference.getString("isRemember", "");

        if(get_isRemember.contentEquals("Yes"))
        {
            remember.setChecked(true);
            phn_no.setText(rem_mobileno);
            pswd.setText(rem_pass);
            // Moves each cursor to the end of the restored text.
            phn_no.setSelection(phn_no.getText().length());
            pswd.setSelection(pswd.getText().length());
        }


        remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking saves the fields as they are at that moment; later edits are not saved
                // unless the box is toggled again. commit writes synchronously.
                if (isChecked) {

                  mobileno= phn_no.getText().toString();
                  password= pswd.getText().toString();

                preference.edit().putString("phone", mobileno).putString("pass", password).putString("isRemember", "Yes").commit();
                }
                if (!isChecked) {
                    // Putting null for a key removes it from SharedPreferences, so unchecking
                    // forgets the saved number and password.
                    preference.edit().putString("phone", null).putString("pass", null).putString("isRemember", "No").commit();
                }
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            // The annotation only informs lint; nothing in the handler needs that API level.
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onClick(View view) {

                Utils.hideSoftKeyboard(Login.this);

                mobileno = phn_no.getText().toString();
                password = pswd.getText().toString();

                // Checked in order and stopping at the first failure, e.g. a 10-digit number with
                // an empty password stops at "Please enter password.".
                if (mobileno.length() == 0) {
                    ShowSnackbar("Please enter Mobile number.");

                } else if (mobileno.length() < 10) {
                    ShowSnackbar("Phone no. should be of 10 digits.");

                }else if (password.length() == 0) {
                    ShowSnackbar("Please enter password.");

                }else {
                    if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                        // The request is started before the loader is shown; the reply arrives
                        // asynchronously through the listener, which cancels the loader.
                        App_Login();
                        loader.show();
                    }else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        forgot_pswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Login.this, Forgot_password.class);
                startActivity(intent);
            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Login.this, Sign_up.class);
                startActivity(intent);
            }
        });

    }

    private void App_Login() {
        JSONObject requestBody = new JSONObject();
        JSONObject multiBody = new JSONObject();

        try {
            // Body shape: {"Multi":{"mobileNumber","password","deviceId"}}.
            multiBody.put("mobileNumber", mobileno);
            multiBody.put("password", password);
            multiBody.put("deviceId", dev_id);
            requestBody.put("Multi",multiBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AppLogin))
                .addJSONObjectBody(requestBody)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden first so it goes away on every parsed outcome, including a reply
                        // without "Multi", which gets no message.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString()).getJSONObject("Multi");

                                String responsee = object.getString("response");



                                if (responsee.contentEquals("Success")) {

                                    // Each of these eight keys is read with getString; if one is
                                    // missing a JSONException jumps to the catch, which shows
                                    // "Something went wrong." and nothing is stored or opened.
                                    String userId = object.getString("userId");
                                    String authoKey = object.getString("authoKey");
                                    String remitterId = object.getString("remitterId");
                                    String tokenNumber = object.getString("tokenNumber");
                                    String currentBalance = object.getString("currentBalance");
                                    String utilityBalance = object.getString("utilityBalance");
                                    String companyName = object.getString("companyName");
                                    String userType = object.getString("userType");

                                    // Only Retailer accounts need an "operator" array in the
                                    // reply; for other user types it is not read.
                                    if(userType.contentEquals("Retailer")) {
                                        JSONArray operator = object.getJSONArray("operator");
                                        for (int i = 0; i < operator.length(); i++) {
                                            JSONObject obj = operator.getJSONObject(i);
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("operatorId", obj.getString("operatorId"));
                                            map.put("operatorName", obj.getString("operatorName"));
                                            map.put("instantPayCode", obj.getString("instantPayCode"));
                                            map.put("serviceName", obj.getString("serviceName"));
                                            map.put("imgUrl", obj.getString("imgUrl"));
                                            // The server's "planCode" value is stored under the
                                            // map key "operatorCode".
                                            map.put("operatorCode", obj.getString("planCode"));
                                            // The selection string is built from
                                            // DB.Table.operator.operatorId and the id quoted by
                                            // sqlEscapeString, e.g. an id of 7 becomes '7' and an
                                            // embedded quote is doubled.
                                            db.autoInsertUpdate("operator", map, DB.Table.operator.operatorId + " = " + DatabaseUtils.sqlEscapeString(obj.getString("operatorId")), null);
                                        }
                                    }

                                    // Both arrays are required for every user type and are saved
                                    // as their JSON text under "bank_array" and "holiday_array".
                                    JSONArray bank = object.getJSONArray("bank");

                                    JSONArray holiday = object.getJSONArray("holiday");

                                    // All session values go into one editor and are written
                                    // together by a single synchronous commit before the dashboard
                                    // opens.
                                    preference.edit().putString("userId",userId).putString("authoKey",authoKey).putString("tokenNumber",tokenNumber).putString("currentBalance",currentBalance).putString("remitterId",remitterId).putString("utilityBalance",utilityBalance).putString("companyName",companyName).putString("userType",userType).putString("false","true").putString("bank_array",bank.toString()).putString("holiday_array",holiday.toString()).commit();

                                    loader.cancel();
                                    Intent intent = new Intent(Login.this, Dashboard.class);
                                    startActivity(intent);
                                    // Finishing removes the login screen, so Back from Dashboard
                                    // does not return here.
                                    finish();


                                } else if (responsee.contentEquals("Fail")) {
                                    loader.cancel();
                                    // "Message" is read only on "Fail"; if it is missing the catch
                                    // below shows the generic text.
                                    String Message = object.getString("Message");

                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Unlike the success path, a malformed reply here still gives the user
                            // feedback.
                            ShowSnackbar("Something went wrong.");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // handle error
                        loader.cancel();
                        ShowSnackbar("Something went wrong.");
                    }
                });
    }

    /**
     * Same custom Snackbar as the other screens: default text hidden, snackbar_custom view
     * inserted at index 0 with the text centred in white.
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
