// Stand-in for the unserved library MagicIndicator (net.lucode.hackware.magicindicator): IPagerIndicator, only what the app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * Stand-in for the unserved library MagicIndicator: the mark under the titles of a
 * CommonNavigator. It gets the titles' bounds after each layout, then follows the pager.
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * The library passes PositionData; this stub passes plain Rects.
     */
    void onPositionDataProvide(List<Rect> titleBounds);
}
