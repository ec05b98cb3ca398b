/*
 * A goods category screen that shows a GoodsClassifyFragment for the parent id passed in MSG and
 * relays a search pick back to its caller. The search area opens category search with
 * GOODSCLASSIFYCODE, and an OK reply is forwarded unchanged as this screen's result before it
 * finishes.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageButton

import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.fragment.GoodsClassifyFragment
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.jumpSearchCategory
import com.meldarel.youxuan.utils.showDark

class GoodsClassifyActivity : BaseActivity() {
    /**
     * Request code used both when launching the search and when checking onActivityResult.
     */
    val GOODSCLASSIFYCODE=1
    override fun getLayoutId(): Int {
        return R.layout.activity_goods_classify
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageButton>(R.id.ib_back).setOnClickListener {
            finish()
        }
        showDark(this)
        // When the extra is absent, pid falls back to 0, and that value is passed to both the
        // fragment and the search.
        val pid = intent.getIntExtra(MSG, 0)

        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_goodsclassify, GoodsClassifyFragment.newInstance(pid)).commit()

        findViewById<FrameLayout>(R.id.fl_search).setOnClickListener {
            jumpSearchCategory(this,GOODSCLASSIFYCODE,pid)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result is forwarded only when it is OK, carries the matching code and has non-null
        // data; any other result leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode==GOODSCLASSIFYCODE&&data!=null){
                val good = data.getSerializableExtra(MSG)
                val intent= Intent()
                intent.putExtra(MSG,good)
                setResult(RESULT_OK,intent)
                finish()
            }

        }
    }

}
