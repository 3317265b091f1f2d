/*
 * Shows a list of saved payment beneficiaries in a RecyclerView and runs the actions on each row:
 * OTP verification, OTP resend, account validation, deletion and money transfer. onBindViewHolder
 * fills each row from a string map and picks the visible buttons from its "otpVerify" and
 * "accountVerify" flags. Each click handler copies the row's ids into the shared fields bId or
 * recId and calls one request method. Each request method POSTs a JSON body, nested under "Multi",
 * to an endpoint built from string resources. One AlertDialog instance serves every OTP or amount
 * prompt, and each click rebinds its ok and cancel listeners before use.
 */
package syveren.multiple.services.adapters.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.Classes.CustomLoader;
import syveren.multiple.services.R;
import syveren.multiple.services.Utils.Utils;
import syveren.multiple.services.fragment.Retailer.money_transfer;

/**
 * The click handlers overwrite bId and recId, and a dialog callback reads them only when pressed.
 * A request therefore always uses the ids from the most recent row click, whichever row opened the
 * dialog.
 */
public class beneficiary_list extends RecyclerView.Adapter<beneficiary_list.MyViewHolder>{
    Context context;
    SharedPreferences preferences;
    /**
     * userId, token and auth_key are read once in the constructor. If a key is absent its value is
     * null, and JSONObject.put with a null value leaves that key out of the request body.
     */
    String userId,token,auth_key,bId,recId;

    /**
     * This list is static, so each new adapter replaces the list seen by every instance and by any
     * code that reads beneficiary_list.b_list.
     */
    public static ArrayList<HashMap<String,String>> b_list;
    CustomLoader loader;
    /**
     * A single dialog is created per adapter and shared by the verify, resend, delete and transfer
     * flows. Its heading, input text and listeners carry over from one flow to the next unless
     * they are reset.
     */
    private AlertDialog dialog;

    public beneficiary_list(Context context, ArrayList<HashMap<String,String>> list)
    {
        this.context = context;
        this.b_list = list;
        // Built once here rather than per click, so every handler shows the same dialog whose
        // views are held in AlertDialog's static fields.
        dialog = new AlertDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        loader = new CustomLoader(context, android.R.style.Theme_Translucent_NoTitleBar);
        // Credentials come from the "Mypreference" file. They are sent as userId and tokenNumber
        // in each body, and auth_key goes in the "Authentication" header.
        preferences = context.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        token = preferences.getString("tokenNumber",null);
        auth_key = preferences.getString("authoKey",null);
    }

    /**
     * Holds the row views from custom_beneficiary_list, so binding does not search the view tree
     * again each time a row is recycled.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name,mobile,ifsc,acc;
        ImageView status;
        Button verify,resend,Delete,transfer,validate;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.benf_name);
            mobile = view.findViewById(R.id.mobile);
            ifsc = view.findViewById(R.id.ifsc);
            status = view.findViewById(R.id.status);
            acc = view.findViewById(R.id.account);
            verify = view.findViewById(R.id.Verify);
            resend = view.findViewById(R.id.Resend);
            transfer = view.findViewById(R.id.Transfer);
            Delete = view.findViewById(R.id.Delete);
            validate = view.findViewById(R.id.validate);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned item view to its parent
        // itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_beneficiary_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.name.setText(b_list.get(position).get("beneficiaryName"));
        holder.mobile.setText(b_list.get(position).get("beneficiaryMobile"));
        holder.acc.setText(b_list.get(position).get("accountNumber"));
        holder.ifsc.setText(b_list.get(position).get("ifscCode"));
        // Only "Pending", "Success" and "Failure" set an icon. Any other status sets none, so the
        // recycled ImageView keeps the image it already showed.
        if(b_list.get(position).get("status").contentEquals("Pending")){
            holder.status.setImageResource(R.drawable.ic_status_pending);
        }else if(b_list.get(position).get("status").contentEquals("Success")){
            holder.status.setImageResource(R.drawable.ic_status_active);
        }else  if(b_list.get(position).get("status").contentEquals("Failure")){
            holder.status.setImageResource(R.drawable.ic_status_cancel);
        }
        // Example: accountVerify "No" with otpVerify "Yes" shows validate. accountVerify "Yes"
        // hides it. With any other accountVerify value, validate's visibility is not changed in
        // this block.
        if(b_list.get(position).get("accountVerify").contentEquals("Yes")){
            holder.validate.setVisibility(View.GONE);
        }else {
            if (b_list.get(position).get("otpVerify").contentEquals("Yes")) {
                if (b_list.get(position).get("accountVerify").contentEquals("No")) {
                    holder.validate.setVisibility(View.VISIBLE);
                }
            }
        }

        // This block runs after the validate block and can override it. Example: accountVerify
        // "No" with otpVerify "No" first leaves validate alone, then hides it here along with
        // transfer, and shows verify and resend. With otpVerify "Yes", transfer is shown, verify
        // and resend are hidden, and validate keeps the visibility set above.
        if(b_list.get(position).get("otpVerify").contentEquals("No")){
            holder.verify.setVisibility(View.VISIBLE);
            holder.resend.setVisibility(View.VISIBLE);
            holder.transfer.setVisibility(View.GONE);
            holder.validate.setVisibility(View.GONE);
        }else{
            holder.transfer.setVisibility(View.VISIBLE);
            holder.verify.setVisibility(View.GONE);
            holder.resend.setVisibility(View.GONE);
        }
        // Verify opens the OTP prompt immediately. The OTP is sent only when ok is pressed.
        holder.verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in the field rather than a local variable, so the ok listener below reads
                // whatever bId holds when it is pressed.
                bId = b_list.get(position).get("beneficiaryId");
                dialog.show();
                dialog.heading.setText("Enter OTP");
                dialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String otp = dialog.otp.getText().toString();
                        dialog.dismiss();
                        loader.show();
                        // The loader is shown before the request starts, and verifyOTP's response
                        // or error callback cancels it.
                        verifyOTP(otp,bId);
                    }
                });
                dialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Resend does not open the dialog here. ResendOTP shows it only after a "Success" reply,
        // and the listeners bound below are then already in place.
        holder.resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bId = b_list.get(position).get("beneficiaryId");
                recId = b_list.get(position).get("recordId");
                loader.show();
                ResendOTP(recId,bId);
                // The heading is not set in this flow, so the dialog keeps whatever heading text
                // it was last given.
                dialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String otp = dialog.otp.getText().toString();
                        dialog.dismiss();
                        loader.show();
                        verifyOTP(otp,bId);
                    }
                });
                dialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Deletion takes two steps. delBeneficiary_otp first asks the server whether an OTP is
        // needed. Its reply either reloads the list directly or shows this dialog, whose ok then
        // calls delBeneficiary with the entered code.
        holder.Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loader.show();
                recId = b_list.get(position).get("recordId");
                delBeneficiary_otp();
                // The heading and listeners are set while the first request is in flight, so they
                // are ready by the time the response callback shows the dialog.
                dialog.heading.setText("Enter OTP");
                dialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                dialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String otp = dialog.otp.getText().toString();
                        // The request is queued before the loader is shown. The response arrives
                        // later on the main thread, so cancel still comes after show.
                        delBeneficiary(otp);
                        dialog.dismiss();
                        loader.show();

                    }
                });

            }
        });
        // Validate sends no user input. It only needs this row's recordId, which validate() reads
        // from the recId field.
        holder.validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loader.show();
                recId = b_list.get(position).get("recordId");
                validate();
            }
        });
        holder.transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device id is read when transfer is clicked and captured as final, so the ok
                // listener sends the value from that moment.
                final String deviceId = Utils.getDeviceID(context);
                recId = b_list.get(position).get("recordId");
                // The same dialog asks for the amount, so the amount is read from the EditText
                // named otp.
                dialog.heading.setText("Enter some amount");
                dialog.show();
                dialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String amount = dialog.otp.getText().toString();
                        dialog.dismiss();
                        loader.show();
                        transfer_amt(amount,recId,deviceId);
                    }
                });
                dialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Sends a transfer request for the row's recordId. Example body:
     * {"Multi":{"userId":"u1","recordId":"r9","amount":"150","deviceId":"d1","tokenNumber":"t1"}}.
     * The amount goes out exactly as typed, as a string.
     */
    private void transfer_amt(String amount, String recId, String deviceId) {

        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("recordId", recId);
            data.put("amount", amount);
            data.put("deviceId", deviceId);
            data.put("tokenNumber", token);
            body.put("Multi", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is the http and server resources joined directly, then "/" folder "/" endpoint.
        // Every request method in this class builds its URL the same way.
        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) +"/"+context.getString(R.string.folder)+"/"+context.getString(R.string.BeneficiaryAmountTransfer))
                .addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {

                            // Parses a fresh copy of the response text and then reads the "Multi"
                            // object. A missing "Multi" or "response" key throws JSONException.
                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONObject main = jsonObject.getJSONObject("Multi");
                            String response1 = main.getString("response");
                            if (response1.equals("Success")) {
                                // If "Message" is absent, the snackbar shows the response word
                                // itself, for example "Success".
                                String message = main.optString("Message", response1);
                                // Each balance takes the server's value, or else the stored one,
                                // or else "0". commit writes synchronously, so the reads on the
                                // next lines already see the new values.
                                preferences.edit()
                                        .putString("currentBalance", main.optString("currentBalance", preferences.getString("currentBalance", "0")))
                                        .putString("utilityBalance", main.optString("utilityBalance", preferences.getString("utilityBalance", "0")))
                                        .commit();
                                // The stored strings must parse as floats. Example: "1234.5" is
                                // shown as "1234.50" using the device's default locale.
                                money_transfer.dashboard.balance.setText(String.format("%.2f",Float.parseFloat(preferences.getString("currentBalance", "0"))));
                                money_transfer.dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(preferences.getString("utilityBalance", "0"))));

                                try {
                                    // A failure while showing the snackbar is caught, so the
                                    // balances above stay updated.
                                    ShowSnackbar(message,money_transfer.rl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (response1.equals("Fail")) {
                                String message = main.optString("Message", response1);
                                try {
                                    ShowSnackbar(message,money_transfer.rl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (JSONException e) {
                            // A malformed reply gets a generic message here. The other request
                            // methods ignore JSONException silently.
                            ShowSnackbar("Something went wrong.", money_transfer.rl);
                        }

                    }

                    // A network or HTTP failure only hides the loader and shows the user no
                    // message.
                    @Override
                    public void onError(ANError error) {
                        loader.cancel();

                    }
                });
    }

    /**
     * Reads recId from the field set by the validate click, not from a parameter.
     */
    private void validate() {

        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("recordId", recId);
            data.put("tokenNumber", token);
            body.put("Multi", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) +"/"+context.getString(R.string.folder)+"/"+context.getString(R.string.BeneficiaryAccountValidation))
                .addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {

                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONObject main = jsonObject.getJSONObject("Multi");
                            String response1 = main.getString("response");
                            if (response1.equals("Success")) {
                                // getString throws if "Message" is missing, and that JSONException
                                // is swallowed below, so neither the snackbar nor the reload
                                // happens.
                                String message = main.getString("Message");
                                try {
                                    ShowSnackbar(message,money_transfer.rl);
                                    // Success replaces the screen with a new money_transfer
                                    // fragment so the list reloads with the new flags. The cast
                                    // requires the adapter's context to be a Dashboard.
                                    money_transfer benif_frag = new money_transfer();
                                    ((Dashboard) context).load_fragment(benif_frag);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (response1.equals("Fail")) {
                                String message = main.getString("Message");
                                try {
                                    ShowSnackbar(message,money_transfer.rl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (JSONException e) {

                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();

                    }
                });
    }

    /**
     * Sends the delete request with the OTP typed into the shared dialog. recId must already hold
     * the row set by the Delete click.
     */
    private void delBeneficiary(String otp) {

        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("recordId", recId);
            data.put("otp", otp);
            data.put("tokenNumber", token);
            body.put("Multi", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) +"/"+context.getString(R.string.folder)+"/"+context.getString(R.string.DeleteBeneficiary))
                .addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {

                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONObject main = jsonObject.getJSONObject("Multi");
                            String response1 = main.getString("response");
                            if (response1.equals("Success")) {
                                String message = main.getString("Message");
                                try {
                                    ShowSnackbar(message,money_transfer.rl);
                                    // As after validation, a successful delete reloads
                                    // money_transfer through Dashboard, and the removed row
                                    // disappears with the rebuilt list.
                                    money_transfer benif_frag = new money_transfer();
                                    ((Dashboard) context).load_fragment(benif_frag);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (response1.equals("Fail")) {
                                String message = main.getString("Message");
                                try {
                                    ShowSnackbar(message,money_transfer.rl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (JSONException e) {

                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();

                    }

                });
    }

    /**
     * First step of deletion: posts userId, recordId and tokenNumber, and the reply's "otp" field
     * decides whether a code must be entered.
     */
    private void delBeneficiary_otp() {

        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("recordId",recId);
            data.put("tokenNumber", token);

            body.put("Multi", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) +"/"+context.getString(R.string.folder)+"/"+context.getString(R.string.DeleteBeneficiaryOtp))
                .addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Clears any earlier input before the dialog may be shown again.
                        dialog.otp.setText("");
                        loader.cancel();
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            final JSONObject main = jsonObject.getJSONObject("Multi");
                            String response1 = main.getString("response");
                            if (response1.equals("Success")) {
                                // "0" reloads the list without asking for a code. "1" shows the
                                // dialog, whose ok was bound by the Delete click. Any other value
                                // does nothing beyond hiding the loader.
                                String otpstatus = main.getString("otp");
                                if (otpstatus.equals("0")) {
                                    money_transfer benif_frag = new money_transfer();
                                    ((Dashboard) context).load_fragment(benif_frag);
                                }
                                else if (otpstatus.equals("1")){
                                    dialog.show();
                                }
                            }else if (response1.equals("Fail")) {
                                try {
                                    // Shows a fixed text here, whatever message the server sent.
                                    ShowSnackbar("Failed!",money_transfer.rl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();

                    }

                });
    }

    /**
     * Asks the server to send the verification OTP again for recordId, and opens the shared dialog
     * on success.
     */
    private void ResendOTP(String recordId, final String bId) {

        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("recordId", recordId);
            data.put("tokenNumber", token);
            body.put("Multi", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) +"/"+context.getString(R.string.folder)+"/"+context.getString(R.string.BeneficiaryVerifyResendOtp))
                .addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {

                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONObject main = jsonObject.getJSONObject("Multi");
                            String response1 = main.getString("response");
                            // "Message" is read before the branch, so a reply without it skips
                            // both the snackbar and the dialog.
                            String message = main.getString("Message");
                            if (response1.equals("Success")) {
                                ShowSnackbar(message,money_transfer.rl);
                                // The dialog appears only after a successful resend. Its ok then
                                // calls verifyOTP with the bId stored at click time.
                                dialog.show();

                            } else if (response1.equals("Fail")) {
                                try {
                                    ShowSnackbar(message,money_transfer.rl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        } catch (JSONException e) {

                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();

                    }
                });
    }

    /**
     * OTP verification identifies the beneficiary by beneficiaryId, whereas the other requests
     * send recordId.
     */
    private void verifyOTP(String otp, final String bId) {

        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("beneficiaryId", bId);
            data.put("otp", otp);
            data.put("tokenNumber", token);
            body.put("Multi", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) +"/"+context.getString(R.string.folder)+"/"+context.getString(R.string.BeneficiaryOtpVerify))
                .addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Clears the input so the next prompt, OTP or amount, starts empty.
                        dialog.otp.setText("");
                        loader.cancel();
                        try {

                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONObject main = jsonObject.getJSONObject("Multi");
                            String response1 = main.getString("response");
                            String message = main.getString("Message");
                            if (response1.equals("Success")) {
                                ShowSnackbar(message,money_transfer.rl);
                                // Verified beneficiaries show the transfer button after the
                                // reload, because the fresh list is expected to carry otpVerify
                                // "Yes".
                                money_transfer benif_frag = new money_transfer();
                                ((Dashboard) context).load_fragment(benif_frag);

                            } else if (response1.equals("Fail")) {
                                try {
                                    ShowSnackbar(message,money_transfer.rl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        } catch (JSONException e) {

                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();

                    }
                });
    }

    /**
     * A full-screen dialog inflated from otp_dialog, holding one text input and ok and cancel
     * buttons. Its view fields are static, so each construction points them at the newest dialog's
     * views, and every adapter uses those.
     */
    public static class AlertDialog extends Dialog {
        public static Button ok,cancel;
        public static EditText otp;
        public static TextView heading;
        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.otp_dialog);
            ok = findViewById(R.id.ok_btn);
            cancel = findViewById(R.id.cancel);
            otp = findViewById(R.id.otp);
            heading = findViewById(R.id.heading);
        }
    }

    /**
     * Counts the static list, which the last constructed adapter assigned.
     */
    @Override
    public int getItemCount() {
        return b_list.size();
    }

    /**
     * The argument must be a String holding seconds since the epoch, or the cast or parseLong
     * throws. Example: "86400" becomes 86400000 ms, formatted in the device's default time zone as
     * day-month-year with a trailing space.
     */
    public String getDate(CharSequence charSequence){
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) charSequence) * 1000);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }

    /**
     * Same seconds-to-milliseconds conversion as getDate, formatted as 12-hour time with an AM/PM
     * marker.
     */
    public String getTime(CharSequence charSequence){
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) charSequence) * 1000);
        return DateFormat.format("hh:mm a", cal).toString();
    }

    /**
     * Builds a long snackbar on the given layout. It hides the standard text view and inserts
     * snackbar_custom at index 0, which holds the centred white message. The layout must be
     * attached to the screen, or Snackbar.make throws, which is why most callers wrap this call in
     * try.
     */
    private void ShowSnackbar(String Text,LinearLayout ll) {
        Snackbar snackBar = Snackbar.make(ll, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackBar.getView();
        TextView textView = layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(context).inflate(R.layout.snackbar_custom, null);
        ImageView mInflatedImageView = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(Text);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        layout.addView(snackView, 0);
        snackBar.show();
    }
}
