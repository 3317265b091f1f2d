/*
 * Lists per-operator commission figures in a RecyclerView, one row per map with operator name,
 * recharge amount and commission amount. The data list is static and reassigned by each
 * constructor. Binding only copies text, with the rupee sign prefixed to the commission but not to
 * the recharge amount.
 */
package syveren.multiple.services.adapters.Retailer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import syveren.multiple.services.R;

public class operators_comm_ extends RecyclerView.Adapter<operators_comm_.MyViewHolder> {
    Context context;
    /**
     * Static field, so every instance reads the list from the most recent constructor call.
     */
    public static ArrayList<HashMap<String, String>> report;

    public operators_comm_(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        this.report = report;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.operators_commission_custom, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView op_name,rec_amount,comm_amount;

        public MyViewHolder(View itemView) {
            super(itemView);
            op_name = itemView.findViewById(R.id.oname);
            rec_amount = itemView.findViewById(R.id.ramount);
            comm_amount = itemView.findViewById(R.id.camount);

        }


    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder,final int position) {
        // Values are shown as the raw strings from the map, with no number formatting.
        holder.op_name.setText(report.get(position).get("operatorName"));
        holder.rec_amount.setText(report.get(position).get("rechargeAmount"));
        holder.comm_amount.setText("\u20B9"+report.get(position).get("commissionAmount"));
    }

    @Override
    public int getItemCount() {
        return report.size();
    }
}
