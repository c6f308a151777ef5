/*
 * Binds the eleven @BindView fields of RateRideDriverFragment to views in the inflated layout, and
 * unbind clears them again. The constructor looks up each id in source, checks that the view has
 * the expected class, and fails when the view is missing or of a different class. unbind may run
 * only once.
 */
package com.dalterio.onthego;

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

public class RateRideDriverFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null means the bindings have already been cleared.
   */
  private RateRideDriverFragment target;

  @UiThread
  public RateRideDriverFragment_ViewBinding(RateRideDriverFragment target, View source) {
    this.target = target;

    target.rating_overall = Utils.findRequiredViewAsType(source, R.id.rating_overall, "field 'rating_overall'", RatingBar.class);
    // The field names differ from the ids here: rider_name is bound to R.id.name and img_rider to
    // R.id.img.
    target.rider_name = Utils.findRequiredViewAsType(source, R.id.name, "field 'rider_name'", TextView.class);
    target.ride_fare = Utils.findRequiredViewAsType(source, R.id.fare, "field 'ride_fare'", TextView.class);
    target.ride_time = Utils.findRequiredViewAsType(source, R.id.ride_time, "field 'ride_time'", TextView.class);
    target.txt_from = Utils.findRequiredViewAsType(source, R.id.txt_from, "field 'txt_from'", TextView.class);
    target.txt_to = Utils.findRequiredViewAsType(source, R.id.txt_to, "field 'txt_to'", TextView.class);
    target.img_rider = Utils.findRequiredViewAsType(source, R.id.img, "field 'img_rider'", ImageView.class);
    target.switch_review = Utils.findRequiredViewAsType(source, R.id.switch_review, "field 'switch_review'", Switch.class);
    target.txt_review = Utils.findRequiredViewAsType(source, R.id.txt_review, "field 'txt_review'", EditText.class);
    target.section_review = Utils.findRequiredViewAsType(source, R.id.section_review, "field 'section_review'", FrameLayout.class);
    target.btn_submit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btn_submit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RateRideDriverFragment target = this.target;
    // A second call to unbind throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is set to null so the fragment holds no views after its view is gone.
    target.rating_overall = null;
    target.rider_name = null;
    target.ride_fare = null;
    target.ride_time = null;
    target.txt_from = null;
    target.txt_to = null;
    target.img_rider = null;
    target.switch_review = null;
    target.txt_review = null;
    target.section_review = null;
    target.btn_submit = null;
  }
}
