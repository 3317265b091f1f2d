/*
 * Shows the user's commission rate per operator in a list. onCreateView sets the Dashboard
 * heading, reads the stored user id, token and key, attaches a linear layout manager and, when a
 * network is available, shows the loader and calls get_Rate immediately. get_Rate posts the user
 * id and token under "Multi"; on a Success reply it stores and shows the returned balances,
 * rebuilds OperatorCommission from the "data" array and hands it to a new commission_rate adapter
 * through runAdapter. A Fail reply shows the server message through ShowSnackbar, which anchors to
 * the Dashboard's cl view.
 */
package syveren.multiple.services.fragment.common;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.Classes.CustomLoader;
import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;
import syveren.multiple.services.Utils.Utils;
import syveren.multiple.services.adapters.common.commission_rate;

public class commisionRate extends Fragment
{
    View view;
    RecyclerView rv;
    RelativeLayout rl,no_data;
    Dashboard dashboard;
    /**
     * Each row is a map with the keys commissionPercentage, operatorName and amountType, all kept
     * as strings; the adapter receives this list directly.
     */
    ArrayList<HashMap<String,String>> OperatorCommission=new ArrayList<>();
    CustomLoader loader;

    SharedPreferences preferences;
    String userId,token,auth_key;
    LinearLayoutManager linearLayoutManager;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.commission_rate, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/Arial Narrow.ttf");

        rv=view.findViewById(R.id.rv);
        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        rl=view.findViewById(R.id.rl);
        no_data=view.findViewById(R.id.Nodata);

        dashboard=(Dashboard)getActivity();
        dashboard.heading.setText("Commission Rate");
        dashboard.heading.setTextSize(16);

        preferences=getContext().getSharedPreferences("Mypreference",getContext().MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        token=preferences.getString("tokenNumber",null);
        auth_key=preferences.getString("authoKey",null);

        // The layout manager is attached before any adapter, which RecyclerView needs in order to
        // lay out rows.
        linearLayoutManager=new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);

        // The fetch starts from onCreateView, so it repeats each time this fragment's view is
        // recreated.
        Boolean network= Utils.isNetworkConnectedAvail(getContext());

        if(network)
        {
            loader.show();
            get_Rate();
        }
        else {
            ShowSnackbar("No Internet Connection.");
        }

        return view;
    }

    private void get_Rate()
    {
        // Body shape is {"Multi":{"userId","tokenNumber"}}; a JSONException is only printed and
        // the request is still sent.
        JSONObject jsonObject=new JSONObject();
        try {

            JSONObject object=new JSONObject();

            object.put("userId",userId);
            object.put("tokenNumber",token);

            jsonObject.put("Multi",object);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The endpoint is http + server + "/" + folder + "/" + OperatorCommission from string
        // resources.
        String url=getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OperatorCommission);
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        loader.cancel();
                        try
                        {
                            // Replies without "Multi", or with a status other than Success or
                            // Fail, only dismiss the loader.
                            if(response.has("Multi"))
                            {
                                JSONObject jsonObject=new JSONObject(response.toString());

                                JSONObject object=jsonObject.getJSONObject("Multi");
                                String status=object.getString("response");

                                if(status.equals("Success"))
                                {

                                    JSONArray jsonArray=object.getJSONArray("data");
                                    // Clearing first means a repeated load replaces the rows
                                    // instead of appending to them.
                                    OperatorCommission.clear();

                                    preferences.edit().putString("currentBalance",object.getString("currentBalance")).putString("utilityBalance",object.getString("utilityBalance")).commit();
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(object.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(object.getString("utilityBalance"))));

                                    // A missing key in any element throws JSONException into the
                                    // outer catch, so runAdapter is skipped for that reply even if
                                    // earlier rows were added.
                                    for(int i=0;i<jsonArray.length();i++)
                                    {
                                        JSONObject object1=jsonArray.getJSONObject(i);

                                        HashMap<String,String> hashMap=new HashMap<>();

                                        hashMap.put("commissionPercentage",object1.getString("commissionPercentage"));
                                        hashMap.put("operatorName",object1.getString("operatorName"));
                                        hashMap.put("amountType",object1.getString("amountType"));

                                        OperatorCommission.add(hashMap);
                                    }

                                    // With an empty "data" array no adapter is attached.
                                    if(OperatorCommission.size()>0)
                                    {
                                        runAdapter();
                                    }

                                }
                                else if(status.equals("Fail"))
                                {
                                    String Message=object.getString("Message");
                                    // Stops when the fragment has no context, since ShowSnackbar
                                    // inflates its layout from getContext().
                                    if (getContext() == null) return;
                                    ShowSnackbar(Message);

                                }

                            }
                        }
                        catch (JSONException e)
                        {

                        }
                    }

                    @Override
                    public void onError(ANError anError)
                    {
                        // Request errors only dismiss the loader; the list stays as it was and no
                        // message is shown.
                        loader.cancel();
                    }
                });
    }

    private void runAdapter()
    {
        // A new adapter is built on every call, wrapping the shared OperatorCommission list.
        commission_rate commission_rate=new commission_rate(getContext(),OperatorCommission);
        rv.setAdapter(commission_rate);
    }

    /**
     * Same custom snackbar as the password screen, but anchored to the host Dashboard's cl view
     * rather than this fragment's layout; the built-in text is hidden and the inflated
     * snackbar_custom view is inserted at index 0.
     */
    private void ShowSnackbar(String msg)
    {
        Snackbar snackbar = Snackbar
                .make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snakLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView tv = snakLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view  = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView image=view.findViewById(R.id.image);

        TextView text=view.findViewById(R.id.tv);
        text.setText(msg);
        text.setGravity(Gravity.CENTER);


        text.setTextColor(Color.WHITE);

        snakLayout.setPadding(10,0,0,0);
        snakLayout.addView(view, 0);
        snackbar.show();
    }
}
