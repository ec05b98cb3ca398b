/*
 * Hosts a ConversationFragment under a toolbar. The title comes from the title extra, or failing
 * that from the title query parameter of the intent URI; a missing or empty title leaves the
 * layout's text in place.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.fragment.ConversationFragment
import com.meldarel.youxuan.utils.showDark
import io.rong.imkit.RongIM
import kotlinx.android.synthetic.main.activity_conversation.*

/**
 * 聊天: RongIM.startConversation opens this screen with rong://<package>/conversation/<type>
 * ?targetId=..&title=.. and the extras targetId, title and conversationType. The hosted
 * ConversationFragment reads the conversation from this activity's intent.
 */
class ConversationActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_conversation

    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        toolbar.setNavigationOnClickListener { finish() }
        val title = intent.getStringExtra(RongIM.EXTRA_TITLE)
            ?: intent.data?.getQueryParameter(RongIM.EXTRA_TITLE)
        if (!title.isNullOrEmpty()) tv_title.text = title
        // Adding the fragment only on first creation avoids a second copy after re-creation, when
        // the fragment manager restores the first one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ConversationFragment()).commit()
        }
    }
}
