// Stand-in for the unserved RongCloud IM SDK (io.rong.imlib.model.Conversation): one conversation row of the
// in-memory message store kept by RongIMClient.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        NONE(0, "none"),
        PRIVATE(1, "private"),
        DISCUSSION(2, "discussion"),
        GROUP(3, "group"),
        CHATROOM(4, "chatroom"),
        CUSTOMER_SERVICE(5, "customer_service"),
        SYSTEM(6, "system");

        private final int value;
        private final String name;

        ConversationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() { return value; }

        /** Lower-case name, as used in conversation URIs (rong://pkg/conversation/private). */
        public String getName() { return name; }

        public static ConversationType setValue(int code) {
            for (ConversationType t : values()) {
                if (t.value == code) return t;
            }
            // This enum stops at SYSTEM, while the RongCloud SDK's also defines public-service and
            // push-service types, so their codes come back as PRIVATE here, like any other unknown
            // code.
            return PRIVATE;
        }

        /** The type whose getName() or enum name matches, ignoring case; null if none. */
        public static ConversationType fromName(String name) {
            if (name == null) return null;
            for (ConversationType t : values()) {
                if (t.name.equalsIgnoreCase(name) || t.name().equalsIgnoreCase(name)) return t;
            }
            return null;
        }
    }

    private ConversationType conversationType;
    private String targetId;
    private String conversationTitle;
    private int unreadMessageCount;
    private boolean isTop;
    private long sentTime;
    private long receivedTime;
    private String senderUserId;
    private int latestMessageId;
    private MessageContent latestMessage;
    private Message.SentStatus sentStatus;

    public Conversation() {
    }

    public static Conversation obtain(ConversationType type, String targetId, String title) {
        Conversation c = new Conversation();
        c.conversationType = type;
        c.targetId = targetId;
        c.conversationTitle = title;
        return c;
    }

    /** A copy, so callers never hold the store's own row. */
    public Conversation copy() {
        Conversation c = obtain(conversationType, targetId, conversationTitle);
        c.unreadMessageCount = unreadMessageCount;
        c.isTop = isTop;
        c.sentTime = sentTime;
        c.receivedTime = receivedTime;
        c.senderUserId = senderUserId;
        c.latestMessageId = latestMessageId;
        c.latestMessage = latestMessage;
        c.sentStatus = sentStatus;
        return c;
    }

    public ConversationType getConversationType() { return conversationType; }
    public void setConversationType(ConversationType conversationType) { this.conversationType = conversationType; }
    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public String getConversationTitle() { return conversationTitle; }
    public void setConversationTitle(String conversationTitle) { this.conversationTitle = conversationTitle; }
    public int getUnreadMessageCount() { return unreadMessageCount; }
    public void setUnreadMessageCount(int unreadMessageCount) { this.unreadMessageCount = unreadMessageCount; }
    public boolean isTop() { return isTop; }
    public void setTop(boolean top) { isTop = top; }
    public long getSentTime() { return sentTime; }
    public void setSentTime(long sentTime) { this.sentTime = sentTime; }
    public long getReceivedTime() { return receivedTime; }
    public void setReceivedTime(long receivedTime) { this.receivedTime = receivedTime; }
    public String getSenderUserId() { return senderUserId; }
    public void setSenderUserId(String senderUserId) { this.senderUserId = senderUserId; }
    public int getLatestMessageId() { return latestMessageId; }
    public void setLatestMessageId(int latestMessageId) { this.latestMessageId = latestMessageId; }
    public MessageContent getLatestMessage() { return latestMessage; }
    public void setLatestMessage(MessageContent latestMessage) { this.latestMessage = latestMessage; }
    public Message.SentStatus getSentStatus() { return sentStatus; }
    public void setSentStatus(Message.SentStatus sentStatus) { this.sentStatus = sentStatus; }
}
