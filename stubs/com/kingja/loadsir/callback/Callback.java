// Stand-in for the unserved library LoadSir (com.kingja.loadsir): Callback, only what the app calls.
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the unserved library LoadSir (com.kingja.loadsir.callback.Callback): one state page
 * (loading, empty, error...) given by the layout onCreateView returns. A tap on the page asks the
 * owner to reload unless onReloadEvent consumes it.
 */
public abstract class Callback {

    public interface OnReloadListener {
        void onReload(View v);
    }

    public Callback() {
    }

    protected abstract int onCreateView();

    /** Returning true keeps a tap on this page from triggering a reload. */
    protected boolean onReloadEvent(Context context, View view) {
        return false;
    }

    /** Inflates this state's page for a LoadService, wiring the reload tap. */
    public View createView(Context context, ViewGroup parent, final OnReloadListener onReloadListener) {
        final View view = LayoutInflater.from(context).inflate(onCreateView(), parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onReloadEvent(v.getContext(), v) && onReloadListener != null) {
                    onReloadListener.onReload(v);
                }
            }
        });
        return view;
    }
}
