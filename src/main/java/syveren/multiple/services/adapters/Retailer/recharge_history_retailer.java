/*
 * Lists recharge transactions in a RecyclerView and lets the user raise a complaint on one. Each
 * row shows number, operator, operator number, amount, a status icon, and the addDate split into a
 * time and a date by getTime and getDate. The row button is hidden when the static
 * frag_recharge_history_retailer.request_for is "utility". Otherwise a click opens a
 * complain_retailer fragment inside the Dashboard activity, passing that row's rechargeId as the
 * recharge_id argument.
 */
package syveren.multiple.services.adapters.Retailer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.R;
import syveren.multiple.services.fragment.Retailer.complain_retailer;
import syveren.multiple.services.fragment.Retailer.frag_recharge_history_retailer;

public class recharge_history_retailer extends RecyclerView.Adapter<recharge_history_retailer.MyViewHolder> {
    Context context;
    /**
     * Static, so every instance reads the list passed to the most recent constructor.
     */
    public static ArrayList<HashMap<String, String>> history;

    public recharge_history_retailer(Context context, ArrayList<HashMap<String, String>> history) {
        this.context = context;
        this.history = history;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recharge_history_customlist, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView number, operator,operator_id, amount, time, date;
        ImageView status;
        TextView Button;

        public MyViewHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.number);
            operator = itemView.findViewById(R.id.operator);
            operator_id = itemView.findViewById(R.id.oid);
            status = itemView.findViewById(R.id.status);
            amount = itemView.findViewById(R.id.amount);
            time = itemView.findViewById(R.id.time);
            date = itemView.findViewById(R.id.date);
            Button = itemView.findViewById(R.id.Btn);

        }


    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder,final int position) {
        holder.number.setText(history.get(position).get("mobileNumber"));
        holder.operator.setText(history.get(position).get("operatorName"));
        holder.amount.setText("\u20B9" + history.get(position).get("rechargeAmount"));
        holder.operator_id.setText(history.get(position).get("operatorNumber"));
        // Both lines read the same addDate seconds, so time and date describe one moment, e.g.
        // "3600" gives 3,600,000 ms, one hour after the epoch, rendered through both patterns.
        holder.time.setText(getTime(history.get(position).get("addDate")));
        holder.date.setText(getDate(history.get(position).get("addDate")));

        // A status matching none of the three values leaves the icon from the holder's previous
        // binding.
        if (history.get(position).get("status").contentEquals("Pending")) {
            holder.status.setImageResource(R.drawable.ic_status_pending);

        } else if (history.get(position).get("status").contentEquals("Success")) {
            holder.status.setImageResource(R.drawable.ic_status_active);
        } else if (history.get(position).get("status").contentEquals("Failure")) {
            holder.status.setImageResource(R.drawable.ic_status_cancel);
        }

        // request_for is one static value for the whole list, so every row gets the same result;
        // the code only hides the button and never sets it visible.
        if (frag_recharge_history_retailer.request_for.contentEquals("utility")) {
            holder.Button.setVisibility(View.GONE);
        }
        holder.Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final value captured at bind time, so the click reads the row as
                // it was bound.
                String s = history.get(position).get("rechargeId");
                Bundle args = new Bundle();
                args.putString("recharge_id", s);
                Fragment fragment = new complain_retailer();
                // Arguments are set before load_fragment so the complaint fragment can read
                // recharge_id once attached; the cast requires the context to be a Dashboard.
                fragment.setArguments(args);
                ((Dashboard) context).load_fragment(fragment);
            }
        });
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }

    public String getTime(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        // hh is the 12-hour clock and a adds the AM/PM marker, e.g. 13:05 prints as 01:05 PM.
        return DateFormat.format("hh:mm a", cal).toString();
    }
}
