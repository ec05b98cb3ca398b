// Stand-in for the unserved library MagicIndicator (net.lucode.hackware.magicindicator): IPagerNavigator, only what the app calls.
package net.lucode.hackware.magicindicator.abs;

/**
 * Stand-in for the unserved library MagicIndicator: what a MagicIndicator shows (a navigator),
 * told of attachment and of the pager's scroll and selection.
 */
public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();
}
