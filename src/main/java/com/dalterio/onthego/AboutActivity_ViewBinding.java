/*
 * Performs the view lookups for AboutActivity's annotated fields. The constructors fill each field
 * from a view tree, and unbind clears them again. The single-argument constructor searches the
 * activity window's decor view. Every lookup is required, so a layout missing any of these ids
 * fails at bind time instead of leaving a null field.
 */
package com.dalterio.onthego;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.layout_contact = Utils.findRequiredView(source, R.id.layout_contact, "field 'layout_contact'");
    target.layout_address = Utils.findRequiredView(source, R.id.layout_address, "field 'layout_address'");
    target.layout_website = Utils.findRequiredView(source, R.id.layout_website, "field 'layout_website'");
    target.layout_email = Utils.findRequiredView(source, R.id.layout_email, "field 'layout_email'");
    target.txt_phone_number = Utils.findRequiredViewAsType(source, R.id.txt_phone_number, "field 'txt_phone_number'", TextView.class);
    target.txt_website = Utils.findRequiredViewAsType(source, R.id.txt_website, "field 'txt_website'", TextView.class);
    target.txt_email = Utils.findRequiredViewAsType(source, R.id.txt_email, "field 'txt_email'", TextView.class);
    target.txt_address = Utils.findRequiredViewAsType(source, R.id.txt_address, "field 'txt_address'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // Unbind may run only once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to these views after unbind.
    target.layout_contact = null;
    target.layout_address = null;
    target.layout_website = null;
    target.layout_email = null;
    target.txt_phone_number = null;
    target.txt_website = null;
    target.txt_email = null;
    target.txt_address = null;
  }
}
