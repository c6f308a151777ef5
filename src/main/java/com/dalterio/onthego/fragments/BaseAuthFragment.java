/*
 * Base for sign-in screens: it requires the host activity to implement AuthCallback, holds that
 * callback only while attached, and lets debug builds recognise fixed test phone numbers.
 */
package com.dalterio.onthego.fragments;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dalterio.onthego.BuildConfig;
import com.dalterio.onthego.interfaces.AuthCallback;

public abstract class BaseAuthFragment extends BaseFragment {

    protected AuthCallback callback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Failing fast here lets subclasses use callback without type checks while attached.
        if (!(context instanceof AuthCallback))
            throw new RuntimeException(context.toString() + " must implement AuthCallback");

        callback = (AuthCallback)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        callback = null;
    }

    protected boolean isTestNumber(String phone) {
        if (phone != null && BuildConfig.DEBUG) { // test numbers count in debug builds only
            // The expected test digits depend on whether the application id contains driver.
            if(BuildConfig.APPLICATION_ID.contains("driver")){
                return phone.contains("1111111111");
            }
            return phone.contains("2222222222");
        }
        return false;
    }
}
