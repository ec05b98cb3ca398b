// Stand-in for the unserved library MagicIndicator (net.lucode.hackware.magicindicator): IPagerTitleView, only what the app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Stand-in for the unserved library MagicIndicator: one title of a CommonNavigator, told when it
 * becomes (de)selected and how far the pager has moved off or onto it.
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
