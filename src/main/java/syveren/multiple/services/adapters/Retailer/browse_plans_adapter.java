/*
 * Shows recharge plans in a RecyclerView, one row per map with talktime, description, validity and
 * a price button, and hands a chosen price back to a recharge form. A click on a row's button
 * copies that plan's recharge_value into the static amount field of either the prepaid or the dth
 * fragment, picked by the from string. It then finishes the hosting Browse_Plans activity.
 */
package syveren.multiple.services.adapters.Retailer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import syveren.multiple.services.Activity.Browse_Plans;
import syveren.multiple.services.R;
import syveren.multiple.services.fragment.Retailer.dth;
import syveren.multiple.services.fragment.Retailer.prepaid;

public class browse_plans_adapter extends RecyclerView.Adapter<browse_plans_adapter.MyViewHolder> {
    Context context;
    String from;
    /**
     * Static, so each new adapter replaces the list for all instances, and every bind and count
     * reads the list passed to the most recent constructor.
     */
    public static ArrayList<HashMap<String, String>> plans;

    public browse_plans_adapter(Context context, ArrayList<HashMap<String, String>> plans,String from) {
        this.context = context;
        this.plans = plans;
        this.from = from;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frag_browse_plans_custom, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView talktime,details, validity;
        Button amount;

        public MyViewHolder(View itemView) {
            super(itemView);
            talktime = itemView.findViewById(R.id.talktime);
            details = itemView.findViewById(R.id.details);
            validity = itemView.findViewById(R.id.validity);
            amount = itemView.findViewById(R.id.amount);

        }


    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder,final int position) {

        holder.talktime.setText("Talktime: \u20B9 " + plans.get(position).get("recharge_talktime"));
        holder.details.setText(plans.get(position).get("recharge_description"));
        holder.validity.setText("Validity: " + plans.get(position).get("recharge_validity"));
        holder.amount.setText("\u20B9 "+plans.get(position).get("recharge_value"));
        holder.amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contentEquals needs a non-null from, and any value other than "prepaid" routes
                // the amount to the dth form.
                if(from.contentEquals("prepaid")){
                    prepaid.amount.setText(plans.get(position).get("recharge_value"));
                    // Puts the cursor after the inserted amount, e.g. after "199" the caret sits
                    // at index 3.
                    prepaid.amount.setSelection(plans.get(position).get("recharge_value").length());
                    ((Browse_Plans)context).finish();
                }
                else
                {
                    dth.amount.setText(plans.get(position).get("recharge_value"));
                    dth.amount.setSelection(plans.get(position).get("recharge_value").length());
                    ((Browse_Plans)context).finish();
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    /**
     * Reads s as whole seconds since the epoch, scales to milliseconds and formats day-month-year
     * with a trailing space, e.g. "86400" becomes 86400000 ms, one day after the epoch in the
     * device time zone; a non-numeric string throws NumberFormatException and a non-String
     * CharSequence fails the cast.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }
}
