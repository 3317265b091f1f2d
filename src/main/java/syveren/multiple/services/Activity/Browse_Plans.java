/*
 * Shows the recharge plans for one operator. The frame first holds the State_code_list zone
 * picker. A call to get_request with a zone code posts the plan search, refills Plans from the
 * reply and rebuilds the tabs, one button per distinct recharge_short_description. Pressing a tab
 * recolours every tab and swaps a frag_browse_plans for that type into the same frame. The
 * fragment receives only the type and the searchbar extra, while the plan rows stay in the public
 * Plans list.
 */
package syveren.multiple.services.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;
import syveren.multiple.services.adapters.Retailer.state_code;
import syveren.multiple.services.fragment.Retailer.State_code_list;
import syveren.multiple.services.fragment.Retailer.frag_browse_plans;

/**
 * Plan browser for prepaid and DTH: a zone list first, then the zone's plans in one tab per plan
 * type. Started with the extras PlanCode and searchbar ("prepaid" or "dth").
 */
public class Browse_Plans extends AppCompatActivity {

    public Toolbar toolbar;
    public HorizontalScrollView linear_scroll;
    /**
     * Rows of the last successful reply, each a map of the five recharge_ fields; refilled on
     * every success and left as they were on any failure.
     */
    public ArrayList<HashMap<String, String>> Plans = new ArrayList<>();
    LinearLayout tabs;
    FrameLayout frame;
    SharedPreferences preference;
    /**
     * Read once in onCreate from the launching intent and Mypreference; an absent value is null,
     * and JSONObject.put with null leaves that key out of the request body.
     */
    String plan_code, searchbar, userId, token, auth_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_plans);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/Arial Narrow.ttf");

        toolbar = findViewById(R.id.toolbar);
        linear_scroll = findViewById(R.id.linear_scroll);
        tabs = findViewById(R.id.tabs);
        frame = findViewById(R.id.plans_frame);

        plan_code = getIntent().getStringExtra("PlanCode");
        searchbar = getIntent().getStringExtra("searchbar");

        preference = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preference.getString("userId", null);
        token = preference.getString("tokenNumber", null);
        auth_key = preference.getString("authoKey", null);

        // The zone list fills the frame first; show_plans later replaces it in the same container.
        getSupportFragmentManager().beginTransaction().replace(R.id.plans_frame, new State_code_list()).commit();
    }

    /**
     * Posts {"Multi": {userId, tokenNumber, planCode, zoneCode}} with the stored auth key in the
     * Authentication header; the result arrives on the listener, not as a return value.
     */
    public void get_request(String zone_code) {
        JSONObject requestBody = new JSONObject();
        JSONObject multiBody = new JSONObject();
        try {
            multiBody.put("userId", userId);
            multiBody.put("tokenNumber", token);
            multiBody.put("planCode", plan_code);
            multiBody.put("zoneCode", zone_code);
            requestBody.put("Multi", multiBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint is built from four string resources: scheme, server, folder, then the
        // BrowsePlans path, joined by slashes.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BrowsePlans))
                .addJSONObjectBody(requestBody)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The static state_code loader is dismissed before parsing, and onError
                        // does the same, so it closes whichever way the request ends.
                        state_code.loader.cancel();
                        try {
                            JSONObject object = response.getJSONObject("Multi");
                            // Only an exact, case-sensitive "Success" takes the plan path; any
                            // other value shows the server's Message instead.
                            if (object.getString("response").contentEquals("Success")) {
                                JSONArray plans = object.getJSONArray("plans");
                                // Plans is cleared only after the status check, so a refused
                                // search keeps the previous rows.
                                Plans.clear();
                                ArrayList<String> types = new ArrayList<>();
                                for (int i = 0; i < plans.length(); i++) {
                                    JSONObject obj = plans.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("recharge_short_description", obj.getString("recharge_short_description"));
                                    map.put("recharge_talktime", obj.getString("recharge_talktime"));
                                    map.put("recharge_description", obj.getString("recharge_description"));
                                    map.put("recharge_validity", obj.getString("recharge_validity"));
                                    map.put("recharge_value", obj.getString("recharge_value"));
                                    Plans.add(map);
                                    // Collects tab types in first-seen order without repeats:
                                    // short descriptions A, B, A give three rows in Plans but only
                                    // the tabs A and B.
                                    if (!types.contains(map.get("recharge_short_description"))) {
                                        types.add(map.get("recharge_short_description"));
                                    }
                                }
                                build_tabs(types);
                            } else {
                                ShowSnackbar(object.getString("Message"));
                            }
                        } catch (JSONException e) {
                            // A plan missing any of the five keys throws, which leaves Plans
                            // holding the rows read so far and the old tabs in place.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        state_code.loader.cancel();
                        // Any failure the networking library reports shows this same text.
                        ShowSnackbar("No Internet Connection.");
                    }
                });
    }

    private void build_tabs(ArrayList<String> types) {
        // Old tabs are removed first, so a second zone's reply does not append to the first zone's
        // tabs.
        tabs.removeAllViews();
        for (final String type : types) {
            Button tab = new Button(this);
            tab.setText(type);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show_plans(type);
                }
            });
            tabs.addView(tab);
        }
        // With an empty plans array no tab exists and the zone list stays in the frame.
        if (types.size() > 0) {
            show_plans(types.get(0));
        }
    }

    private void show_plans(String type) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            Button tab = (Button) tabs.getChildAt(i);
            // Tabs are matched by their text, which equals the type, and build_tabs makes types
            // distinct, so exactly one tab shows as selected.
            boolean selected = tab.getText().toString().contentEquals(type);
            tab.setBackgroundResource(selected ? R.color.active : R.color.white);
            tab.setTextColor(getResources().getColor(selected ? R.color.white : R.color.validity));
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        // rtype carries the searchbar extra unchanged; the plan rows themselves are not put in the
        // bundle.
        bundle.putString("rtype", searchbar);
        frag_browse_plans fragment = new frag_browse_plans();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.plans_frame, fragment).commit();
    }

    private void ShowSnackbar(String text) {
        // The snackbar's own text is hidden and a custom view with id tv is added at index 0;
        // AppTest reads snackbar texts by that id.
        Snackbar snackbar = Snackbar.make(frame, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv1 = snackbarLayout.findViewById(android.support.design.R.id.snackbar_text);
        tv1.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);
        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
}
