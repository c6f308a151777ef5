/*
 * A screen for sending a test SMS to a phone number. Each onStart restores the last number and
 * text from the default SharedPreferences. A send saves both first, swaps the Send button for a
 * progress view and calls Helper.sendSimpleSMSMessage, whose callbacks show a toast and bring the
 * button back. The Send button and the editor action on the content field both lead to
 * handleSendAction.
 */
package com.dalterio.onthego;

import android.content.SharedPreferences;
import android.helper.PhoneNumberEditText;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.dalterio.onthego.utils.TaskListener;

public class TestMessageSMSActivity extends AppCompatActivity {

    @BindView(R.id.edt_to)
    PhoneNumberEditText edt_to;
    @BindView(R.id.edt_content)
    EditText edt_content;
    @BindView(R.id.btn_send)
    View btn_send;
    @BindView(R.id.progress)
    View progress;

    /**
     * Default shared preferences, set in onCreate before onStart reads them in refreshUI.
     */
    SharedPreferences preference;

    private static final String PREF_LAST_RECIPIENT_NUMBER = "pref_last_recipient_number";
    private static final String PREF_LAST_MESSAGE_CONTENT = "pref_last_message_content";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_message_sms);
        ButterKnife.bind(this);
        preference = PreferenceManager.getDefaultSharedPreferences(this);
        // Starts with the Send button showing and the progress view hidden.
        hideProgress();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading in onStart means text edited but not sent is replaced by the saved values
        // whenever the screen starts again.
        refreshUI();
    }

    @OnEditorAction(R.id.edt_content)
    public boolean handleSendTextClick() {
        // A send in progress hides the button; the editor path waits for it as well.
        if (progress.getVisibility() != View.VISIBLE)
            handleSendAction();
        // Returning true consumes the editor action whether or not a send began.
        return true;
    }


    @OnClick(R.id.btn_send)
    public void handleSendAction(){
        // An invalid number does nothing here; content that Helper.isValid rejects is replaced by
        // a fixed test text.
        if(edt_to.isValid()){
            if(Helper.isValid(edt_content.getText())){
                sendSMS(edt_to.getPhoneNumber(), edt_content.getText().toString());
            }else {
                sendSMS(edt_to.getPhoneNumber(), "Test Message from RideOTG");
            }
        }
    }

    private void refreshUI() {
        edt_to.setPhoneNumber(preference.getString(PREF_LAST_RECIPIENT_NUMBER, ""));
        edt_content.setText(preference.getString(PREF_LAST_MESSAGE_CONTENT, ""));
    }

    private void showProgress(){
        progress.setVisibility(View.VISIBLE);
        btn_send.setVisibility(View.GONE);
    }

    private void hideProgress(){
        progress.setVisibility(View.GONE);
        btn_send.setVisibility(View.VISIBLE);
    }

    private void sendSMS(final String number, final String content){
        System.out.println("------ sendSMS:["+number+"] called ------");

        // Saved before the send, so the last attempt is restored on the next start even if the
        // send fails.
        saveSMSTrial(number, content);
        showProgress();
        // All three callbacks call hideProgress, so the Send button comes back whatever the
        // outcome.
        Helper.sendSimpleSMSMessage(number, content, new TaskListener() {
            @Override
            public void onTaskDone(Object data) {
                Helper.showSuccessToast(getActivity(), "SMS Sent");
                hideProgress();
            }

            @Override
            public void onTaskFailed(String message) {
                Helper.showErrorToast(getActivity(), "Unable to send SMS", message);
                hideProgress();
            }

            @Override
            public void onConnectionError() {
                Helper.showErrorToast(getActivity());
                hideProgress();
            }
        });
    }

    private void saveSMSTrial(final String number, final String content){
        preference.edit().putString(PREF_LAST_RECIPIENT_NUMBER, number)
                .putString(PREF_LAST_MESSAGE_CONTENT, content).apply();
    }

    /**
     * Lets the anonymous callbacks pass this activity where Helper expects one.
     */
    private AppCompatActivity getActivity(){
        return this;
    }
}
