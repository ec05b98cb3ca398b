/*
 * Displays SupplyListFragment in flContainer, passing newInstance the string extra MSG, which is
 * null when the caller did not set it.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.fragment.SupplyListFragment
import com.meldarel.youxuan.utils.MSG

class SupplyListActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_supply_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        val type = intent.getStringExtra(MSG)
            val fragmentManager: FragmentManager = supportFragmentManager
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.flContainer,
                SupplyListFragment.newInstance(
                    type
                )
            ).commit()
    }
}
