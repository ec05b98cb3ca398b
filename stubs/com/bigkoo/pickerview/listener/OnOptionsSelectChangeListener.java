// Stand-in for the unserved library Android-PickerView (com.bigkoo.pickerview / com.contrarywind.view): OnOptionsSelectChangeListener, only what the app calls.
package com.bigkoo.pickerview.listener;

/**
 * Stand-in for the unserved library Android-PickerView: told the indices of the three columns
 * each time the user turns one of them.
 */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
