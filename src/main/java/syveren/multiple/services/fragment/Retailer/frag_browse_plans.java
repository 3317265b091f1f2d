/*
 * Lists the host Browse_Plans activity's Plans entries whose "recharge_short_description" equals
 * the "type" argument, shown in a vertical RecyclerView. The "rtype" argument chooses prepaid or
 * dth mode, and the two paths differ only in the mode string passed to the adapter. The fragment
 * needs both arguments and a Browse_Plans host.
 */
package syveren.multiple.services.fragment.Retailer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import syveren.multiple.services.Activity.Browse_Plans;
import syveren.multiple.services.Classes.CustomLoader;
import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;
import syveren.multiple.services.adapters.Retailer.browse_plans_adapter;

public class frag_browse_plans extends Fragment {

    View view;
    RecyclerView rv;
    Browse_Plans browse_plans;
    LinearLayoutManager linearLayoutManager;
    CustomLoader loader;
    RelativeLayout noData;
    String recharge_type, from;
    /**
     * Belongs to this instance and is rebuilt from the host's Plans on every onCreateView.
     */
    ArrayList<HashMap<String, String>> Plans_type = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_browse_plans, container, false);

        browse_plans = (Browse_Plans) getActivity();
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF", "fonts/Arial Narrow.ttf");

        rv = view.findViewById(R.id.rv);
        noData = view.findViewById(R.id.Nodata);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);

        // Makes the host's toolbar and tab strip visible whenever a plan page is created.
        browse_plans.toolbar.setVisibility(View.VISIBLE);
        browse_plans.linear_scroll.setVisibility(View.VISIBLE);

        recharge_type = getArguments().getString("type");
        from = getArguments().getString("rtype");

        // Any rtype other than "prepaid" takes the DTH path. For example, both "dth" and
        // "postpaid" end up there.
        if(from.contentEquals("prepaid")){
            runAdapter_prepaid(recharge_type);
        }else{
            runAdapter_dth(recharge_type);
        }


        return view;
    }

    private void runAdapter_prepaid(String type) {
        if (Plans_type != null) {
            Plans_type.clear();
        }
        for (int i = 0; i < browse_plans.Plans.size(); i++) {
            // contentEquals is an exact, case-sensitive match. For example, "Topup" does not match
            // "TOPUP".
            if (browse_plans.Plans.get(i).get("recharge_short_description").contentEquals(type)) {
                Plans_type.add(browse_plans.Plans.get(i));
            }
        }

        // The no-data view appears only when the host has plans but none match. If the host list
        // is empty, the list stays blank with no indicator.
        if (Plans_type.size() == 0 && browse_plans.Plans.size() != 0) {
            noData.setVisibility(View.VISIBLE);
        }

        // The adapter receives the filtered list itself in "prepaid" mode.
        browse_plans_adapter adapter = new browse_plans_adapter(getContext(), Plans_type, "prepaid");
        rv.setAdapter(adapter);
    }

    private void runAdapter_dth(String type) {
        if (Plans_type != null) {
            Plans_type.clear();
        }
        for (int i = 0; i < browse_plans.Plans.size(); i++) {
            if (browse_plans.Plans.get(i).get("recharge_short_description").contentEquals(type)) {
                Plans_type.add(browse_plans.Plans.get(i));
            }
        }

        if (Plans_type.size() == 0 && browse_plans.Plans.size() != 0) {
            noData.setVisibility(View.VISIBLE);
        }

        // Same filtering as the prepaid path, but the adapter is given the "dth" mode string.
        browse_plans_adapter adapter = new browse_plans_adapter(getContext(), Plans_type, "dth");
        rv.setAdapter(adapter);
    }


}
