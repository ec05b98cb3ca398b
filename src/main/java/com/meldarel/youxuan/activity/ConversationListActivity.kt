/*
 * Shows ConversationListFragment under a toolbar whose back button finishes the screen. The
 * fragment is added only on first creation, so re-creation keeps the restored instance instead of
 * stacking another.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.fragment.ConversationListFragment
import com.meldarel.youxuan.utils.showDark
import kotlinx.android.synthetic.main.activity_conversation_list.*

/**
 * 消息: RongIM.startConversationList opens this screen (rong://<package>/conversationlist, or by
 * class name); it hosts the app's ConversationListFragment.
 */
class ConversationListActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_conversation_list

    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        toolbar.setNavigationOnClickListener { finish() }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ConversationListFragment()).commit()
        }
    }
}
