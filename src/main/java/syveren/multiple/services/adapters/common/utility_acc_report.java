/*
 * Shows utility account report rows. Each row gives the payee, transfer type, mobile number,
 * formatted date, status text, debit and final amount. onCreateViewHolder inflates the row layout,
 * MyViewHolder finds its views, and onBindViewHolder copies the values from upper-case keys. The
 * list sits in a static field that each constructor call overwrites.
 */
package syveren.multiple.services.adapters.common;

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

public class utility_acc_report  extends RecyclerView.Adapter<utility_acc_report.MyViewHolder> {
    Context context;
    /**
     * Static and shared by all instances, so the last list passed to a constructor is the one
     * displayed everywhere.
     */
    public static ArrayList<HashMap<String,String>> report;
    String request_for;

    public utility_acc_report(Context context, ArrayList<HashMap<String,String>> report){
        this.context=context;
        this.report=report;
        this.request_for=request_for;
    }


    @Override
    public utility_acc_report.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.utility_acc_report_customlist,parent,false);

        return new utility_acc_report.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(utility_acc_report.MyViewHolder holder, int position) {
        holder.paymentTo.setText(report.get(position).get("PAYMENT_TO"));
        holder.transferType.setText(report.get(position).get("TRANSFERTYPE"));
        holder.mob_no.setText(report.get(position).get("MOBILE_NUMBER"));
        // DATE_TIME must be whole seconds, since getDate parses it as a long and throws on
        // anything else, null included.
        holder.date.setText(getDate(report.get(position).get("DATE_TIME")));
        // Unlike the icon-based report, status here is shown as plain text, so any value, even an
        // unknown one, is displayed as it is.
        holder.status.setText(report.get(position).get("STATUS"));
        holder.debit.setText("₹ "+report.get(position).get("DEBIT"));
        holder.amount.setText("₹ "+report.get(position).get("FINAL_AMOUNT"));

    }

    @Override
    public int getItemCount() {
        return report.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView  transferType,date,paymentTo,mob_no,cr_heading,db_heading,amt_heading,debit,amount,status;


        public MyViewHolder(View itemView) {
            super(itemView);
            paymentTo=itemView.findViewById(R.id.payment_to);
            date=itemView.findViewById(R.id.date);
            transferType=itemView.findViewById(R.id.type);
            amount=itemView.findViewById(R.id.amount);
            mob_no=itemView.findViewById(R.id.mob_no);
            status=itemView.findViewById(R.id.status);
            debit=itemView.findViewById(R.id.debit);
            // The second lookup replaces the first, so amount points at the final_amount view when
            // onBindViewHolder fills it.
            amount=itemView.findViewById(R.id.final_amount);
        }
    }
    /**
     * Multiplies the seconds by 1000 (for example 3600 becomes 3600000 milliseconds) and formats
     * the result in the device's default time zone as day-month-two-digit-year with hours and
     * minutes.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong(String.valueOf(s))*1000);
        return DateFormat.format("dd-MM-yy HH:mm ", cal).toString();
    }
}
