/*
 * Supplies layout_empty as the view LoadSir shows for this empty state.
 */
package com.meldarel.youxuan.widget.callback;

import com.kingja.loadsir.callback.Callback;
import com.meldarel.youxuan.R;

public class EmptyCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_empty;
    }
}
