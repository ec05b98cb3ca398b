/*
 * Searches product categories while the user types. The history and result fragments share one
 * container, and changeFragment shows one and hides the other. Each change to the box with
 * non-blank text runs the search in the results fragment and shows it; blank text returns to
 * history. Only the search button, the keyboard action or search() add a keyword to history.
 * startType from the MSG extra goes to the results fragment, which decides what a pick does.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.fragment.CategorySearchHistoryFragment
import com.meldarel.youxuan.fragment.CategorySearchResultFragment
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.showDark
import kotlinx.android.synthetic.main.activity_search_category.*

/**
 * 搜索品类: live search over the product types. With startType 0 (MSG) a picked type goes back to
 * the caller as RESULT_OK with MSG = the ProductsTypeBean (CategorySearchResultFragment does the
 * setResult and finish); otherwise the pick opens the goods list.
 */
class SearchCategoryActivity : BaseActivity() {

    lateinit var historyFragment: CategorySearchHistoryFragment
    lateinit var resultFragment: CategorySearchResultFragment

    override fun getLayoutId(): Int {
        return R.layout.activity_search_category
    }

    override fun initView(savedInstanceState: Bundle?) {
        showDark(this)
        ImmersionBar.with(this).statusBarView(R.id.statusBarView).init()
        val startType = intent.getIntExtra(MSG, 0)

        historyFragment = CategorySearchHistoryFragment.newInstance()
        resultFragment = CategorySearchResultFragment.newInstance(startType)
        supportFragmentManager.beginTransaction()
            .add(R.id.flContainer, historyFragment)
            .add(R.id.flContainer, resultFragment)
            .show(historyFragment)
            .hide(resultFragment)
            .commit()

        // Back from results first returns to history and leaves the typed text in place; a second
        // back finishes.
        ib_back.setOnClickListener {
            if (resultFragment.isVisible) {
                changeFragment(1)
            } else {
                finish()
            }
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Example: typing "a" shows the clear button and results for "a"; a lone space
                // keeps the clear button visible, but trims to empty and shows history.
                ib_clear.visibility = if (p0.isNullOrEmpty()) View.GONE else View.VISIBLE
                val keyword = p0.toString().trim()
                // Each edit searches at once; empty text goes back to history.
                if (keyword.isNotEmpty()) {
                    resultFragment.doSearch(keyword)
                    changeFragment(0)
                } else {
                    changeFragment(1)
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                tv_search.performClick()
                true
            } else {
                false
            }
        }
        ib_clear.setOnClickListener {
            // Clearing relies on the text watcher to hide the button and switch back to history.
            et_search.setText("")
        }
        tv_search.setOnClickListener {
            val keyword = et_search.text.toString().trim()
            if (keyword.isEmpty()) {
                return@setOnClickListener
            }
            hideSoftInput(it)
            search(keyword)
        }
    }

    // 0 shows results; any other value shows history.
    fun changeFragment(pos: Int) {
        if (pos == 0) {
            supportFragmentManager.beginTransaction().show(resultFragment).hide(historyFragment).commit()
        } else {
            supportFragmentManager.beginTransaction().show(historyFragment).hide(resultFragment).commit()
        }
    }

    // When reached from tv_search, the watcher has already searched this keyword; this call adds
    // it to history and searches again.
    fun search(content: String) {
        historyFragment.addSearchHistory(content)
        resultFragment.doSearch(content)
        changeFragment(0)
    }
}
