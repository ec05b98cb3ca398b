/*
 * Runs a search screen that stacks a history fragment and a result fragment in one container and
 * switches which one is visible. Typing a non-empty keyword asks the result fragment to search,
 * and clearing the box switches back to history. Pressing the search key or button saves the
 * keyword to history, clears the box and opens the list screen with that keyword. Back returns
 * from results to history before it closes the screen. The fragments are created in init, so
 * changeFragment, saveSearch, search and onActivityResult rely on initView having run first.
 */
package com.meldarel.youxuan.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo

import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.fragment.SupplySearchHistoryFragment
import com.meldarel.youxuan.fragment.SupplySearchResultFragment
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.showDark
import kotlinx.android.synthetic.main.activity_search_category.*

/**
 * @ClassName SupplySearchActivity
 * @Description 供应搜索
 */
class SupplySearchActivity : BaseActivity() {

    lateinit var historyFragment: SupplySearchHistoryFragment
    lateinit var resultFragment: SupplySearchResultFragment

    override fun getLayoutId(): Int {
        return R.layout.activity_search_category
    }

    override fun initView(savedInstanceState: Bundle?) {
        showDark(this)
        ib_back.setOnClickListener {
            finish()
        }
        init()
    }

    private fun init() {
        // The category id comes from the MSG extra and defaults to 0 when the extra is missing;
        // only the result fragment uses it.
        val cid = intent.getIntExtra(MSG, 0)
        ImmersionBar.with(this)
                .statusBarView(R.id.statusBarView)
                .init()

        historyFragment = SupplySearchHistoryFragment.newInstance()
        resultFragment = SupplySearchResultFragment.newInstance(cid)

        // Both fragments are added to the same container once and then hidden or shown, not
        // replaced, so each keeps its state across switches.
        supportFragmentManager.beginTransaction()
            .add(R.id.flContainer, historyFragment)
            .add(R.id.flContainer, resultFragment)
            .show(historyFragment)
            .hide(resultFragment)
            .commit()

        // Back returns to the history list while results are shown
        ib_back.setOnClickListener {
            if (resultFragment.isVisible) {
                supportFragmentManager.beginTransaction().hide(resultFragment).show(historyFragment).commit()
            } else {
                finish()
            }
        }

        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // The clear button is visible only while the box holds text.
                ib_clear.visibility = if (p0.isNullOrEmpty()) View.GONE else View.VISIBLE
                val keyword = p0.toString()
                if (keyword.isNotEmpty()) {
                    resultFragment.doSearch(keyword)
                } else {
                    // Any value other than 0 selects history, so 1 here shows the history list.
                    changeFragment(1)
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        et_search.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The keyboard's search action goes through the button's handler, so both paths
                // trim, save and navigate the same way.
                tv_search.performClick()
                true
            } else {
                false
            }
        }

        ib_clear.setOnClickListener {
            // Setting empty text fires afterTextChanged, which hides this button and switches back
            // to history.
            et_search.setText("")
        }

        tv_search.setOnClickListener {
            // Input made only of spaces, such as "  ", trims to empty and is ignored.
            val keyword = et_search.text.toString().trim()
            if (keyword.isEmpty()) {
                return@setOnClickListener
            }
            hideSoftInput(it)

            // Clearing the box first fires the text watcher, so history is showing when the user
            // comes back from the list screen.
            et_search.setText("")
            historyFragment.addSearchHistory(keyword)
            val intent = Intent(this, SupplyListActivity::class.java)
            intent.putExtra(MSG, keyword)
            startActivity(intent)
        }

    }

    // 0 shows results and hides history; any other value does the reverse.
    fun changeFragment(pos: Int) {
        if (pos == 0) {
            supportFragmentManager.beginTransaction().show(resultFragment).hide(historyFragment).commit()
        } else {
            supportFragmentManager.beginTransaction().show(historyFragment).hide(resultFragment).commit()
        }
    }

    fun saveSearch(content: String) {
        historyFragment.addSearchHistory(content)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is also passed on to the history fragment.
        historyFragment.onActivityResult(requestCode, resultCode, data)
    }

    // Unlike typing, this also makes results visible and saves the keyword before searching.
    fun search(content: String) {
        changeFragment(0)
        historyFragment.addSearchHistory(content)
        resultFragment.doSearch(content)
    }

}
