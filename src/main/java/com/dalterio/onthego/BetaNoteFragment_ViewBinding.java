/*
 * Fills BetaNoteFragment's close and get-started fields from a given view tree and clears them in
 * unbind, which throws if it is called twice.
 */
package com.dalterio.onthego;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BetaNoteFragment_ViewBinding implements Unbinder {
  private BetaNoteFragment target;

  @UiThread
  public BetaNoteFragment_ViewBinding(BetaNoteFragment target, View source) {
    this.target = target;

    // Both views are required, so a layout lacking either id fails here.
    target.btn_close = Utils.findRequiredView(source, R.id.btn_close, "field 'btn_close'");
    target.btn_get_started = Utils.findRequiredView(source, R.id.btn_get_started, "field 'btn_get_started'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BetaNoteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_close = null;
    target.btn_get_started = null;
  }
}
