/*
 * Dialog with one phone number field, bound by ButterKnife in onCreateView. The field is prefilled
 * in onViewCreated, which runs after binding. onSubmitClick checks the field before anything
 * leaves the dialog.
 */
package com.dalterio.onthego.rider;

import android.helper.PhoneNumberEditText;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.Rider;

/**
 * Asks for the contact number to use for this ride. A valid number goes to the listener and closes
 * the dialog; the rider's stored contact is not changed.
 */
public class UpdateContactDialogFragment extends DialogFragment {

    @BindView(R.id.edit_contact)
    PhoneNumberEditText edit_contact;

    /**
     * Set only through newInstance and held in a plain field, so it can be null; submit checks for
     * that.
     */
    private DismissListener listener;

    public static UpdateContactDialogFragment newInstance(DismissListener listener) {
        UpdateContactDialogFragment fragment = new UpdateContactDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_contact_dialog, container, false);
        // Binding must happen here, before onViewCreated uses edit_contact.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        edit_contact.setPhoneNumber(Rider.getCurrentRider().getContact());
    }

    void onSubmitClick() {
        // An invalid number returns silently: the dialog stays open and the listener is not
        // called.
        if (!edit_contact.isValid())
            return;
        if (listener != null) {
            listener.onDismissed(edit_contact.getPhoneNumber());
        }
        // Reached for every valid number, even with no listener, so a valid submit always closes
        // the dialog.
        dismiss();
    }

    public interface DismissListener {
        void onDismissed(String updatedContact);
    }
}
