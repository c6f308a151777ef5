/*
 * A dialog that cannot be cancelled and asks a social-login user for an email address and a phone
 * number before going on. newInstance stores the flag and user in the arguments; onCreate reads
 * them back and, when no listener was set, uses the host activity if it implements Listener.
 * onViewCreated prefills both fields from the user. Proceed checks the input, writes it back into
 * that same user object, reports it to the listener and dismisses. Close dismisses without calling
 * the listener.
 */
package com.dalterio.onthego;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.helper.PhoneNumberEditText;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalterio.onthego.entities.SimpleSocialUser;

public class SocialAdditionalDetailsFragment  extends DialogFragment {

    /**
     * Read from the arguments in onCreate; nothing else in this class reads it.
     */
    private boolean isRiderApp;
    private SimpleSocialUser user;
    /**
     * Set directly by newInstance, so it is lost when the fragment is recreated; onCreate then
     * falls back to the activity.
     */
    Listener listener;

    @BindView(R.id.btn_proceed)
    Button btn_proceed;

    @BindView(R.id.btn_close)
    View btn_close;

    @BindView(R.id.txt_email)
    EditText txt_email;

    @BindView(R.id.txt_contact)
    PhoneNumberEditText txt_contact;

    @BindView(R.id.progress)
    View progress;

    /**
     * Called with the user object taken from the arguments, its email and contact replaced by the
     * values that passed the checks.
     */
    public interface Listener{
        void onDetailsUpdated(SimpleSocialUser user);
    }

    /**
     * user must be non-null because onViewCreated reads its fields directly. The values are kept
     * in the arguments Bundle, so they survive recreation; the listener is then the host's.
     */
    public static SocialAdditionalDetailsFragment newInstance(boolean isRiderApp, SimpleSocialUser user, Listener listener) {
        SocialAdditionalDetailsFragment fragment = new SocialAdditionalDetailsFragment();
        Bundle args = new Bundle();
        args.putBoolean("isRiderApp", isRiderApp);
        args.putSerializable("user", user);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Disable the Title
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        window.getAttributes();
        // A transparent window background lets the inflated layout draw its own background, and
        // the width is stretched to the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        // getDialog() returns null when the DialogFragment is not shown as a dialog, so the sizing
        // is skipped in that case.
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not dismiss, so the dialog ends only through Proceed
        // or Close.
        setCancelable(false);
        if (getArguments() != null) {
            isRiderApp = getArguments().getBoolean("isRiderApp");
            user = (SimpleSocialUser) getArguments().getSerializable("user");
        }
        // Runs only when newInstance supplied no listener, which includes every recreation; a host
        // that does not implement Listener leaves it null, and Proceed then just dismisses.
        if (listener == null && getActivity() instanceof Listener) {
            listener = (Listener) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_additional_details, container, false);
        // Fills the @BindView fields through the generated binding; onViewCreated relies on them
        // being set.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each field is prefilled only when Helper.isValid accepts the stored value, so the user's
        // values are not copied in as they are.
        if(Helper.isValid(user.email)){
            txt_email.setText(user.email);
        }

        if(Helper.isValid(user.contact)){
            txt_contact.setPhoneNumber(user.contact);
        }

        progress.setVisibility(View.GONE);

        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String  emailStr = txt_email.getText().toString();
                // Only emptiness is checked for the email; any non-empty text is accepted.
                if (TextUtils.isEmpty(emailStr)) {
                    txt_email.setError(getString(R.string.error_field_required));
                    txt_email.requestFocus();
                    return;
                }
                // An invalid number returns without setting an error here, so any feedback has to
                // come from PhoneNumberEditText itself.
                if (!txt_contact.isValid()) {
                    return;
                }
                // The user object is changed in place before the listener is called, so the caller
                // sees the new values even if it kept its own reference.
                user.email = emailStr;
                user.contact = txt_contact.getPhoneNumber();
                if(listener!=null){
                    listener.onDetailsUpdated(user);
                }

                dismiss();
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
