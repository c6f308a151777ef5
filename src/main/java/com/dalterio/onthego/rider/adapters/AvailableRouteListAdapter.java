/*
 * Shows one shared list of routes both as RecyclerView rows and as spinner items. Every change to
 * the routes rebuilds a parallel list of labels, one per route, in which only the route with the
 * lowest duration gets the "fastest" text; bind reads the label at the same position. The full
 * ViewHolder renders list and dropdown rows and forwards clicks to the handler, while
 * ViewHolderSingle renders the closed spinner's selection without label, warning or click.
 */
package com.dalterio.onthego.rider.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.directions.route.Route;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.CabType;

import java.util.ArrayList;
import java.util.List;

public class AvailableRouteListAdapter extends RecyclerView.Adapter<AvailableRouteListAdapter.ViewHolder>
        implements SpinnerAdapter {

	/**
	 * The caller's list is kept as given, so the add and remove methods here change that same
	 * list.
	 */
	private final List<Route> mValues;
	private final Context mContent;

	public interface RouteItemHandler {
		void onRouteSelected(Route route);
	}

	private RouteItemHandler mHandler;

	/**
	 * The handler may be null, in which case rows get no click listener.
	 */
	public AvailableRouteListAdapter(Context context, List<Route> items, RouteItemHandler handler) {
		mContent = context;
		mValues = items;
		mHandler = handler;

		// routeLabels gets one entry per route here, and again from each method below that changes
		// the routes, because bind reads it by position.
		routeLabels = new ArrayList<>();
		setupLabels();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_available_route, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
		holder.bind(position);
	}

	@Override
	public int getItemCount() {
		return mValues.size();
	}

	/**
	 * Each mutator rebuilds the labels before notifying, because the fastest route can move when
	 * routes change.
	 */
	public void removeItem(Route item) {
		mValues.remove(item);
		setupLabels();
		notifyDataSetChanged();
	}

	/**
	 * index must be within the current size, or set throws.
	 */
	public void changeItem(int index, Route item) {
		mValues.set(index, item);
		setupLabels();
		notifyDataSetChanged();
	}

	public void addItem(Route item) {
		mValues.add(item);
		setupLabels();
		notifyDataSetChanged();
	}

	public void addItems(List<Route> items) {
		mValues.addAll(items);
		setupLabels();
		notifyDataSetChanged();
	}

	public void clearItems() {
		mValues.clear();
		setupLabels();
		notifyDataSetChanged();
	}

	private final List<String> routeLabels ;
	/**
	 * With an empty list (no route found yet) there is no fastest route to label.
	 */
	private void setupLabels(){
		// Example: durations of 600, 420 and 900 seconds give the labels "", "fastest", "".
		routeLabels.clear();
		for(int i=0; i<mValues.size(); i++){
			routeLabels.add("");
		}
		if(!mValues.isEmpty())
			routeLabels.set(getFastestRoute(), mContent.getString(R.string.fastest));
	}
	/**
	 * Scans for the lowest getDurationValue; the strict less-than keeps the first on a tie, so 300
	 * and 300 return 0. An empty list also returns 0, which setupLabels never uses.
	 */
	private int getFastestRoute(){
		int fastestRouteIndex = 0;
		int lowestTime = Integer.MAX_VALUE;
		for(int i = 0; i < mValues.size(); i++){
			Route route = mValues.get(i);
			int timeValue = route.getDurationValue();
			if(timeValue < lowestTime) {
				fastestRouteIndex = i;
				lowestTime = timeValue;
			}
		}

		return fastestRouteIndex;
	}
	private int getCheapestRoute(CabType cabType){
		int cheapestRouteIndex = 0;
		int lowestTime = Integer.MAX_VALUE;
		for(int i = 0; i < mValues.size(); i++){
			Route route = mValues.get(i);
			int timeValue = route.getDurationValue();
			if(timeValue < lowestTime) {
				cheapestRouteIndex = i;
				lowestTime = timeValue;
			}
		}

		return cheapestRouteIndex;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.txt_index) TextView txt_index;
		@BindView(R.id.txt_title) TextView txt_title;
		@BindView(R.id.txt_time) TextView txt_time;
		@BindView(R.id.txt_lable)
		TextView txt_lable;
		@BindView(R.id.txt_warning)
		TextView txt_warning;
		public final View mView;

		public ViewHolder(View view) {
			super(view);
			mView = view;

			ButterKnife.bind(this, view);
		}

		public void bind(int i) {
			final Route item = mValues.get(i);

			// Positions are shown one-based, so position 0 reads "1:".
			txt_index.setText((i + 1) + ":");
			txt_title.setText(item.getDistanceText());
			txt_time.setText(item.getDurationText());

			// routeLabels must match mValues in size for this lookup; an empty label hides the
			// view.
			String label = routeLabels.get(i);
			if(Helper.isValid(label)){
				txt_lable.setVisibility(View.VISIBLE);
				txt_lable.setText(routeLabels.get(i));
			}else txt_lable.setVisibility(View.GONE);

			if(Helper.isValid(item.getWarning())){
				txt_warning.setVisibility(View.VISIBLE);
				txt_warning.setText(item.getWarning());
			}else txt_warning.setVisibility(View.GONE);

			// The listener captures this row's route, so a click reports the route bound last.
			if(mHandler != null) {
				mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mHandler.onRouteSelected(item);
					}
				});
			}
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		// Each call ignores convertView and inflates a fresh parentless row, bound through the
		// full holder so the dropdown shows label and warning.
		View row = inflater.inflate(R.layout.item_available_route, null);

		ViewHolder holder = new ViewHolder(row);
		holder.bind(position);

		return holder.mView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getCount() {
		return mValues.size();
	}

	@Override
	public Object getItem(int position) {
		return mValues.get(position);
	}

	public class ViewHolderSingle extends RecyclerView.ViewHolder {

		@BindView(R.id.txt_index) TextView txt_index;
		@BindView(R.id.txt_title) TextView txt_title;
		@BindView(R.id.txt_time) TextView txt_time;
		public final View mView;

		public ViewHolderSingle(View view) {
			super(view);
			mView = view;

			ButterKnife.bind(this, view);
		}

		public void bind(int i) {
			final Route item = mValues.get(i);

			txt_index.setText((i + 1) + ":");
			txt_title.setText(item.getDistanceText());
			txt_time.setText(item.getDurationText());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) mContent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The closed spinner shows the selected route in the compact layout, with no label,
		// warning or click handling.
		View row = inflater.inflate(R.layout.item_available_route_selected, null);

		ViewHolderSingle holder = new ViewHolderSingle(row);
		holder.bind(position);

		return holder.mView;
	}

	@Override
	public int getViewTypeCount() {
		// Only one view type exists, since getView always returns the compact layout.
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return mValues.isEmpty();
	}
}
