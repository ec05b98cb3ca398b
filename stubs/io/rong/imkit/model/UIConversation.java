// Stand-in for the unserved RongCloud IM SDK (io.rong.imkit.model.UIConversation): a conversation as a
// conversation list shows it (title from the user info cache, time, latest message summary, unread count).
package io.rong.imkit.model;

import android.content.Context;
import android.net.Uri;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class UIConversation {
    private Conversation.ConversationType conversationType;
    private String conversationTargetId;
    private String uiConversationTitle;
    private Uri iconUrl;
    private long uiConversationTime;
    private CharSequence conversationContent;
    private int unReadMessageCount;
    private boolean isTop;
    private boolean gatherState;
    private String conversationSenderId;

    public static UIConversation obtain(Context context, Conversation conversation, boolean gatherState) {
        UIConversation ui = new UIConversation();
        ui.updateConversation(conversation, gatherState);
        return ui;
    }

    public void updateConversation(Conversation conversation, boolean gatherState) {
        this.gatherState = gatherState;
        conversationType = conversation.getConversationType();
        conversationTargetId = conversation.getTargetId();
        String title = conversation.getConversationTitle();
        UserInfo info = conversationType == Conversation.ConversationType.PRIVATE
                ? RongUserInfoManager.getInstance().getUserInfo(conversationTargetId) : null;
        if (info != null) {
            if (info.getName() != null && !info.getName().isEmpty()) title = info.getName();
            iconUrl = info.getPortraitUri();
        }
        uiConversationTitle = title == null || title.isEmpty() ? conversationTargetId : title;
        uiConversationTime = conversation.getSentTime();
        MessageContent latest = conversation.getLatestMessage();
        conversationContent = latest == null ? "" : latest.getSummary();
        unReadMessageCount = conversation.getUnreadMessageCount();
        isTop = conversation.isTop();
        conversationSenderId = conversation.getSenderUserId();
    }

    public Conversation.ConversationType getConversationType() { return conversationType; }
    public String getConversationTargetId() { return conversationTargetId; }
    public String getUIConversationTitle() { return uiConversationTitle; }
    public void setUIConversationTitle(String title) { this.uiConversationTitle = title; }
    public Uri getIconUrl() { return iconUrl; }
    public long getUIConversationTime() { return uiConversationTime; }
    public CharSequence getConversationContent() { return conversationContent; }
    public int getUnReadMessageCount() { return unReadMessageCount; }
    public void setUnReadMessageCount(int count) { this.unReadMessageCount = count; }
    public boolean isTop() { return isTop; }
    public void setTop(boolean top) { this.isTop = top; }
    public boolean getConversationGatherState() { return gatherState; }
    public String getConversationSenderId() { return conversationSenderId; }
}
