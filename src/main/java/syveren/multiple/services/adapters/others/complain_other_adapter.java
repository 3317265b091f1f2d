/*
 * Shows a list of complaints, each a map of strings, in a RecyclerView. onCreateViewHolder
 * inflates one row layout, and MyViewHolder looks up its six text views once. onBindViewHolder
 * then copies the values of the map at the row's position into those views. The list lives in a
 * static field that each constructor call replaces, so all instances read the list passed last.
 * Dates arrive as Unix seconds in text and pass through getDate.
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

public class complain_other_adapter extends RecyclerView.Adapter<complain_other_adapter.MyViewHolder> {
    Context context;
    /**
     * Shared by every instance. getItemCount and onBindViewHolder throw NullPointerException if it
     * is still null when the view asks for rows.
     */
    public static ArrayList<HashMap<String, String>> complain = null;


    public complain_other_adapter(Context context, ArrayList<HashMap<String, String>> complain) {
        this.context = context;
        complain_other_adapter.complain= complain;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Inside this holder the complain field shadows the outer static list. The bare complain
         * in onBindViewHolder is still the list.
         */
        TextView date,complain,solved_by,solved_date,response,status;

        public MyViewHolder(View view) {
            super(view);
            complain = view.findViewById(R.id.complain);
            status = view.findViewById(R.id.status);
            response = view.findViewById(R.id.response);
            solved_date = view.findViewById(R.id.solved_date);
            solved_by = view.findViewById(R.id.solved_by);
            date = view.findViewById(R.id.date);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.complaint_list_cstom, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.complain.setText(complain.get(position).get("complain"));
        holder.status.setText(complain.get(position).get("status"));
        holder.response.setText(complain.get(position).get("adminRemark"));
        holder.date.setText(getDate(complain.get(position).get("addDate")));
        // Only a solveDate other than "0" is formatted; "0" shows no solve date. The key must be
        // present, because contentEquals on a null value throws.
        if(!complain.get(position).get("solveDate").contentEquals("0")){
            holder.solved_date.setText(getDate(complain.get(position).get("solveDate")));
        } else {
            holder.solved_date.setText("");
        }
        holder.solved_by.setText(complain.get(position).get("solveBy"));
    }
    @Override
    public int getItemCount() {
        return complain.size();
    }

    // Formats a Unix timestamp given in seconds
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // Seconds become milliseconds: "86400" gives 86,400,000, shown as "02-01-1970 " in a UTC
        // zone, with the trailing space kept from the pattern. A null value becomes "null" and,
        // like any other non-digit text, makes parseLong throw.
        cal.setTimeInMillis(Long.parseLong(String. valueOf(s))*1000);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }
}
