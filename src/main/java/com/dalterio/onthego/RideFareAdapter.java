/*
 * Binds a caller-owned list of RecentLocation items to rows inflated from item_ride_fare. addItems
 * and removeItem change that same list in place and then notify the RecyclerView, so the caller's
 * list and the rows stay in step. The view holder keeps the row's root view.
 */
package com.dalterio.onthego;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalterio.onthego.entities.RecentLocation;

import java.util.List;

public class RideFareAdapter extends RecyclerView.Adapter<RideFareAdapter.ItemViewHolder> {

    /**
     * Raw list: onBindViewHolder casts each element to RecentLocation, so other element types fail
     * only when their row is bound.
     */
    private List list;
    private SelectionListener mListener;

    public RideFareAdapter(List list, SelectionListener mListener) {
        this.list = list;
        this.mListener = mListener;
    }

    @Override
    public RideFareAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ride_fare, parent, false);
        return new RideFareAdapter.ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind((RecentLocation)list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Notifies a full data-set change rather than an inserted range, so every visible row is
     * rebound.
     */
    public void addItems(List items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void removeItem(Object item){
        // indexOf returns -1 for an item that is not present, which the check below turns into a
        // no-op; otherwise the first equal element is removed by index.
        int position = list.indexOf(item);
        if(position >= 0){
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    public interface SelectionListener{
        public void onSelected(RecentLocation location);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{
        View baseView;
        FloatingActionButton btn_retry;
        TextView text_destination;

        public ItemViewHolder(View v) {
            super(v);
            baseView = v;
        }

        public void bind(final RecentLocation location){

        }
    }

}
