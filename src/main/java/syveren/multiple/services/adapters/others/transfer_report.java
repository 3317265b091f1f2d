/*
 * Lists balance transfers in a RecyclerView. onBindViewHolder copies company name, mobile number
 * and amount from the map at each position into the row's views, and splits the addDate seconds
 * value into a date and a time. The list is a static field that each new adapter replaces, so all
 * instances share it.
 */
package syveren.multiple.services.adapters.others;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import syveren.multiple.services.R;

public class transfer_report extends RecyclerView.Adapter<transfer_report.MyViewHolder> {
    /**
     * Read directly by getItemCount and onBindViewHolder, so a constructor call must set it before
     * the view lays out rows.
     */
    public static ArrayList<HashMap<String, String>> transfer=null;
    Context context;

    public transfer_report(Context context, ArrayList<HashMap<String, String>> transfer) {
        this.context = context;
        transfer_report.transfer =transfer;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transfer_report, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.name.setText(transfer.get(position).get("companyName"));
        holder.date.setText(getDate(transfer.get(position).get("addDate")));
        holder.time.setText(getTime(transfer.get(position).get("addDate")));
        holder.mobile.setText(transfer.get(position).get("mobileNumber"));
        // Unlike the recharge report, a space follows the rupee sign: "500" shows as "₹ 500".
        holder.amount.setText("₹ " + transfer.get(position).get("transferAmount"));
    }

    @Override
    public int getItemCount() {
        return transfer.size();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date,mobile,amount,time,name;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            // In this row the mobile view has the id mob_no, not number as in the recharge row.
            mobile = itemView.findViewById(R.id.mob_no);
            time = itemView.findViewById(R.id.time);
            amount = itemView.findViewById(R.id.amount);
        }
    }

    // Formats a Unix timestamp given in seconds
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong(String. valueOf(s))*1000);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }
    public String getTime(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // For "3600" this is 3,600,000 ms, which reads "01:00 AM" in a UTC zone. Non-numeric input
        // makes parseLong throw.
        cal.setTimeInMillis(Long.parseLong(String. valueOf(s))*1000);
        return DateFormat.format("hh:mm a", cal).toString();
    }
}
