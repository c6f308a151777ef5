package com.dalterio.onthego.rider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.CabType;
import com.dalterio.onthego.entities.RideCharge;
import com.dalterio.onthego.rider.interfaces.CabSelectionListener;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists the cab types with the estimated fare of each. Tapping a row selects it, its details
 * button asks for details; both listeners get the eco mode as their flag.
 */
public class CabTypeAdapter extends RecyclerView.Adapter<CabTypeAdapter.ItemViewHolder> {

    private List<CabType> list;
    private CabSelectionListener selectionListener;
    private CabSelectionListener infoListener;
    private CabType selected;
    private RideCharge rideCharge;
    private boolean ecoMode = false;

    public CabTypeAdapter(List<CabType> list, CabSelectionListener selectionListener, CabSelectionListener infoListener) {
        this.list = list;
        this.selectionListener = selectionListener;
        this.infoListener = infoListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cab_type, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void enableEcoCabMode() {
        ecoMode = true;
        notifyDataSetChanged();
    }

    public void disableEcoCabMode() {
        ecoMode = false;
        notifyDataSetChanged();
    }

    public void setSelection(CabType cabType) {
        selected = cabType;
        notifyDataSetChanged();
    }

    /**
     * The base estimate; each row prices it for its own cab type. Null shows no fares.
     */
    public void setRideCharge(RideCharge rideCharge) {
        this.rideCharge = rideCharge;
        notifyDataSetChanged();
    }

    public int getIndexOf(CabType cabType) {
        return list.indexOf(cabType);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        View baseView;
        ImageView img_cab;
        TextView txt_cab_title, txt_fare;
        View btn_info;

        public ItemViewHolder(View v) {
            super(v);
            baseView = v;
            img_cab = v.findViewById(R.id.img_cab);
            txt_cab_title = v.findViewById(R.id.txt_cab_title);
            txt_fare = v.findViewById(R.id.txt_fare);
            btn_info = v.findViewById(R.id.btn_info);
        }

        public void bind(final CabType cabType) {
            txt_cab_title.setText(cabType.getTitle());
            String imageUrl = cabType.getCabImageUrl(ecoMode);
            if (Helper.isValid(imageUrl)) {
                Picasso.get().load(imageUrl).error(R.drawable.car_dummy).into(img_cab);
            } else {
                img_cab.setImageResource(R.drawable.car_dummy);
            }
            // Same pricing as the cab details: minimum charge floor, eco discount in eco mode.
            if (rideCharge != null) {
                txt_fare.setText(Helper.appendCurrency(rideCharge.calculateTotalForCab(cabType, ecoMode)));
            } else {
                txt_fare.setText(R.string.cab_fare_unknown);
            }
            baseView.setBackgroundResource(cabType.equals(selected) ? R.color.colorAccent : android.R.color.transparent);
            baseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionListener != null) {
                        selectionListener.onSelected(cabType, ecoMode);
                    }
                }
            });
            btn_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoListener != null) {
                        infoListener.onSelected(cabType, ecoMode);
                    }
                }
            });
        }
    }
}
