/*
 * Binds the views of a DeviceFilterView to its fields and later releases them. The constructor
 * looks up each field's view by resource id under the source view and assigns it. unbind then sets
 * every one of those fields back to null. The two steps are paired: unbind must follow a
 * constructor call and may run only once, because it clears the stored target and refuses to run
 * when none is left.
 */
package com.zenrilin.qhny.filter;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrilin.qhny.R;

public class DeviceFilterView_ViewBinding implements Unbinder {
  /**
   * The bound view. It is non-null from construction until unbind, and a null value marks the
   * bindings as already released.
   */
  private DeviceFilterView target;

  /**
   * Uses the target itself as the view searched for the ids, which compiles because
   * DeviceFilterView is passed where a View is expected. Use the two-argument form when the child
   * views live in another container.
   */
  public DeviceFilterView_ViewBinding(DeviceFilterView target) {
    this(target, target);
  }

  public DeviceFilterView_ViewBinding(DeviceFilterView target, View source) {
    this.target = target;

    // Each lookup finds the view by id under source and casts it to the given class. If the id is
    // absent or the view has another type, it throws with the quoted field name in the message, so
    // the layout must contain every one of these ids with a matching widget type.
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
    target.lvDevice = Utils.findRequiredViewAsType(source, R.id.lv_device, "field 'lvDevice'", ListView.class);
    target.llHeadLayout = Utils.findRequiredViewAsType(source, R.id.ll_head_layout, "field 'llHeadLayout'", LinearLayout.class);
    target.llContentListView = Utils.findRequiredViewAsType(source, R.id.ll_content_list_view, "field 'llContentListView'", LinearLayout.class);
    // The mask background is found without a cast, so any view type may carry this id; the field
    // holds it as a plain View.
    target.viewMaskBg = Utils.findRequiredView(source, R.id.view_mask_bg, "field 'viewMaskBg'");
    target.ll_content_status = Utils.findRequiredViewAsType(source, R.id.ll_content_status, "field 'll_content_status'", LinearLayout.class);
    target.ll_content_time = Utils.findRequiredViewAsType(source, R.id.ll_content_time, "field 'll_content_time'", RelativeLayout.class);
    target.lv_parameter = Utils.findRequiredViewAsType(source, R.id.lv_parameter, "field 'lv_parameter'", ListView.class);
    target.edit_search = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'edit_search'", EditText.class);
    target.cb_exception = Utils.findRequiredViewAsType(source, R.id.cb_exception, "field 'cb_exception'", CheckBox.class);
    target.edt_start_time = Utils.findRequiredViewAsType(source, R.id.edt_start_time, "field 'edt_start_time'", EditText.class);
    target.edt_end_time = Utils.findRequiredViewAsType(source, R.id.edt_end_time, "field 'edt_end_time'", EditText.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
    target.btn_cancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btn_cancel'", Button.class);
    target.btn_confirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
    target.ll_parameter = Utils.findRequiredViewAsType(source, R.id.ll_parameter, "field 'll_parameter'", LinearLayout.class);
    target.edit_search_parameter = Utils.findRequiredViewAsType(source, R.id.edit_search_parameter, "field 'edit_search_parameter'", EditText.class);
  }

  @Override
  public void unbind() {
    // Copies the target to a local so that the guard and the clearing below work on one reference.
    DeviceFilterView target = this.target;
    // A second call, or any call after the target was cleared, throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later unbind hits the guard above.
    this.target = null;

    // Nulling each field drops the view references held by DeviceFilterView; code in it that reads
    // these fields after unbind will see null.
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
    target.lvDevice = null;
    target.llHeadLayout = null;
    target.llContentListView = null;
    target.viewMaskBg = null;
    target.ll_content_status = null;
    target.ll_content_time = null;
    target.lv_parameter = null;
    target.edit_search = null;
    target.cb_exception = null;
    target.edt_start_time = null;
    target.edt_end_time = null;
    target.tv_search = null;
    target.btn_cancel = null;
    target.btn_confirm = null;
    target.ll_parameter = null;
    target.edit_search_parameter = null;
  }
}
