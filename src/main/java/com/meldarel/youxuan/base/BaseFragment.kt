/*
 * Base fragment that inflates the subclass layout and hands the finished view to initView once
 * onViewCreated runs.
 */
package com.meldarel.youxuan.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.meldarel.youxuan.model.api.HttpModel

abstract class BaseFragment : Fragment(), HttpModel {
    /**
     * Lazily resolves to this same fragment.
     */
    val instance by lazy { this }
    val TAG: String = javaClass.simpleName

    abstract fun getLayoutId(): Int
    abstract fun initView(view: View, savedInstanceState: Bundle?)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false; the container only supplies layout parameters, and the fragment
        // manager adds the view.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
    }
}
