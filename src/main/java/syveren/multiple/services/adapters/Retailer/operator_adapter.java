/*
 * Supplies operator rows, each an icon and a name, to an AdapterView from a list of maps. getView
 * inflates operator_custom_spinner, sets operatorName, and has Picasso load imgUrl into the icon,
 * showing a placeholder drawable until it arrives.
 */
package syveren.multiple.services.adapters.Retailer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import syveren.multiple.services.R;

public class operator_adapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> operator_list;
    LayoutInflater inflter;

    public operator_adapter(Context applicationContext, ArrayList<HashMap<String, String>> operator_list) {
        this.context = applicationContext;
        this.operator_list = operator_list;
        inflter = (LayoutInflater.from(applicationContext));

    }

    @Override
    public int getCount() {
        return operator_list.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem always returns null and getItemId always 0, so callers must look up the selected
        // operator in operator_list by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call; the view passed in is not reused.
        view = inflter.inflate(R.layout.operator_custom_spinner, null);
        ImageView icon = view.findViewById(R.id.imageView);
        TextView names = view.findViewById(R.id.textView);

        names.setText(operator_list.get(i).get("operatorName"));
        // fit() resizes the image to the ImageView's measured bounds, and the callback does
        // nothing on success or on error.
        Picasso.with(context)
                .load(operator_list.get(i).get("imgUrl").toString())
                .placeholder(R.drawable.light)
                .fit()
                .into(icon, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                    }
                });
        return view;
    }
}
