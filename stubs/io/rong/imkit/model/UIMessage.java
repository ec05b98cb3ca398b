// Stand-in for the unserved RongCloud IM SDK (io.rong.imkit.model.UIMessage): a message as a chat screen shows it.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class UIMessage {
    private final Message message;

    private UIMessage(Message message) {
        this.message = message;
    }

    public static UIMessage obtain(Message message) {
        return new UIMessage(message);
    }

    public Message getMessage() { return message; }
    public Message.MessageDirection getMessageDirection() { return message.getMessageDirection(); }
    public Message.SentStatus getSentStatus() { return message.getSentStatus(); }
    public void setSentStatus(Message.SentStatus sentStatus) { message.setSentStatus(sentStatus); }
    public Conversation.ConversationType getConversationType() { return message.getConversationType(); }
    public String getTargetId() { return message.getTargetId(); }
    public String getSenderUserId() { return message.getSenderUserId(); }
    public long getSentTime() { return message.getSentTime(); }
    public int getMessageId() { return message.getMessageId(); }
    public MessageContent getContent() { return message.getContent(); }
}
