/*
 * Fragment that only inflates the fragment_ride_locations layout; it holds no state and no logic
 * of its own.
 */
package com.dalterio.onthego.rider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalterio.onthego.R;

public class RideLocationsFragment extends Fragment {


    public RideLocationsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ride_locations, container, false);
    }
}
