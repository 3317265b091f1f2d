package syveren.multiple.services.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import syveren.multiple.services.R;

/**
 * Static placeholder screen for services not yet offered. It holds no state.
 */
public class comingsoon extends Fragment {
    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.coming_soon, container, false);
        return view;
    }
}
