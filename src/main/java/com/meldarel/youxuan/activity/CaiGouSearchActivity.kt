/*
 * Search screen that keeps a history fragment and a result fragment in one container and toggles
 * which one is visible. A query from the search button or the keyboard's search action goes to the
 * result fragment, gets recorded in the history, and brings the results into view. Back from the
 * results returns to the history, and back from the history closes the activity.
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
import com.meldarel.youxuan.fragment.CaigouSearchHistoryFragment
import com.meldarel.youxuan.fragment.CaigouSearchResultFragment
import com.meldarel.youxuan.utils.hideSoftInput

import kotlinx.android.synthetic.main.activity_publish_search.*

class CaiGouSearchActivity : BaseActivity() {

    // Both fragments are assigned in init, which initView calls. Using them earlier throws
    // UninitializedPropertyAccessException.
    lateinit var historyFragment: CaigouSearchHistoryFragment
    lateinit var resultFragment: CaigouSearchResultFragment

    override fun getLayoutId(): Int {
        return R.layout.activity_publish_search
    }


    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarColor(R.color.white)
            .autoStatusBarDarkModeEnable(true, 0.2f).statusBarView(R.id.view).init()

        init()
    }

    private fun init() {
        historyFragment = CaigouSearchHistoryFragment.newInstance()
        resultFragment = CaigouSearchResultFragment.newInstance()
        // Both fragments are added once and only hidden or shown afterwards, so each keeps its
        // state across switches.
        supportFragmentManager.beginTransaction().add(R.id.flContainer, historyFragment)
            .add(R.id.flContainer, resultFragment)
            .show(historyFragment).hide(resultFragment).commit()
        ib_back.setOnClickListener {
            if (resultFragment.isVisible) {
                supportFragmentManager.beginTransaction().hide(resultFragment).show(historyFragment)
                    .commit()
            } else {
                finish()
            }
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear button is shown only while the field has text.
                ib_clear.visibility = if (s?.isNotEmpty() == true) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // The keyboard's search action clicks tv_search, so both run the same code. Other actions
        // return false and keep their default handling.
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                tv_search.performClick()
                true
            } else {
                false
            }
        }
        ib_clear.setOnClickListener {
            et_search.setText("")
        }
        tv_search.setOnClickListener {
            var search = et_search.text.toString().trim()
            // A blank or whitespace-only query does nothing.
            if (search.isEmpty()) {
                return@setOnClickListener
            }
            it.hideSoftInput()
            resultFragment.doSearch(search)
            historyFragment.addSearchHistory(search)
            changeFragment(0)
        }
    }

    // Runs the query and records it like the search button does, but it neither hides the keyboard
    // nor switches fragments.
    fun search(content: String) {

        resultFragment.doSearch(content)
        historyFragment.addSearchHistory(content)
    }


    // 0 shows the results; any other value shows the history.
    fun changeFragment(pos: Int) {
        if (pos == 0) {
            supportFragmentManager.beginTransaction().show(resultFragment).hide(historyFragment)
                .commit()
        } else {
            supportFragmentManager.beginTransaction().show(historyFragment).hide(resultFragment)
                .commit()

        }
    }

}
