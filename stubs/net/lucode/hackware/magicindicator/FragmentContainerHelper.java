// Stand-in for the unserved library MagicIndicator (net.lucode.hackware.magicindicator): FragmentContainerHelper, only what the app calls.
package net.lucode.hackware.magicindicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the unserved library MagicIndicator (FragmentContainerHelper): for screens that
 * switch fragments instead of paging, moves the attached indicators to the selected index.
 */
public class FragmentContainerHelper {
    private final List<MagicIndicator> mMagicIndicators = new ArrayList<MagicIndicator>();
    private int mLastSelectedIndex;

    public FragmentContainerHelper() {
    }

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        mMagicIndicators.add(magicIndicator);
    }

    public void attachMagicIndicator(MagicIndicator magicIndicator) {
        mMagicIndicators.add(magicIndicator);
    }

    public void handlePageSelected(int selectedIndex) {
        if (selectedIndex == mLastSelectedIndex) return;
        mLastSelectedIndex = selectedIndex;
        // Jumps straight to the new index with a zero offset and scroll state 0, while the
        // library's helper by default animates the offset from the old index to the new one.
        for (MagicIndicator indicator : mMagicIndicators) {
            indicator.onPageSelected(selectedIndex);
            indicator.onPageScrolled(selectedIndex, 0f, 0);
            indicator.onPageScrollStateChanged(0);
        }
    }
}
