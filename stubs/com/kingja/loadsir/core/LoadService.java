// Stand-in for the unserved library LoadSir (com.kingja.loadsir): LoadService, only what the app calls.
package com.kingja.loadsir.core;

import android.os.Handler;
import android.os.Looper;

import com.kingja.loadsir.callback.Callback;

/**
 * Stand-in for the unserved library LoadSir (com.kingja.loadsir.core.LoadService): switches a
 * registered target between its own content (success) and a state page. Calls from other threads
 * are posted to the main thread.
 */
public class LoadService<T> {
    private final LoadLayout loadLayout;

    LoadService(LoadLayout loadLayout) {
        this.loadLayout = loadLayout;
    }

    public void showSuccess() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                loadLayout.showSuccess();
            }
        });
    }

    public void showCallback(final Class<? extends Callback> callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                loadLayout.showCallback(callback);
            }
        });
    }

    /** The class of the state page shown, or null while the content is shown. */
    public Class<? extends Callback> getCurrentCallback() {
        return loadLayout.getCurrentCallback();
    }

    public android.widget.FrameLayout getLoadLayout() {
        return loadLayout;
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
