/*
 * Connects LoginOutActivity's hint_tv and OK_tv fields to views found under a root view and routes
 * OK_tv clicks to stop(). The one-argument constructor searches from the window's decor view.
 * unbind reverses each step and may run only once.
 */
package com.renvodex.lc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvodex.lc.R;

public class LoginOutActivity_ViewBinding implements Unbinder {
  private LoginOutActivity target;

  private View view2131230724;

  @UiThread
  public LoginOutActivity_ViewBinding(LoginOutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginOutActivity_ViewBinding(final LoginOutActivity target, View source) {
    this.target = target;

    View view;
    target.hint_tv = Utils.findRequiredViewAsType(source, R.id.hint_tv, "field 'hint_tv'", TextView.class);
    // The OK view is fetched once, cast into the field and kept here so unbind can later remove
    // its click listener.
    view = Utils.findRequiredView(source, R.id.OK_tv, "field 'OK_tv' and method 'stop'");
    target.OK_tv = Utils.castView(view, R.id.OK_tv, "field 'OK_tv'", TextView.class);
    view2131230724 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stop();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginOutActivity target = this.target;
    // A null target means unbind already ran, so a repeat call throws instead of touching cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hint_tv = null;
    target.OK_tv = null;

    view2131230724.setOnClickListener(null);
    view2131230724 = null;
  }
}
