/*
 * Subclasses the RongCloud conversation fragment so its message list uses CustomMessageListAdapter
 * instead of the default adapter.
 */
package com.meldarel.youxuan.fragment

import android.content.Context
import io.rong.imkit.widget.adapter.MessageListAdapter

class ConversationFragment : io.rong.imkit.fragment.ConversationFragment() {

    val TAG: String = this.javaClass.simpleName

    override fun onResolveAdapter(context: Context?): MessageListAdapter {
        return CustomMessageListAdapter(context)
    }
}
