package com.dalterio.onthego.rider;

import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.SimpleLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Place search: the typed text goes to the device's Geocoder, the places found are listed, and the
 * tapped one is handed to the handler as a SimpleLocation before the dialog closes.
 */
public class LocationPickerFragment extends DialogFragment {

    public interface LocationHandler {
        void onLocationSelected(SimpleLocation location);
    }

    private static final int MIN_QUERY_LENGTH = 3;
    private static final int MAX_RESULTS = 5;

    /**
     * Kept as a plain field like FindRideFragment's listener, so it lives only on this instance.
     */
    LocationHandler handler;
    Geocoder geocoder;
    final List<Address> addresses = new ArrayList<>();
    ArrayAdapter<String> adapter;
    EditText input_search;
    TextView txt_message;

    public static LocationPickerFragment newInstance(LocationHandler handler) {
        LocationPickerFragment fragment = new LocationPickerFragment();
        fragment.handler = handler;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geocoder = new Geocoder(getContext());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_picker, container, false);
        input_search = view.findViewById(R.id.input_location_search);
        txt_message = view.findViewById(R.id.txt_location_picker_message);
        ListView list = view.findViewById(R.id.list_locations);

        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onAddressSelected(addresses.get(position));
            }
        });

        input_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        showResults("", new ArrayList<Address>());
        return view;
    }

    /**
     * Devices from API 33 answer through a listener; older ones block, so their lookup runs on a
     * thread of its own. Either way the answer is shown on the main thread.
     */
    @SuppressWarnings("deprecation")
    void search(final String text) {
        if (text.length() < MIN_QUERY_LENGTH) {
            showResults(text, new ArrayList<Address>());
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(text, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(@NonNull List<Address> found) {
                    postResults(text, found);
                }

                @Override
                public void onError(String errorMessage) {
                    postResults(text, null);
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Address> found;
                    try {
                        found = geocoder.getFromLocationName(text, MAX_RESULTS);
                    } catch (IOException | IllegalArgumentException e) {
                        e.printStackTrace();
                        found = null;
                    }
                    postResults(text, found);
                }
            }).start();
        }
    }

    private void postResults(final String text, final List<Address> found) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An answer for text that has since been changed is dropped.
                if (input_search != null && text.equals(input_search.getText().toString().trim())) {
                    showResults(text, found == null ? new ArrayList<Address>() : found);
                }
            }
        });
    }

    private void showResults(String text, List<Address> found) {
        addresses.clear();
        adapter.clear();
        for (Address address : found) {
            // Only places with a position can be used for a pickup or a drop.
            if (address.hasLatitude() && address.hasLongitude()) {
                addresses.add(address);
                adapter.add(getAddressText(address));
            }
        }
        adapter.notifyDataSetChanged();
        if (text.length() < MIN_QUERY_LENGTH) {
            txt_message.setText(R.string.location_picker_type_more);
            txt_message.setVisibility(View.VISIBLE);
        } else if (addresses.isEmpty()) {
            txt_message.setText(R.string.location_picker_no_place);
            txt_message.setVisibility(View.VISIBLE);
        } else {
            txt_message.setVisibility(View.GONE);
        }
    }

    private static String getAddressText(Address address) {
        if (address.getMaxAddressLineIndex() >= 0) {
            return address.getAddressLine(0);
        }
        return address.getFeatureName();
    }

    /**
     * Goes through the same Address conversion as the device-location pickup, so both carry the
     * address, position, locality and postal code alike.
     */
    void onAddressSelected(Address address) {
        SimpleLocation location = Helper.locationFromAddress(address, getAddressText(address));
        dismiss();
        if (handler != null) {
            handler.onLocationSelected(location);
        }
    }
}
