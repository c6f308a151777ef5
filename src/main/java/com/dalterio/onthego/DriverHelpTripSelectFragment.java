/*
 * Lists the current driver's rides, newest first, and passes the one the user taps to the host
 * activity. onAttach requires the host to implement RideSelectionListener. onViewCreated builds
 * the adapter and the pull-to-refresh control, then loadDriverTrips queries the Parse backend and
 * swaps the results into the adapter. Each pull repeats the query, and taps after onDetach are
 * ignored because the listener is cleared.
 */
package com.dalterio.onthego;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.dalterio.onthego.entities.Driver;
import com.dalterio.onthego.entities.Ride;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of the current driver's trips.
 * <p/>
 * Activities containing this fragment MUST implement the {@link RideSelectionListener}
 * interface.
 */
public class DriverHelpTripSelectFragment extends Fragment {

    private RideSelectionListener mListener;

    TripListAdapter adapter;

    SwipeRefreshLayout progress;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DriverHelpTripSelectFragment() {
    }

    @SuppressWarnings("unused")
    public static DriverHelpTripSelectFragment newInstance() {
        DriverHelpTripSelectFragment fragment = new DriverHelpTripSelectFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_list, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set the adapter
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // progress must be set before loadDriverTrips runs, since that method turns its spinner on
        // and off.
        progress = (SwipeRefreshLayout) view.findViewById(R.id.progress);
        // The adapter starts empty and is filled only when the first query returns.
        adapter = new TripListAdapter(getFragmentManager(), new ArrayList<ParseObject>(), new TripListAdapter.SelectionListener() {
            @Override
            public void onSelected(Ride ride) {
                // mListener is null between onDetach and the next onAttach, so a late tap is
                // dropped.
                if(mListener != null) {
                    mListener.onReportRideRequested(ride);
                }
            }
        });
        progress.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDriverTrips();
            }
        });
        recyclerView.setAdapter(adapter);

        // This is the initial load; later loads come only from the swipe gesture.
        loadDriverTrips();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    void loadDriverTrips(){

        progress.setRefreshing(true);

        // Loads every Ride whose driver pointer matches the current driver, fetches its rider
        // object in the same request, and sorts by the created field, descending.
        ParseQuery userRideQuery = ParseQuery.getQuery("Ride");
        userRideQuery.include("rider");
        userRideQuery.whereEqualTo("driver", Driver.getCurrentDriver());
        userRideQuery.orderByDescending("created");
        userRideQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {

                // On an error or a null result the adapter keeps its previous items.
                if(e == null && objects != null){
                    adapter.replaceItems(objects);
                }

                // This is reached on success and failure alike, so the spinner stops once the
                // query replies.
                progress.setRefreshing(false);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RideSelectionListener) {
            mListener = (RideSelectionListener) context;
        } else {
            // Fails at attach time, so a host without the listener interface is found before any
            // tap.
            throw new RuntimeException(context.toString()
                    + " must implement RideSelectionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface RideSelectionListener {
        void onReportRideRequested(Ride ride);
    }
}
