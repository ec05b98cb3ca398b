/*
 * Shows a modal progress dialog with one message line. The caller sets the message and whether it
 * can be cancelled through show, and onViewCreated reads the stored message once the view exists.
 */
package com.meldarel.youxuan.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.meldarel.youxuan.R

class ProgressDialogFragment : DialogFragment() {
    private var messageResId : Int ?= null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_progress_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null messageResId, as from show(fm, null), shows R.string.loading instead.
        requireView().findViewById<TextView>(R.id.tvMessage).text = getString(messageResId ?: R.string.loading)
    }


    fun show(fragmentManager: FragmentManager,messageResId : Int?,isCancelable: Boolean = false){
        // Set before the transaction is committed below, so the value is in place when
        // onViewCreated runs.
        this.messageResId =messageResId
        setCancelable(isCancelable)
        // Every instance is added under this same tag.
        show(fragmentManager,"progressDialogFragment")
    }
    companion object {
        fun newInstance(): ProgressDialogFragment {
            return ProgressDialogFragment()
        }
    }
}
