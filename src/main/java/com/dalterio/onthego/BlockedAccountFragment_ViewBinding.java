/*
 * Binds a BlockedAccountFragment's close and OK views from a root view into its fields, and clears
 * them on unbind.
 */
package com.dalterio.onthego;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BlockedAccountFragment_ViewBinding implements Unbinder {
  private BlockedAccountFragment target;

  @UiThread
  public BlockedAccountFragment_ViewBinding(BlockedAccountFragment target, View source) {
    this.target = target;

    target.btn_close = Utils.findRequiredView(source, R.id.btn_close, "field 'btn_close'");
    target.btn_ok = Utils.findRequiredView(source, R.id.btn_ok, "field 'btn_ok'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BlockedAccountFragment target = this.target;
    // Because target is cleared first, a second unbind call throws here, so each binding is
    // unbound once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_close = null;
    target.btn_ok = null;
  }
}
