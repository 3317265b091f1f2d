/*
 * Shows account report rows, one per map in the list. Each row shows the payee, transfer type,
 * payment id, credit, debit, final amount, a formatted date and a status icon. onCreateViewHolder
 * inflates the row layout, MyViewHolder looks up the views once, and onBindViewHolder fills them
 * from upper-case keys such as "PAYMENT_TO" and "DATE_TIME". The list lives in a static field that
 * every constructor call overwrites.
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

public class acc_report extends RecyclerView.Adapter<acc_report.MyViewHolder> {
    Context context;
    /**
     * Static and shared by every instance, so building a second adapter also changes what the
     * first one displays.
     */
    public static ArrayList<HashMap<String,String>> report;
    String request_for;

    public acc_report(Context context, ArrayList<HashMap<String,String>> report){
        this.context=context;
        this.report=report;
        this.request_for=request_for;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.acc_report_customlist,parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.paymentTo.setText(report.get(position).get("PAYMENT_TO"));
        holder.transferType.setText(report.get(position).get("TRANSFERTYPE"));
        holder.paymentId.setText(report.get(position).get("PAYMENT_ID"));
        // DATE_TIME must hold whole seconds; getDate multiplies it by 1000 and throws on a null or
        // non-numeric value.
        holder.date.setText(getDate(report.get(position).get("DATE_TIME")));
        holder.credit.setText(report.get(position).get("CREDIT"));
        holder.debit.setText(report.get(position).get("DEBIT"));
        // Only the final amount gets the rupee prefix; credit and debit above are shown as the raw
        // strings.
        holder.amount.setText("₹ "+report.get(position).get("FINAL_AMOUNT"));

        // Each row needs a STATUS value, because contentEquals on a missing one throws. Only
        // "Pending", "Success" and "Failure" set an icon. Any other value, "Cancel" included,
        // leaves whatever icon the recycled row last had.
        if(report.get(position).get("STATUS").contentEquals("Pending")){
            holder.status.setImageResource(R.drawable.ic_status_pending);

        }else if (report.get(position).get("STATUS").contentEquals("Success")){
            holder.status.setImageResource(R.drawable.ic_status_active);

        }else if (report.get(position).get("STATUS").contentEquals("Failure")){
            holder.status.setImageResource(R.drawable.ic_status_cancel);

        }
    }

    @Override
    public int getItemCount() {
        return report.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView  transferType,date,paymentTo,paymentId,credit,cr_heading,db_heading,amt_heading,debit,amount;
        ImageView status;

        public MyViewHolder(View itemView) {
            super(itemView);
            paymentTo=itemView.findViewById(R.id.payment_to);
            date=itemView.findViewById(R.id.date);
            transferType=itemView.findViewById(R.id.type);
            amount=itemView.findViewById(R.id.amount);
            paymentId=itemView.findViewById(R.id.paymentid);
            credit=itemView.findViewById(R.id.credit);
            cr_heading=itemView.findViewById(R.id.credit_heading);
            db_heading=itemView.findViewById(R.id.debit_heading);
            amt_heading=itemView.findViewById(R.id.amt_heading);
            debit=itemView.findViewById(R.id.debit);
            // amount is assigned twice, so the final_amount view is the one onBindViewHolder
            // writes the final amount into.
            amount=itemView.findViewById(R.id.final_amount);
            status=itemView.findViewById(R.id.status);
        }
    }
    /**
     * Converts seconds to milliseconds (for example 120 becomes 120000) and formats the result as
     * day-month-two-digit-year and hours:minutes in the device's default time zone, with a
     * trailing space.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong(String.valueOf(s))*1000);
        return DateFormat.format("dd-MM-yy HH:mm ", cal).toString();
    }
}
