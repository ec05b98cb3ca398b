// Stand-in for the unserved RongCloud IM SDK (io.rong.imlib.model.MessageContent): base of message bodies.
package io.rong.imlib.model;

public abstract class MessageContent {
    /** The text a conversation list shows for this content. */
    public abstract String getSummary();
}
