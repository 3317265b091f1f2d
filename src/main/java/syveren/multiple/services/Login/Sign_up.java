/*
 * Registration screen that collects user type, commission type, name, mobile number and password,
 * checks them locally and posts them to a sign-up endpoint. The two spinners are filled from array
 * resources, and their selection listeners record the chosen positions (and the user type text)
 * into fields. The button handler reads the text fields, runs an ordered chain of checks and, if
 * online, shows the loader and calls signup(). signup() builds the nested "Multi" body from those
 * fields; on a "Success" reply it shows the server message and opens the login screen.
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

import org.json.JSONException;
import org.json.JSONObject;

import syveren.multiple.services.Classes.CustomLoader;
import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;
import syveren.multiple.services.Utils.Utils;

public class Sign_up extends AppCompatActivity {

    Spinner spCommissionTYpe, spUserTYpe;
    Button sign_up;
    /**
     * Updated by the spinner listeners; the validation treats position 0 as "nothing chosen", so
     * the first entry of each array works as a prompt.
     */
    int commissionPosition, userTypePosition;
    EditText name, phn_number, password, confirm_password;
    /**
     * user_type holds the label text of the selected user-type entry and is sent as-is in the
     * request.
     */
    String user_type, commissionType, get_mobileno, get_name, get_password, get_password2;
    CustomLoader loader;
    RelativeLayout rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/Arial Narrow.ttf");

        spUserTYpe = findViewById(R.id.userType);
        spCommissionTYpe = findViewById(R.id.commissionType);
        sign_up = findViewById(R.id.submit);
        name = findViewById(R.id.name);
        phn_number = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        confirm_password = findViewById(R.id.password_confirm);

        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        rl = findViewById(R.id.rl);

        // The closed spinner uses outer_spinner, while the open list uses the platform dropdown
        // item layout.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.userType, R.layout.outer_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spUserTYpe.setAdapter(adapter);

        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.commissionType, R.layout.outer_spinner);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCommissionTYpe.setAdapter(adapter1);

        spUserTYpe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores both the label, used in the request, and the position, used by
                // validation.
                user_type = spUserTYpe.getSelectedItem().toString();
                userTypePosition = i;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spCommissionTYpe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the position is kept for the commission spinner; that integer is what the
                // request sends.
                commissionPosition = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                get_mobileno = phn_number.getText().toString();
                get_name = name.getText().toString();
                get_password = password.getText().toString();
                get_password2 = confirm_password.getText().toString();

                Utils.hideSoftKeyboard(Sign_up.this);

                // user_type is only set by the spinner listener, so this check relies on a
                // selection callback having run before the click.
                if (user_type.length() == 0) {
                    ShowSnackbar("Please select user type.");
                } else if (get_name.length() == 0) {
                    ShowSnackbar("Please enter your name.");
                } else if (get_mobileno.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                } else if (get_mobileno.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (get_password.length() == 0) {
                    ShowSnackbar("Please enter your password.");
                } else if (get_password.length() < 6) {
                    ShowSnackbar("The Password field must be at least 6 characters in length.");
                } else if (get_password2.length() == 0) {
                    ShowSnackbar("Please re-enter your password.");
                } else if (!get_password.contentEquals(get_password2)) {
                    ShowSnackbar("Password do not match.");
                } else if (userTypePosition == 0) {
                    ShowSnackbar("Select user type.");
                } else if (commissionPosition == 0) {
                    ShowSnackbar("Select commission type.");
                } else {
                    // When offline no request is made and the loader stays hidden.
                    if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                        loader.show();
                        signup();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }

            }
        });

    }

    private void signup() {
        JSONObject requestBody = new JSONObject();
        JSONObject multiBody = new JSONObject();

        try {
            // Body shape:
            // {"Multi":{"userType","commissionType","companyName","mobileNumber","password"}}.
            multiBody.put("userType", user_type);
            // Sent as an int position, e.g. the second commission entry goes out as 1.
            multiBody.put("commissionType", commissionPosition);
            // The name field's text is sent under "companyName".
            multiBody.put("companyName", get_name);
            multiBody.put("mobileNumber", get_mobileno);
            multiBody.put("password", get_password);
            requestBody.put("Multi", multiBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.SignUp))
                .addJSONObjectBody(requestBody)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled before parsing so the loader goes away on every reply.
                        loader.cancel();
                        try {
                            // A reply without "Multi", or missing "response" or "Message", ends
                            // with no message, because the JSONException catch below is empty.
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString()).getJSONObject("Multi");

                                String responsee = object.getString("response");
                                String Message = object.getString("Message");

                                if (responsee.equals("Success")) {
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {

                                    }

                                    // This screen is not finished, so it stays underneath the
                                    // login screen and Back returns to the filled form.
                                    Intent intent = new Intent(Sign_up.this, Login.class);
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
                        // Network and HTTP failures share one generic message.
                        ShowSnackbar("Something went wrong.");
                    }
                });
    }

    /**
     * Builds an empty Snackbar, hides its text view and inserts the snackbar_custom view at index
     * 0 with the text centred in white.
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
