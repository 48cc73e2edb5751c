/*
 * Binds the ll_dialog view of an UpdateActivity2 through Butter Knife. The one-argument
 * constructor searches the activity's decor view, the two-argument one searches any given root,
 * and unbind clears the field. findRequiredView fails when R.id.ll_dialog is absent, and a second
 * unbind throws.
 */
package com.renvodex.lc.activity.other;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvodex.lc.R;

public class UpdateActivity2_ViewBinding implements Unbinder {
  private UpdateActivity2 target;

  @UiThread
  public UpdateActivity2_ViewBinding(UpdateActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateActivity2_ViewBinding(UpdateActivity2 target, View source) {
    this.target = target;

    target.ll_dialog = Utils.findRequiredView(source, R.id.ll_dialog, "field 'll_dialog'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateActivity2 target = this.target;
    // target is nulled before the field is cleared, so any later unbind call stops at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_dialog = null;
  }
}
