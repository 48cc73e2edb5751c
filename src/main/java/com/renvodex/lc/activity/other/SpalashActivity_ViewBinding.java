/*
 * Connects a SpalashActivity's tv_version field to the TextView of the same id and nulls it again
 * on unbind. The one-argument constructor searches the activity's window decor view. unbind may
 * run only once.
 */
package com.renvodex.lc.activity.other;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvodex.lc.R;

public class SpalashActivity_ViewBinding implements Unbinder {
  private SpalashActivity target;

  @UiThread
  public SpalashActivity_ViewBinding(SpalashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SpalashActivity_ViewBinding(SpalashActivity target, View source) {
    this.target = target;

    // Throws if the layout has no TextView with id tv_version. The quoted text names the field in
    // that error.
    target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpalashActivity target = this.target;
    // A second unbind ends here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_version = null;
  }
}
