/*
 * Shows the signed-in user's members in a paged RecyclerView inside the Dashboard activity, with a
 * search by mobile number. On view creation it reads the user id, token and auth key from shared
 * preferences and asks the server for page 0. Scrolling to the end of the list asks for the next
 * page, guarded by the loading flag so only one page request runs at a time. Page results are
 * appended to Member, and a search replaces Member's contents. Each success also stores the two
 * balances in preferences and shows them on the Dashboard header.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import syveren.multiple.services.adapters.others.user_list;

/**
 * Must be hosted by a Dashboard, because onCreateView casts getActivity() and later writes to its
 * heading, balance, ubalance and cl views.
 */
public class frag_user_list extends Fragment {

    View view;
    SharedPreferences preferences;
    String userId, token, auth_key, searched_key;
    RecyclerView rv;
    LinearLayoutManager linearLayoutManager;
    CustomLoader loader;
    RelativeLayout rl, bottom_layout;
    /**
     * Values read from the layout manager on each downward scroll to decide whether the list end
     * is visible.
     */
    int totalItemCount, pastVisiblesItems, visibleItemCount;
    /**
     * True when no page request is in flight. The scroll listener clears it before requesting a
     * page, and both callbacks set it back to true.
     */
    private boolean loading = true;
    Parcelable recyclerViewState;
    ArrayList<HashMap<String, String>> Member = new ArrayList<>();
    ArrayList<HashMap<String, String>> History = new ArrayList<>();

    EditText searchview;
    /**
     * Once set by a search it stays true until onCreateView runs again, so scroll paging stays off
     * for the rest of this view's life.
     */
    Boolean isSearched;
    ImageView search;
    Dashboard dashboard;
    /**
     * Next page number sent to the server, starting at 0. It is static, so all instances of this
     * fragment share it, and it is reset to 0 in onCreateView and before each search.
     */
    static int index;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.user_list, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // Restarts paging from page 0 each time the view is rebuilt, because the static counter
        // may still hold a value from an earlier view.
        index = 0;
        rv = view.findViewById(R.id.rv);
        searchview = view.findViewById(R.id.searchview);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rl = view.findViewById(R.id.rl);
        search = view.findViewById(R.id.search_icon);
        bottom_layout = view.findViewById(R.id.loadItemsLayout_recyclerView);

        // The fragment instance can outlive its view, so rows from an earlier view are dropped
        // here before page 0 is appended again.
        if (Member != null) Member.clear();
        isSearched = false;

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Member List");
        dashboard.heading.setTextSize(16);
        // Reads the session values saved under these keys. Any missing key comes back null and is
        // sent as is in the request body or header.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);
        recyclerview_scroller();

        // With no network the first page is never requested, and the scroll listener also checks
        // the network before paging, so the list stays empty until the view is recreated.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_members(loading);
        } else {
            ShowSnackbar("No Internet Connection");
        }

        // The keyboard's search action and the search icon run the same check and request. A key
        // of 3 to 15 characters is accepted, so "abc" starts a search while "ab" or a 16-character
        // key shows the snackbar.
        searchview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyboard(getActivity());
                    searched_key = searchview.getText().toString();
                    if (searched_key.length() < 3 || searched_key.length() > 15) {
                        try {
                            ShowSnackbar("Please enter more than three chracters.");
                        } catch (Exception ee) {
                        }
                    } else {
                        isSearched = true;
                        loader.show();
                        index = 0;
                        search_member(searched_key);
                    }
                }
                // Returning false leaves the action unconsumed, so the editor still applies its
                // default handling.
                return false;
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                searched_key = searchview.getText().toString();
                if (searched_key.length() < 3 || searched_key.length() > 15) {
                    try {
                        ShowSnackbar("Please enter more than three chracters.");
                    } catch (Exception ee) {
                    }
                } else {
                    isSearched = true;
                    loader.show();
                    index = 0;
                    search_member(searched_key);
                }
            }
        });

        return view;
    }

    /**
     * Pages are requested from scroll events only, so the first page must come from onCreateView.
     */
    private void recyclerview_scroller() {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The scroll position is saved on every scroll so runAdapter can restore it after
                // swapping in a new adapter.
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                Boolean isAvail = Utils.isNetworkConnectedAvail(getContext());
                if (isAvail && !isSearched) {
                    // Only downward scrolls can request another page, and none while search
                    // results show.
                    if (dy > 0) {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                        // Fetch the next page once the end of the list is reached
                        if (loading) {
                            // For example, with 8 rows on screen and the first visible at position
                            // 12, 8 + 12 = 20 reaches a total of 20, so the next page is
                            // requested.
                            if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                                // Cleared before the request so further scroll events don't start
                                // duplicate page requests. It is set back to true in onResponse
                                // and onError.
                                loading = false;
                                bottom_layout.setVisibility(View.VISIBLE);
                                get_members(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests page index of the member list and appends the rows to Member. The index is advanced
     * only after a successful response, so a failed page is asked for again on the next scroll to
     * the end.
     */
    private void get_members(boolean isLoading) {
        // The page number is sent as a string, for example index 2 is sent as "2".
        final String newValue_Pagination = Integer.toString(index);
        JSONObject ParentObject = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId", userId);
            Multi.put("index", newValue_Pagination);
            Multi.put("tokenNumber", token);
            ParentObject.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint URL is built from string resources, and the auth key goes in the
        // Authentication header. Both endpoints take a body shaped as {"Multi": {...}}.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.MemberList))
                .addJSONObjectBody(ParentObject)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                        try {
                            // A reply without a Multi object, or with a response value other than
                            // Success or Fail, changes nothing besides hiding the loaders.
                            if (response.has("Multi")) {
                                JSONObject mult = new JSONObject(response.toString());
                                JSONObject data = mult.getJSONObject("Multi");
                                String responsee = data.getString("response");
                                if (responsee.equals("Success")) {
                                    // commit writes the two balances to preferences synchronously,
                                    // so other screens reading these keys see the new values.
                                    preferences.edit()
                                            .putString("currentBalance", data.getString("currentBalance"))
                                            .putString("utilityBalance", data.getString("utilityBalance"))
                                            .commit();
                                    // Balances are shown with two decimals, for example "1234.5"
                                    // is shown as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(data.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(data.getString("utilityBalance"))));
                                    JSONArray bindMember = data.getJSONArray("data");
                                    for (int i = 0; i < bindMember.length(); i++) {
                                        JSONObject object = bindMember.getJSONObject(i);
                                        HashMap<String, String> hash = new HashMap<String, String>();
                                        hash.put("memberId", object.getString("memberId"));
                                        hash.put("companyName", object.getString("companyName"));
                                        hash.put("status", object.getString("status"));
                                        hash.put("currentBalance", object.getString("currentBalance"));
                                        hash.put("mobileNumber", object.getString("mobileNumber"));
                                        hash.put("addDate", object.getString("addDate"));
                                        Member.add(hash);
                                    }
                                    // An empty page leaves the adapter as it is but still advances
                                    // the index.
                                    if (Member.size() > 0) runAdapter();
                                    index = index + 1;
                                } else if (responsee.equals("Fail")) {
                                    String msg = data.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ee) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                        // Set even after a JSONException, so one malformed reply does not stop
                        // later page requests.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }

    /**
     * Searches members by the typed mobile number and replaces the list with the results. Scroll
     * paging stays off afterwards because isSearched is now true.
     */
    private void search_member(final String key) {
        JSONObject ParentObject = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId", userId);
            Multi.put("mobileNumber", key);
            Multi.put("tokenNumber", token);
            ParentObject.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.SearchMember))
                .addJSONObjectBody(ParentObject)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                        try {
                            // Cleared before parsing, so a Fail reply or a malformed reply still
                            // empties the list as it is held in Member. The adapter is only
                            // rebuilt when rows arrive.
                            if (Member != null)
                                Member.clear();
                            if (response.has("Multi")) {
                                JSONObject mult = new JSONObject(response.toString());
                                JSONObject data = mult.getJSONObject("Multi");
                                String responsee = data.getString("response");
                                if (responsee.equals("Success")) {
                                    preferences.edit()
                                            .putString("currentBalance", data.getString("currentBalance"))
                                            .putString("utilityBalance", data.getString("utilityBalance"))
                                            .commit();
                                    // Unlike the paged request, balances here are shown as the raw
                                    // strings with a currency sign in front, with no rounding.
                                    dashboard.balance.setText("₹ " + data.getString("currentBalance"));
                                    dashboard.ubalance.setText("₹ " + data.getString("utilityBalance"));
                                    JSONArray bindMember = data.getJSONArray("data");
                                    for (int i = 0; i < bindMember.length(); i++) {
                                        JSONObject object = bindMember.getJSONObject(i);
                                        HashMap<String, String> hash = new HashMap<String, String>();
                                        hash.put("memberId", object.getString("memberId"));
                                        hash.put("companyName", object.getString("companyName"));
                                        hash.put("status", object.getString("status"));
                                        hash.put("currentBalance", object.getString("currentBalance"));
                                        hash.put("mobileNumber", object.getString("mobileNumber"));
                                        hash.put("addDate", object.getString("addDate"));
                                        Member.add(hash);
                                    }
                                    if (Member.size() > 0) runAdapter();
                                    index = index + 1;
                                } else if (responsee.equals("Fail")) {
                                    String err = data.getString("Message");
                                    try {
                                        ShowSnackbar(err);
                                    } catch (Exception ee) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }

    /**
     * Builds a new adapter over the whole Member list on each call, then restores the saved scroll
     * state so the user stays at the same spot instead of going back to the top.
     */
    private void runAdapter() {
        user_list adapter = new user_list(getContext(), Member, userId, token, auth_key);
        rv.setAdapter(adapter);
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }

    /**
     * Shows a long-duration snackbar on the Dashboard's cl view with a custom layout.
     */
    private void ShowSnackbar(String error) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = layout.findViewById(R.id.snackbar_text);
        // The built-in snackbar text is hidden, and the inflated custom view is inserted at child
        // index 0 so it carries the message instead.
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView result = snackView.findViewById(R.id.image);
        TextView message = snackView.findViewById(R.id.tv);
        message.setText(error);
        message.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        message.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }
}
