/*
 * Shows the IM client's private conversations as a paged list with pull-to-refresh, load-more and
 * a connection status bar. initView wires the adapter and listeners and loads the first page
 * through initData, which makes no request while unconnected. getConversationList fetches pages of
 * 20, and makeUiConversationList merges each page into the adapter data at the index getPosition
 * picks, with pinned entries first and then newest first. The timestamp field holds the sent time
 * of the last conversation of the latest non-empty page and is where the next load-more starts.
 * onResume reads the connection status for setNotificationBarVisibility, whose delayed check
 * onDestroyView cancels.
 */
package com.meldarel.youxuan.fragment

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.ConversationListAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.utils.logd

import io.rong.common.RLog
import io.rong.imkit.RongIM
import io.rong.imkit.model.UIConversation
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.UserInfo

class ConversationListFragment:BaseFragment() {
    /**
     * Set in initView; the listeners and callbacks below all use it, so they assume initView has
     * run.
     */
    lateinit var adapter:ConversationListAdapter
    /**
     * Queues the delayed status-bar check; its messages are cleared in onDestroyView.
     */
    val handler = Handler()
    override fun getLayoutId(): Int {
        return R.layout.fragment_conversation_list
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        adapter=ConversationListAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager= LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        initData()
        // A refresh requests from timestamp 0 and merges into the current data without clearing
        // it, so entries already shown are updated or moved.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            initData()
        }
        // Load-more continues from the sent time of the last conversation received.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            getConversationList(true)
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            val uiConversation: UIConversation = adapter.data[position] as UIConversation
            val conversationType: Conversation.ConversationType = uiConversation.conversationType
            val targetId = uiConversation.conversationTargetId
            val title = uiConversation.uiConversationTitle
            // The conversation title comes from the cached user name, or uiConversationTitle while
            // the name is not cached.
            val userInfo: UserInfo? = RongUserInfoManager.getInstance().getUserInfo(targetId)
            val name = userInfo?.name ?: title
            RongIM.getInstance().startConversation(context, conversationType, targetId,name)
        }

    }
    /**
     * The only conversation type requested; it is spread as the vararg of
     * getConversationListByPage and checked by getGatherState.
     */
    val mConversationConfig = arrayOf(
        Conversation.ConversationType.PRIVATE)


    override fun onDestroyView() {
        super.onDestroyView()
        // The delayed status check writes to the view.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume, so the bar follows status changes made while the fragment was not
        // shown.
        val status: RongIMClient.ConnectionStatusListener.ConnectionStatus = RongIM.getInstance().currentConnectionStatus
        setNotificationBarVisibility(status)
    }
    private fun setNotificationBarVisibility(
        status: RongIMClient.ConnectionStatusListener.ConnectionStatus

    ) {
        // A false resource flag turns the bar off entirely; the message is logged with the imkit
        // fragment's TAG.
        if (!resources.getBoolean(R.bool.rc_is_show_warning_notification)) {
            RLog.e(io.rong.imkit.fragment.ConversationListFragment.TAG, "rc_is_show_warning_notification is disabled.")
            return
        }
        // Stays null for any status not matched below, and then the bar is left unchanged.
        var title: String? = null
        if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            title = resources.getString(R.string.rc_notice_network_unavailable)
        } else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            title = resources.getString(R.string.rc_notice_tick)
        } else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            // CONNECTED hides the bar at once, with no delay.
            requireView().findViewById<LinearLayout>(R.id.rc_status_bar)
                .setVisibility(View.GONE)
            return
        } else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.UNCONNECTED) {
            title = resources.getString(R.string.rc_notice_disconnect)
        } else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING ||
            status == RongIMClient.ConnectionStatusListener.ConnectionStatus.SUSPEND
        ) {
            title = resources.getString(R.string.rc_notice_connecting)
        }
        if (title != null
            && requireView().findViewById<LinearLayout>(R.id.rc_status_bar) != null
        ) {
            // A hidden bar waits 4000 ms before showing; a bar already visible is updated at once
            // in the else branch.
            if (requireView().findViewById<LinearLayout>(R.id.rc_status_bar).getVisibility() == View.GONE
            ) {
                // show the bar only if the connection is still not established after the delay
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        // The status is read again when the check runs, so a connection made
                        // during the delay keeps the bar hidden. The text is still the title
                        // chosen before the delay: NETWORK_UNAVAILABLE at resume and CONNECTING 4
                        // s later gives the network-unavailable text with the connecting icon.
                        val status: RongIMClient.ConnectionStatusListener.ConnectionStatus =
                            RongIMClient.getInstance().getCurrentConnectionStatus()
                        if (status !=
                            RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                        ) {
                            requireView().findViewById<LinearLayout>(R.id.rc_status_bar)
                                .setVisibility(
                                    View.VISIBLE
                                )
                            requireView().findViewById<TextView>(R.id.rc_status_bar_text).text = title

                            // CONNECTING or SUSPEND shows the animated connecting icon; any other
                            // status shows the network-available drawable.
                            if (RongIMClient.getInstance().getCurrentConnectionStatus() ==
                                RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING ||
                                RongIMClient.getInstance().getCurrentConnectionStatus() ==
                                RongIMClient.ConnectionStatusListener.ConnectionStatus.SUSPEND
                            ) {
                                requireView().findViewById<ImageView>(R.id.rc_status_bar_image)
                                    .setImageResource(R.drawable.rc_notification_connecting_animated)
                            } else {
                                requireView().findViewById<ImageView>(R.id.rc_status_bar_image)
                                    .setImageResource(R.drawable.rc_notification_network_available)
                            }
                        }
                    }
                }, 4000)
            } else {
                // The bar is already visible, so only its text and icon are refreshed.
                requireView().findViewById<TextView>(R.id.rc_status_bar_text).text = title

                if (RongIMClient.getInstance().getCurrentConnectionStatus() ==
                    RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING ||
                    RongIMClient.getInstance().getCurrentConnectionStatus() ==
                    RongIMClient.ConnectionStatusListener.ConnectionStatus.SUSPEND
                ) {
                    requireView().findViewById<ImageView>(R.id.rc_status_bar_image)
                        .setImageResource(R.drawable.rc_notification_connecting_animated)
                } else {
                    requireView().findViewById<ImageView>(R.id.rc_status_bar_image)
                        .setImageResource(R.drawable.rc_notification_network_available)
                }
            }
        }
    }
    private fun initData() {
        val status = RongIMClient.getInstance().currentConnectionStatus
        // While unconnected, no request is made and the list stays as it is; a pull's spinner stops.
        if (status === RongIMClient.ConnectionStatusListener.ConnectionStatus.UNCONNECTED) {
            logd(
                TAG,
                "RongCloud haven't been connected yet, " + "so the conversation list display blank !!!"
            )
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        }
        else getConversationList(false)

    }
    /**
     * Zero starts from the newest conversation; each non-empty page moves it to the sent time of
     * that page's last item.
     */
    private var timestamp:Long=0L
    private fun getConversationList(isLoadMore:Boolean) {
        // Example: a refresh returns 20 conversations, the last sent at 1000, so the next
        // load-more passes 1000 as its start.
        var  begin=if (isLoadMore) timestamp else 0L
        RongIMClient.getInstance().getConversationListByPage(object :
            RongIMClient.ResultCallback<List<Conversation>>() {
            override fun onSuccess(conversations: List<Conversation>?) {
                // A null or empty page leaves both the data and timestamp unchanged, so the next
                // load-more asks from the same start.
                if (conversations!=null && conversations.isNotEmpty()){
                    // Taking the last element assumes pages come ordered with the oldest
                    // conversation last.
                    timestamp=conversations[conversations.size-1].getSentTime()
                    makeUiConversationList(conversations)
                    adapter.notifyDataSetChanged()
                }
                // The indicator that is stopped must match the request kind, on success and on
                // error, or the refresh or load-more spinner stays up; a view left since has none.
                if (!isLoadMore){
                    view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                }else{
                    view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                }

            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                if (!isLoadMore){
                    view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                }else{
                    view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                }
            }
        }, begin, 20, *mConversationConfig)


    }
    private fun makeUiConversationList(conversationList: List<Conversation>) {
        // Each incoming conversation is matched to an existing entry by type and target id, so
        // repeated pages do not add duplicates.
        for (i in conversationList.indices) {
            val type: Conversation.ConversationType = conversationList[i].getConversationType()
            val targetId: String = conversationList[i].getTargetId()
            val index: Int = adapter.findPosition(type, targetId)
            // A new conversation is inserted at its sorted place.
            if (index < 0) {
                val uiConversation: UIConversation = UIConversation.obtain(
                    activity,
                    conversationList[i],
                    false
                )
                val targetPos: Int = getPosition(uiConversation)
                adapter.addData(targetPos,uiConversation)
            } else {
                val uiConversation: UIConversation =
                    adapter.data.get(index)
                // When the incoming message is as new or newer, the entry is removed before
                // getPosition runs, so it is not compared with itself, then updated and reinserted
                // at its new place.
                if (uiConversation.getUIConversationTime() <= conversationList[i].getSentTime()) {
                    // This direct removal is redrawn by the notifyDataSetChanged call in
                    // onSuccess.
                    adapter.data.removeAt(index)
                    uiConversation.updateConversation(conversationList[i], false)
                    val targetPos: Int = getPosition(uiConversation)
                    adapter.addData(targetPos,uiConversation)
                } else {
                    // An older incoming record only updates the unread count and keeps the entry
                    // where it is.
                    uiConversation.setUnReadMessageCount(conversationList[i].getUnreadMessageCount())

                }
            }
        }

    }
    /**
     * 根据时间戳获取 UIConversation 在 list 中的位置
     *
     * @param uiConversation 会话数据
     * @return 会话在 list 中的位置
     */
    private fun getPosition(uiConversation: UIConversation): Int {
        // Linear scan: a pinned entry goes before the first unpinned entry or before the first
        // entry with time at or below its own; an unpinned entry skips all pinned ones and goes
        // before the first unpinned entry with time at or below its own; otherwise it goes at the
        // end. Example: data [pinned 50, unpinned 90, unpinned 30] and a new unpinned 60 gives
        // index 2. Equal times place the new entry first.
        var p = 0
        while (p < adapter.data.size) {
            if (uiConversation.isTop) {
                if (!adapter.data.get(p).isTop) {
                    return p
                }
                if (adapter.data.get(p).getUIConversationTime() <= uiConversation.getUIConversationTime()
                ) {
                    return p
                }
            } else {
                if (!adapter.data.get(p).isTop) {
                    if (adapter.data.get(p).getUIConversationTime() <= uiConversation.getUIConversationTime()) return p
                }
            }
            p++
        }
        return p
    }

    /**
     * True when the type's value matches any type in mConversationConfig, which holds only
     * PRIVATE.
     */
    private fun getGatherState(type: Conversation.ConversationType):Boolean{
        var flag = false
        for (c in mConversationConfig) {
            if (c.value == type.value) flag = true
        }
        return flag

    }


}
