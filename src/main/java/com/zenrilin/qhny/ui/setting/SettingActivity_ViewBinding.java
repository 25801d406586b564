/*
 * Looks up ten views in a SettingActivity's layout, stores each one in the matching activity
 * field, and clears them all again on unbind. The one-argument constructor uses the activity
 * window's decor view as the search root and passes it to the two-argument constructor, which does
 * the lookups. Unbind works only once: it nulls the stored target first, so a second call finds
 * null and throws.
 */
package com.zenrilin.qhny.ui.setting;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrilin.qhny.R;

public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Kept so unbind can reach the same activity; null after unbind, which marks this binding as
     * spent.
     */
    private SettingActivity target;

    public SettingActivity_ViewBinding(SettingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is not found in source or the view is not of the given
        // class, and the description string is used in the message; a layout that drops one of
        // these ids therefore fails here instead of leaving a null field.
        target.tb_message = Utils.findRequiredViewAsType(source, R.id.tb_message, "field 'tb_message'", ToggleButton.class);
        target.rl_clean_cache = Utils.findRequiredViewAsType(source, R.id.rl_clean_cache, "field 'rl_clean_cache'", RelativeLayout.class);
        target.rl_about_us = Utils.findRequiredViewAsType(source, R.id.rl_about_us, "field 'rl_about_us'", RelativeLayout.class);
        target.rl_feedback = Utils.findRequiredViewAsType(source, R.id.rl_feedback, "field 'rl_feedback'", RelativeLayout.class);
        target.rl_set_server = Utils.findRequiredViewAsType(source, R.id.rl_set_server, "field 'rl_set_server'", RelativeLayout.class);
        target.rl_update = Utils.findRequiredViewAsType(source, R.id.rl_update, "field 'rl_update'", RelativeLayout.class);
        target.tv_cache = Utils.findRequiredViewAsType(source, R.id.tv_cache, "field 'tv_cache'", TextView.class);
        target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
        target.tb_default = Utils.findRequiredViewAsType(source, R.id.tb_default, "field 'tb_default'", ToggleButton.class);
        target.tb_send = Utils.findRequiredViewAsType(source, R.id.tb_send, "field 'tb_send'", ToggleButton.class);
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled so that a repeated unbind hits the check above
        // instead of running again.
        this.target = null;

        target.tb_message = null;
        target.rl_clean_cache = null;
        target.rl_about_us = null;
        target.rl_feedback = null;
        target.rl_set_server = null;
        target.rl_update = null;
        target.tv_cache = null;
        target.tv_version = null;
        target.tb_default = null;
        target.tb_send = null;
    }
}
