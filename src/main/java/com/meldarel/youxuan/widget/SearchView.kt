/*
 * A search bar inflated from a layout with an edit field, a clear button and a search label. A tap
 * on the label and the keyboard's search action both end in the same handler, which calls
 * hideSoftInput and passes the field's text to the one registered OnSearchListener. A text watcher
 * hides the clear button whenever the field becomes empty and shows it otherwise.
 */
package com.meldarel.youxuan.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.meldarel.youxuan.R
import com.meldarel.youxuan.utils.hideSoftInput

class SearchView @JvmOverloads constructor(context: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attributes, defStyleAttr) {

    lateinit var tvSearch: TextView

    /**
     * Only one listener is held, and setSearchListener replaces it; a search made before any
     * listener is set is dropped.
     */
    private var listener: OnSearchListener? = null

    init {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.item_search, this, true)
        tvSearch = findViewById(R.id.tv_search)
        tvSearch.setOnClickListener {
            hideSoftInput()
            // The EditText's live Editable is passed, so it keeps changing with the field after
            // the callback returns.
            listener?.onSearch(this, findViewById<EditText>(R.id.et_search).text)
        }

        // Clearing the field fires the text watcher, which hides this button again.
        findViewById<ImageButton>(R.id.ib_clear).setOnClickListener { findViewById<EditText>(R.id.et_search).setText("") }

        findViewById<EditText>(R.id.et_search).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // Routing through performClick keeps a single search path. Returning true
                    // consumes the action, while any other action falls through with false.
                    tvSearch.performClick()
                    return@OnEditorActionListener true
                }
            }
            false
        })

        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s)) {
                    // INVISIBLE, not GONE, so the button keeps its layout space while hidden.
                    findViewById<ImageButton>(R.id.ib_clear).visibility = View.INVISIBLE
                } else {
                    findViewById<ImageButton>(R.id.ib_clear).visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

    }

    fun setSearchListener(listener: OnSearchListener) {
        this.listener = listener
    }

    fun setSearchContent(s: String) {
        // Setting the text this way also runs the watcher, so the clear button matches the new
        // content; no search is triggered.
        findViewById<EditText>(R.id.et_search).setText(s)
    }
}
