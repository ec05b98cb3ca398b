// Stand-in for the unserved library Android-PickerView (com.bigkoo.pickerview / com.contrarywind.view): OnOptionsSelectListener, only what the app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Stand-in for the unserved library Android-PickerView: told the chosen indices of the three
 * columns when the options picker's confirm button is pressed.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
