/*
 * Fills the five text fields of the full route holder, including the label and warning views, from
 * its item view, and nulls them again on unbind so the holder keeps no views.
 */
package com.dalterio.onthego.rider.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalterio.onthego.R;

public class AvailableRouteListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AvailableRouteListAdapter.ViewHolder target;

  @UiThread
  public AvailableRouteListAdapter$ViewHolder_ViewBinding(AvailableRouteListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.txt_index = Utils.findRequiredViewAsType(source, R.id.txt_index, "field 'txt_index'", TextView.class);
    target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
    target.txt_time = Utils.findRequiredViewAsType(source, R.id.txt_time, "field 'txt_time'", TextView.class);
    // The row layout must also provide txt_lable and txt_warning, since both list rows and
    // dropdown rows bind through this class.
    target.txt_lable = Utils.findRequiredViewAsType(source, R.id.txt_lable, "field 'txt_lable'", TextView.class);
    target.txt_warning = Utils.findRequiredViewAsType(source, R.id.txt_warning, "field 'txt_warning'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AvailableRouteListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of nulling fields twice.
    this.target = null;

    target.txt_index = null;
    target.txt_title = null;
    target.txt_time = null;
    target.txt_lable = null;
    target.txt_warning = null;
  }
}
