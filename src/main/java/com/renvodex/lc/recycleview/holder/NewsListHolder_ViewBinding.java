/*
 * Connects a NewsListHolder's tv_content to the TextView with that id inside the item view passed
 * as source. unbind sets the field back to null and may run only once.
 */
package com.renvodex.lc.recycleview.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvodex.lc.R;

public class NewsListHolder_ViewBinding implements Unbinder {
  private NewsListHolder target;

  @UiThread
  public NewsListHolder_ViewBinding(NewsListHolder target, View source) {
    this.target = target;

    // Throws if the item layout lacks a TextView with id tv_content.
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsListHolder target = this.target;
    // A repeated unbind throws here, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_content = null;
  }
}
