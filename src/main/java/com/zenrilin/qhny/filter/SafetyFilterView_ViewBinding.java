/*
 * Binds the views of a SafetyFilterView to its fields by looking up each id under a source view,
 * and clears those fields again on unbind. The constructor stores the target and fills each field
 * through Butter Knife's Utils lookups, which throw if an id is missing or has the wrong view
 * type. That means the layout must hold every id when the binding is created. unbind drops the
 * stored target first and then nulls the fields, so a second unbind call fails instead of
 * repeating.
 */
package com.zenrilin.qhny.filter;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrilin.qhny.R;

public class SafetyFilterView_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and null after unbind; unbind uses the null to detect a repeated call.
   */
  private SafetyFilterView target;

  /**
   * Uses the target itself as the view to search, which compiles only because SafetyFilterView is
   * a View, so its own hierarchy must contain every id below.
   */
  public SafetyFilterView_ViewBinding(SafetyFilterView target) {
    this(target, target);
  }

  /**
   * Lookups start at source, so source can be a separately inflated root that differs from target.
   */
  public SafetyFilterView_ViewBinding(SafetyFilterView target, View source) {
    this.target = target;

    // If an id is absent under source, the lookup throws an exception whose message carries the
    // quoted field description.
    target.tvTitleOne = Utils.findRequiredViewAsType(source, R.id.tv_category_title, "field 'tvTitleOne'", TextView.class);
    target.ivCategoryArrow = Utils.findRequiredViewAsType(source, R.id.iv_category_arrow, "field 'ivCategoryArrow'", ImageView.class);
    target.tvTitleTwo = Utils.findRequiredViewAsType(source, R.id.tv_sort_title, "field 'tvTitleTwo'", TextView.class);
    target.ivSortArrow = Utils.findRequiredViewAsType(source, R.id.iv_sort_arrow, "field 'ivSortArrow'", ImageView.class);
    target.tvFilterTitle = Utils.findRequiredViewAsType(source, R.id.tv_filter_title, "field 'tvFilterTitle'", TextView.class);
    target.tvTimeTitle = Utils.findRequiredViewAsType(source, R.id.tv_time_title, "field 'tvTimeTitle'", TextView.class);
    target.ivFilterArrow = Utils.findRequiredViewAsType(source, R.id.iv_filter_arrow, "field 'ivFilterArrow'", ImageView.class);
    target.ivTimeArrow = Utils.findRequiredViewAsType(source, R.id.iv_time_arrow, "field 'ivTimeArrow'", ImageView.class);
    target.llCategory = Utils.findRequiredViewAsType(source, R.id.ll_category, "field 'llCategory'", LinearLayout.class);
    target.llSort = Utils.findRequiredViewAsType(source, R.id.ll_sort, "field 'llSort'", LinearLayout.class);
    target.llFilter = Utils.findRequiredViewAsType(source, R.id.ll_filter, "field 'llFilter'", LinearLayout.class);
    target.llTime = Utils.findRequiredViewAsType(source, R.id.ll_time, "field 'llTime'", LinearLayout.class);
    target.lvLeft = Utils.findRequiredViewAsType(source, R.id.lv_left, "field 'lvLeft'", ListView.class);
    target.lvRight = Utils.findRequiredViewAsType(source, R.id.lv_right, "field 'lvRight'", ListView.class);
    target.lv_status = Utils.findRequiredViewAsType(source, R.id.lv_status, "field 'lv_status'", ListView.class);
    target.llHeadLayout = Utils.findRequiredViewAsType(source, R.id.ll_head_layout, "field 'llHeadLayout'", LinearLayout.class);
    target.llContentListView = Utils.findRequiredViewAsType(source, R.id.ll_content_list_view, "field 'llContentListView'", LinearLayout.class);
    // Bound as a plain View with no type check, so any view type is accepted for this id.
    target.viewMaskBg = Utils.findRequiredView(source, R.id.view_mask_bg, "field 'viewMaskBg'");
    target.ll_content_status = Utils.findRequiredViewAsType(source, R.id.ll_content_status, "field 'll_content_status'", LinearLayout.class);
    // The type check requires the layout to declare this id as a RelativeLayout; any other layout
    // class fails at bind time.
    target.ll_content_time = Utils.findRequiredViewAsType(source, R.id.ll_content_time, "field 'll_content_time'", RelativeLayout.class);
    target.lv_parameter = Utils.findRequiredViewAsType(source, R.id.lv_parameter, "field 'lv_parameter'", ListView.class);
    target.edt_start_time = Utils.findRequiredViewAsType(source, R.id.edt_start_time, "field 'edt_start_time'", EditText.class);
    target.edt_end_time = Utils.findRequiredViewAsType(source, R.id.edt_end_time, "field 'edt_end_time'", EditText.class);
    target.edit_search_parameter = Utils.findRequiredViewAsType(source, R.id.edit_search_parameter, "field 'edit_search_parameter'", EditText.class);
    target.btn_cancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btn_cancel'", Button.class);
    target.btn_confirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
    target.ll_parameter = Utils.findRequiredViewAsType(source, R.id.ll_parameter, "field 'll_parameter'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Read into a local and clear the field before touching the views, so the binding is marked
    // unbound first.
    SafetyFilterView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the views be collected even if the SafetyFilterView outlives its
    // layout; the target must not use these fields after unbind.
    target.tvTitleOne = null;
    target.ivCategoryArrow = null;
    target.tvTitleTwo = null;
    target.ivSortArrow = null;
    target.tvFilterTitle = null;
    target.tvTimeTitle = null;
    target.ivFilterArrow = null;
    target.ivTimeArrow = null;
    target.llCategory = null;
    target.llSort = null;
    target.llFilter = null;
    target.llTime = null;
    target.lvLeft = null;
    target.lvRight = null;
    target.lv_status = null;
    target.llHeadLayout = null;
    target.llContentListView = null;
    target.viewMaskBg = null;
    target.ll_content_status = null;
    target.ll_content_time = null;
    target.lv_parameter = null;
    target.edt_start_time = null;
    target.edt_end_time = null;
    target.edit_search_parameter = null;
    target.btn_cancel = null;
    target.btn_confirm = null;
    target.ll_parameter = null;
  }
}
