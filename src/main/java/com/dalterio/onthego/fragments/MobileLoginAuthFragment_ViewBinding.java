/*
 * Binds MobileLoginAuthFragment's view fields: the constructor finds each view by id in the given
 * layout and assigns it, and unbind clears them so the fragment no longer holds those views.
 */
package com.dalterio.onthego.fragments;

import android.helper.PhoneNumberEditText;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalterio.onthego.R;

public class MobileLoginAuthFragment_ViewBinding implements Unbinder {
  private MobileLoginAuthFragment target;

  @UiThread
  public MobileLoginAuthFragment_ViewBinding(MobileLoginAuthFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing or the view has
    // another type.
    target.txt_register = Utils.findRequiredViewAsType(source, R.id.txt_register, "field 'txt_register'", TextView.class);
    target.edit_contact = Utils.findRequiredViewAsType(source, R.id.edit_contact, "field 'edit_contact'", PhoneNumberEditText.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", Button.class);
    target.keep_signed_in = Utils.findRequiredViewAsType(source, R.id.keep_signed_in, "field 'keep_signed_in'", CheckBox.class);
    target.btn_env = Utils.findRequiredView(source, R.id.btn_env, "field 'btn_env'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MobileLoginAuthFragment target = this.target;
    // A second unbind call throws, since target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_register = null;
    target.edit_contact = null;
    target.btn_next = null;
    target.keep_signed_in = null;
    target.btn_env = null;
  }
}
