/*
 * Lists a retailer's complaints in a RecyclerView, filling each row from one map with the
 * complaint text, status, admin remark, solver, and formatted add and solve dates.
 * onBindViewHolder pulls the values by key and sends both date fields through getDate, which turns
 * epoch seconds into dd-MM-yyyy text.
 */
package syveren.multiple.services.adapters.Retailer;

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

public class complain_retailer_adapter extends RecyclerView.Adapter<complain_retailer_adapter.MyViewHolder> {
    Context context;
    /**
     * Static, so every instance reads the list handed to the most recent constructor.
     */
    public static ArrayList<HashMap<String, String>> complain;

    public complain_retailer_adapter(Context context, ArrayList<HashMap<String, String>> complain) {
        this.context = context;
        this.complain = complain;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.complaint_list_cstom, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView complain,status,response,solved_date,solved_by,date;

        public MyViewHolder(View itemView) {
            super(itemView);
            complain = itemView.findViewById(R.id.complain);
            status = itemView.findViewById(R.id.status);
            response = itemView.findViewById(R.id.response);
            solved_date = itemView.findViewById(R.id.solved_date);
            solved_by = itemView.findViewById(R.id.solved_by);
            date = itemView.findViewById(R.id.date);

        }


    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder,int position) {
        // addDate and solveDate must be present, because getDate and contentEquals fail on null,
        // while the plain text keys go to setText as they are.
        holder.complain.setText(complain.get(position).get("complain"));
        holder.status.setText(complain.get(position).get("status"));
        holder.response.setText(complain.get(position).get("adminRemark"));
        holder.date.setText(getDate(complain.get(position).get("addDate")));
        // A solveDate of "0" marks an unsolved complaint and is not formatted, since getDate would
        // turn it into the epoch start date; its row shows no solve date.
        if(!complain.get(position).get("solveDate").contentEquals("0"))
        {
            holder.solved_date.setText(getDate(complain.get(position).get("solveDate")));
        }
        else
        {
            // Clearing matters because holders are recycled; without it the row could keep a date
            // bound for an earlier complaint.
            holder.solved_date.setText("");
        }
        holder.solved_by.setText(complain.get(position).get("solveBy"));

    }

    @Override
    public int getItemCount() {
        return complain.size();
    }

    /**
     * Multiplies the seconds by 1000 because Calendar takes milliseconds, e.g. "1000" maps to
     * 1,000,000 ms, about 16 minutes after the epoch, and prints that day.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }
}
