/*
 * Links the views of the registration layout to the NewRegistrationFragment fields by id and
 * clears those fields on unbind. findRequiredViewAsType fails when a view with the id is absent or
 * of another type, and the quoted string names the field in that error.
 */
package com.dalterio.onthego.fragments;

import android.helper.PhoneNumberEditText;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalterio.onthego.R;

public class NewRegistrationFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so null means the bindings are already cleared.
   */
  private NewRegistrationFragment target;

  @UiThread
  public NewRegistrationFragment_ViewBinding(NewRegistrationFragment target, View source) {
    this.target = target;

    target.dp = Utils.findRequiredViewAsType(source, R.id.dp, "field 'dp'", ImageView.class);
    target.edit_name = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'edit_name'", EditText.class);
    target.edit_email = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'edit_email'", EditText.class);
    target.edit_contact = Utils.findRequiredViewAsType(source, R.id.edit_contact, "field 'edit_contact'", PhoneNumberEditText.class);
    target.txt_accept_tnc = Utils.findRequiredViewAsType(source, R.id.txt_accept_tnc, "field 'txt_accept_tnc'", TextView.class);
    target.txt_accept_pp = Utils.findRequiredViewAsType(source, R.id.txt_accept_pp, "field 'txt_accept_pp'", TextView.class);
    target.chk_tnc = Utils.findRequiredViewAsType(source, R.id.chk_tnc, "field 'chk_tnc'", CheckBox.class);
    target.chk_pp = Utils.findRequiredViewAsType(source, R.id.chk_pp, "field 'chk_pp'", CheckBox.class);
    target.txt_signin = Utils.findRequiredViewAsType(source, R.id.txt_signin, "field 'txt_signin'", TextView.class);
    target.btn_register = Utils.findRequiredViewAsType(source, R.id.btn_register, "field 'btn_register'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewRegistrationFragment target = this.target;
    // A second unbind throws instead of quietly nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field stops the fragment from holding views after its view is destroyed.
    target.dp = null;
    target.edit_name = null;
    target.edit_email = null;
    target.edit_contact = null;
    target.txt_accept_tnc = null;
    target.txt_accept_pp = null;
    target.chk_tnc = null;
    target.chk_pp = null;
    target.txt_signin = null;
    target.btn_register = null;
  }
}
