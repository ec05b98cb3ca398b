// Stand-in for the unserved library Android-PickerView (com.bigkoo.pickerview / com.contrarywind.view): OnTimeSelectListener, only what the app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for the unserved library Android-PickerView: told the chosen date when the time
 * picker's confirm button is pressed.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
