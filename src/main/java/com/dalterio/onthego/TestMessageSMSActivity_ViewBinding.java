/*
 * Generated ButterKnife binding for the SMS test screen. It assigns the four view fields, sends
 * editor actions on the content field to handleSendTextClick and clicks on Send to
 * handleSendAction. It keeps its own references to those two views so unbind can remove their
 * listeners after the activity's fields are nulled.
 */
package com.dalterio.onthego;

import android.helper.PhoneNumberEditText;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TestMessageSMSActivity_ViewBinding implements Unbinder {
  private TestMessageSMSActivity target;

  private View edtContentView;

  private View btnSendView;

  @UiThread
  public TestMessageSMSActivity_ViewBinding(TestMessageSMSActivity target) {
    // Uses the window's decor view as the search root, so any view in the content layout is found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestMessageSMSActivity_ViewBinding(final TestMessageSMSActivity target, View source) {
    this.target = target;

    View view;
    target.edt_to = Utils.findRequiredViewAsType(source, R.id.edt_to, "field 'edt_to'", PhoneNumberEditText.class);
    view = Utils.findRequiredView(source, R.id.edt_content, "field 'edt_content' and method 'handleSendTextClick'");
    target.edt_content = Utils.castView(view, R.id.edt_content, "field 'edt_content'", EditText.class);
    edtContentView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The handler's return value is passed through, so the field's editor action counts as
        // consumed whenever handleSendTextClick returns true.
        return target.handleSendTextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btn_send' and method 'handleSendAction'");
    target.btn_send = view;
    btnSendView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a double
    // tap does not call handleSendAction twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSendAction();
      }
    });
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TestMessageSMSActivity target = this.target;
    // Clearing target first makes a second unbind throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edt_to = null;
    target.edt_content = null;
    target.btn_send = null;
    target.progress = null;

    ((TextView) edtContentView).setOnEditorActionListener(null);
    edtContentView = null;
    // Removing the listeners drops the anonymous objects, which hold the activity, from the views.
    btnSendView.setOnClickListener(null);
    btnSendView = null;
  }
}
