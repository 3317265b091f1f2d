/*
 * Shows recharge report rows in a RecyclerView, one map of strings per recharge. The constructor
 * replaces a static list shared by all instances. onCreateViewHolder inflates a row whose views
 * MyViewHolder finds once, and onBindViewHolder fills them from the map at the given position. The
 * single addDate value, in Unix seconds, feeds both getDate and getTime, and the status text picks
 * one of three icons.
 */
package syveren.multiple.services.adapters.others;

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

public class member_recharge_report_adapter extends RecyclerView.Adapter<member_recharge_report_adapter.MyViewHolder> {
    Context context;
    public static ArrayList<HashMap<String, String>> report = null;


    public member_recharge_report_adapter(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        member_recharge_report_adapter.report= report;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name,number,operator,operator_id,amount,time,date,mob_no;
        ImageView status;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            number = view.findViewById(R.id.number);
            operator = view.findViewById(R.id.operator);
            operator_id = view.findViewById(R.id.oid);
            status = view.findViewById(R.id.status);
            amount = view.findViewById(R.id.amount);
            time = view.findViewById(R.id.time);
            date = view.findViewById(R.id.date);
            // Uses the same id as number, so both fields hold one TextView, and the later
            // mobileNumber set writes the same text again.
            mob_no = view.findViewById(R.id.number);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_recharge_report_custom, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.number.setText(report.get(position).get("mobileNumber"));
        holder.operator.setText(report.get(position).get("operatorName"));
        // No space follows the rupee sign, so "100" shows as "₹100".
        holder.amount.setText("₹" + report.get(position).get("rechargeAmount"));
        holder.operator_id.setText(report.get(position).get("operatorNumber"));
        // Date and time both come from one addDate timestamp, so they always agree for a row.
        holder.time.setText(getTime(report.get(position).get("addDate")));
        holder.date.setText(getDate(report.get(position).get("addDate")));
        holder.name.setText(report.get(position).get("companyName"));
        holder.mob_no.setText(report.get(position).get("mobileNumber"));
        // Matching is exact and case-sensitive. A status other than these three sets no image, and
        // a missing status key throws on contentEquals.
        if(report.get(position).get("status").contentEquals("Pending")){
            holder.status.setImageResource(R.drawable.ic_status_pending);
        } else if(report.get(position).get("status").contentEquals("Success")){
            holder.status.setImageResource(R.drawable.ic_status_active);
        } else if(report.get(position).get("status").contentEquals("Failure")){
            holder.status.setImageResource(R.drawable.ic_status_cancel);
        }
    }
    @Override
    public int getItemCount() {
        return report.size();
    }

    // Formats a Unix timestamp given in seconds
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong(String. valueOf(s))*1000);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }
    /**
     * Same seconds-to-milliseconds step as getDate, formatted on a 12-hour clock with AM/PM, so
     * 13:05 shows as "01:05 PM".
     */
    public String getTime(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong(String. valueOf(s))*1000);
        return DateFormat.format("hh:mm a", cal).toString();
    }
}
