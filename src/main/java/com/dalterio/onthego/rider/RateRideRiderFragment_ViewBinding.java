/*
 * Connects the views of RateRideRiderFragment's inflated layout to its fields and later clears
 * them. The constructor looks up each view by id and assigns it to the matching fragment field.
 * findRequiredViewAsType throws when a view is missing or has the wrong type, and its message
 * names the field. unbind nulls the same fields and can succeed only once, because it clears
 * target first.
 */
package com.dalterio.onthego.rider;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalterio.onthego.R;

public class RateRideRiderFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; it also serves as the check that unbinding has not
   * happened yet.
   */
  private RateRideRiderFragment target;

  @UiThread
  public RateRideRiderFragment_ViewBinding(RateRideRiderFragment target, View source) {
    this.target = target;

    target.rating_overall = Utils.findRequiredViewAsType(source, R.id.rating_overall, "field 'rating_overall'", RatingBar.class);
    target.driver_name = Utils.findRequiredViewAsType(source, R.id.name, "field 'driver_name'", TextView.class);
    target.ride_fare = Utils.findRequiredViewAsType(source, R.id.fare, "field 'ride_fare'", TextView.class);
    target.ride_time = Utils.findRequiredViewAsType(source, R.id.ride_time, "field 'ride_time'", TextView.class);
    target.txt_from = Utils.findRequiredViewAsType(source, R.id.txt_from, "field 'txt_from'", TextView.class);
    target.txt_tip_title = Utils.findRequiredViewAsType(source, R.id.txt_tip_title, "field 'txt_tip_title'", TextView.class);
    target.txt_to = Utils.findRequiredViewAsType(source, R.id.txt_to, "field 'txt_to'", TextView.class);
    target.img_driver = Utils.findRequiredViewAsType(source, R.id.img, "field 'img_driver'", ImageView.class);
    target.txt_review = Utils.findRequiredViewAsType(source, R.id.txt_review, "field 'txt_review'", EditText.class);

    target.section_review = Utils.findRequiredViewAsType(source, R.id.section_review, "field 'section_review'", FrameLayout.class);
    target.btn_done = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'btn_done'", Button.class);
    target.txt_currency = Utils.findRequiredViewAsType(source, R.id.txt_currency, "field 'txt_currency'", TextView.class);
    target.txt_tip_amount = Utils.findRequiredViewAsType(source, R.id.txt_tip_amount, "field 'txt_tip_amount'", EditText.class);
    target.btn_add_tip = Utils.findRequiredViewAsType(source, R.id.btn_add_tip, "field 'btn_add_tip'", Button.class);
    target.switch_review = Utils.findRequiredViewAsType(source, R.id.switch_review, "field 'switch_review'", Switch.class);

  }

  @Override
  @CallSuper
  public void unbind() {
    RateRideRiderFragment target = this.target;
    // A second call to unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field assigned in the constructor is nulled here, so a view added there must also be
    // cleared here.
    target.rating_overall = null;
    target.driver_name = null;
    target.ride_fare = null;
    target.ride_time = null;
    target.txt_from = null;
    target.txt_tip_title = null;
    target.txt_to = null;
    target.img_driver = null;
    target.txt_review = null;

    target.section_review = null;
    target.btn_done = null;
    target.txt_currency = null;
    target.txt_tip_amount = null;
    target.btn_add_tip = null;
    target.switch_review = null;
  }
}
