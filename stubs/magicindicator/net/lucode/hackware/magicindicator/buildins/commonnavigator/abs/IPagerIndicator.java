/*
 * Stand-in for MagicIndicator 1.6.x: the marker of a CommonNavigator (must be a View laid over the
 * titles, which all have the same width).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {

    /** position: page index, with a fraction while the pager scrolls; count: number of titles. */
    void onPositionChanged(float position, int count);
}
