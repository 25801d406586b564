/*
 * Binds the activity's refreshLayout by looking up its view ID in the given view, the window's
 * decor view by default, and failing when it is absent or the wrong type. unbind clears the field
 * and drops the target.
 */
package com.zenrilin.qhny.ui.danger;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrilin.qhny.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class DangerAppointDetailActivity_ViewBinding implements Unbinder {
  private DangerAppointDetailActivity target;

  public DangerAppointDetailActivity_ViewBinding(DangerAppointDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DangerAppointDetailActivity_ViewBinding(DangerAppointDetailActivity target,
      View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
  }

  @Override
  public void unbind() {
    DangerAppointDetailActivity target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
  }
}
