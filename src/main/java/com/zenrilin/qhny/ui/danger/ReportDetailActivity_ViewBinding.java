/*
 * Connects the eight TextView fields of ReportDetailActivity to views in a layout, and disconnects
 * them again, under the Butter Knife Unbinder contract. The constructor looks up each view by id
 * under the source view and assigns it to its field; unbind sets those same fields back to null.
 */
package com.zenrilin.qhny.ui.danger;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrilin.qhny.R;

public class ReportDetailActivity_ViewBinding implements Unbinder {
  private ReportDetailActivity target;

  /**
   * Uses the activity window's decor view as the lookup root, so the content layout must already
   * be set.
   */
  public ReportDetailActivity_ViewBinding(ReportDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReportDetailActivity_ViewBinding(ReportDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or is not a TextView, and names the field
    // in its message.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.tv_report_date = Utils.findRequiredViewAsType(source, R.id.tv_report_date, "field 'tv_report_date'", TextView.class);
    target.tv_report_unit = Utils.findRequiredViewAsType(source, R.id.tv_report_unit, "field 'tv_report_unit'", TextView.class);
    target.tv_report_file = Utils.findRequiredViewAsType(source, R.id.tv_report_file, "field 'tv_report_file'", TextView.class);
    target.tv_file_address = Utils.findRequiredViewAsType(source, R.id.tv_file_address, "field 'tv_file_address'", TextView.class);
    target.tv_out_unit = Utils.findRequiredViewAsType(source, R.id.tv_out_unit, "field 'tv_out_unit'", TextView.class);
    target.tv_checker = Utils.findRequiredViewAsType(source, R.id.tv_checker, "field 'tv_checker'", TextView.class);
  }

  @Override
  public void unbind() {
    ReportDetailActivity target = this.target;
    // A second call to unbind fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_name = null;
    target.tv_content = null;
    target.tv_report_date = null;
    target.tv_report_unit = null;
    target.tv_report_file = null;
    target.tv_file_address = null;
    target.tv_out_unit = null;
    target.tv_checker = null;
  }
}
