/*
 * Shows a list of payment requests, one row per map in the list. onCreateViewHolder inflates the
 * row layout, and MyViewHolder looks up each row's views once. onBindViewHolder then copies the
 * bank name, payment id, both remarks, the amount, the formatted add date and a status icon into
 * those views. Rows arrive from the caller as string key/value maps, and getItemCount reads the
 * list's size on each call.
 */
package syveren.multiple.services.adapters.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import syveren.multiple.services.R;

public class Sendpayment_request_ extends RecyclerView.Adapter<Sendpayment_request_.MyViewHolder> {
    Context context;
    /**
     * Static, so every instance of this adapter reads whichever list the most recent constructor
     * call assigned.
     */
    public static ArrayList<HashMap<String,String>> request;

    public Sendpayment_request_(Context context, ArrayList<HashMap<String,String>> request){
        this.context=context;
        this.request=request;

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_request_custom,parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.name.setText(request.get(position).get("bankName"));
        // The "addDate" value must be a whole number of seconds; see getDate for how it is turned
        // into text.
        holder.date.setText(getDate(request.get(position).get("addDate")));
        holder.ref_no.setText(request.get(position).get("paymentId"));
        holder.remark.setText(request.get(position).get("userRemark"));
        holder.premark.setText(request.get(position).get("adminRemark"));
        // The amount is the rupee sign, a space and the raw string, with no number formatting; a
        // missing value shows as "₹ null".
        holder.amount.setText("₹ "+request.get(position).get("requestAmount"));

        // Each row must carry a "status" value, because contentEquals on a missing value throws.
        // Only "Pending", "Success", "Failure" and "Cancel" set an icon, and any other value leaves
        // the icon unchanged.
        if(request.get(position).get("status").contentEquals("Pending")){
            holder.status.setImageResource(R.drawable.ic_status_pending);

        }else if (request.get(position).get("status").contentEquals("Success")){
            holder.status.setImageResource(R.drawable.ic_status_active);

        }else if (request.get(position).get("status").contentEquals("Failure") || request.get(position).get("status").contentEquals("Cancel")){
            holder.status.setImageResource(R.drawable.ic_status_cancel);

        }
    }

    @Override
    public int getItemCount() {
        return request.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView name,date,ref_no,remark,premark,amount;
        ImageView status;

        public MyViewHolder(View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.bname);
            date=itemView.findViewById(R.id.date);
            ref_no=itemView.findViewById(R.id.ref_no);
            remark=itemView.findViewById(R.id.remark);
            premark=itemView.findViewById(R.id.premark);
            status=itemView.findViewById(R.id.status);
            amount=itemView.findViewById(R.id.amt);


        }
    }
    /**
     * Treats the value as seconds since the epoch and multiplies by 1000 to get milliseconds, so
     * "90" becomes 90000. The result is formatted in the device's default time zone with a
     * trailing space. A null or non-numeric value makes parseLong throw NumberFormatException,
     * which stops the bind.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong(String.valueOf(s))*1000);
        return DateFormat.format("dd-MM-yy HH:mm ", cal).toString();
    }
}
