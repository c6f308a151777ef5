/*
 * Shows a caller-owned list of SimpleLocation entries as rows, each with its address and an icon
 * chosen by comparing the row's location with an optional pickup location. replaceItems, addItems
 * and removeItem change the list that was passed to the constructor in place, then notify the
 * RecyclerView. setPickupLocation redraws every row, because bind reads the adapter's
 * pickupLocation field when it picks the icon. A tap on a row hands that row's location to the
 * SelectionListener, if one was given.
 */
package com.dalterio.onthego;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalterio.onthego.entities.SimpleLocation;

import java.util.List;

public class RecentRidesAdapter extends RecyclerView.Adapter<RecentRidesAdapter.ItemViewHolder> {

    /**
     * Raw list: onBindViewHolder casts every element to SimpleLocation, so an element of any other
     * type fails with ClassCastException only when its row is bound.
     */
    private List list;
    private SelectionListener mListener;
    private SimpleLocation pickupLocation;

    public RecentRidesAdapter(List list, SelectionListener mListener) {
        this.list = list;
        this.mListener = mListener;
    }

    @Override
    public RecentRidesAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recent_destination, parent, false);
        return new RecentRidesAdapter.ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind((SimpleLocation)list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Clears the held list, then appends the argument; if the argument is the held list itself,
     * the clear empties it first and the adapter ends up with no rows.
     */
    public void replaceItems(List list) {
        this.list.clear();
        addItems(list);
    }

    public void addItems(List items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * indexOf matches by equals and returns -1 when the item is absent, so a missing item leaves
     * both list and view unchanged; only the first equal element is removed, by index.
     */
    public void removeItem(Object item){
        int position = list.indexOf(item);
        if(position >= 0){
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    public SimpleLocation getPickupLocation() {
        return pickupLocation;
    }

    /**
     * Passing null makes every non-airport row fall back to the retry icon on the next bind.
     */
    public void setPickupLocation(SimpleLocation pickupLocation) {
        this.pickupLocation = pickupLocation;
        notifyDataSetChanged();
    }

    public interface SelectionListener{
        public void onSelected(SimpleLocation location);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{
        View baseView;
        FloatingActionButton btn_retry;
        TextView text_destination;

        public ItemViewHolder(View v) {
            super(v);
            baseView = v;
            btn_retry = (FloatingActionButton)v.findViewById(R.id.btn_retry);
            text_destination = (TextView) v.findViewById(R.id.text_destination);
        }

        public void bind(final SimpleLocation location){
            // Rows are recycled, so the click listener is replaced on each bind to capture the
            // location now shown rather than an earlier one.
            baseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        mListener.onSelected(location);
                    }
                }
            });
            btn_retry.setImageResource(R.drawable.ic_vc_ride_in);
            text_destination.setText(location.getAddress());
            // An airport icon takes priority over the pickup comparison; for example, an airport
            // destination gets the airport icon even with no pickup set.
            if(Helper.isLocationAirport(location)){
                btn_retry.setImageResource(R.drawable.ic_vc_ride_airport);
            } else {
                if(pickupLocation!=null){
                    // Compared with equals on the pickup's locality, so a pickup whose locality is
                    // null throws here; same locality gives the ride-in icon, a different one the
                    // ride-out icon.
                    if(pickupLocation.getLocality().equals(location.getLocality())){
                        btn_retry.setImageResource(R.drawable.ic_vc_ride_in);
                    } else {
                        btn_retry.setImageResource(R.drawable.ic_vc_ride_out);
                    }
                } else {
                    btn_retry.setImageResource(R.drawable.ic_vc_retry);
                }
            }
        }
    }

}
