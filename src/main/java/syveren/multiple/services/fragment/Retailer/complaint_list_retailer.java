/*
 * Shows the signed-in retailer's complaints as a list that grows one page at a time as the user
 * scrolls down. onCreateView resets the shared page counter to 0, empties the row list and reads
 * the user id, token and auth key from preferences. If a network is available it shows the loader
 * and requests the first page. Each "Success" reply appends its rows to Complain, stores and
 * displays the two balances, rebuilds the adapter over every row so far and advances the counter.
 * The scroll listener asks for the next page only while the loading flag is true, which stops a
 * second scroll-triggered request for the same page.
 */
package syveren.multiple.services.fragment.Retailer;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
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
import syveren.multiple.services.adapters.Retailer.complain_retailer_adapter;

public class complaint_list_retailer extends Fragment {
    View view;
    /**
     * Static, so every instance of this fragment shares one counter. It is sent as the "index" of
     * the page to fetch and only grows after a "Success" reply, so a page that fails is asked for
     * again with the same number.
     */
    static int index;
    RecyclerView rv;
    String userId,token,auth_key;
    /**
     * Refreshed from the layout manager on each downward scroll and compared to tell whether the
     * last row is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    LinearLayoutManager linearLayoutManager;
    private boolean loading = true;
    Dashboard dashboard;
    RelativeLayout bottom_layout,rl;
    SharedPreferences preferences;
    /**
     * Layout manager state taken on every scroll event and handed back after the adapter is
     * replaced, so a new page does not move the list away from where the user was.
     */
    Parcelable recyclerViewState;
    CustomLoader loader;

    /**
     * Rows gathered across all pages, one map per complaint with the eight keys read from the
     * reply. The adapter is built over this list.
     */
    ArrayList<HashMap<String, String>> Complain = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.complaint_list_retailer, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // Each new view starts again from the first page, which also resets the counter for any
        // other instance because it is static.
        index=0;
        rv=view.findViewById(R.id.rv);
        loader=new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        bottom_layout = view.findViewById(R.id.loadItemsLayout_recyclerView);

        // Missing credentials come back as null. org.json drops a key whose value is null, so such
        // a key is left out of the request body.
        preferences = getContext().getSharedPreferences("Mypreference",getContext().MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        token=preferences.getString("tokenNumber",null);
        auth_key=preferences.getString("authoKey",null);

        // Rows kept from an earlier view of this same instance are removed here, so the first page
        // is not added after old rows.
        if (Complain!=null){
            Complain.clear();
        }


        // The host activity must be Dashboard; any other host makes this cast throw
        // ClassCastException.
        dashboard=(Dashboard)getActivity();
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);

        // With no network no request is made and the list stays empty. The scroll listener is
        // still attached below.
        if(Utils.isNetworkConnectedAvail(getContext())){
            loader.show();
            get_complain(loading);
        }else {
            ShowSnackbar("No Internet Connection");
        }
        recyclerview_scroller();
        return  view;
    }

    private void recyclerview_scroller(){
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Saved on every scroll in either direction, before any other check, so the saved
                // position is always the latest one.
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();

                if(Utils.isNetworkConnectedAvail(getContext())){
                    // Only a downward scroll (dy > 0) can start loading the next page.
                    if (dy > 0) {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // Example: with 10 rows loaded, the first visible row at position 5
                            // and 5 rows on screen, 5 + 5 >= 10, so the end has been reached and
                            // the next page is requested.
                            if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount ) {
                                // Cleared before the request so further scroll events cannot start
                                // a second request for the same index. onResponse and onError set
                                // it back to true.
                                loading = false;
                                bottom_layout.setVisibility(View.VISIBLE);
                                get_complain(loading);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Posts {"Multi":{"userId","index","tokenNumber"}} with the auth key in the "Authentication"
     * header. The callbacks hide the loader and footer and set loading back to true.
     */
    private void get_complain(boolean isLoading) {
        // The page number is sent as text, e.g. 0 becomes "0".
        String s = Integer.toString(index);

        JSONObject parentObject = new JSONObject();
        JSONObject parentObjectMulti = new JSONObject();
        try {
            parentObjectMulti.put("userId",userId);
            parentObjectMulti.put("index",s);
            parentObjectMulti.put("tokenNumber",token);

            parentObject.put("Multi", parentObjectMulti);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The address joins the http, server, folder and Complains string resources, with "/"
        // between the last three.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.Complains))
                .addJSONObjectBody(parentObject)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is only shown for the first page, but cancelling it here
                        // covers both cases.
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                        try {
                            // A reply without "Multi" adds no rows and does not advance the page.
                            // Only the flag reset below runs.
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");
                                String res = jsonObject1.getString("response");
                                if (res.equals("Success")) {
                                    JSONArray jsonArray = jsonObject1.getJSONArray("data");
                                    preferences.edit()
                                            .putString("currentBalance",jsonObject1.getString("currentBalance"))
                                            .putString("utilityBalance",jsonObject1.getString("utilityBalance"))
                                            .commit();
                                    // Balances are shown with two decimals, e.g. "1234.5" becomes
                                    // "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("utilityBalance"))));

                                    // Every entry must carry all eight keys. getString throws
                                    // JSONException for a missing one, which jumps to the empty
                                    // catch and skips index++.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                        HashMap<String,String> map=new HashMap<>();
                                        map.put("complainId",jsonObject2.getString("complainId"));
                                        map.put("rechargeId",jsonObject2.getString("rechargeId"));
                                        map.put("solveBy",jsonObject2.getString("solveBy"));
                                        map.put("complain",jsonObject2.getString("complain"));
                                        map.put("status",jsonObject2.getString("status"));
                                        map.put("adminRemark",jsonObject2.getString("adminRemark"));
                                        map.put("addDate",jsonObject2.getString("addDate"));
                                        map.put("solveDate",jsonObject2.getString("solveDate"));
                                        Complain.add(map);
                                    }
                                    // The adapter is rebuilt over the whole list after each
                                    // non-empty page. If the first page is empty, no adapter is
                                    // ever set.
                                    if (Complain.size()>0){
                                        runAdapter();
                                    }


                                    index++;
                                }else if (res.equals("Fail")){
                                    String msg=jsonObject1.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    }catch (Exception e){

                                    }

                                }
                            }
                        } catch (JSONException e) {
                        }
                        // Runs after every reply that reaches the end of onResponse, including one
                        // whose JSON could not be read, so scrolling can try again.
                        loading=true;
                    }
                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                        loading=true;
                    }
                });
    }

    /**
     * Replaces the adapter with a new one over the full Complain list, then puts back the position
     * saved by the latest scroll event.
     */
    private void runAdapter() {
        complain_retailer_adapter complain_retailer_adapter=new complain_retailer_adapter(getContext(),Complain);
        rv.setAdapter(complain_retailer_adapter);
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }


    /**
     * Hides the Snackbar's own text and puts the custom layout, holding msg in white and centered,
     * at the front of its view. The bar is anchored to the Dashboard's cl view.
     */
    private void ShowSnackbar(String msg){
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_SHORT);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textViewTop = snackbarLayout.findViewById(R.id.snackbar_text);
        textViewTop.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewBottom = snackView.findViewById(R.id.tv);
        textViewBottom.setText(msg);
        textViewBottom.setGravity(Gravity.CENTER);
        textViewBottom.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
}
