/*
 * Gives LoadSir only its layout. Tap handling is left to the base Callback, so the tap reaches
 * LoadSir's reload listener.
 */
package com.meldarel.youxuan.widget.callback;

import com.kingja.loadsir.callback.Callback;
import com.meldarel.youxuan.R;

/**
 * LoadSir state for a request that timed out: the same "加载失败，点击重试" page as ErrorCallback,
 * whose tap reloads.
 */
public class TimeoutCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_error;
    }
}
