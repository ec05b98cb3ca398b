// Stand-in for the unserved library LoadSir (com.kingja.loadsir): LoadLayout, only what the app calls.
package com.kingja.loadsir.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the unserved library LoadSir: the frame put in the target's place. It holds the
 * target (success view) and, made on first use, one page per callback class; exactly one of them is
 * shown.
 */
class LoadLayout extends FrameLayout {
    private final Callback.OnReloadListener onReloadListener;
    private final Map<Class<? extends Callback>, Callback> callbacks = new HashMap<Class<? extends Callback>, Callback>();
    private final Map<Class<? extends Callback>, View> pages = new HashMap<Class<? extends Callback>, View>();
    private View successView;
    private Class<? extends Callback> current;

    LoadLayout(Context context, Callback.OnReloadListener onReloadListener, List<Callback> callbackList) {
        super(context);
        this.onReloadListener = onReloadListener;
        for (Callback callback : callbackList) callbacks.put(callback.getClass(), callback);
    }

    void setSuccessView(View view) {
        successView = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void showSuccess() {
        // The library records SuccessCallback as the current state at this point; this stub clears
        // it, so getCurrentCallback gives null after showSuccess.
        current = null;
        for (View page : pages.values()) page.setVisibility(GONE);
        successView.setVisibility(VISIBLE);
    }

    void showCallback(Class<? extends Callback> callbackClass) {
        Callback callback = callbacks.get(callbackClass);
        if (callback == null) {
            throw new IllegalArgumentException(callbackClass.getName() + " was not added with LoadSir.Builder.addCallback");
        }
        View page = pages.get(callbackClass);
        if (page == null) {
            page = callback.createView(getContext(), this, onReloadListener);
            pages.put(callbackClass, page);
            addView(page);
        }
        current = callbackClass;
        for (View other : pages.values()) other.setVisibility(other == page ? VISIBLE : GONE);
        successView.setVisibility(INVISIBLE);
    }

    Class<? extends Callback> getCurrentCallback() {
        return current;
    }
}
