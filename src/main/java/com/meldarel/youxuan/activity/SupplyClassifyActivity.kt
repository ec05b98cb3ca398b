/*
 * Hosts GoodsClassifyFragment for a category type read from the int extra MSG (default 0). It also
 * offers a search screen, opened with the same type. When the search returns RESULT_OK with data,
 * the object under MSG is passed on unchanged as this activity's result and the activity closes.
 * The back button, view_bottom and ll_title all finish without setting a result.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.fragment.GoodsClassifyFragment
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.jumpSearchCategory
import kotlinx.android.synthetic.main.activity_supply_classify.*

/**
 * 分类选择页面，选中的分类通过 MSG 回传
 */
class SupplyClassifyActivity : BaseActivity() {
    // This request code for the search screen is the only one that onActivityResult handles.
    val GOODSCLASSIFYCODE = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_supply_classify
    }

    override fun initView(savedInstanceState: Bundle?) {
        ib_back.setOnClickListener {
            finish()
        }
        val type = intent.getIntExtra(MSG,0)

        val fragmentManager: FragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.container, GoodsClassifyFragment.newInstance(type)).commit()

        fl_search.setOnClickListener {
            jumpSearchCategory(this,GOODSCLASSIFYCODE,type)
        }


        view_bottom.setOnClickListener {
            finish()
        }
        ll_title.setOnClickListener {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //从搜索分类页返回时携带了所选分类，直接回传给上一页
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GOODSCLASSIFYCODE && data != null) {
                // The object is forwarded as-is, even if it is null.
                val obj = data.getSerializableExtra(MSG)
                val intent = Intent()
                intent.putExtra(MSG,obj)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }

        }
    }
}
