/*
 * Builds the retailer home screen: a grid of sixteen service tiles, each wired to open a fragment
 * inside the host Dashboard activity. onCreateView inflates the layout and looks up every tile. It
 * then sets the Dashboard heading, resets the shared static frag_sendpayment_request.request_for
 * to "default", and attaches one click listener per tile. Eight tiles open their own service
 * fragments, and the other eight all open comingsoon. Every tile goes through the host's
 * load_fragment, with a fresh fragment instance on each click.
 */
package syveren.multiple.services.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;
import syveren.multiple.services.fragment.common.frag_sendpayment_request;

public class Dashboard_frag_retailer extends Fragment {

    View view;
    Dashboard dashboard;
    /**
     * Tile views found in onCreateView. Several share their names with the fragment classes they
     * open; in a statement such as "prepaid prepaid1 = new prepaid()" the type position still
     * resolves to the class, not to the field.
     */
    RelativeLayout prepaid, postpaid, datacard, dth, money_transfer, gas,
            electricity, APS, Flights, hotels, bus, train, landline, water, pan, insurance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dashboard_frag_retailer, container, false);
        // Replaces the SERIF default typeface with the bundled font file, and does so each time
        // this view is created.
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        prepaid = view.findViewById(R.id.prepaid);
        postpaid = view.findViewById(R.id.postpaid);
        datacard = view.findViewById(R.id.data_card);
        dth = view.findViewById(R.id.dth_);
        gas = view.findViewById(R.id.gas);
        electricity = view.findViewById(R.id.electricity);
        APS = view.findViewById(R.id.aps);
        Flights = view.findViewById(R.id.flight);
        pan = view.findViewById(R.id.pan);
        hotels = view.findViewById(R.id.hotel);
        bus = view.findViewById(R.id.bus);
        train = view.findViewById(R.id.train);
        landline = view.findViewById(R.id.landline);
        water = view.findViewById(R.id.water);
        insurance = view.findViewById(R.id.insurance);
        money_transfer = view.findViewById(R.id.moneytransfer);

        // The host activity must be a Dashboard; this cast, and the one in every listener, throws
        // ClassCastException otherwise.
        dashboard = (Dashboard) getActivity();
        // The heading is reset to the app name each time this view is created, so coming back from
        // a screen that set its own heading restores it. setTextSize(15) is in scaled pixels.
        dashboard.heading.setText(getResources().getText(R.string.app_name));
        dashboard.heading.setTextSize(15);
        // Static field shared with frag_sendpayment_request. Resetting it here means a value set
        // on another screen does not carry over once the user is back on this screen.
        frag_sendpayment_request.request_for = "default";

        prepaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each listener reads getActivity() at click time rather than using the dashboard
                // field. It builds a new fragment per click, so no fragment state carries between
                // visits.
                prepaid prepaid1 = new prepaid();
                ((Dashboard) getActivity()).load_fragment(prepaid1);
            }
        });

        postpaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postpaid postpaid1 = new postpaid();
                ((Dashboard) getActivity()).load_fragment(postpaid1);
            }
        });

        datacard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datacard datacard1 = new datacard();
                ((Dashboard) getActivity()).load_fragment(datacard1);
            }
        });

        dth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dth dth1 = new dth();
                ((Dashboard) getActivity()).load_fragment(dth1);
            }
        });

        gas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gas tile opens the gasbill class, whose name differs from the tile's.
                gasbill gasbill1 = new gasbill();
                ((Dashboard) getActivity()).load_fragment(gasbill1);
            }
        });
        electricity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                electricity e = new electricity();
                ((Dashboard) getActivity()).load_fragment(e);
            }
        });
        APS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // APS and the seven other tiles below that use comingsoon share one placeholder
                // screen. Giving one of them its own screen means changing only that listener's
                // body.
                comingsoon cs = new comingsoon();
                ((Dashboard) getActivity()).load_fragment(cs);
            }
        });
        Flights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon cs = new comingsoon();
                ((Dashboard) getActivity()).load_fragment(cs);
            }
        });
        pan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon cs = new comingsoon();
                ((Dashboard) getActivity()).load_fragment(cs);
            }
        });
        hotels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon cs = new comingsoon();
                ((Dashboard) getActivity()).load_fragment(cs);
            }
        });
        bus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon cs = new comingsoon();
                ((Dashboard) getActivity()).load_fragment(cs);
            }
        });
        train.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon cs = new comingsoon();
                ((Dashboard) getActivity()).load_fragment(cs);
            }
        });
        landline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon cs = new comingsoon();
                ((Dashboard) getActivity()).load_fragment(cs);
            }
        });
        water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                water w = new water();
                ((Dashboard) getActivity()).load_fragment(w);
            }
        });
        insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon cs = new comingsoon();
                ((Dashboard) getActivity()).load_fragment(cs);
            }
        });
        money_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same money_transfer screen is also loaded by add_beneficiary after a
                // successful registration.
                money_transfer mt = new money_transfer();
                ((Dashboard) getActivity()).load_fragment(mt);
            }
        });
        // Inflation used attachToRoot false, so the fragment manager attaches the returned view
        // itself; the view is also kept in the view field.
        return view;
    }
}
