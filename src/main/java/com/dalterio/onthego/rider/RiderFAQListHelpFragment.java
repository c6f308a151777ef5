/*
 * Shows the rider FAQ list in a RecyclerView, filled from the server and refreshable with a swipe.
 * onViewCreated creates the adapter and wires the refresh gesture before the first load, so
 * loadFAQs can rely on both progress and adapter being set. A refresh empties the adapter and then
 * fetches again. Each fetch turns the spinner on, all three of its callbacks turn it off, and only
 * the success callback adds items.
 */
package com.dalterio.onthego.rider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalterio.onthego.FAQListAdapter;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.FAQ;
import com.dalterio.onthego.utils.TaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing the rider FAQ list.
 */
public class RiderFAQListHelpFragment extends Fragment {

    /**
     * Always 1 here, so onViewCreated takes the linear branch; a value of 2 or more would switch
     * to a grid with that many columns.
     */
    private int mColumnCount = 1;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RiderFAQListHelpFragment() {
    }

    public static RiderFAQListHelpFragment newInstance() {
        RiderFAQListHelpFragment fragment = new RiderFAQListHelpFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The SwipeRefreshLayout serves as both the pull-to-refresh gesture and the loading spinner;
     * it stays null until onViewCreated assigns it.
     */
    SwipeRefreshLayout progress;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rider_faq_list, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progress = view.findViewById(R.id.progress);

        RecyclerView recyclerView = view.findViewById(R.id.list);
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), mColumnCount));
        }
        // Starts empty; rows arrive later through addItems in the fetch callback.
        adapter = new FAQListAdapter(new ArrayList<FAQ>());
        recyclerView.setAdapter(adapter);
        progress.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFAQs();
            }
        });
        loadFAQs();
    }

    /**
     * Clearing first stops a refresh from appending a second copy of the FAQs to the rows already
     * shown.
     */
    private void reloadFAQs() {
        adapter.clearItems();
        loadFAQs();
    }

    /**
     * Shared by onViewCreated, reloadFAQs and the fetch callbacks; null until the view has been
     * created.
     */
    FAQListAdapter adapter;

    private void loadFAQs() {
        progress.setRefreshing(true);
        // Requests the FAQs for the "rider" group; the outcome comes back asynchronously through
        // exactly one of the listener methods below.
        FAQ.fetchFAQsFromServer("rider", new TaskListener() {
            @Override
            public void onTaskDone(Object result) {
                progress.setRefreshing(false);
                // The listener hands back a plain Object, so it is cast unchecked to a FAQ list
                // and appended to whatever the adapter already holds.
                List<FAQ> items = (List<FAQ>) result;
                adapter.addItems(items);
            }

            @Override
            public void onTaskFailed(String message) {
                progress.setRefreshing(false);
                // The task's failure message is shown as it is, and the list is left untouched.
                Helper.showToast(getActivity(), message);
            }

            @Override
            public void onConnectionError() {
                progress.setRefreshing(false);
                Helper.showErrorToast(getActivity());
            }
        });

    }
}
