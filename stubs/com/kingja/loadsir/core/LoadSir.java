// Stand-in for the unserved library LoadSir (com.kingja.loadsir): LoadSir, only what the app calls.
package com.kingja.loadsir.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kingja.loadsir.callback.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the unserved library LoadSir (com.kingja.loadsir.core.LoadSir): keeps the state
 * pages registered once through the builder, and wraps a target (an Activity's content or a View)
 * in a layout that swaps between the target and those pages.
 */
public class LoadSir {
    private static volatile LoadSir loadSir;
    private Builder builder;

    private LoadSir() {
        builder = new Builder();
    }

    private LoadSir(Builder builder) {
        this.builder = builder;
    }

    public static LoadSir getDefault() {
        if (loadSir == null) {
            synchronized (LoadSir.class) {
                if (loadSir == null) loadSir = new LoadSir();
            }
        }
        return loadSir;
    }

    public static Builder beginBuilder() {
        return new Builder();
    }

    public <T> LoadService<T> register(Object target, Callback.OnReloadListener onReloadListener) {
        View content;
        ViewGroup parent;
        if (target instanceof Activity) {
            parent = ((Activity) target).findViewById(android.R.id.content);
            content = parent.getChildAt(0);
        } else if (target instanceof View) {
            content = (View) target;
            parent = (ViewGroup) content.getParent();
            if (parent == null) throw new IllegalArgumentException("the target view must have a parent");
        } else {
            throw new IllegalArgumentException("target must be an Activity or a View: " + target);
        }
        int index = parent.indexOfChild(content);
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        parent.removeViewAt(index);
        LoadLayout loadLayout = new LoadLayout(content.getContext(), onReloadListener, builder.callbacks);
        loadLayout.setSuccessView(content);
        parent.addView(loadLayout, index, lp);
        LoadService<T> service = new LoadService<T>(loadLayout);
        if (builder.defaultCallback != null) service.showCallback(builder.defaultCallback);
        else service.showSuccess();
        return service;
    }

    public static class Builder {
        private final List<Callback> callbacks = new ArrayList<Callback>();
        private Class<? extends Callback> defaultCallback;

        public Builder addCallback(Callback callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder setDefaultCallback(Class<? extends Callback> defaultCallback) {
            this.defaultCallback = defaultCallback;
            return this;
        }

        /** Makes this configuration the one getDefault() uses. */
        public void commit() {
            synchronized (LoadSir.class) {
                loadSir = new LoadSir(this);
            }
        }

        public LoadSir build() {
            return new LoadSir(this);
        }
    }
}
