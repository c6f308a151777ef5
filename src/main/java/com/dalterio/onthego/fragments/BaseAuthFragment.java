package com.dalterio.onthego.fragments;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dalterio.onthego.interfaces.AuthCallback;

public abstract class BaseAuthFragment extends BaseFragment {

    protected AuthCallback callback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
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
        if (phone != null) {
            if("com.rideonthego.otto.rider".contains("driver")){
                return phone.contains("1111111111");
            }
            return phone.contains("2222222222");
        }
        return false;
    }
}
