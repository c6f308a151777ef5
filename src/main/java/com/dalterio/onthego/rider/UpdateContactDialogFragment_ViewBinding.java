/*
 * Binds the fragment's phone field and submit button from an inflated view, routing submit clicks
 * through a debouncing listener to onSubmitClick; unbind reverses this and may run only once.
 */
package com.dalterio.onthego.rider;

import android.helper.PhoneNumberEditText;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalterio.onthego.R;

public class UpdateContactDialogFragment_ViewBinding implements Unbinder {
  private UpdateContactDialogFragment target;

  /**
   * Held so unbind can detach the click listener from the submit button.
   */
  private View view7f0900c2;

  @UiThread
  public UpdateContactDialogFragment_ViewBinding(final UpdateContactDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // A required lookup throws if the layout lacks the id, naming the field or method in its
    // message.
    target.edit_contact = Utils.findRequiredViewAsType(source, R.id.edit_contact, "field 'edit_contact'", PhoneNumberEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onSubmitClick'");
    view7f0900c2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSubmitClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateContactDialogFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_contact = null;

    view7f0900c2.setOnClickListener(null);
    view7f0900c2 = null;
  }
}
