/*
 * Turns a RideCharge's charges list into RecyclerView rows, one per SimpleCharge, in list order.
 * The count and contents are read from rideCharge.charges at bind time. Changes to that list show
 * only after the adapter is notified.
 */
package com.dalterio.onthego.rider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.CabType;
import com.dalterio.onthego.entities.RideCharge;

/**
 * One row per charge line of a RideCharge: title, optional detail and amount, shown as they are.
 */
public class SimpleChargeListAdapter extends RecyclerView.Adapter<SimpleChargeListAdapter.ItemViewHolder> {

    private RideCharge rideCharge;

    /**
     * cabType is the type the charges were priced for; nothing more is taken from it.
     */
    public SimpleChargeListAdapter(RideCharge rideCharge, CabType cabType) {
        this.rideCharge = rideCharge;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_charge, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The adapter position is used directly as the index into charges.
        holder.bind(rideCharge.charges.get(position));
    }

    @Override
    public int getItemCount() {
        return rideCharge.charges.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder in the constructor and reused on every bind.
         */
        TextView title, desc, amount;

        public ItemViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            desc = v.findViewById(R.id.desc);
            amount = v.findViewById(R.id.amount);
        }

        public void bind(RideCharge.SimpleCharge charge) {
            title.setText(charge.title);
            // A detail rejected by Helper.isValid hides the line, so the row takes no space for
            // it. Setting VISIBLE in the other branch undoes this on a recycled row.
            if (Helper.isValid(charge.detail)) {
                desc.setText(charge.detail);
                desc.setVisibility(View.VISIBLE);
            } else desc.setVisibility(View.GONE);
            // The amount is passed through Helper.appendCurrency before display.
            amount.setText(Helper.appendCurrency(charge.amount));
        }
    }
}
