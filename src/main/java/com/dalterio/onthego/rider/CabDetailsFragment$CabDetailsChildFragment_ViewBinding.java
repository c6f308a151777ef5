/*
 * Butter Knife binding for CabDetailsChildFragment. The constructor looks up each view by id in
 * the inflated layout and assigns it to the matching field, failing if a required view is missing
 * or has the wrong type. unbind nulls those same fields and drops the target, so it works once; a
 * second call throws IllegalStateException. CabDetailsChildFragment calls ButterKnife.bind in
 * onCreateView, which creates this binding.
 */
package com.dalterio.onthego.rider;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalterio.onthego.R;

public class CabDetailsFragment$CabDetailsChildFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; unbind sets it to null to mark the binding as cleared.
   */
  private CabDetailsFragment.CabDetailsChildFragment target;

  @UiThread
  public CabDetailsFragment$CabDetailsChildFragment_ViewBinding(
      CabDetailsFragment.CabDetailsChildFragment target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.imgCabDp = Utils.findRequiredViewAsType(source, R.id.img_cab_dp, "field 'imgCabDp'", ImageView.class);
    target.txtCabTitle = Utils.findRequiredViewAsType(source, R.id.txt_cab_title, "field 'txtCabTitle'", TextView.class);
    target.txtCabCapacity = Utils.findRequiredViewAsType(source, R.id.txt_cab_capacity, "field 'txtCabCapacity'", TextView.class);
    // The total row's views come from the generic ids title, desc and amount inside the child
    // layout.
    target.totalTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'totalTitle'", TextView.class);
    target.totalDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'totalDesc'", TextView.class);
    target.totalAmount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'totalAmount'", TextView.class);
    // btnSelect, sectionOffer and sectionDiscount are plain View fields, so no type is checked for
    // them.
    target.btnSelect = Utils.findRequiredView(source, R.id.btn_select, "field 'btnSelect'");
    target.sectionOffer = Utils.findRequiredView(source, R.id.section_offer, "field 'sectionOffer'");
    target.txtOfferTitle = Utils.findRequiredViewAsType(source, R.id.txt_offer_title, "field 'txtOfferTitle'", TextView.class);
    target.txtOfferDetails = Utils.findRequiredViewAsType(source, R.id.txt_offer_details, "field 'txtOfferDetails'", TextView.class);
    target.sectionDiscount = Utils.findRequiredView(source, R.id.section_discount, "field 'sectionDiscount'");
    target.subtotal_title = Utils.findRequiredViewAsType(source, R.id.subtotal_title, "field 'subtotal_title'", TextView.class);
    target.subtotal_desc = Utils.findRequiredViewAsType(source, R.id.subtotal_desc, "field 'subtotal_desc'", TextView.class);
    target.subtotal_amount = Utils.findRequiredViewAsType(source, R.id.subtotal_amount, "field 'subtotal_amount'", TextView.class);
    target.discount_title = Utils.findRequiredViewAsType(source, R.id.discount_title, "field 'discount_title'", TextView.class);
    target.discount_desc = Utils.findRequiredViewAsType(source, R.id.discount_desc, "field 'discount_desc'", TextView.class);
    target.discount_amount = Utils.findRequiredViewAsType(source, R.id.discount_amount, "field 'discount_amount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CabDetailsFragment.CabDetailsChildFragment target = this.target;
    // Guards against a second unbind, since the target field doubles as the bound flag.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, so the fragment keeps no reference to the old view
    // hierarchy.
    target.list = null;
    target.imgCabDp = null;
    target.txtCabTitle = null;
    target.txtCabCapacity = null;
    target.totalTitle = null;
    target.totalDesc = null;
    target.totalAmount = null;
    target.btnSelect = null;
    target.sectionOffer = null;
    target.txtOfferTitle = null;
    target.txtOfferDetails = null;
    target.sectionDiscount = null;
    target.subtotal_title = null;
    target.subtotal_desc = null;
    target.subtotal_amount = null;
    target.discount_title = null;
    target.discount_desc = null;
    target.discount_amount = null;
  }
}
