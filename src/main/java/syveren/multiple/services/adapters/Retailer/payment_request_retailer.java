/*
 * Shows a retailer's payment requests in a RecyclerView: bank name, formatted add date, payment
 * id, user and admin remarks, and a status icon per row. onBindViewHolder reads each map by key
 * and converts addDate with getDate from epoch seconds to dd-MM-yyyy. It then maps the status
 * string to one of three drawables.
 */
package syveren.multiple.services.adapters.Retailer;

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

public class payment_request_retailer extends RecyclerView.Adapter<payment_request_retailer.MyViewHolder> {
    Context context;
    /**
     * Static, so every instance reads the list passed to the most recent constructor.
     */
    public static ArrayList<HashMap<String, String>> request;

    public payment_request_retailer(Context context, ArrayList<HashMap<String, String>> request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_request_custom, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name, date, ref_no, remark,premark;
        ImageView status;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.bname);
            date = itemView.findViewById(R.id.date);
            ref_no = itemView.findViewById(R.id.ref_no);
            remark = itemView.findViewById(R.id.remark);
            premark = itemView.findViewById(R.id.premark);
            status = itemView.findViewById(R.id.status);

        }


    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder,final int position) {
        holder.name.setText(request.get(position).get("bankName"));
        // addDate must hold whole seconds as digits, which getDate multiplies by 1000, e.g. "60"
        // becomes 60000 ms.
        holder.date.setText(getDate(request.get(position).get("addDate")));
        holder.ref_no.setText(request.get(position).get("paymentId"));
        holder.remark.setText(request.get(position).get("userRemark"));
        holder.premark.setText(request.get(position).get("adminRemark"));
        // Status is matched exactly and case-sensitively against Pending, Success and Failure. Any
        // other value sets no icon, so a recycled row keeps the icon it showed before, and a
        // missing status throws on contentEquals.
        if(request.get(position).get("status").contentEquals("Pending"))
        {
            holder.status.setImageResource(R.drawable.ic_status_pending);

        }
        else if(request.get(position).get("status").contentEquals("Success"))
        {
            holder.status.setImageResource(R.drawable.ic_status_active);
        }
        else if(request.get(position).get("status").contentEquals("Failure"))
        {
            holder.status.setImageResource(R.drawable.ic_status_cancel);
        }

    }

    @Override
    public int getItemCount() {
        return request.size();
    }

    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        // The trailing space in the pattern is part of the returned string.
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }
}
