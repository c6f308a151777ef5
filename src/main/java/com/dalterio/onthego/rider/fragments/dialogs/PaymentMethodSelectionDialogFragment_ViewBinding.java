/*
 * Binds the two views of PaymentMethodSelectionDialogFragment from an inflated layout and clears
 * them again. The constructor looks up each id in source and fails if a view is missing, and
 * unbind drops the references. unbind may run only once per binding, because a second call throws
 * IllegalStateException.
 */
package com.dalterio.onthego.rider.fragments.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalterio.onthego.R;

public class PaymentMethodSelectionDialogFragment_ViewBinding implements Unbinder {
  private PaymentMethodSelectionDialogFragment target;

  @UiThread
  public PaymentMethodSelectionDialogFragment_ViewBinding(PaymentMethodSelectionDialogFragment target,
      View source) {
    this.target = target;

    // This call also checks that the view found is a RecyclerView and fails with the field name if
    // it is not.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.btn_add_new = Utils.findRequiredView(source, R.id.btn_add_new, "field 'btn_add_new'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentMethodSelectionDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.btn_add_new = null;
  }
}
