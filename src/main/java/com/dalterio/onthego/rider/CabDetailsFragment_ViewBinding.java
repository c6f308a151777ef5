package com.dalterio.onthego.rider;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalterio.onthego.R;
import com.dalterio.onthego.utils.WrapContentHeightViewPager;
import com.google.android.material.tabs.TabLayout;

public class CabDetailsFragment_ViewBinding implements Unbinder {
  private CabDetailsFragment target;

  @UiThread
  public CabDetailsFragment_ViewBinding(CabDetailsFragment target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", WrapContentHeightViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.btnClose = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CabDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.tabs = null;
    target.btnClose = null;
  }
}
