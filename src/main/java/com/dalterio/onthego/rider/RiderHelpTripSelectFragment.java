/*
 * Lists the current rider's rides so that one can be picked for a problem report. The host context
 * must implement RideSelectionListener, which onAttach checks. A tapped ride goes from the
 * adapter's SelectionListener to that host, and onDetach clears the reference again. Rides come
 * from a Parse query on the Ride class, run when the view is created and on each swipe refresh.
 * Each successful result replaces the adapter's items.
 */
package com.dalterio.onthego.rider;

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
import com.dalterio.onthego.R;
import com.dalterio.onthego.TripListAdapter;
import com.dalterio.onthego.entities.Ride;
import com.dalterio.onthego.entities.Rider;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link RideSelectionListener}
 * interface.
 */
public class RiderHelpTripSelectFragment extends Fragment {

    public static RiderHelpTripSelectFragment newInstance() {
        return new RiderHelpTripSelectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_list, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        progress = view.findViewById(R.id.progress);

        // The adapter starts empty. The selection callback checks mListener because a tap could
        // arrive after onDetach has set it to null.
        adapter = new TripListAdapter(getFragmentManager(), new ArrayList<ParseObject>(), new TripListAdapter.SelectionListener() {
            @Override
            public void onSelected(Ride ride) {
                if (mListener != null)
                    mListener.onReportRideRequested(ride);
            }
        });
        adapter.setRiderApp();
        progress.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No clearing is needed before reloading, because a successful query swaps out the
                // whole item list.
                loadRidersTrips();
            }
        });

        recyclerView.setAdapter(adapter);
        loadRidersTrips();
    }

    TripListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    SwipeRefreshLayout progress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, rather than at the first tap, when the host cannot receive
        // selections.
        if (context instanceof RideSelectionListener) {
            mListener = (RideSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RideSelectionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference, so the fragment does not hold on to an activity it is no
        // longer attached to.
        mListener = null;
    }

    void loadRidersTrips() {
        progress.setRefreshing(true);
        // Fetches Ride objects belonging to the current rider, newest first by the created field;
        // include("driver") loads each ride's driver pointer in the same query.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Ride");
        query.include("driver");
        query.whereEqualTo("rider", Rider.getCurrentRider());
        query.orderByDescending("created");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // On an error or a null list the old items stay on screen; the spinner stops in
                // every case.
                if (e == null && objects != null)
                    adapter.replaceItems(objects);
                progress.setRefreshing(false);
            }
        });

    }

    /**
     * The host activity, set in onAttach and null after onDetach.
     */
    private RideSelectionListener mListener;

    /**
     * Host activities implement this to find out which ride the user chose to report.
     */
    public interface RideSelectionListener {
        void onReportRideRequested(Ride ride);
    }
}
