/*
 * Lists operators with their commission rate. onCreateViewHolder inflates the row layout and
 * MyViewHolder finds the two text views. onBindViewHolder writes the operator name and the rate,
 * choosing a percent or rupee suffix from each row's "amountType". The row list is kept in a
 * static field that each constructor call replaces.
 */
package syveren.multiple.services.adapters.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import syveren.multiple.services.R;

public class commission_rate extends RecyclerView.Adapter<commission_rate.MyViewHolder> {
    Context context;
    /**
     * Static, so the most recently built adapter's list is the one every instance reads.
     */
    public static ArrayList<HashMap<String,String>> operatorCommission;

    public commission_rate(Context context, ArrayList<HashMap<String,String>> operatorCommission){
        this.context=context;
        this.operatorCommission=operatorCommission;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.commission_rate_custom,parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.operator.setText(operatorCommission.get(position).get("operatorName"));

        // Each row must have "amountType", or contentEquals throws. Only the exact text "Percent"
        // gives a percent suffix; any other value gets a rupee suffix. For example, a rate of
        // "2.5" shows as "2.5%" for Percent and as "2.5₹" otherwise.
        if (operatorCommission.get(position).get("amountType").contentEquals("Percent")){
            holder.rate.setText(operatorCommission.get(position).get("commissionPercentage")+"%");
        }else {
            holder.rate.setText(operatorCommission.get(position).get("commissionPercentage")+"₹");
        }

    }

    @Override
    public int getItemCount() {
        return operatorCommission.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView operator, rate;

        public MyViewHolder(View itemView) {
            super(itemView);
            operator=itemView.findViewById(R.id.operator);
            rate=itemView.findViewById(R.id.rate);

        }
    }

}
