/*
 * Fills the three text fields of the compact route holder from its item view and nulls them on
 * unbind, which may be called only once.
 */
package com.dalterio.onthego.rider.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalterio.onthego.R;

public class AvailableRouteListAdapter$ViewHolderSingle_ViewBinding implements Unbinder {
  private AvailableRouteListAdapter.ViewHolderSingle target;

  @UiThread
  public AvailableRouteListAdapter$ViewHolderSingle_ViewBinding(
      AvailableRouteListAdapter.ViewHolderSingle target, View source) {
    this.target = target;

    // Each lookup throws if the inflated layout lacks that id, so the selected-route layout must
    // contain all three views.
    target.txt_index = Utils.findRequiredViewAsType(source, R.id.txt_index, "field 'txt_index'", TextView.class);
    target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
    target.txt_time = Utils.findRequiredViewAsType(source, R.id.txt_time, "field 'txt_time'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AvailableRouteListAdapter.ViewHolderSingle target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw.
    this.target = null;

    target.txt_index = null;
    target.txt_title = null;
    target.txt_time = null;
  }
}
