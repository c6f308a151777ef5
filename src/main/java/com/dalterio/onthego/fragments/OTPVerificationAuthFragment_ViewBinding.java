/*
 * Links the pin_layout view to the fragment's pinLayout field and clears it on unbind, failing
 * when the view is absent or of another type.
 */
package com.dalterio.onthego.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.poovam.pinedittextfield.SquarePinField;
import com.dalterio.onthego.R;

public class OTPVerificationAuthFragment_ViewBinding implements Unbinder {
  private OTPVerificationAuthFragment target;

  @UiThread
  public OTPVerificationAuthFragment_ViewBinding(OTPVerificationAuthFragment target,
      View source) {
    this.target = target;

    target.pinLayout = Utils.findRequiredViewAsType(source, R.id.pin_layout, "field 'pinLayout'", SquarePinField.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OTPVerificationAuthFragment target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pinLayout = null;
  }
}
