/*
 * Binds the eleven TextView fields of SafetyRiskDetailActivity to the views with matching ids and
 * clears them again in unbind. The one-argument constructor searches the activity's decor view,
 * and the two-argument one searches any root it is given. Each lookup goes through
 * Utils.findRequiredViewAsType, which fails, naming the quoted field, when a view is missing or is
 * not a TextView.
 */
package com.zenrilin.qhny.ui.danger;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrilin.qhny.R;

public class SafetyRiskDetailActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; a null value here marks the bindings as cleared.
     */
    private SafetyRiskDetailActivity target;
    
    public SafetyRiskDetailActivity_ViewBinding(SafetyRiskDetailActivity target)
    {
        this(target, target.getWindow()
                .getDecorView());
    }
    
    public SafetyRiskDetailActivity_ViewBinding(SafetyRiskDetailActivity target, View source)
    {
        this.target = target;
        
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
        target.tv_level = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tv_level'", TextView.class);
        target.tv_response_depart = Utils.findRequiredViewAsType(source, R.id.tv_response_depart, "field 'tv_response_depart'", TextView.class);
        target.tv_measure = Utils.findRequiredViewAsType(source, R.id.tv_measure, "field 'tv_measure'", TextView.class);
        target.tv_check_date = Utils.findRequiredViewAsType(source, R.id.tv_check_date, "field 'tv_check_date'", TextView.class);
        target.tv_class = Utils.findRequiredViewAsType(source, R.id.tv_class, "field 'tv_class'", TextView.class);
        target.tv_check_depart = Utils.findRequiredViewAsType(source, R.id.tv_check_depart, "field 'tv_check_depart'", TextView.class);
        target.tv_finish_status = Utils.findRequiredViewAsType(source, R.id.tv_finish_status, "field 'tv_finish_status'", TextView.class);
        target.tv_out_unit = Utils.findRequiredViewAsType(source, R.id.tv_out_unit, "field 'tv_out_unit'", TextView.class);
        target.tv_checker = Utils.findRequiredViewAsType(source, R.id.tv_checker, "field 'tv_checker'", TextView.class);
    }
    
    @Override
    public void unbind()
    {
        // Copying to a local and nulling the field first means a second call to unbind reaches the
        // null check and throws.
        SafetyRiskDetailActivity target = this.target;
        if (target==null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        // Nulling each view field drops the activity's references to these views once unbind has
        // run.
        target.tv_name = null;
        target.tv_content = null;
        target.tv_level = null;
        target.tv_response_depart = null;
        target.tv_measure = null;
        target.tv_check_date = null;
        target.tv_class = null;
        target.tv_check_depart = null;
        target.tv_finish_status = null;
        target.tv_out_unit = null;
        target.tv_checker = null;
    }
}
