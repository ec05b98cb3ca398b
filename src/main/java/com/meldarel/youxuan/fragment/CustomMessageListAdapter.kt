/*
 * Extends the RongCloud message list adapter so outgoing messages show a read label after the base
 * class has bound the row. Only the send direction is changed: READ shows "已读" in every
 * conversation type and SENT shows "未读". Other statuses and incoming messages keep whatever the
 * base binding left on the receipt view.
 */
package com.meldarel.youxuan.fragment

import android.content.Context
import android.view.View

import com.meldarel.youxuan.utils.logd

import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.adapter.MessageListAdapter
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

class CustomMessageListAdapter(context: Context?) : MessageListAdapter(context) {

    /**
     * Taken from the runtime class's simple name and used as the log tag.
     */
    val TAG: String=javaClass.getSimpleName()

    override fun bindView(
        v: View?,
        position: Int,
        data: UIMessage?
    ) {
        // The base binding runs first, so the label set below overrides what it shows.
        super.bindView(v, position, data)
        if (data != null){
            // With data present, the cast requires v to be non-null and to carry a
            // MessageListAdapter.ViewHolder as its tag.
            val  holder= v!!.tag as MessageListAdapter.ViewHolder
            logd(TAG,"data.getMessageDirection()" + data.messageDirection)
            logd(TAG,"data.sentStatus==" + data.sentStatus)
            if (data.messageDirection == Message.MessageDirection.SEND) {
                if (data.sentStatus== Message.SentStatus.READ){
                    holder.readReceipt.visibility = View.VISIBLE
                    if (data.conversationType== Conversation.ConversationType.PRIVATE){
                        holder.readReceipt.text = "已读"
                    }else{
                        holder.readReceipt.text = "已读"
                    }

                }else if (data.sentStatus== Message.SentStatus.SENT){
                    holder.readReceipt.visibility = View.VISIBLE
                    holder.readReceipt.text = "未读"
                }

            }

        }
    }
}
