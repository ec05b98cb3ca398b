/*
 * Runs the procurement search screen. Two fragments share one container, with history shown first
 * and results hidden, and changeFragment switches which one is visible. Text edits only toggle the
 * clear button. A search starts from the search button, the keyboard's search action or a history
 * tag, all through search(). search() updates the box, runs the query in the results fragment,
 * records it in history and shows results. Back and clear both return to history before the screen
 * can close.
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
import com.meldarel.youxuan.fragment.ProductsSearchHistoryFragment
import com.meldarel.youxuan.fragment.ProductsSearchResultFragment
import com.meldarel.youxuan.utils.hideSoftInput
import kotlinx.android.synthetic.main.activity_products_search.*

/**
 * 采购搜索 (from the procurement tab): search history first, results after a search.
 */
class ProductsSearchActivity : BaseActivity() {

    lateinit var historyFragment: ProductsSearchHistoryFragment
    lateinit var resultFragment: ProductsSearchResultFragment

    override fun getLayoutId(): Int {
        return R.layout.activity_products_search
    }

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarColor(R.color.white)
            .autoStatusBarDarkModeEnable(true, 0.2f).statusBarView(R.id.statusBarView).init()

        historyFragment = ProductsSearchHistoryFragment.newInstance()
        resultFragment = ProductsSearchResultFragment.newInstance(0)
        // Both fragments stay added and are only shown or hidden, so each keeps its state.
        supportFragmentManager.beginTransaction().add(R.id.flContainer, historyFragment)
            .add(R.id.flContainer, resultFragment)
            .show(historyFragment).hide(resultFragment).commit()

        ib_back.setOnClickListener {
            // Back first returns from results to history.
            if (resultFragment.isVisible) {
                changeFragment(1)
            } else {
                finish()
            }
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                ib_clear.visibility = if (s?.isNotEmpty() == true) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The keyboard action goes through tv_search, so both paths share the empty check and
        // keyboard hiding; returning true consumes the action.
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                tv_search.performClick()
                true
            } else {
                false
            }
        }
        ib_clear.setOnClickListener {
            // Clearing also returns to history; setText("") fires the watcher, which hides the
            // clear button.
            et_search.setText("")
            changeFragment(1)
        }
        tv_search.setOnClickListener {
            val content = et_search.text.toString().trim()
            // Blank or whitespace-only input does nothing, so no empty query reaches history.
            if (content.isEmpty()) {
                return@setOnClickListener
            }
            it.hideSoftInput()
            search(content)
        }
    }

    /**
     * Runs a search for content, records it in the history and shows the results. Also called by
     * ProductsSearchHistoryFragment when a history tag is tapped.
     */
    fun search(content: String) {
        // Text is set only when it differs, so a typed search keeps its cursor; a history tap
        // fills the box and puts the cursor at the end.
        if (et_search.text.toString() != content) {
            et_search.setText(content)
            et_search.setSelection(content.length)
        }
        resultFragment.doSearch(content)
        historyFragment.addSearchHistory(content)
        changeFragment(0)
    }

    // 0 shows results; any other value shows history.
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
