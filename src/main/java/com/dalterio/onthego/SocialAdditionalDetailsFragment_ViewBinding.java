/*
 * Generated ButterKnife binding: the constructor looks up each bound view by id in source and
 * assigns it to the matching fragment field, and unbind clears those fields again.
 */
package com.dalterio.onthego;

import android.helper.PhoneNumberEditText;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SocialAdditionalDetailsFragment_ViewBinding implements Unbinder {
  private SocialAdditionalDetailsFragment target;

  @UiThread
  public SocialAdditionalDetailsFragment_ViewBinding(SocialAdditionalDetailsFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is absent or the view has
    // the wrong type; the quoted string names the field in that message.
    target.btn_proceed = Utils.findRequiredViewAsType(source, R.id.btn_proceed, "field 'btn_proceed'", Button.class);
    target.btn_close = Utils.findRequiredView(source, R.id.btn_close, "field 'btn_close'");
    target.txt_email = Utils.findRequiredViewAsType(source, R.id.txt_email, "field 'txt_email'", EditText.class);
    target.txt_contact = Utils.findRequiredViewAsType(source, R.id.txt_contact, "field 'txt_contact'", PhoneNumberEditText.class);
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SocialAdditionalDetailsFragment target = this.target;
    // Clearing target before the fields are nulled makes a second unbind throw instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_proceed = null;
    target.btn_close = null;
    target.txt_email = null;
    target.txt_contact = null;
    target.progress = null;
  }
}
