/*
 * Lists a user's members in a RecyclerView and lets each row change that member's status on the
 * server or open a balance screen. onBindViewHolder fills the row from the member's map and sets
 * the toggle button by status. Tapping the button picks the opposite status and stores it with the
 * member id in shared adapter fields, and UpdateMemberStatus posts them with the user id and
 * token. On a Success reply the list entry and button are updated, and a custom snackbar shows the
 * server message. The revert and transfer areas hand the member's mobile number to a new fragment
 * loaded by the Dashboard activity.
 */
package syveren.multiple.services.adapters.others;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import syveren.multiple.services.fragment.others.revert_balance;
import syveren.multiple.services.fragment.others.send_balance;

public class user_list extends RecyclerView.Adapter<user_list.MyViewHolder> {
    Context context;
    /**
     * Static, so every instance sees the list passed last. The success handler also writes new
     * status values back into it.
     */
    public static ArrayList<HashMap<String, String>> member = null;
    /**
     * A button tap sets mem_id and mem_status, and UpdateMemberStatus and its reply read them
     * later. Two taps before a reply therefore leave both using the second tap's values.
     */
    String userId,token,mem_id,mem_status,auth_key;

    /**
     * userId and token go into each request body, and auth_key is sent as the Authentication
     * header.
     */
    public user_list(Context context, ArrayList<HashMap<String, String>> member,String userId,String token,String auth_key) {
        this.context = context;
        user_list.member = member;
        this.userId = userId;
        this.token = token;
        this.auth_key = auth_key;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date, name, status,phn_no,balance;
        Button update;
        GifImageView loader;
        RelativeLayout rl;
        LinearLayout transfer, revert;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            status = view.findViewById(R.id.status);
            phn_no = view.findViewById(R.id.phone);
            date = view.findViewById(R.id.date);
            balance = view.findViewById(R.id.blnc);
            update = view.findViewById(R.id.bttn);
            loader = view.findViewById(R.id.loaderSmall);
            rl = view.findViewById(R.id.rl);
            revert = view.findViewById(R.id.revert);
            transfer = view.findViewById(R.id.transfer);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_custom, parent, false);
        return new MyViewHolder(itemView);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.name.setText(member.get(position).get("companyName"));
        holder.phn_no.setText(member.get(position).get("mobileNumber"));
        holder.date.setText(getDate(member.get(position).get("addDate")));
        holder.balance.setText("₹ " + member.get(position).get("currentBalance"));
        // The status key must be present. "Delete" hides the toggle button; other rows show it.
        holder.update.setVisibility(View.VISIBLE);
        // The button text doubles as the current status, which the click handler reads back to
        // choose the new one.
        if (member.get(position).get("status").contentEquals("Active")) {
            holder.update.setTextColor(context.getResources().getColor(R.color.active));
            holder.update.setText("Active");
            holder.update.setBackgroundResource(R.drawable.border_button_transfer);
        } else if (member.get(position).get("status").contentEquals("Cancel")) {
            holder.update.setText("Cancel");
            holder.update.setTextColor(Color.RED);
            holder.update.setBackgroundResource(R.drawable.border_buttoon_cancel);
        } else if (member.get(position).get("status").contentEquals("Delete")) {
            holder.update.setVisibility(View.GONE);
        }
        holder.update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays hidden and the loader shown until the request answers.
                // onResponse and onError both restore them, as does a tap while offline.
                holder.update.setVisibility(View.GONE);
                holder.loader.setVisibility(View.VISIBLE);
                // Read from the map at tap time. The button text, not the map, decides the new
                // status below.
                mem_id = member.get(position).get("memberId");
                // Toggle: an active member gets cancelled and vice versa
                if(holder.update.getText().toString().contentEquals("Active")){
                    mem_status = "Cancel";
                } else if(holder.update.getText().toString().contentEquals("Cancel")){
                    mem_status = "Active";
                }
                // If the button text was neither label, mem_status still holds the last tap's
                // value, or null before any tap, and that value is what gets sent.
                if (Utils.isNetworkConnectedAvail(context)) {
                    UpdateMemberStatus(holder.loader, holder.update, holder.status, holder.rl);
                } else {
                    holder.loader.setVisibility(View.GONE);
                    holder.update.setVisibility(View.VISIBLE);
                    ShowSnackbar("No Internet Connection.", holder.rl);
                }
            }
        });
        holder.revert.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Fragment fragment = new revert_balance();
                // The chosen member's mobile number is passed under the key "mob_no". The context
                // must be the Dashboard activity, since the cast fails otherwise.
                String mob_no = member.get(position).get("mobileNumber");
                Bundle b = new Bundle();
                b.putString("mob_no", mob_no);
                fragment.setArguments(b);
                ((Dashboard)context).load_fragment(fragment);
            }
        });
        holder.transfer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Fragment fragment = new send_balance();
                // Same hand-off as revert, opening send_balance instead. This screen has no tabs,
                // so send_balance moves the main balance, as from the home screen.
                frag_receivedpayment_request_other.request_for_received = "default";
                String mob_no = member.get(position).get("mobileNumber");
                Bundle b = new Bundle();
                b.putString("mob_no", mob_no);
                fragment.setArguments(b);
                ((Dashboard)context).load_fragment(fragment);
            }
        });
    }

    /**
     * Runs asynchronously: the method returns once the POST is queued, and the listener restores
     * the loader and button when a reply or error arrives.
     */
    private void UpdateMemberStatus(final GifImageView loader, final Button update, final TextView status, final RelativeLayout rl) {
        JSONObject jsonObject = new JSONObject();
        // Builds a body of the form {"Multi": {"userId", "memberId", "status", "tokenNumber"}}.
        // put fails only on a null key or a non-finite number, so the catch just logs.
        JSONObject object = new JSONObject(); {
            try {
                object.put("userId", userId );
                object.put("memberId", mem_id);
                object.put("status", mem_status);
                object.put("tokenNumber", token);
                jsonObject.put("Multi", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The URL joins four string resources: scheme and server first, then folder and endpoint,
        // with a slash before each of the last two.
        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) + "/" + context.getString(R.string.folder) + "/" + context.getString(R.string.UpdateMemberStatus))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                loader.setVisibility(View.GONE);
                update.setVisibility(View.VISIBLE);
                try {
                    // The reply must hold a Multi object with response and Message strings. A
                    // missing key throws JSONException, which is ignored, so only the restored
                    // button remains.
                    JSONObject jsonObject = new JSONObject(response.toString());
                    JSONObject obj = jsonObject.getJSONObject("Multi");
                    String res_status = obj.getString("response");
                    String Message = obj.getString("Message");
                    // Only "Success" and "Fail" show the message; any other response text shows
                    // nothing.
                    if (res_status.equals("Success")) {
                        try {
                            ShowSnackbar(Message, rl);
                        } catch (Exception e) {

                        }
                        // mem_status is the adapter field, read when the reply arrives rather than
                        // when the request was built. The member's row data takes the new status,
                        // so a rebind shows it.
                        for (HashMap<String, String> m : member) if (m.get("memberId").equals(mem_id)) m.put("status", mem_status);
                        // The button is redrawn from mem_status because the tap set it to the
                        // opposite of what the button showed. Cancel here means the member was
                        // just cancelled.
                        if (mem_status.contentEquals("Cancel")) {
                            update.setText("Cancel");
                            update.setBackgroundResource(R.drawable.border_buttoon_cancel);
                            update.setTextColor(Color.RED);
                        } else if (mem_status.contentEquals("Active")) {
                            update.setText("Active");
                            // Here Active is drawn with a literal green, while binding uses the
                            // active colour resource.
                            update.setTextColor(Color.parseColor("#18a403"));
                            update.setBackgroundResource(R.drawable.border_button_transfer);
                        }
                    } else if (res_status.equals("Fail")) {
                        try {
                            ShowSnackbar(Message, rl);
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException e) {
                }
            }
            @Override
            public void onError(ANError anError) {
                loader.setVisibility(View.GONE);
                update.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if no list has been passed yet.
        return member.size();
    }

    // Formats a Unix timestamp given in seconds
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // Converts Unix seconds to milliseconds, then formats day-month-year with a trailing
        // space. For example, "0" reads "01-01-1970 " in a UTC zone.
        cal.setTimeInMillis(Long.parseLong(String.valueOf(s)) * 1000);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }
    /**
     * Replaces the default snackbar text: that view is made invisible, and a custom layout with
     * the centred white message is inserted as the first child. The snackbar layout also gets 10px
     * of left padding.
     */
    private void ShowSnackbar(String message, RelativeLayout rl) {
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView snackbar_text = layout.findViewById(R.id.snackbar_text);
        snackbar_text.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View snackbarview = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackbarview.findViewById(R.id.image);
        TextView tv = snackbarview.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackbarview, 0);
        snackbar.show();
    }
}
