/*
 * Shows the datacard screen: it inflates the layout, applies the replacement font and sets the
 * Dashboard heading, with no input handling of its own.
 */
package syveren.multiple.services.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;

public class datacard extends Fragment {
    View view;
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_datacard, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // The host must be Dashboard, since its heading is set directly after this cast.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Datacard Recharge");
        dashboard.heading.setTextSize(16);

        return view;
    }
}
