/*
 * Dialog listing candidate routes in a RecyclerView through AvailableRouteListAdapter. newInstance
 * only stores the routes and listener. onViewCreated builds the list from them, and the adapter's
 * item callback forwards the chosen Route before dismissing.
 */
package com.dalterio.onthego.rider.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.directions.route.Route;
import com.dalterio.onthego.R;
import com.dalterio.onthego.rider.adapters.AvailableRouteListAdapter;

import java.util.List;

/**
 * Lists the routes found between pickup and drop. Picking one reports it to the listener and
 * closes the dialog.
 */
public class RouteSelectionDialogFragment extends DialogFragment {

    /**
     * Handed unchanged to AvailableRouteListAdapter in onViewCreated.
     */
    private List<Route> routes;
    private RouteSelectionListener listener;

    /**
     * Values are kept only in fields. The list must hold
     * at least one route.
     */
    public static RouteSelectionDialogFragment newInstance(List<Route> routes, RouteSelectionListener listener) {
        RouteSelectionDialogFragment fragment = new RouteSelectionDialogFragment();
        fragment.routes = routes;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_route_selection_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.list);
        // LinearLayoutManager lays the routes out as a vertical list.
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new AvailableRouteListAdapter(getContext(), routes, new AvailableRouteListAdapter.RouteItemHandler() {
            @Override
            public void onRouteSelected(Route route) {
                // With a null listener, a pick still closes the dialog but reports nothing.
                if (listener != null) {
                    listener.onRouteSelected(route);
                }
                // Dismissal comes after the listener returns, so the listener runs while the
                // dialog is still shown.
                dismiss();
            }
        }));
    }

    public interface RouteSelectionListener {
        void onRouteSelected(Route route);
    }
}
