/*
 * A plain stand-in of the Hikvision VMS SDK (com.hikvision.sdk), which no registry serves: a
 * rectangle of the play window, in its pixels, for the electronic zoom.
 */
package com.hikvision.sdk.net.bean;

public class CustomRect {
    private final float left, top, right, bottom;

    public CustomRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
