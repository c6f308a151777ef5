/*
 * RecyclerView adapter for the past-rides list. Each row casts its list item to a ParseObject,
 * turns it into a Ride on every bind and fills the item_trip layout. setRiderApp switches every
 * row to show the driver's name, photo and rating; otherwise rows show the rider's. Taps go to the
 * SelectionListener: onSelected from the details button, and onRatingRequested from the rate
 * button or the rating bar. The adapter edits the very list passed to its constructor, so the
 * caller's list and the shown rows change together.
 */
package com.dalterio.onthego;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.dalterio.onthego.entities.Ride;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PreviousRidesAdapter extends RecyclerView.Adapter<PreviousRidesAdapter.ItemViewHolder> {

    /**
     * Raw list whose elements must be ParseObjects, because bind casts each one before converting
     * it.
     */
    private List list;
    private SelectionListener mListener;
    private FragmentManager fragmentManager;
    /**
     * False by default, so rows show the rider's side until setRiderApp is called.
     */
    private boolean isRiderApp = false;

    public PreviousRidesAdapter(FragmentManager fragmentManager, List list, SelectionListener listener) {
        this.list = list;
        this.mListener = listener;
        this.fragmentManager = fragmentManager;
    }

    /**
     * A one-way switch with no setter to go back; it rebinds every row so rows already on screen
     * change sides.
     */
    public void setRiderApp() {
        isRiderApp = true;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip, parent, false));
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
     * Clears the current list and then copies newList into it. If newList is the adapter's own
     * list, the clear empties both, and the list ends up empty.
     */
    public void replaceItems(List newList) {
        this.list.clear();
        this.list.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * Appends to the end and rebinds everything, not only the new range.
     */
    public void addItems(List newItems) {
        this.list.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Finds the first equal element with indexOf and does nothing when the item is absent. Only
     * the removed row is notified, so later rows shift up without being rebound; this is why the
     * click handlers ask for the current position instead of keeping the bound index.
     */
    public void removeItem(Object item) {
        int index = list.indexOf(item);
        if (index>=0) {
            list.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * The ride argument is not used; every row is rebound.
     */
    public void notifyItemChanged(Ride ride) {
        notifyDataSetChanged();
    }

    public interface SelectionListener {
        void onSelected(Ride trip);

        void onRatingRequested(int index, Ride ride);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        View baseView;
        Button btn_details;
        RatingBar rating;
        ImageView img;
        TextView name, total, time, txt_from, txt_to;

        Button rate_customer;

        public ItemViewHolder(View view) {
            super(view);
            baseView = view;

            btn_details = (Button) baseView.findViewById(R.id.btn_details);
            rate_customer = (Button) baseView.findViewById(R.id.rate_customer);
            rating = (RatingBar) baseView.findViewById(R.id.rating);
            img = (ImageView) baseView.findViewById(R.id.img);
            name = (TextView) baseView.findViewById(R.id.name);
            total = (TextView) baseView.findViewById(R.id.total);
            time = (TextView) baseView.findViewById(R.id.time);

            txt_from = (TextView) baseView.findViewById(R.id.txt_from);
            txt_to = (TextView) baseView.findViewById(R.id.txt_to);
        }

        /**
         * A fresh Ride is built from the ParseObject on each bind, and the click handlers capture
         * that instance, so a tap reports the ride as it was at bind time.
         */
        public void bind(final int index) {
            final Ride ride = Ride.createFromParseObject((ParseObject) list.get(index));

            if (isRiderApp) {
                // in the rider app, show the driver's details and driver rating
                name.setText(ride.driver_name);
                // With no photo URL the image is hidden. In rider mode a photo that is present can
                // be tapped to open it fullscreen through the fragment manager.
                if (null != ride.driver_dp_url){
                    Picasso.get().load(ride.driver_dp_url).into(img);
                    img.setVisibility(View.VISIBLE);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Helper.showFullscreenImage(fragmentManager, ride.driver_dp_url);
                        }
                    });
                }
                else{
                    img.setVisibility(View.GONE);
                }
                // A rating of zero or less counts as not yet rated, so the rate button is shown
                // instead of the bar. For example, 0 shows the button, and 4.5 shows the bar
                // filled to 4.5.
                if (ride.rating_overall_driver <=0){
                    rate_customer.setVisibility(View.VISIBLE);
                    rating.setVisibility(View.GONE);
                }
                else{
                    rate_customer.setVisibility(View.GONE);
                    rating.setVisibility(View.VISIBLE);
                    rating.setRating((float) ride.rating_overall_driver);
                }
            } else {
                // otherwise show the rider's details and rider rating
                name.setText(ride.rider_name);
                if (null != ride.rider_dp_url) {
                    Picasso.get().load(ride.rider_dp_url).into(img);
                    img.setVisibility(View.VISIBLE);
                }
                else {
                    img.setVisibility(View.GONE);
                }
                // The same rule as the driver branch, applied to the rider's rating.
                if (ride.rating_overall_rider <= 0) {
                    rate_customer.setVisibility(View.VISIBLE);
                    rating.setVisibility(View.GONE);
                } else {
                    rate_customer.setVisibility(View.GONE);
                    rating.setVisibility(View.VISIBLE);
                    rating.setRating((float) ride.rating_overall_rider);
                }
            }

            // Both the rate button and the rating bar report the row's current position, which
            // moves when an earlier row is removed.
            rate_customer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onRatingRequested(getAdapterPosition(), ride);
                }
            });

            rating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onRatingRequested(getAdapterPosition(), ride);
                }
            });

            time.setText(Helper.formatDateAndTime(ride.ride_creation_date_time));
            txt_from.setText(ride.pickup_title);
            txt_to.setText(ride.drop_title);

            // A ride with a charge shows its total and a details button. Without a charge the
            // details button is hidden and the total field shows the ride's status text.
            if (null != ride.ride_charge) {
                btn_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != mListener) {
                            mListener.onSelected(ride);
                        }
                    }
                });
                btn_details.setVisibility(View.VISIBLE);
                total.setText(Helper.appendCurrency(ride.ride_charge.totalAmount));
            }
            else {
                btn_details.setVisibility(View.GONE);
                total.setText(ride.getRideStatusString(baseView.getContext()));
            }
        }
    }

}
