/*
 * Shows an order search screen. The int extra under MSG selects the role: 0 means buyer, and any
 * other value means seller. The matching search fragment is placed into flContainer. A tap on
 * tv_search or the keyboard's search action sends the trimmed keyword to that fragment's search
 * method. ib_clear stays in step with the text field through a TextWatcher.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import com.meldarel.youxuan.R
import com.meldarel.youxuan.fragment.OrderSearchFragment
import com.meldarel.youxuan.fragment.SellerOrderSeachFragment
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.showDark
import kotlinx.android.synthetic.main.activity_order_search.*

/**
 * @desc 订单搜索
 */
class OrderSearchActivity : AppCompatActivity() {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_search)
        //买家：0 卖家：1
        var type = intent.getIntExtra(MSG,0)

        showDark(this)

        // Both fragments are created whatever the type, but only the one chosen below is added to
        // flContainer and later receives search calls.
        var buyerSearchFragment = OrderSearchFragment.newInstance(6)

        var sellerSearchFragment = SellerOrderSeachFragment.newInstance(6)

        // Only 0 picks the buyer fragment, so any other extra value, including an unexpected one,
        // falls to the seller branch.
        if (type==0){
            supportFragmentManager.beginTransaction().replace(R.id.flContainer,buyerSearchFragment).commit()
        }else{
            supportFragmentManager.beginTransaction().replace(R.id.flContainer,sellerSearchFragment).commit()
        }

        ib_back.setOnClickListener {
            finish()
        }

        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                // Clearing the field through ib_clear also fires this watcher, which hides the
                // clear button again.
                ib_clear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

        })
        // The search key is routed through tv_search's click so both paths share the empty check
        // and keyboard hiding. Returning true consumes the action.
        et_search.setOnEditorActionListener { _, actionId, _ ->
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
            val keyword = et_search.text.toString().trim()
            // Input that is empty or only whitespace is ignored, and the soft keyboard stays open.
            if (keyword.isEmpty()) return@setOnClickListener
            hideSoftInput(it)

            if (type==0) {
                buyerSearchFragment.search(keyword)
            } else {
                sellerSearchFragment.search(keyword)
            }

        }

    }


}
