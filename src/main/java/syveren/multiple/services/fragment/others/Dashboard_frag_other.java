/*
 * Shows the dashboard menu: a flipper of holiday notices read from stored JSON, plus four tiles
 * that each open another fragment through the Dashboard activity. Each time the view is created,
 * it sets the static request_for fields of frag_sendpayment_request and
 * frag_receivedpayment_request_other to "default", so later reads of those fields see that value.
 */
package syveren.multiple.services.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;
import syveren.multiple.services.fragment.common.frag_sendpayment_request;

public class Dashboard_frag_other extends Fragment {

    View view;

    ViewFlipper vf;

    RelativeLayout revert, transfer_report, send_balance, user_list;

    SharedPreferences preferences;

    JSONArray holidays;

    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.dashboard_other_new, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        vf = view.findViewById(R.id.viewflipper);

        revert = view.findViewById(R.id.revert);
        transfer_report = view.findViewById(R.id.transfer_report);
        send_balance = view.findViewById(R.id.send_balance);
        user_list = view.findViewById(R.id.user_list);

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText(getResources().getText(R.string.app_name));
        dashboard.heading.setTextSize(15);
        frag_sendpayment_request.request_for = "default";

        frag_receivedpayment_request_other.request_for_received = "default";


        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        // holiday_array holds objects with "dateTime" in epoch seconds and a "message", and one
        // TextView is added to the flipper per entry. A JSONException from a bad entry ends the
        // loop but keeps the views added before it.
        try {
            holidays = new JSONArray(preferences.getString("holiday_array", null));

            for (int k = 0; k < holidays.length(); k++) {
                String date = getDate((holidays.getJSONObject(k).getString("dateTime")));
                String holiday = holidays.getJSONObject(k).getString("message");
                String holidaymsg = date + "\n\n" + holiday;

                SpannableString ss1 = new SpannableString(holidaymsg);

                // The first 11 characters cover the "MMM-dd-yyyy" part (3+1+2+1+4) when the month
                // name has three letters. This draws the date 1.7 times larger than the weekday
                // and message.
                ss1.setSpan(new RelativeSizeSpan(1.7f), 0, 11, 0); // set size

                TextView t1 = new TextView(getContext());


                t1.setTextColor(Color.WHITE);
                t1.setText(ss1);
                t1.setTextSize(17);
                t1.setTypeface(Typeface.DEFAULT);

                vf.addView(t1);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each tile click creates a new fragment and hands it to the activity's load_fragment, so
        // no fragment instance is reused between clicks.
        revert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revert_balance revert_balance = new revert_balance();
                Dashboard dashboard = (Dashboard) getActivity();
                dashboard.load_fragment(revert_balance);
            }
        });
        transfer_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag_transfer_report report = new frag_transfer_report();
                Dashboard dashboard = (Dashboard) getActivity();
                dashboard.load_fragment(report);
            }
        });

        send_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Balance_transfer balance_transfer = new Balance_transfer();
                Dashboard dashboard = (Dashboard) getActivity();
                dashboard.load_fragment(balance_transfer);
            }
        });
        user_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag_user_list list = new frag_user_list();
                Dashboard dashboard = (Dashboard) getActivity();
                dashboard.load_fragment(list);
            }
        });
        return view;
    }

    /**
     * Parses s as whole seconds since the epoch and multiplies by 1000 for Calendar, so "86400"
     * gives 86,400,000 ms. s must be a String for the cast, and non-digits throw
     * NumberFormatException. The result ends with a space after the weekday.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("MMM-dd-yyyy, EEEE ", cal).toString();
    }
}
