// Stand-in for the unserved RongCloud IM SDK (io.rong.imkit.widget.provider.PrivateConversationProvider): the
// conversation list row of a private chat (title, time, summary, unread count), built in code.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imlib.model.UserInfo;

@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class PrivateConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    public static class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView content;
        public TextView unreadMessageCount;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // The row is built in code with no portrait view, unlike the real kit's private
        // conversation row, which shows the other user's portrait.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        ViewHolder holder = new ViewHolder();
        holder.title = new TextView(context);
        holder.title.setTypeface(Typeface.DEFAULT_BOLD);
        top.addView(holder.title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        holder.unreadMessageCount = new TextView(context);
        top.addView(holder.unreadMessageCount);
        holder.time = new TextView(context);
        holder.time.setPadding(pad, 0, 0, 0);
        top.addView(holder.time);
        row.addView(top);
        holder.content = new TextView(context);
        holder.content.setSingleLine(true);
        row.addView(holder.content);
        row.setTag(holder);
        return row;
    }

    @Override
    public void bindView(View v, int position, UIConversation data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.title.setText(data.getUIConversationTitle());
        holder.time.setText(RongDateUtils.getConversationListFormatDate(data.getUIConversationTime(), v.getContext()));
        holder.content.setText(data.getConversationContent());
        int unread = data.getUnReadMessageCount();
        holder.unreadMessageCount.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unreadMessageCount.setText(unread > 99 ? "99+" : String.valueOf(unread));
    }

    @Override
    public Spannable getSummary(UIConversation data) {
        CharSequence content = data.getConversationContent();
        return new SpannableString(content == null ? "" : content);
    }

    @Override
    public String getTitle(String targetId) {
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(targetId);
        return info == null || info.getName() == null ? targetId : info.getName();
    }

    @Override
    public Uri getPortraitUri(String targetId) {
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(targetId);
        return info == null ? null : info.getPortraitUri();
    }
}
