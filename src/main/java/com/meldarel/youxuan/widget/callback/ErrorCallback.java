/*
 * Supplies layout_error as the view LoadSir shows for this error state.
 */
package com.meldarel.youxuan.widget.callback;

import com.kingja.loadsir.callback.Callback;
import com.meldarel.youxuan.R;

public class ErrorCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_error;
    }
}
