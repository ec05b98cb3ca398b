// Stand-in for the unserved RongCloud IM SDK (io.rong.imkit.widget.provider.IContainerItemProvider): row template
// contract of the kit's lists; ConversationProvider is what RongIM.registerConversationTemplate takes.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

public interface IContainerItemProvider<T> {
    View newView(Context context, ViewGroup group);

    void bindView(View v, int position, T data);

    interface ConversationProvider<T> extends IContainerItemProvider<T> {
        Spannable getSummary(T data);

        String getTitle(String targetId);

        Uri getPortraitUri(String targetId);
    }
}
