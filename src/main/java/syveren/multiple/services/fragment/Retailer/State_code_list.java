/*
 * Shows a scrolling list of zones for the Browse_Plans activity, built from two parallel
 * string-array resources. onCreateView hides the host's toolbar and linear_scroll. It pairs the
 * i-th zone name with the i-th zone code in a map and hands the list to the state_code adapter.
 */
package syveren.multiple.services.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import syveren.multiple.services.Activity.Browse_Plans;
import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;
import syveren.multiple.services.adapters.Retailer.state_code;

public class State_code_list extends Fragment {
    View view;
    RecyclerView rv;
    LinearLayoutManager linearLayoutManager;
    Browse_Plans browse_plans;
    List<String> zone_name, zone_code;
    ArrayList<HashMap<String, String>> Zone = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.state_code, container, false);

        browse_plans = (Browse_Plans) getActivity();
        browse_plans.toolbar.setVisibility(View.GONE);
        browse_plans.linear_scroll.setVisibility(View.GONE);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        rv = view.findViewById(R.id.rv);


        linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);

        zone_name = Arrays.asList(getResources().getStringArray(R.array.Zone_name));
        zone_code = Arrays.asList(getResources().getStringArray(R.array.Zone_code));
        // Zone lives as long as the fragment instance, but onCreateView can run again when the
        // view is recreated. Clearing first stops the rows from doubling.
        Zone.clear();
        // Zone_code must hold at least as many entries as Zone_name, or get(i) throws
        // IndexOutOfBoundsException. For example, the name at index 3 is paired with the code at
        // index 3.
        for (int i = 0; i < zone_name.size(); i++) {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("zone_name", zone_name.get(i));
            map.put("zone_code", zone_code.get(i));
            Zone.add(map);
        }
        state_code adapter = new state_code(getContext(),Zone);
        rv.setAdapter(adapter);


        return view;
    }
}
