package com.zenrilin.qhny.timepicker;

import java.util.Date;

/**
 * Called with the new date each time a picker wheel moves.
 */
public interface OnChangeListener {
    void onChanged(Date date);
}
