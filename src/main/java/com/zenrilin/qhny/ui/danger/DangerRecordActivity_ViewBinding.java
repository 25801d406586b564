/*
 * Connects DangerRecordActivity's view fields to the views in its layout and later releases them.
 * The constructor finds each field's view by resource id under a root view and casts it to the
 * field's declared widget type, and unbind undoes every one of those assignments. The calls must
 * come in order: construct once the activity's content view is in place, then call unbind once,
 * after which this object holds no activity reference.
 */
package com.zenrilin.qhny.ui.danger;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrilin.qhny.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class DangerRecordActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. It is set to null by unbind, which is how a repeated
     * unbind is detected.
     */
    private DangerRecordActivity target;

    /**
     * Uses the window's decor view as the search root, so the layout must already be inflated, for
     * example by setContentView, before this runs.
     */
    public DangerRecordActivity_ViewBinding(DangerRecordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Looks up each id under source. findRequiredViewAsType fails when an id is missing from the
     * tree or the view is not of the requested class, and names the field in its message. A layout
     * change that drops or retypes a view therefore shows up here, not later as a null field.
     */
    public DangerRecordActivity_ViewBinding(DangerRecordActivity target, View source) {
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
        target.edt_mine = Utils.findRequiredViewAsType(source, R.id.edt_mine, "field 'edt_mine'", EditText.class);
        target.edt_address = Utils.findRequiredViewAsType(source, R.id.edt_address, "field 'edt_address'", EditText.class);
        target.edt_code = Utils.findRequiredViewAsType(source, R.id.edt_code, "field 'edt_code'", EditText.class);
        target.edt_record = Utils.findRequiredViewAsType(source, R.id.edt_record, "field 'edt_record'", EditText.class);
        target.edt_checked_depart = Utils.findRequiredViewAsType(source, R.id.edt_checked_depart, "field 'edt_checked_depart'", EditText.class);
        target.edt_check_type = Utils.findRequiredViewAsType(source, R.id.edt_check_type, "field 'edt_check_type'", EditText.class);
        target.edt_checker = Utils.findRequiredViewAsType(source, R.id.edt_checker, "field 'edt_checker'", EditText.class);
        target.edt_check_partner = Utils.findRequiredViewAsType(source, R.id.edt_check_partner, "field 'edt_check_partner'", EditText.class);
        target.edt_check_time = Utils.findRequiredViewAsType(source, R.id.edt_check_time, "field 'edt_check_time'", EditText.class);
        target.edt_reform_depart = Utils.findRequiredViewAsType(source, R.id.edt_reform_depart, "field 'edt_reform_depart'", EditText.class);
        target.edt_reformer = Utils.findRequiredViewAsType(source, R.id.edt_reformer, "field 'edt_reformer'", EditText.class);
        target.edt_reform_time = Utils.findRequiredViewAsType(source, R.id.edt_reform_time, "field 'edt_reform_time'", EditText.class);
        target.edt_reform_money = Utils.findRequiredViewAsType(source, R.id.edt_reform_money, "field 'edt_reform_money'", EditText.class);
        // cb_reform and cb_accept bind as CheckBox, unlike the EditText form fields around them.
        target.cb_reform = Utils.findRequiredViewAsType(source, R.id.cb_reform, "field 'cb_reform'", CheckBox.class);
        target.edt_reform_target = Utils.findRequiredViewAsType(source, R.id.edt_reform_target, "field 'edt_reform_target'", EditText.class);
        target.edt_reform_method = Utils.findRequiredViewAsType(source, R.id.edt_reform_method, "field 'edt_reform_method'", EditText.class);
        target.edt_money_detail = Utils.findRequiredViewAsType(source, R.id.edt_money_detail, "field 'edt_money_detail'", EditText.class);
        target.edt_accept_depart = Utils.findRequiredViewAsType(source, R.id.edt_accept_depart, "field 'edt_accept_depart'", EditText.class);
        target.edt_accept_charger = Utils.findRequiredViewAsType(source, R.id.edt_accept_charger, "field 'edt_accept_charger'", EditText.class);
        target.edt_accept_time = Utils.findRequiredViewAsType(source, R.id.edt_accept_time, "field 'edt_accept_time'", EditText.class);
        target.cb_accept = Utils.findRequiredViewAsType(source, R.id.cb_accept, "field 'cb_accept'", CheckBox.class);
        target.edt_fine_money = Utils.findRequiredViewAsType(source, R.id.edt_fine_money, "field 'edt_fine_money'", EditText.class);
        target.edt_fine_person = Utils.findRequiredViewAsType(source, R.id.edt_fine_person, "field 'edt_fine_person'", EditText.class);
        target.btn_commit = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'btn_commit'", Button.class);
        // The RecyclerView is bound like the other views. This class gives it no adapter or layout
        // manager.
        target.rv_result_picture = Utils.findRequiredViewAsType(source, R.id.rv_result_picture, "field 'rv_result_picture'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        DangerRecordActivity target = this.target;
        // Reading and clearing target before touching any field makes a repeated unbind throw
        // instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every field the constructor set, so the activity no longer holds references to its
        // views. Each new binding needs a matching line here.
        target.refreshLayout = null;
        target.edt_mine = null;
        target.edt_address = null;
        target.edt_code = null;
        target.edt_record = null;
        target.edt_checked_depart = null;
        target.edt_check_type = null;
        target.edt_checker = null;
        target.edt_check_partner = null;
        target.edt_check_time = null;
        target.edt_reform_depart = null;
        target.edt_reformer = null;
        target.edt_reform_time = null;
        target.edt_reform_money = null;
        target.cb_reform = null;
        target.edt_reform_target = null;
        target.edt_reform_method = null;
        target.edt_money_detail = null;
        target.edt_accept_depart = null;
        target.edt_accept_charger = null;
        target.edt_accept_time = null;
        target.cb_accept = null;
        target.edt_fine_money = null;
        target.edt_fine_person = null;
        target.btn_commit = null;
        target.rv_result_picture = null;
    }
}
