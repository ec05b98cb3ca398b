/*
 * Search screen that stacks a history fragment and a result fragment in flContainer and switches
 * between them by showing and hiding them. Each non-empty edit asks resultFragment to search for
 * the text, and emptying the field shows history again. Submitting, either from the button or the
 * keyboard's search action, records the trimmed term in history, clears the field and opens the
 * goods search with the term as its keyword. Back returns from results to history and finishes the
 * activity only when history is showing. Activity results are passed on to historyFragment.
 */
package com.meldarel.youxuan.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.CategoryBean
import com.meldarel.youxuan.fragment.SearchHistoryFragment
import com.meldarel.youxuan.fragment.SearchResultFragment
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.jumpGoodsSearch
import kotlinx.android.synthetic.main.activity_classify_search.*

class ClassifySearchActivity : BaseActivity() {
    // Both fragments are assigned in init, so the listeners, changeFragment, saveSearch and
    // onActivityResult must not run before initView.
    lateinit var historyFragment: SearchHistoryFragment
    lateinit var resultFragment: SearchResultFragment

    override fun getLayoutId(): Int {
        return R.layout.activity_classify_search
    }

    override fun initView(savedInstanceState: Bundle?) {

        ImmersionBar.with(this).statusBarColor(R.color.white)
            .autoStatusBarDarkModeEnable(true, 0.2f)
            .init()
        init()
    }

    private fun init() {
        // A second ImmersionBar setup registers top_view as the status bar view.
        ImmersionBar.with(this).statusBarView(R.id.top_view).init()
        historyFragment = SearchHistoryFragment.newInstance()
        resultFragment = SearchResultFragment.newInstance()
        // Both fragments are added once; every later switch only shows or hides them, so neither
        // is recreated.
        supportFragmentManager.beginTransaction()
            .add(R.id.flContainer, historyFragment)
            .add(R.id.flContainer, resultFragment)
            .show(historyFragment)
            .hide(resultFragment)
            .commit()
        ib_back.setOnClickListener {
            if (resultFragment.isVisible) {
                supportFragmentManager.beginTransaction()
                    .hide(resultFragment)
                    .show(historyFragment)
                    .commit()
            } else {
                finish()
            }
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear button is visible only while there is text.
                ib_clear.isVisible = !(s == null || s.isEmpty())
                val text = s.toString()
                if (text.isNotEmpty()) {
                    // This runs on every keystroke, so each change of non-empty text starts a new
                    // search.
                    resultFragment.doSearch(text)
                } else {
                    changeFragment(1)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Reuses tv_search's handler; returning true consumes the keyboard action.
                tv_search.performClick()
                true
            } else false
        }
        ib_clear.setOnClickListener {
            et_search.setText("")
        }
        tv_search.setOnClickListener {
            val text = et_search.text.toString().trim()
            if (text.isEmpty()) {
                return@setOnClickListener
            }
            it.hideSoftInput()
            // Clearing the field fires the watcher with empty text, which switches back to history
            // before the goods search opens.
            et_search.setText("")
            historyFragment.addSearchHistory(text)
            // The search term travels only in keyword.
            jumpGoodsSearch(this, CategoryBean("", type = 0, childType = 0, keyword = text))
        }
    }

    // pos 0 shows results; any other value shows history.
    fun changeFragment(pos: Int) {
        if (pos == 0) {
            supportFragmentManager.beginTransaction()
                .show(resultFragment)
                .hide(historyFragment)
                .commit()
        } else {
            supportFragmentManager.beginTransaction()
                .show(historyFragment)
                .hide(resultFragment)
                .commit()
        }
    }

    fun saveSearch(content: String) {
        // Adds content to history without searching or clearing the field.
        historyFragment.addSearchHistory(content)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only historyFragment gets the forwarded result; resultFragment gets none from here.
        historyFragment.onActivityResult(requestCode, resultCode, data)
    }
}
