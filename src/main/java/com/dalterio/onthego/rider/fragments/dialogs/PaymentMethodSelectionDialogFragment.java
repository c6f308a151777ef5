/*
 * Shows a list of payment methods in a title-less, full-width dialog and reports the user's choice
 * to a listener. newInstance puts a copy of the list and the add-new flag into the arguments
 * Bundle, and onCreate reads them back. onCreateView binds the views through ButterKnife, and
 * onViewCreated then wires the adapter and the add-new button. Picking an item calls the listener
 * and then dismisses, while the add-new button dismisses first and then calls the listener. With a
 * null listener the dialog still closes and the choice is dropped.
 */
package com.dalterio.onthego.rider.fragments.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.PaymentMethod;
import com.dalterio.onthego.interfaces.CommonSelectionListener;
import com.dalterio.onthego.rider.PaymentMethodAdapter;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodSelectionDialogFragment extends DialogFragment {

    private static final String ARG_PAYMENT_METHODS = "ARG_PAYMENT_METHODS";
    private static final String ARG_ALLOW_ADD_NEW = "ARG_ALLOW_ADD_NEW";

    @BindView(R.id.list)
    RecyclerView list;

    @BindView(R.id.btn_add_new)
    View btn_add_new;

    private List<PaymentMethod> paymentMethods;
    private boolean allowAddNew = false;
    private PaymentMethodSelectionListener listener;


    /**
     * The list and allowAddNew go through the arguments Bundle; the listener is a plain field. A
     * fragment recreated by the system takes its target fragment as the listener, if it is one.
     */
    public static PaymentMethodSelectionDialogFragment newInstance(List<PaymentMethod> paymentMethods, boolean allowAddNew, PaymentMethodSelectionListener listener){
        PaymentMethodSelectionDialogFragment paymentMethodSelectionDialogFragment = new PaymentMethodSelectionDialogFragment();
        Bundle args = new Bundle();
        // Copies into an ArrayList so the Bundle holds a Serializable list whatever List type the
        // caller passes; a null list throws a NullPointerException here.
        args.putSerializable(ARG_PAYMENT_METHODS, new ArrayList<>(paymentMethods));
        args.putBoolean(ARG_ALLOW_ADD_NEW, allowAddNew);
        paymentMethodSelectionDialogFragment.setArguments(args);
        paymentMethodSelectionDialogFragment.listener = listener;
        return paymentMethodSelectionDialogFragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; a fragment built with its plain constructor has
        // no arguments and fails on this line.
        paymentMethods = (List<PaymentMethod>) getArguments().getSerializable(ARG_PAYMENT_METHODS);
        allowAddNew = getArguments().getBoolean(ARG_ALLOW_ADD_NEW);
        if (listener == null && getTargetFragment() instanceof PaymentMethodSelectionListener) {
            listener = (PaymentMethodSelectionListener) getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_selection_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter calls onSelected for a tapped item, and the listener is told before the
        // dialog is dismissed.
        PaymentMethodAdapter paymentMethodAdapter = new PaymentMethodAdapter(paymentMethods, new CommonSelectionListener<PaymentMethod>(){
            @Override
            public void onSelected(PaymentMethod data) {
                if(listener!=null){
                    listener.onPaymentMethodSelected(data);
                }
                PaymentMethodSelectionDialogFragment.this.dismiss();
            }
        });

        list.setAdapter(paymentMethodAdapter);

        // When add-new is off, the button is GONE, so it takes no space and gets no click handler.
        if(allowAddNew){
            btn_add_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Here the dialog is dismissed before the listener is called, the reverse of
                    // the order used for a selected item.
                    PaymentMethodSelectionDialogFragment.this.dismiss();
                    if(listener!=null){
                        listener.onAddNewPaymentMethodRequested();
                    }
                }
            });
            btn_add_new.setVisibility(View.VISIBLE);
        }
        else{
            btn_add_new.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before the dialog's content is set, so it is done
        // here, before the fragment's view is attached to the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        window.getAttributes();
        // Replaces the default window background with a transparent one and stretches the width to
        // the parent while the height follows the content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

   @Override
    public void onStart(){
       super.onStart();
        // Applies the same width and height again each time the dialog starts; getDialog() is null
        // when the fragment is not shown as a dialog, so that case is skipped.
        Dialog d = getDialog();
        if (d != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            d.getWindow().setLayout(width, height);
        }
    }


    /**
     * Both callbacks are made from click handlers in this dialog, so they arrive on the UI thread.
     */
    public interface PaymentMethodSelectionListener{
        public void onPaymentMethodSelected(PaymentMethod paymentMethod);
        public void onAddNewPaymentMethodRequested();
    }

}
