/*
 * Connects PunishmentDetailActivity's eleven TextView fields to views found by id in a given view
 * tree and disconnects them again. Binding must come after the activity's content view is set,
 * since each lookup is required and fails with the field's description when the id is missing or
 * the view has another type. unbind clears every field and the stored target, so it can run once
 * per binding.
 */
package com.zenrilin.qhny.ui.danger;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrilin.qhny.R;

public class PunishmentDetailActivity_ViewBinding implements Unbinder {
  private PunishmentDetailActivity target;

  public PunishmentDetailActivity_ViewBinding(PunishmentDetailActivity target) {
    // Uses the window's decor view as the root, which holds the whole content set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public PunishmentDetailActivity_ViewBinding(PunishmentDetailActivity target, View source) {
    this.target = target;

    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.tv_punish_depart = Utils.findRequiredViewAsType(source, R.id.tv_punish_depart, "field 'tv_punish_depart'", TextView.class);
    target.tv_punish_point = Utils.findRequiredViewAsType(source, R.id.tv_punish_point, "field 'tv_punish_point'", TextView.class);
    target.tv_punish_money = Utils.findRequiredViewAsType(source, R.id.tv_punish_money, "field 'tv_punish_money'", TextView.class);
    target.tv_measure = Utils.findRequiredViewAsType(source, R.id.tv_measure, "field 'tv_measure'", TextView.class);
    target.tv_punish_date = Utils.findRequiredViewAsType(source, R.id.tv_punish_date, "field 'tv_punish_date'", TextView.class);
    target.tv_punish_result = Utils.findRequiredViewAsType(source, R.id.tv_punish_result, "field 'tv_punish_result'", TextView.class);
    target.tv_check_depart = Utils.findRequiredViewAsType(source, R.id.tv_check_depart, "field 'tv_check_depart'", TextView.class);
    target.tv_out_unit = Utils.findRequiredViewAsType(source, R.id.tv_out_unit, "field 'tv_out_unit'", TextView.class);
    target.tv_checker = Utils.findRequiredViewAsType(source, R.id.tv_checker, "field 'tv_checker'", TextView.class);
  }

  @Override
  public void unbind() {
    PunishmentDetailActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the view fields, while the local copy keeps the reference so the
    // nulling below still reaches the activity.
    this.target = null;

    target.tv_name = null;
    target.tv_content = null;
    target.tv_punish_depart = null;
    target.tv_punish_point = null;
    target.tv_punish_money = null;
    target.tv_measure = null;
    target.tv_punish_date = null;
    target.tv_punish_result = null;
    target.tv_check_depart = null;
    target.tv_out_unit = null;
    target.tv_checker = null;
  }
}
