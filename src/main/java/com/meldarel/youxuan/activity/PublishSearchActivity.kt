/*
 * Runs a search screen that stacks a history fragment and a result fragment in one container and
 * switches between them with show/hide transactions. A keyword can come from the search text,
 * through the search button or the keyboard's search action. It is trimmed, the keyboard is
 * hidden, the result fragment searches, history records the keyword, and results are shown. The
 * back button first returns from results to history and only closes the screen when history is
 * already showing. `search` runs the same three fragment steps for a keyword passed in by other
 * code.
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
import com.meldarel.youxuan.fragment.PublishSearchHistoryFragment
import com.meldarel.youxuan.fragment.PublishSearchResultFragment
import com.meldarel.youxuan.utils.hideSoftInput
import kotlinx.android.synthetic.main.activity_publish_search.*

class PublishSearchActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_publish_search
    // Both fragments are assigned in `init`, so every listener here relies on `init` having run
    // first.
    lateinit var historyFragment: PublishSearchHistoryFragment
    lateinit var resultFragment: PublishSearchResultFragment
    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .autoStatusBarDarkModeEnable(true, 0.2f)
            .statusBarView(R.id.statusBarView)
            .init()
        init()
    }

    private fun init() {
        // A recreated screen takes back the fragments the system restored.
        historyFragment = supportFragmentManager.findFragmentByTag("history") as PublishSearchHistoryFragment?
            ?: PublishSearchHistoryFragment.newInstance()
        resultFragment = supportFragmentManager.findFragmentByTag("result") as PublishSearchResultFragment?
            ?: PublishSearchResultFragment.newInstance()
        // Both fragments are added only when history is not yet attached, so a restored screen
        // does not add duplicates. Results start hidden behind history.
        if (!historyFragment.isAdded) supportFragmentManager.beginTransaction()
            .add(R.id.flContainer, historyFragment, "history")
            .add(R.id.flContainer, resultFragment, "result")
            .show(historyFragment)
            .hide(resultFragment).commit()

        ib_back.setOnClickListener {
            // `isVisible` is true only while the result fragment is attached and shown. In that
            // case back swaps to history instead of finishing.
            if (resultFragment.isVisible) {
                supportFragmentManager.beginTransaction()
                    .hide(resultFragment)
                    .show(historyFragment).commit()
            } else {
                finish()
            }
        }
        val editText = et_search
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear button shows only while the box holds at least one character.
                ib_clear.visibility = if (s == null || s.isEmpty()) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The keyboard's search action reuses the button click, so both paths share the trimming
        // and the empty check. Returning true consumes the action, and any other action returns
        // false and keeps its default handling.
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                tv_search.performClick()
                return@setOnEditorActionListener true
            }
            false
        }
        ib_clear.setOnClickListener {
            // Clearing the text fires `afterTextChanged`, which hides this button again.
            et_search.setText("")
        }
        tv_search.setOnClickListener {
            val keyword = et_search.text.toString().trim()
            // For example, "  shoes " becomes "shoes". Input that is empty or only whitespace does
            // nothing.
            if (keyword.isEmpty()) return@setOnClickListener
            hideSoftInput(it)
            resultFragment.doSearch(keyword)
            historyFragment.addSearchHistory(keyword)
            changeFragment(0)
        }
    }

    // `pos` 0 shows results and hides history. Any other value shows history and hides results.
    fun changeFragment(pos: Int) {
        if (pos == 0) {
            supportFragmentManager.beginTransaction()
                .show(resultFragment)
                .hide(historyFragment).commit()
        } else {
            supportFragmentManager.beginTransaction()
                .show(historyFragment)
                .hide(resultFragment).commit()
        }
    }

    // Unlike the button path, this does not trim, does not skip empty text and does not hide the
    // keyboard.
    fun search(content: String) {
        resultFragment.doSearch(content)
        historyFragment.addSearchHistory(content)
        changeFragment(0)
    }
}
