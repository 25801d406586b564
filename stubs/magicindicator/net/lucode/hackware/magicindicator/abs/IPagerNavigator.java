/*
 * Stand-in for MagicIndicator 1.6.x: what a MagicIndicator drives.
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    /** Rebuilds the navigator from its adapter. */
    void notifyDataSetChanged();
}
