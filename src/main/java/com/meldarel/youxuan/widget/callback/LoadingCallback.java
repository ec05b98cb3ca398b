/*
 * LoadSir Callback: while this state is active, LoadSir shows the layout from onCreateView in
 * place of the registered view.
 */
package com.meldarel.youxuan.widget.callback;

import android.content.Context;
import android.view.View;

import com.kingja.loadsir.callback.Callback;
import com.meldarel.youxuan.R;

/**
 * LoadSir state that shows a progress row ("加载中…", the layout of ProgressDialogFragment) over the
 * target view. It is the default state, shown from register until showSuccess.
 */
public class LoadingCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.fragment_progress_dialog;
    }

    // A tap while loading starts no second load.
    @Override
    protected boolean onReloadEvent(Context context, View view) {
        // Returning true marks the tap as handled, so LoadSir does not pass it to its reload
        // listener.
        return true;
    }
}
