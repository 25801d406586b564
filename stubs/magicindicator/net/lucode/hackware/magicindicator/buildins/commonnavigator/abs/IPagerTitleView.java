/*
 * Stand-in for MagicIndicator 1.6.x: a title in a CommonNavigator (must be a View).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    /** How selected this title is: 1 = selected, 0 = not, between while the pager scrolls. */
    void onSelectionFraction(float fraction);
}
