/*
 * Base RecyclerView adapter that places an optional header row before and an optional footer row
 * after a subclass's item list. Position 0 belongs to the header when one is set and the last
 * position to the footer, so every list index is shifted by one when a header is present. Header
 * and footer views are bound into a FrameLayout holder created here, while item rows come from the
 * subclass's getItemViewHolder. The add, remove and replace helpers change the subclass's list and
 * send the matching RecyclerView notification with the same offset.
 */
package com.dalterio.onthego.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

@SuppressWarnings({"unused", "unchecked"})
public abstract class GenericAdapter extends RecyclerView.Adapter<GenericAdapter.BaseViewHolder> {
    // Negative view types are reserved for header and footer, and every item row reports type 0,
    // so subclasses receive 0 in getItemViewHolder.
    public static final int ITEM_HEADER = -1;
    public static final int ITEM_FOOTER = -2;
    public static final int ITEM_ENTITY = 0;

    // Only these views are held here; the item data stays in the list that getItems returns.
    private View headerView = null;
    private View footerView = null;

    /* Header and Footer */
    @Nullable
    public View getHeaderView() {
        return headerView;
    }

    @Nullable
    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(@Nullable View footerView) {
        this.footerView = footerView;
    }

    public void setHeaderView(@Nullable View headerView) {
        this.headerView = headerView;
    }

    public abstract BaseViewHolder getItemViewHolder(ViewGroup parent, int viewType);
    public abstract List getItems();

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_FOOTER:
            // Header and footer share one holder class, a full-width FrameLayout that wraps its
            // content height, filled in by bind.
            case ITEM_HEADER: {
                FrameLayout frameLayout = new FrameLayout(parent.getContext());
                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                frameLayout.setLayoutParams(param);
                return new HeaderFooterViewHolder(frameLayout);
            }

            case ITEM_ENTITY:
            // Item rows always arrive here as ITEM_ENTITY, because getItemViewType never returns
            // any other value for them.
            default:
                return getItemViewHolder(parent, viewType);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case ITEM_HEADER: {
                holder.bind(headerView);
                break;
            }
            case ITEM_FOOTER: {
                holder.bind(footerView);
                break;
            }
            default: {
                if(headerView!=null){
                    // With a header, 3 items and a footer there are 5 positions, and position 2
                    // binds the item at list index 1.
                    position = position -1;
                }
                holder.bind(getItems().get(position));
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for each of the header and footer that are set.
        int count = getItems().size();
        if(headerView!=null){
            count = count + 1;
        }
        if(footerView!=null){
            count = count + 1;
        }
        return count;
    }

    public int getObjectItemCount() {
        return getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView!=null && position == 0) {
            return ITEM_HEADER;
        } else if (footerView!=null && position == getItemCount() - 1) {
            return ITEM_FOOTER;
        }
        return ITEM_ENTITY;
    }

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(Object item);
    }

    class HeaderFooterViewHolder extends BaseViewHolder {
        /**
         * itemView is always the FrameLayout built in onCreateViewHolder, so this cast holds.
         */
        FrameLayout base = (FrameLayout) itemView;

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object item) {
            View view = (View) item;

            // Clearing first means a recycled frame only ever shows the one view being bound.
            base.removeAllViews();
            base.addView(view);
        }
    }

    public void removeItem(Object object) {
        int index = getItems().indexOf(object);
        if(index>=0){
            getItems().remove(object);
            // Removes the first element equal to the object and reports its adapter position,
            // shifted past the header if there is one.
            notifyItemRemoved(headerView != null ? index + 1 : index);
        }
    }

    public void replaceItems(List objects) {
        getItems().clear();
        addItems(objects);
    }

    public void notifyItemChanged(Object object) {
        int index = getItems().indexOf(object);
        if(index >= 0) {
            // Puts the given instance into the slot of the first equal element, so an updated copy
            // that is equal by equals replaces the old one before the row is refreshed.
            getItems().set(index, object);
            notifyItemChanged(headerView != null ? index + 1 : index);
        }
    }

    public void addItem(Object object) {
        int index = getItems().size();
        getItems().add(object);
        notifyItemInserted(headerView != null ? index + 1 : index);
    }

    public void addItem(int position, Object object) {
        // A position past the end is clamped so the object is appended instead of causing an
        // out-of-range insert.
        if(position > getItems().size() ) {
            position = getItems().size();
        }
        getItems().add(position, object);
        // Refreshes the whole list instead of one insert notification, so no header offset is
        // needed here.
        notifyDataSetChanged();
    }

    public void addItems(List objects) {
        getItems().addAll(objects);
        notifyDataSetChanged();
    }
}
