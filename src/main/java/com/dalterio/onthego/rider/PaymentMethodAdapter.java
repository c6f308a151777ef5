/*
 * Shows payment methods in a RecyclerView and passes a tapped row's method to the listener. Rows
 * are drawn by the static bindPaymentMethod, so the spinner adapter in this package draws
 * identical rows. The add and remove methods change the caller's list and then notify the view.
 * Changes made to that list elsewhere are not reported to the RecyclerView.
 */
package com.dalterio.onthego.rider;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.PaymentMethod;
import com.dalterio.onthego.interfaces.CommonSelectionListener;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists payment methods (card image and visible number); tapping a row reports it. The list passed
 * in is kept by reference and changed by the add and remove methods.
 */
public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.ItemViewHolder> {

    private List<PaymentMethod> list;
    /**
     * Compared with == in onBindViewHolder, so only this same object is drawn bold, not an equal
     * copy; null marks no row.
     */
    private PaymentMethod selected;
    private CommonSelectionListener<PaymentMethod> mListener;

    public PaymentMethodAdapter(List<PaymentMethod> list, CommonSelectionListener<PaymentMethod> listener) {
        this(list, null, listener);
    }

    /**
     * selected, when not null, is shown in bold.
     */
    public PaymentMethodAdapter(List<PaymentMethod> list, PaymentMethod selected, CommonSelectionListener<PaymentMethod> listener) {
        this.list = list;
        this.selected = selected;
        this.mListener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_method, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The final local is captured by the click listener, and each bind replaces that listener,
        // so a recycled row never reports the item it showed before.
        final PaymentMethod method = list.get(position);
        bindPaymentMethod(holder.itemView, method, method == selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps on a row do nothing.
                if (mListener != null) {
                    mListener.onSelected(method);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void addItems(List<PaymentMethod> items) {
        // The appended range isn't reported, so notifyDataSetChanged rebinds every row.
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(PaymentMethod item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(PaymentMethod item) {
        // indexOf matches by PaymentMethod.equals, so the first equal item is removed; an item not
        // found returns -1 and nothing changes.
        int position = list.indexOf(item);
        if (position >= 0) {
            list.remove(position);
            // Only the removed slot is notified. Rows below it shift up without rebinding, but
            // their click listeners hold the method object, not a position, so they still report
            // the right item.
            notifyItemRemoved(position);
        }
    }

    /**
     * Fills an item_payment_method row; PaymentMethodListAdapter uses it too.
     */
    static void bindPaymentMethod(View row, PaymentMethod method, boolean isSelected) {
        TextView txt_number = row.findViewById(R.id.txt_number);
        ImageView img_card = row.findViewById(R.id.img_card);
        txt_number.setText(method.getVisibleNumber());
        // The typeface is set in both cases because rows are reused; setting only bold would leave
        // a recycled row bold for an unselected method.
        txt_number.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        // When Helper.isValid accepts the URL, Picasso loads it and falls back to the default card
        // icon on error. Otherwise that icon is set directly.
        if (Helper.isValid(method.getImageUrl())) {
            Picasso.get().load(method.getImageUrl()).error(R.drawable.ic_vc_card_tinted).into(img_card);
        } else {
            img_card.setImageResource(R.drawable.ic_vc_card_tinted);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View v) {
            super(v);
        }
    }
}
