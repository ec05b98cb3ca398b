/*
 * Hosts one MyPublishFragment, created with 6, and sends the search button to one of two search
 * screens depending on the fragment's current ViewPager page.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.fragment.MyPublishFragment
import com.meldarel.youxuan.utils.jumpCaigouSearch
import com.meldarel.youxuan.utils.jumpPublishSearch
import com.meldarel.youxuan.utils.showDark

class MyPublishActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_my_publish
    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "我的发布"
        val myFrag = MyPublishFragment.newInstance(6)
        // Commit is asynchronous, so the fragment's view exists only after this transaction runs.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, myFrag).commit()

        findViewById<ImageButton>(R.id.ib_search).setOnClickListener { // search jump
            // Looked up on each click so it reflects the visible page; requireView throws if the
            // fragment has no view yet.
            val vp = myFrag.requireView().findViewById<ViewPager>(R.id.viewPager)
            // Index 2 opens the caigou search; any other index opens the publish search.
            if (vp.currentItem == 2) {
                jumpCaigouSearch(this)
            } else {
                jumpPublishSearch(this)
            }
        }
    }
}
