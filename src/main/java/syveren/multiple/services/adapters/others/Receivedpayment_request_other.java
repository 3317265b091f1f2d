/*
 * Lists payment requests received from other users and lets this user either pay one or cancel it
 * with a remark. Tapping Transfer opens the send_balance screen with the row's mobile number, user
 * id, request id and amount. Tapping Cancel opens a dialog, and its OK button posts a cancel
 * request through submit or submit_utility, depending on the static request_for_received value in
 * frag_receivedpayment_request_other. Both posts reload the request list after a success. The
 * dialog's widgets are static fields of the nested AlertDialog, shared by every adapter and click
 * handler, and the user id, token and auth key are read from preferences once, in the constructor.
 */
package syveren.multiple.services.adapters.others;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.R;
import syveren.multiple.services.Utils.Utils;
import syveren.multiple.services.fragment.others.frag_receivedpayment_request_other;
import syveren.multiple.services.fragment.others.send_balance;

public class Receivedpayment_request_other extends RecyclerView.Adapter<Receivedpayment_request_other.MyViewHolder> {
    Context context;
    /**
     * Static, so the list passed to the latest constructor call is the one every instance binds
     * and submits from.
     */
    public static ArrayList<HashMap<String, String>> request;
    /**
     * A single dialog per adapter is reused for every row's Cancel tap; its OK handler is rebound
     * to the tapped row each time.
     */
    private AlertDialog dialog;
    SharedPreferences preferences;

    /**
     * get_message is written by the dialog's OK handler and then read by submit or submit_utility
     * when they build the request body, so it must be set before either runs.
     */
    String get_message, userId, token, recharge_id, auth_key;

    public Receivedpayment_request_other(Context context, ArrayList<HashMap<String, String>> request) {
        this.context = context;
        this.request = request;

        // The dialog is built here, and its constructor stores its widgets in AlertDialog's static
        // fields. From then on, every AlertDialog.* reference in this adapter points at this
        // dialog's views.
        dialog = new AlertDialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        preferences = context.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Preference values are captured once here, so a later login or token change is not seen
        // by this adapter. A missing key leaves the field null.
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.receivedpayment_request_custom, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bankname.setText(request.get(position).get("bankName"));
        holder.name.setText(request.get(position).get("senderName"));
        holder.ref_no.setText(request.get(position).get("paymentId"));
        holder.date.setText(getDate(request.get(position).get("addDate")));
        holder.remark.setText(request.get(position).get("userRemark"));
        holder.amount.setText("₹ " + request.get(position).get("requestAmount"));

        // "Status" must be present. Success and Cancel hide both action buttons, and Pending
        // shows them again on a recycled row.
        if (request.get(position).get("status").contentEquals("Pending")) {
            holder.status.setImageResource(R.drawable.ic_status_pending);
            holder.transfer.setVisibility(View.VISIBLE);
            holder.cancel.setVisibility(View.VISIBLE);

        } else if (request.get(position).get("status").contentEquals("Success")) {
            holder.status.setImageResource(R.drawable.ic_status_active);
            holder.transfer.setVisibility(View.GONE);
            holder.cancel.setVisibility(View.GONE);

        } else if (request.get(position).get("status").contentEquals("Cancel")) {
            holder.status.setImageResource(R.drawable.ic_status_cancel);
            holder.transfer.setVisibility(View.GONE);
            holder.cancel.setVisibility(View.GONE);

        }
        // position is captured at bind time, but the row's values are read when the button is
        // tapped. The context must be a Dashboard, or the cast throws ClassCastException.
        holder.transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile_number = request.get(position).get("mobileNumber");
                String user_Id = request.get(position).get("userId");
                String req_id = request.get(position).get("requestId");
                String amount = request.get(position).get("requestAmount");
                Bundle bundle = new Bundle();
                bundle.putString("mob_no", mobile_number);
                bundle.putString("user_id", user_Id);
                bundle.putString("req_id", req_id);
                bundle.putString("amt", amount);

                Fragment fragment = new send_balance();
                fragment.setArguments(bundle);
                ((Dashboard) context).load_fragment(fragment);

            }
        });

        // Each tap replaces the OK listener, so OK always acts on the most recently tapped row. An
        // empty remark only shows a snackbar and keeps the dialog open. Otherwise the loader is
        // shown and, if there is a network, the request is sent. A request_for_received value
        // other than "default" or "utility" sends nothing.
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bind the shared dialog's confirm button to the request that was tapped
                AlertDialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        get_message = AlertDialog.message.getText().toString();
                        if (get_message.length() == 0) {
                            ShowSnackbar("Please enter your remarks", AlertDialog.rl);

                        } else {
                            AlertDialog.loader.setVisibility(View.VISIBLE);
                            if (Utils.isNetworkConnectedAvail(context)) {
                                if (frag_receivedpayment_request_other.request_for_received.contentEquals("default")) {
                                    submit(position, holder.rl);
                                } else if (frag_receivedpayment_request_other.request_for_received.contentEquals("utility")) {
                                    submit_utility(position, holder.rl);
                                }
                            } else {
                                AlertDialog.loader.setVisibility(View.GONE);
                                ShowSnackbar("No Internet Connection.", AlertDialog.rl);
                            }

                        }
                    }
                });
                dialog.show();
            }
        });

        // Set again on every bind, but each time to the same action: the dialog's Cancel button
        // just closes the dialog without sending anything.
        AlertDialog.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });

    }


    /**
     * Sends {"Multi": {userId, requestId, status "Cancel", message, tokenNumber}} to the utility
     * status endpoint, whose URL is built from string resources, with the auth key as the
     * Authentication header. Only a response with a "Multi" object and response "Success" closes
     * the dialog and reloads the list. "Fail" only shows the server's message and leaves the
     * dialog open.
     */
    private void submit_utility(final int position, final RelativeLayout rl) {
        JSONObject json_final = new JSONObject();
        JSONObject json1 = new JSONObject();
        try {
            json1.put("userId", userId);
            json1.put("requestId", String.valueOf(request.get(position).get("requestId")));
            json1.put("status", "Cancel");
            json1.put("message", get_message);
            json1.put("tokenNumber", token);
            json_final.put("Multi", json1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is the http, server, folder and endpoint string resources joined with slashes
        // between server, folder and endpoint.
        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) + "/" + context.getString(R.string.folder) + "/" + context.getString(R.string.UtilityBalanceRequestStatusUpdate))
                .addJSONObjectBody(json_final) // posting json
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is hidden on every response, and in onError below, so the
                        // dialog is never left spinning after a reply.
                        AlertDialog.loader.setVisibility(View.GONE);
                        try {

                            if (response.has("Multi")) {
                                // The snackbar uses the row's own layout, and the list fragment is
                                // then reloaded so the cancelled row shows its new status. Any
                                // exception in that step is swallowed.
                                JSONObject json = new JSONObject(response.toString());
                                JSONObject jsonObject_set = json.getJSONObject("Multi");
                                String res = jsonObject_set.getString("response");
                                if (res.equals("Success")) {
                                    String Message = jsonObject_set.getString("Message");

                                    try {
                                        dialog.cancel();
                                        ShowSnackbar(Message, rl);
                                        Fragment req = new frag_receivedpayment_request_other();
                                        ((Dashboard) context).load_fragment(req);
                                    } catch (Exception e) {
                                    }
                                } else if (res.equals("Fail")) {
                                    String Message = jsonObject_set.getString("Message");

                                    try {
                                        ShowSnackbar(Message, rl);
                                    } catch (Exception e) {
                                    }
                                }


                            }

                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A network or HTTP error only hides the loader. No message is shown, and
                        // the dialog stays open so OK can be tapped again.
                        AlertDialog.loader.setVisibility(View.GONE);

                    }
                });

    }


    @Override
    public int getItemCount() {
        return request.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView bankname, name, date, ref_no, remark, amount;
        ImageView status;
        Button transfer, cancel;
        RelativeLayout rl;

        public MyViewHolder(View itemView) {
            super(itemView);
            bankname = itemView.findViewById(R.id.bname);
            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            ref_no = itemView.findViewById(R.id.ref_no);
            amount = itemView.findViewById(R.id.amt);
            remark = itemView.findViewById(R.id.remark);
            status = itemView.findViewById(R.id.status);

            transfer = itemView.findViewById(R.id.transfer);
            cancel = itemView.findViewById(R.id.cancel);
            rl = itemView.findViewById(R.id.rl);

        }
    }

    /**
     * Unlike the other adapters' getDate, this one shows only the day, month and four-digit year.
     * For example, 86400 seconds becomes 86400000 milliseconds, formatted in the device's default
     * time zone.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong(String.valueOf(s)) * 1000);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }


    /**
     * Builds the same cancel body as submit_utility, but posts it to the
     * UpdatePaymentRequestStatus endpoint. It is chosen when request_for_received is "default".
     * The response handling is the same: "Success" closes the dialog and reloads the list, "Fail"
     * shows the message, and everything else is ignored.
     */
    private void submit(final int position, final RelativeLayout relativeLayout) {
        JSONObject json_final = new JSONObject();
        JSONObject json1 = new JSONObject();
        try {
            json1.put("userId", userId);
            json1.put("requestId", String.valueOf(request.get(position).get("requestId")));
            json1.put("status", "Cancel");
            json1.put("message", get_message);
            json1.put("tokenNumber", token);
            json_final.put("Multi", json1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) + "/" + context.getString(R.string.folder) + "/" + context.getString(R.string.UpdatePaymentRequestStatus))
                .addJSONObjectBody(json_final) // posting json
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AlertDialog.loader.setVisibility(View.GONE);
                        try {

                            if (response.has("Multi")) {
                                JSONObject json = new JSONObject(response.toString());
                                JSONObject jsonObject_set = json.getJSONObject("Multi");
                                String res = jsonObject_set.getString("response");
                                if (res.equals("Success")) {
                                    String Message = jsonObject_set.getString("Message");

                                    try {
                                        dialog.cancel();
                                        ShowSnackbar(Message, relativeLayout);
                                        Fragment req = new frag_receivedpayment_request_other();
                                        ((Dashboard) context).load_fragment(req);
                                    } catch (Exception e) {
                                    }
                                } else if (res.equals("Fail")) {
                                    String Message = jsonObject_set.getString("Message");

                                    try {
                                        ShowSnackbar(Message, relativeLayout);
                                    } catch (Exception e) {
                                    }
                                }


                            }

                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        AlertDialog.loader.setVisibility(View.GONE);

                    }
                });

    }


    /**
     * Creates a long snackbar with empty text on the given layout and hides its built-in text
     * view. It then inserts a custom view at index 0 with the message in white, centred text. A
     * padding of 10 px on the left offsets the custom content.
     */
    private void ShowSnackbar(String s, RelativeLayout rl) {
        Snackbar snackbar = Snackbar
                .make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout1 = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textview = layout1.findViewById(R.id.snackbar_text);
        textview.setVisibility(View.INVISIBLE);
        View snackview = LayoutInflater.from(context).inflate(R.layout.snackbar_custom, null);
        ImageView image = snackview.findViewById(R.id.image);
        TextView tv = snackview.findViewById(R.id.tv);
        tv.setText(s);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout1.setPadding(10, 0, 0, 0);
        layout1.addView(snackview, 0);
        snackbar.show();

    }

    /**
     * Holds the cancel-remark dialog. Its widget fields are static, so each new instance
     * overwrites them, and the adapter reaches them through the class instead of through its
     * dialog field.
     */
    public static class AlertDialog extends Dialog {

        public static Button ok, cancel;
        public static EditText message;
        public static GifImageView loader;
        public static RelativeLayout rl;

        public AlertDialog(final Context context, int theme) {
            super(context, theme);
            setContentView(R.layout.dialog_rcv_payment);
            ok = findViewById(R.id.ok_btn);
            cancel = findViewById(R.id.cancel);
            message = findViewById(R.id.msg);
            loader = findViewById(R.id.loader);
            rl  = findViewById(R.id.rl);
        }
    }
}
