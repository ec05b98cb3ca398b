/*
 * Binds RongIM conversation rows: title, a time formatted by RongDateUtils, last content and an
 * unread badge. findPosition lets callers locate a row by conversation type and target id, for
 * example to update or remove it.
 */
package com.meldarel.youxuan.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R

import io.rong.imkit.model.UIConversation
import io.rong.imkit.utils.RongDateUtils
import io.rong.imlib.model.Conversation

class ConversationListAdapter:BaseQuickAdapter<UIConversation,BaseViewHolder>(R.layout.item_conversation_list) {
    override fun convert(holder: BaseViewHolder, item: UIConversation) {
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.uiConversationTitle
        val formatDate: CharSequence = RongDateUtils.getConversationListFormatDate(
            item.uiConversationTime, holder.itemView.context
        )
        holder.itemView.findViewById<TextView>(R.id.tv_time).text = formatDate
        holder.itemView.findViewById<TextView>(R.id.tv_content).text = item.conversationContent
        // A count of 0 or less hides both badge views with GONE. A count from 1 to 99 is shown as
        // is, and anything larger, such as 150, is shown as "99".
        if (item.unReadMessageCount > 0) {
            holder.itemView.findViewById<ImageView>(R.id.iv_unread_message).visibility = View.VISIBLE
            if (item.unReadMessageCount > 99) {
                holder.itemView.findViewById<TextView>(R.id.tv_unread_message).text = "99"
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_unread_message).text = item.unReadMessageCount.toString()
            }
            holder.itemView.findViewById<TextView>(R.id.tv_unread_message).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.iv_unread_message)
                .setImageResource(R.drawable.rc_unread_count_bg)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_unread_message).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_unread_message).visibility = View.GONE
        }
    }

    /**
     * A linear scan that returns the first index whose type and target id both match, or -1 when
     * none does, including on an empty list.
     */
    fun findPosition(
        type: Conversation.ConversationType,
        targetId: String
    ): Int {
        val listCount: Int = data.size
        for (i in 0 until listCount) {
            val item = data[i]
            if (item.conversationType == type && item.conversationTargetId
                == targetId
            ) {
                return i
            }
        }
        return -1
    }
}
