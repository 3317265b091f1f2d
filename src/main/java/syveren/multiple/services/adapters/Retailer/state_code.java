/*
 * Lists zones in a RecyclerView and starts a plan lookup when one is tapped. A tap creates a
 * CustomLoader in the static loader field and passes the row's zone_code to
 * Browse_Plans.get_request. It then shows the loader.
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

import syveren.multiple.services.Activity.Browse_Plans;
import syveren.multiple.services.Classes.CustomLoader;
import syveren.multiple.services.R;

public class state_code extends RecyclerView.Adapter<state_code.MyViewHolder> {
    Context context;
    public static ArrayList<HashMap<String, String>> zone;
    /**
     * Static, so code outside the adapter can reach the loader from the latest tap; each tap
     * replaces the reference with a new instance.
     */
    public static CustomLoader loader;

    public state_code(Context context, ArrayList<HashMap<String, String>> zone) {
        this.context = context;
        this.zone = zone;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.state_code_custom, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView state;

        public MyViewHolder(View itemView) {
            super(itemView);
            state = itemView.findViewById(R.id.state_code);

        }


    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder,final int position) {
        // zone_name is what the row shows, while zone_code is what a tap sends.
        holder.state.setText(zone.get(position).get("zone_name"));
        holder.state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader=new CustomLoader(context,android.R.style.Theme_Translucent_NoTitleBar);
                String code = zone.get(position).get("zone_code").toString();
                ((Browse_Plans) context).get_request(code);
                loader.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return zone.size();
    }
}
