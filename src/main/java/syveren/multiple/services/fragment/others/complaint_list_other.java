/*
 * Shows the user's complaints in a RecyclerView, loaded page by page from the server. onCreateView
 * resets the static page index and the row list, reads the stored credentials and requests the
 * first page. A scroll listener requests the next page when the last row comes into view. Each
 * successful reply updates the stored balances, appends rows, rebuilds the adapter, restores the
 * scroll position and advances the index. The loading flag limits paging to one request at a time,
 * and the add button opens the complain_other form.
 */
package syveren.multiple.services.fragment.others;

import android.content.Context;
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
import syveren.multiple.services.adapters.others.complain_other_adapter;

public class complaint_list_other extends Fragment {

    View view;
    /**
     * Refreshed on each downward scroll and used only to decide whether the last row is visible.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Layout-manager state saved on every scroll, so runAdapter can put the list back where the
     * user was after swapping adapters.
     */
    Parcelable recyclerViewState;
    ImageView add;
    RecyclerView rv;
    LinearLayoutManager linearLayoutManager;
    /**
     * Rows from every page loaded so far. Each map holds the eight string fields of one complaint,
     * keyed by the server's field names.
     */
    ArrayList<HashMap<String, String>> Complain = new ArrayList<>();
    /**
     * Page number sent to the server. It is static, so it is shared by all instances; it is reset
     * in onCreateView and advanced only after a successful page.
     */
    static int index = 0;
    //Variables of type CustomLoader
    CustomLoader loader;
    /**
     * True while no page request is in flight. The scroll listener clears it before requesting,
     * and the response and error handlers set it back.
     */
    private boolean loading = true;
    Dashboard dashboard;

    String userId, token, auth_key;
    SharedPreferences preferences;

    RelativeLayout bottom_layout;

    RelativeLayout rl;

    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.complaint_list_other, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // Must be reset here because a static value outlives the previous list screen; otherwise
        // the first request would skip pages.
        index = 0;
        //Initializing the variables
        add = view.findViewById(R.id.add_request);
        rv = view.findViewById(R.id.rv);
        //Initializing the variable
        dashboard = (Dashboard) getActivity();
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rl = view.findViewById(R.id.rl);
        bottom_layout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        // The list is an instance field, so a view rebuilt for the same fragment would otherwise
        // append to its old rows.
        if (Complain != null) {
            Complain.clear();
        }
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);
        // First page (index 0) uses the full-screen loader; later pages use bottom_layout instead.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_complain(loading);
        } else {
            ShowSnackbar("No Internet Connection");
        }

        //Click on add button
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a successful submission, the form loads a fresh list fragment, which
                // starts again from page 0.
                dashboard.load_fragment(new complain_other());
            }
        });
        recyclerview_scroller();
        return view;
    }

    /**
     * Adds the listener that loads the next page when a downward scroll reaches the end of the
     * loaded rows.
     */
    private void recyclerview_scroller() {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Saved before any check, so even upward scrolls update the position restored by
                // runAdapter.
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    // Only downward scrolls can trigger a page load.
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // True once the last loaded row is on screen. For example, with 10
                            // rows, first visible position 3 and 7 children, 7 + 3 >= 10 requests
                            // the next page.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                // Cleared before the request so later scroll events do nothing
                                // until a callback sets it back to true.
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
     * Posts {"Multi":{userId, index, tokenNumber}} to the Complains path, with the current index
     * as a decimal string. It serves both the first page and later pages, so both callbacks hide
     * the loader and the footer.
     */
    private void get_complain(final boolean load) {

        String indexText = Integer.toString(index);
        JSONObject data = new JSONObject(), jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("index", indexText);
            jsonObject.put("tokenNumber", token);

            data.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Make a url Address
        String url = getString(R.string.http) +
                getString(R.string.server) + "/"
                + getString(R.string.folder) + "/" +
                getString(R.string.Complains);


        AndroidNetworking.post(url)
                .addJSONObjectBody(data)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // INVISIBLE hides the paging footer but keeps its layout space.
                        bottom_layout.setVisibility(View.INVISIBLE);
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject multi = jsonObject.getJSONObject("Multi");
                                String ans = multi.getString("response");
                                if (ans.equals("Success")) {
                                    // Same balance handling as the complaint form: stored with
                                    // commit, then shown with two decimals.
                                    preferences.edit().putString("currentBalance", multi.getString("currentBalance")).putString("utilityBalance",multi.getString("utilityBalance")).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance"))));
                                    // An empty "data" array adds no rows and skips runAdapter, but
                                    // the index still advances.
                                    JSONArray jsonArray = multi.getJSONArray("data");

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jObject = jsonArray.getJSONObject(i);

                                        HashMap<String, String> hash = new HashMap<>();
                                        hash.put("complainId", jObject.getString("complainId"));
                                        hash.put("rechargeId", jObject.getString("rechargeId"));
                                        hash.put("solveBy", jObject.getString("solveBy"));
                                        hash.put("complain", jObject.getString("complain"));
                                        hash.put("status", jObject.getString("status"));
                                        hash.put("adminRemark", jObject.getString("adminRemark"));
                                        hash.put("addDate", jObject.getString("addDate"));
                                        hash.put("solveDate", jObject.getString("solveDate"));
                                        Complain.add(hash);
                                    }
                                  // A new adapter is built over the whole list instead of
                                  // notifying the old one. The restored scroll state keeps the
                                  // view from jumping back to the top.
                                  if (Complain.size() > 0) {
                                        runAdapter();
                                    }
                                    // Reached only on "Success", so after a failed or unreadable
                                    // page the next scroll asks for the same index again.
                                    index++;
                                }
                                else if (ans.equals("Fail")) {
                                    String msg = multi.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ignored) {
                                    }
                                    ShowSnackbar(msg);
                                }
                            }
                        } catch (JSONException ignored) {
                        }
                        // Reset after every branch, including a swallowed JSONException, so the
                        // next scroll to the end can request again.
                        loading = true;
                    }


                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                        // Reset on network failure as well, so paging is retried with the
                        // unchanged index.
                        loading = true;
                    }
                });
    }

    private void runAdapter()
    {
        // Builds the adapter over the shared Complain list itself, so rows added later are part of
        // the same list object.
        complain_other_adapter complain_other_adapter1 = new complain_other_adapter(getContext(), Complain);
        rv.setAdapter(complain_other_adapter1);
        // Applies the state saved by the scroll listener; before any scroll it holds nothing
        // saved, and the list stays at the top.
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }

    /**
     * Anchors the Snackbar on the dashboard's cl view rather than on this fragment's rl. Any
     * exception while building or showing it, such as getContext() being null after the fragment
     * is detached, is caught and dropped.
     */
    private void ShowSnackbar(String msg) {
        try {
        Snackbar mSnackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snack_view = (Snackbar.SnackbarLayout) mSnackbar.getView();


        TextView textView = snack_view.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);

        ImageView image = snackview.findViewById(R.id.image);

        TextView snack_text = snackview.findViewById(R.id.tv);
        snack_text.setText(msg);
        snack_text.setGravity(Gravity.CENTER);
        snack_text.setTextColor(Color.WHITE);


        snack_view.setPadding(10, 0, 0, 0);
        // Index 0 places the custom message layout before the Snackbar's own children.
        snack_view.addView(snackview, 0);
        mSnackbar.show();
        }
        catch(Exception e)
        {

        }
    }
}
