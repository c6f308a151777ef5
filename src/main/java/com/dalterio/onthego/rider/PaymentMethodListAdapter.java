/*
 * Supplies payment method rows to an AdapterView such as a Spinner. Both the closed view and the
 * drop-down entries are drawn with PaymentMethodAdapter.bindPaymentMethod. ArrayAdapter holds and
 * serves the items, and the selected method is matched by reference.
 */
package com.dalterio.onthego.rider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.PaymentMethod;

import java.util.List;

/**
 * Spinner adapter of payment methods, with the same rows as PaymentMethodAdapter.
 */
public class PaymentMethodListAdapter extends ArrayAdapter<PaymentMethod> {

    private PaymentMethod selected;

    /**
     * selected, when not null, is shown in bold.
     */
    public PaymentMethodListAdapter(Context context, List<PaymentMethod> list, PaymentMethod selected) {
        super(context, R.layout.item_payment_method, list);
        this.selected = selected;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled convertView is reused as is; bindPaymentMethod resets its text, typeface and
        // image, so nothing from its previous item remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_payment_method, parent, false);
        PaymentMethod method = getItem(position);
        PaymentMethodAdapter.bindPaymentMethod(row, method, method == selected);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Drop-down entries get the same layout and bold marking as the closed view.
        return getView(position, convertView, parent);
    }
}
