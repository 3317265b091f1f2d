/*
 * Shows per-operator recharge and commission totals for a chosen date range. Two date fields open
 * DatePickerDialogs that write their pick as dd-MM-yyyy text. The search button clears the current
 * results, checks both fields have text, then search_recharge posts the user id, both dates and
 * the token. Each returned row is appended to Report and the adapter rebuilt. A successful reply
 * also stores and displays the current and utility balances on the Dashboard, and messages appear
 * in a custom snackbar anchored on the Dashboard's cl view.
 */
package syveren.multiple.services.fragment.Retailer;

import android.app.DatePickerDialog;
import android.content.Context;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.Classes.CustomLoader;
import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;
import syveren.multiple.services.Utils.Utils;
import syveren.multiple.services.adapters.Retailer.operators_comm_;

public class operators_commission extends Fragment{
    View view;
    RecyclerView rv;
    EditText from_date, to_date;
    LinearLayout search;
    CustomLoader loader;
    Dashboard dashboard;
    LinearLayoutManager linearLayoutManager;
    String auth_key, token, userId;
    SharedPreferences preferences;
    /**
     * Rows of operatorName, rechargeAmount and commissionAmount from the latest search. It is
     * cleared on view creation and at the start of each search, so results never mix across
     * searches.
     */
    ArrayList<HashMap<String,String>> Report=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.operator_commission, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        rv = view.findViewById(R.id.rv);
        from_date = view.findViewById(R.id.from_);
        to_date = view.findViewById(R.id.to_);
        search = view.findViewById(R.id.search);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Operators Commission");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        if (Report != null) {
            Report.clear();
        }
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);

        // Each calendar starts at the current date and keeps the last pick, so reopening a picker
        // starts on the date chosen before.
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar myCalendar1 = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so the picked values go in
                // without adjustment.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateFromDate(myCalendar);
            }

        };

        final DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar1.set(Calendar.YEAR, year);
                myCalendar1.set(Calendar.MONTH, monthOfYear);
                myCalendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateToDate(myCalendar1);
            }

        };
        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the EditText can raise the keyboard; it is hidden before the picker
                // opens.
                Utils.hideSoftKeyboard(getActivity());
                DatePickerDialog dialog = new DatePickerDialog(getContext(),
                        date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                DatePickerDialog dialog = new DatePickerDialog(getContext(), toDate, myCalendar1.get(Calendar.YEAR), myCalendar1
                        .get(Calendar.MONTH), myCalendar1.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilding the adapter over the emptied list clears the old rows from the screen
                // before validation, even if the search then fails.
                if(Report!=null){
                    Report.clear();
                    runAdapter();
                }

                // Only checks that both fields have text; the dates are sent exactly as shown,
                // without comparing them.
                if (from_date.getText().toString().length() == 0 || to_date.getText().toString().length() == 0) {
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    } catch (Exception e) {
                    }
                } else {
                    // The loader is cancelled in both network callbacks.
                    loader.show();
                    search_recharge();
                }
            }
        });

        return view;
    }

    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setVisibility(view.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View customview = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = customview.findViewById(R.id.image);
        TextView tv = customview.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackBarView.setPadding(10, 0, 0, 0);
        snackBarView.addView(customview, 0);
        snackbar.show();
    }

    /**
     * Posts {"Multi": {userId, fromDate, toDate, tokenNumber}} with the auth key header to the
     * RechargeCommission endpoint. The dates are the dd-MM-yyyy strings from the fields.
     */
    private void search_recharge() {
        JSONObject root = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId", userId);
            multi.put("fromDate", from_date.getText().toString());
            multi.put("toDate", to_date.getText().toString());
            multi.put("tokenNumber", token);
            root.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RechargeCommission))
                .addJSONObjectBody(root)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // Any JSONException, including a missing field in one row, ends processing
                        // silently. Rows parsed before it stay in Report but are not shown, since
                        // runAdapter is skipped.
                        try {
                            // A reply without "Multi" is ignored without any message.
                            if (response.has("Multi")) {
                                JSONObject jsonObject1 = new JSONObject(response.toString()).getJSONObject("Multi");
                                String res = jsonObject1.getString("response");
                                if (res.equals("Success")) {
                                    JSONArray jsonArray = jsonObject1.getJSONArray("data");

                                    preferences.edit().putString("currentBalance", jsonObject1.getString("currentBalance"))
                                            .putString("utilityBalance", jsonObject1.getString("utilityBalance")).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("utilityBalance"))));

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject data = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap();
                                        map.put("operatorName", data.getString("operatorName"));
                                        map.put("rechargeAmount", data.getString("rechargeAmount"));
                                        map.put("commissionAmount", data.getString("commissionAmount"));
                                        Report.add(map);
                                    }
                                    // An empty result leaves the adapter built by the search
                                    // click, which already shows no rows.
                                    if (Report.size() > 0) {
                                        runAdapter();
                                    }
                                } if(res.equals("Fail")){
                                    String msg = jsonObject1.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network failure only hides the loader; no message is shown and the
                        // list stays empty.
                        loader.cancel();
                    }
                });
    }

    /**
     * A new adapter over Report is set on every call, including the empty-list call from the
     * search click that clears the screen.
     */
    private void runAdapter() {
        operators_comm_  operators_comm = new operators_comm_ (getContext(), Report);
        rv.setAdapter(operators_comm);

    }
    private void updateFromDate(Calendar myCalendar) {

        String myFormat = "dd-MM-yyyy";
        // Locale.US keeps the digits and separators the same whatever the device locale, so the
        // server always gets the same text format.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        from_date.setText(sdf.format(myCalendar.getTime()));

    }
    private void updateToDate(Calendar myCalendar1) {

        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        to_date.setText(sdf.format(myCalendar1.getTime()));

    }

}
