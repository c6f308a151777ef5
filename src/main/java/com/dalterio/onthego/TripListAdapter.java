/*
 * Feeds a RecyclerView with past rides held as Parse objects, turning each into a Ride when its
 * row is bound. A row shows the other party's name and photo, the ride time, the pickup and drop
 * titles, and either the fare or a status string. Tapping a row hands the Ride to the
 * SelectionListener. The list given to the constructor is kept and changed in place by
 * replaceItems, addItems and removeItem, and each of them notifies the view. setRiderApp switches
 * every row from showing riders to showing drivers.
 */
package com.dalterio.onthego;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.dalterio.onthego.entities.Ride;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TripListAdapter extends RecyclerView.Adapter<TripListAdapter.ItemViewHolder>{

    private SelectionListener mListener;
    /**
     * False means driver mode, where rows show the rider; setRiderApp can only turn it on, never
     * back off.
     */
    private boolean isRiderApp = false;

    public void setRiderApp() {
        this.isRiderApp = true;
        notifyDataSetChanged();
    }

    public interface SelectionListener {
        void onSelected(Ride item);
    }

    /**
     * A raw list that is stored, not copied. bind casts each element to ParseObject, so any other
     * element type throws ClassCastException when its row is displayed.
     */
    private List list;
    private FragmentManager fragmentManager;
    public TripListAdapter(FragmentManager fragmentManager, List rides, SelectionListener listener) {
        super();
        list = rides;
        mListener = listener;
        this.fragmentManager=fragmentManager;
    }

    @Override
    public TripListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TripListAdapter.ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_trip_select, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * rides must not be the adapter's own list: clear() runs first and would leave nothing to
     * copy.
     */
    public void replaceItems(List rides) {
        list.clear();
        list.addAll(rides);
        notifyDataSetChanged();
    }

    public void addItems(List rides) {
        // New items go at the end, and notifyDataSetChanged redraws every row, not only the
        // appended range.
        list.addAll(rides);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to item; an object not in the list is ignored.
     */
    public void removeItem(Object item) {
        int index = list.indexOf(item);
        if(index >=0) {
            list.remove(index);
            // notifyItemRemoved lets the RecyclerView animate just that row. Later positions move
            // back by one: removing index 2 of 5 makes the old index 3 the new index 2.
            notifyItemRemoved(index);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        View baseView;
        ImageView img;
        TextView name,total,time,txt_from,txt_to;
        public ItemViewHolder(View itemView) {
            super(itemView);
            baseView = itemView;

            img=itemView.findViewById(R.id.img);
            name=itemView.findViewById(R.id.name);
            total=itemView.findViewById(R.id.total);
            time=itemView.findViewById(R.id.time);
            txt_from=itemView.findViewById(R.id.txt_from);
            txt_to=itemView.findViewById(R.id.txt_to);

        }

        public void bind(final int index) {

            // The conversion runs on every bind, so scrolling rebuilds Ride objects; the row's
            // click listeners capture this instance.
            final Ride ride = Ride.createFromParseObject((ParseObject) list.get(index));

            // Unlike the trip-issue screen, both branches here let the photo open fullscreen,
            // using the FragmentManager given to the constructor.
            if(isRiderApp) {
                name.setText(ride.driver_name);
                if(ride.driver_dp_url != null) {
                    Picasso.get().load(ride.driver_dp_url).into(img);
                    img.setVisibility(View.VISIBLE);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Helper.showFullscreenImage(fragmentManager,ride.driver_dp_url);
                        }
                    });
                } else {
                    img.setVisibility(View.GONE);
                }
            } else {
                name.setText(ride.rider_name);
                if(ride.rider_dp_url != null) {
                    Picasso.get().load(ride.rider_dp_url).into(img);
                    img.setVisibility(View.VISIBLE);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Helper.showFullscreenImage(fragmentManager,ride.rider_dp_url);
                        }
                    });
                } else {
                    img.setVisibility(View.GONE);
                }
            }

            time.setText(Helper.formatDateAndTime(ride.ride_creation_date_time));
            txt_from.setText(ride.pickup_title);
            txt_to.setText(ride.drop_title);
            // A null charge means no amount is known, so the status string takes the total slot.
            if(ride.ride_charge!=null) {
                total.setText(Helper.appendCurrency(ride.ride_charge.totalAmount));
            } else {
                total.setText(ride.getRideStatusString(baseView.getContext()));
            }

            baseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null listener is allowed, and taps then do nothing.
                    if(mListener != null) {
                        mListener.onSelected(ride);
                    }
                }
            });
        }
    }
}
