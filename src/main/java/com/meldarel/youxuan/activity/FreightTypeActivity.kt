/*
 * A picker screen for how freight is charged: it offers three card options and returns the chosen
 * option's label text to the caller under the MSG extra. On start, the incoming MSG string is
 * compared with the three label texts to pre-highlight the current choice. Tapping a card runs
 * changeTab, which updates the highlight and sets selectStr, and then onClick returns selectStr
 * with RESULT_OK and finishes.
 */
package com.meldarel.youxuan.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.showDark

class FreightTypeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Label text of the currently highlighted option; it stays empty until changeTab matches a
     * position, so an unmatched start followed by no tap never produces a result.
     */
    var selectStr = ""

    override fun initView(savedInstanceState: Bundle?) {
        val freight = intent.getStringExtra(MSG)
        showDark(this)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        var tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = "运费选择方式"
        findViewById<CardView>(R.id.quanguan).setOnClickListener(this)
        findViewById<CardView>(R.id.jubu).setOnClickListener(this)
        findViewById<CardView>(R.id.daiding).setOnClickListener(this)
        // The match is on the displayed label texts rather than ids, so the caller must pass
        // exactly one of those strings; a null or unmatched value leaves all three options
        // unselected.
        when (freight) {
            findViewById<TextView>(R.id.tv_baoyou).text.toString() -> {
                changeTab(0)
            }
            findViewById<TextView>(R.id.tv_jubu_baoyou).text.toString() -> {
                changeTab(1)
            }
            findViewById<TextView>(R.id.tv_daiding).text.toString() -> {
                changeTab(2)
            }
        }
    }

    /**
     * There is no confirm step: the first card tap selects the option and closes the screen at
     * once, and the result holds the tapped card's label because changeTab has just set selectStr.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.quanguan -> {
                changeTab(0)
            }
            R.id.jubu -> {
                changeTab(1)
            }
            R.id.daiding -> {
                changeTab(2)
            }
        }
        val intent = Intent()
        intent.putExtra(MSG, selectStr)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Every row is first reset to color3 and ic_unselect so that only one row ends up highlighted;
     * for example pos 1 then colours the middle label with colorPrimary and copies its text into
     * selectStr, while any pos other than 0 to 2 leaves all rows cleared and selectStr unchanged.
     */
    private fun changeTab(pos: Int) {
        findViewById<TextView>(R.id.tv_baoyou).setTextColor(ContextCompat.getColor(this, R.color.color3))
        findViewById<TextView>(R.id.tv_jubu_baoyou).setTextColor(ContextCompat.getColor(this, R.color.color3))
        findViewById<TextView>(R.id.tv_daiding).setTextColor(ContextCompat.getColor(this, R.color.color3))
        findViewById<ImageView>(R.id.iv_baoyou).setImageResource(R.mipmap.ic_unselect)
        findViewById<ImageView>(R.id.iv_jubu_baoyou).setImageResource(R.mipmap.ic_unselect)
        findViewById<ImageView>(R.id.iv_daijing).setImageResource(R.mipmap.ic_unselect)
        when(pos) {
            0 -> {
                findViewById<TextView>(R.id.tv_baoyou).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                findViewById<ImageView>(R.id.iv_baoyou).setImageResource(R.mipmap.ic_select)
                selectStr = findViewById<TextView>(R.id.tv_baoyou).text.toString()
            }
            1 -> {
                findViewById<TextView>(R.id.tv_jubu_baoyou).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                findViewById<ImageView>(R.id.iv_jubu_baoyou).setImageResource(R.mipmap.ic_select)
                selectStr = findViewById<TextView>(R.id.tv_jubu_baoyou).text.toString()
            }
            2 -> {
                findViewById<TextView>(R.id.tv_daiding).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                findViewById<ImageView>(R.id.iv_daijing).setImageResource(R.mipmap.ic_select)
                selectStr = findViewById<TextView>(R.id.tv_daiding).text.toString()
            }
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_freight_type
}
