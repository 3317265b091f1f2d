/*
 * Lets the signed-in user edit their profile. On creation the fragment posts a profile request,
 * fills the form and a state spinner from the reply, and keeps every city in three parallel lists.
 * Picking a state rebuilds the city spinner from those lists and preselects the profile's city,
 * and each spinner keeps the chosen id in a field. Submit checks the fields in a fixed order; if
 * all pass, it posts them with the chosen state and city ids and then loads a dashboard fragment
 * chosen by the stored user type. Both requests read their credentials from shared preferences and
 * show a loader that each callback cancels.
 */
package syveren.multiple.services.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.Classes.CustomLoader;
import syveren.multiple.services.Classes.ReplaceFont;
import syveren.multiple.services.R;
import syveren.multiple.services.Utils.Utils;
import syveren.multiple.services.fragment.Retailer.Dashboard_frag_retailer;
import syveren.multiple.services.fragment.others.Dashboard_frag_other;

public class update_profile extends Fragment {
    View view;
    EditText fname, lname, address, pin, alt_mobile, mail;
    Dashboard dashboard;
    Button submit;
    CustomLoader loader;
    /**
     * Values copied from the form on submit; get_state and get_city instead hold the ids last
     * picked in the two spinners, and they are what the update request sends.
     */
    String get_fname, get_lname, get_address, get_pin, get_state, get_city, get_mobile, get_mail;
    /**
     * The first four are loaded from shared preferences in onCreateView and may be null if a key
     * is absent; st_id and ct_id are the state and city ids stored in the profile, used only to
     * preselect the spinners.
     */
    String UserType, token, userId, auth_key, st_id, ct_id;
    SharedPreferences preferences;
    Spinner stSpinner, ctSpinner;
    ArrayAdapter adapter_st, adapter_ct;
    /**
     * Scratch fields overwritten on each pass of the parsing loops in GetProfileDetails, so after
     * parsing they hold only the last state or city read.
     */
    String stateId, stateName, cityId, cityName, city_state_id;
    List<State> state_list;
    List<City> city_list;
    String emailPattern;
    RelativeLayout rl;
    LinearLayout ll;
    /**
     * Both counters are used only inside the state listener and are reset to zero at its end:
     * selectedPos counts the cities kept so far, and setSelectedCity records the 1-based count at
     * which the profile's city was found.
     */
    int selectedPos=0;
    int setSelectedCity;
    /**
     * Three parallel lists holding every city from the profile reply, so index j in each describes
     * one city; the state listener filters them by state id.
     */
    List<String> ctName;
    List<String> ctStateId;
    List<String> ctId;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.edit_profile, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        fname = view.findViewById(R.id.fname);
        lname = view.findViewById(R.id.lname);
        alt_mobile = view.findViewById(R.id.mobile);
        address = view.findViewById(R.id.address);
        pin = view.findViewById(R.id.pin);
        submit = view.findViewById(R.id.submit);
        // Shown before each request and cancelled in that request's success and error callbacks.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        stSpinner = view.findViewById(R.id.state);
        ctSpinner = view.findViewById(R.id.city);
        mail = view.findViewById(R.id.mail_id);
        rl=view.findViewById(R.id.rl);
        ll=view.findViewById(R.id.ll);
        emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
        // The cast requires this fragment to be hosted by Dashboard; its heading, balance views
        // and snackbar anchor are all used below.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Update Profile");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        UserType = preferences.getString("userType", null);
        // The profile is fetched only when a network is available; otherwise the form stays empty
        // and the spinners get no adapters.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            GetProfileDetails();
        } else {
            ShowSnackbar("No Internet Connection.");
        }

        // Returning true consumes the touch, so taps on the background layout only hide the
        // keyboard.
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Utils.hideSoftKeyboard(getActivity());
                return true;
            }
        });

        stSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // State.toString gives the name for display, while the id is read here and kept as
                // the value to send.
                State itemAtPosition = (State) adapterView.getItemAtPosition(i);
                get_state = itemAtPosition.id;
                // The list is reused across selections and cleared rather than replaced, so cities
                // from the previous state never mix with the new ones.
                if (city_list== null){
                    city_list=new ArrayList<>();
                }

                else {
                    city_list.clear();
                }
                // Keep only the cities of the chosen state and remember the profile's city position
                for (int j=0;j<ctStateId.size();j++){
                    if(ctStateId.get(j).contentEquals(itemAtPosition.id)){
                        String cityId = ctId.get(j);
                        String cityName = ctName.get(j);
                        city_list.add(new City(cityId, cityName));
                        selectedPos++;
                        if (cityId.contentEquals(ct_id))
                            setSelectedCity = selectedPos;
                    }
                }

                // A new adapter is built for each state change, so the city spinner always shows
                // exactly the filtered list.
                adapter_ct = new ArrayAdapter<City>(getContext(), R.layout.support_simple_spinner_dropdown_item, city_list);
                adapter_ct.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                adapter_ct.notifyDataSetChanged();
                ctSpinner.setAdapter(adapter_ct);
                ctSpinner.setSelection(setSelectedCity - 1);
                if (setSelectedCity<= city_list.size())
                    ctSpinner.setSelection(setSelectedCity - 1);
                // Resetting here matters because both counters are fields; without it the next
                // state change would continue counting from the previous one.
                selectedPos = 0;
                setSelectedCity = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ctSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                City itemAtPosition = (City) adapterView.getItemAtPosition(i);
                // Kept as the city id sent by update_profile; until a city is selected it stays
                // null.
                get_city = itemAtPosition.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field is read again on each click, so edits made after a failed check are
                // picked up.
                Utils.hideSoftKeyboard(getActivity());
                get_mobile = alt_mobile.getText().toString();
                get_fname = fname.getText().toString();
                get_lname = lname.getText().toString();
                get_address = address.getText().toString();
                get_pin = pin.getText().toString();
                get_mail = mail.getText().toString();
                // Checks run in order and only the first failing rule is reported. The alternate
                // mobile is optional: empty passes, while 1 to 9 characters fail. The pin must
                // have at least 6 characters.
                if (get_fname.length() == 0) {
                    ShowSnackbar("Please enter your first name.");
                } else if (get_lname.length() == 0) {
                    ShowSnackbar("Please enter your last name.");
                } else if (get_mobile.length() != 0 && get_mobile.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (get_mail.length() == 0) {
                    ShowSnackbar("Please enter your email address.");
                } else if (!get_mail.matches(emailPattern)) {
                    ShowSnackbar("Invalid email address.");
                    loader.cancel();
                } else if (get_address.length() == 0) {
                    ShowSnackbar("Please enter address.");
                } else if (get_pin.length() == 0) {
                    ShowSnackbar("Please enter pin number.");
                } else if(get_pin.length()<6){
                    ShowSnackbar("The Pin number must be at least 6 characters in length.");
                }else {
                    // The update is sent only after every check passes and a network is available.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        update_profile();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });


        return view;
    }


    private void GetProfileDetails() {
        // Request body has the form {"Multi":{"userId":…,"tokenNumber":…}}, and the auth key goes
        // in an Authentication header.
        JSONObject body = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId", userId);
            Multi.put("tokenNumber", token);
            body.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.GetProfileDetails))
                .addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // All five lists are created together on the first reply and cleared on
                        // later ones, so a repeated response does not duplicate states or cities.
                        if (state_list == null && city_list == null && ctId == null && ctName == null && ctStateId == null) {
                            state_list = new ArrayList<>();
                            city_list = new ArrayList<>();
                            ctName = new ArrayList<>();
                            ctStateId = new ArrayList<>();
                            ctId = new ArrayList<>();
                        }
                        else {
                            state_list.clear();
                            city_list.clear();
                            ctId.clear();
                            ctStateId.clear();
                            ctName.clear();
                        }
                        try {
                            String message;
                            JSONObject inputObj = new JSONObject(response.toString());
                            JSONObject obj = inputObj.getJSONObject("Multi");
                            // The reply is read from its "Multi" object: "response" is "Success"
                            // or "Fail", and "Message" is shown on failure.
                            String res_status = obj.getString("response");
                            message = obj.getString("Message");
                            if (res_status.equals("Success")) {
                                // The balances are saved to preferences and shown with two
                                // decimals, so "1234.5" is displayed as "1234.50".
                                preferences.edit().putString("currentBalance", obj.getString("currentBalance")).putString("utilityBalance", obj.getString("utilityBalance")).commit();
                                dashboard.balance.setText(String.format("%.2f", Float.parseFloat(obj.getString("currentBalance"))));
                                dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(obj.getString("utilityBalance"))));

                                JSONObject data = obj.getJSONObject("data");
                                st_id = data.getString("stateId");
                                ct_id = data.getString("cityId");
                                // The server's companyName field fills the first-name box and is
                                // sent back under the same key on update.
                                fname.setText(data.getString("companyName"));
                                lname.setText(data.getString("lastName"));
                                address.setText(data.getString("address"));
                                pin.setText(data.getString("pincode"));
                                mail.setText(data.getString("emailId"));
                                // An alternate number of "0" is treated as none, so the field is
                                // left blank and passes the optional mobile check.
                                if(!data.getString("alternateNumber").contentEquals("0"))
                                    alt_mobile.setText(data.getString("alternateNumber"));
                                JSONArray state = obj.getJSONArray("state");

                                for (int i = 0; i < state.length(); i++) {
                                    JSONObject jsonobject = state.getJSONObject(i);
                                    stateId = jsonobject.getString("stateId");
                                    stateName = jsonobject.getString("stateName");
                                    state_list.add(new State(stateId, stateName));
                                }
                                // Any exception while building the spinner or reading cities is
                                // caught here and ignored, which can leave the city lists only
                                // partly filled.
                                try {
                                    adapter_st = new ArrayAdapter<State>(getContext(), R.layout.support_simple_spinner_dropdown_item, state_list);
                                    adapter_st.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    stSpinner.setAdapter(adapter_st);
                                    // The preselected position is the numeric state id minus one,
                                    // for example stateId "5" selects index 4, so this relies on
                                    // the state list being ordered by id starting at 1.
                                    stSpinner.setSelection(Integer.parseInt(st_id)-1);

                                    // Cities are only stored here, not shown; the state listener
                                    // reads these lists to build the city spinner.
                                    JSONArray city = obj.getJSONArray("city");
                                    for (int j = 0; j < city.length(); j++) {
                                        JSONObject jsonobject = city.getJSONObject(j);
                                        cityId = jsonobject.getString("cityId");
                                        cityName = jsonobject.getString("cityName");
                                        city_state_id = jsonobject.getString("stateId");
                                        ctId.add(cityId);
                                        ctName.add(cityName);
                                        ctStateId.add(city_state_id);
                                    }
                                } catch (Exception e) {

                                }
                            } else if (res_status.equals("Fail")) {
                                try {
                                    ShowSnackbar(message);
                                } catch (Exception ex) {
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // On a network error the loader is only dismissed and the form is left as
                        // it is.
                        loader.cancel();
                    }
                });
    }



    private void update_profile() {
        // Sends the validated form values together with the spinner-selected state and city ids,
        // under the same "Multi" wrapper and Authentication header as the profile request.
        JSONObject body = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId", userId);
            Multi.put("companyName", get_fname);
            Multi.put("lastName", get_lname);
            Multi.put("emailId", get_mail);
            Multi.put("alternateNumber", get_mobile);
            Multi.put("pincode", get_pin);
            Multi.put("address", get_address);
            Multi.put("stateId", get_state);
            Multi.put("cityId", get_city);
            Multi.put("tokenNumber", token);
            body.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UpdateProfile))
                .addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            String message;
                            JSONObject inputObj = new JSONObject(response.toString());
                            JSONObject obj = inputObj.getJSONObject("Multi");
                            String res_status = obj.getString("response");
                            message = obj.getString("Message");
                            if (res_status.equals("Success")) {
                                preferences.edit().putString("currentBalance", obj.getString("currentBalance")).commit();
                                // Unlike the profile load, this balance is shown unformatted with
                                // a rupee prefix.
                                dashboard.balance.setText("₹ " + obj.getString("currentBalance"));
                                // If the fragment is no longer attached, the handler stops here
                                // before the snackbar and navigation, which both need the host
                                // activity.
                                if (getContext() == null) return;
                                try {
                                    ShowSnackbar(message);
                                } catch (Exception ex) {

                                }
                                // Users of type "Retailer" return to the retailer dashboard and
                                // all others to the general one; the back stack is then cleared so
                                // Back does not reopen this form.
                                if (UserType.contentEquals("Retailer")) {
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                }
                                else {
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    ((Dashboard) getContext()).clearBackstack();
                                }
                            } else if (res_status.equals("Fail")) {
                                try {
                                    ShowSnackbar(message);
                                } catch (Exception ex) {

                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                    }
                });
    }

    /**
     * Spinner item for a state; toString returns the name so ArrayAdapter displays it, while the
     * id stays available for requests.
     */
    class State {
        String id, name;

        public State(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Spinner item for a city, built the same way as State so the adapter shows the name and the
     * listener reads the id.
     */
    class City {
        String id, name;

        public City(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }


    private void ShowSnackbar(String msg) {
        // The snackbar is anchored to the host Dashboard's cl view and starts with empty text,
        // because its built-in text view is hidden below.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = layout.findViewById(android.support.design.R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snack = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView img = snack.findViewById(R.id.image);
        TextView v = snack.findViewById(R.id.tv);
        v.setText(msg);
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        // The custom layout is inserted at index 0, so it comes before the snackbar's own children
        // and carries the visible white, centred message.
        layout.addView(snack, 0);
        snackbar.show();
    }
}
