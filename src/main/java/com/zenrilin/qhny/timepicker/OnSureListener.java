package com.zenrilin.qhny.timepicker;

import java.util.Date;

/**
 * Called with the picked date when the picker's confirm button is pressed.
 */
public interface OnSureListener {
    void onSure(Date date);
}
