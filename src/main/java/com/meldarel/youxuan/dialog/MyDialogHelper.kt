/*
 * Builds and shows modal dialogs from inflated layouts, plus a bottom-sheet text input. The four
 * AlertDialog builders share one sequence: create a non-cancelable dialog, inflate a layout, fill
 * optional texts, wire clicks to the caller's listeners, show it, then size the window and set the
 * content view. Buttons never dismiss on their own, so the caller's listener receives the dialog
 * and decides when to close it. The input sheet hands trimmed text to an OnClickListener and is
 * built separately so it can be shown later.
 */
package com.meldarel.youxuan.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.meldarel.youxuan.R
import com.meldarel.youxuan.utils.dip2px

/**
 * Stateless singleton; every call builds a fresh dialog, so nothing is shared between dialogs.
 */
object MyDialogHelper {
    /**
     * Returns the already-showing dialog so the caller can keep it and dismiss it later.
     */
    fun showDialog(context: Context, cancelListener: DialogInterface.OnClickListener,
                   sureListener: DialogInterface.OnClickListener): AlertDialog {
        val builder = AlertDialog.Builder(context)
        val alertDialog = builder.create()
        // Neither outside touches nor the back key close it; only code holding the dialog can.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        val contentView = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null)
        val tv_cancel = contentView.findViewById<TextView>(R.id.tv_cancel)
        val tv_confirm = contentView.findViewById<TextView>(R.id.tv_confirm)
        tv_confirm.setOnClickListener {
            // The clicked view's resource id is passed as the which argument, not a
            // DialogInterface BUTTON constant.
            sureListener.onClick(alertDialog, R.id.tv_confirm)
        }
        tv_cancel.setOnClickListener {
            cancelListener.onClick(alertDialog, R.id.tv_cancel)
        }
        if (alertDialog.window != null)
            // A transparent window background lets the inflated layout's own shape show instead of
            // the default dialog frame.
            alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.show()
        // toInt() truncates the returned pixel value, so 580.9 becomes 580; the height follows the
        // content.
        val dip = dip2px(290f)
        alertDialog.window?.setLayout(dip.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // The content view is set after show() so AlertDialog does not replace it
        alertDialog.setContentView(contentView)
        return alertDialog
    }

    fun showCustomDialog(context: Context, title: String = "", content: String,
                         confirm: String = "", cancel: String = "", cancelListener: DialogInterface.OnClickListener,
                         sureListener: DialogInterface.OnClickListener): AlertDialog {
        val builder = AlertDialog.Builder(context)
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        val contentView = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null)
        val tv_cancel = contentView.findViewById<TextView>(R.id.tv_cancel)
        val tv_content = contentView.findViewById<TextView>(R.id.tv_content)
        val tv_title = contentView.findViewById<TextView>(R.id.tv_title)
        val tv_confirm = contentView.findViewById<TextView>(R.id.tv_confirm)
        // An empty argument keeps whatever text the layout defines, so the default "" parameters
        // leave the layout's texts unchanged.
        if (title.isNotEmpty()) tv_title.text = title
        if (content.isNotEmpty()) tv_content.text = content
        if (confirm.isNotEmpty()) tv_cancel.text = confirm
        if (cancel.isNotEmpty()) tv_confirm.text = cancel
        tv_confirm.setOnClickListener {
            cancelListener.onClick(alertDialog, R.id.tv_confirm)
        }
        tv_cancel.setOnClickListener {
            sureListener.onClick(alertDialog, R.id.tv_cancel)
        }
        if (alertDialog.window != null)
            alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.show()
        val dip = dip2px(290f)
        alertDialog.window?.setLayout(dip.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        alertDialog.setContentView(contentView)
        return alertDialog
    }

    fun showIOSDialog(
        context: Context,
        title: String = "",
        content: CharSequence,
        confirm: String = "",
        cancel: String = "",
        cancelListener: DialogInterface.OnClickListener,
        sureListener: DialogInterface.OnClickListener
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        // Uses the alert_ios_dialog layout, which showWithDescIOSDialog also uses.
        val contentView = LayoutInflater.from(context).inflate(R.layout.alert_ios_dialog, null)
        val tv_cancel = contentView.findViewById<TextView>(R.id.tv_cancel)
        val tv_confirm = contentView.findViewById<TextView>(R.id.tv_confirm)
        val tv_content = contentView.findViewById<TextView>(R.id.tv_content)
        val tv_title = contentView.findViewById<TextView>(R.id.tv_title)
        if (confirm.isNotEmpty()) tv_confirm.text = confirm
        if (title.isNotEmpty()) tv_title.text = title
        if (cancel.isNotEmpty()) tv_cancel.text = cancel
        // Content is assigned even when empty, unlike title and button labels, and may carry
        // styled CharSequence spans.
        tv_content.text = content
        tv_confirm.setOnClickListener {
            sureListener.onClick(alertDialog, R.id.tv_confirm)
        }
        tv_cancel.setOnClickListener {
            cancelListener.onClick(alertDialog, R.id.tv_cancel)
        }
        if (alertDialog.window != null)
            alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.show()
        val dip = dip2px(290f)
        alertDialog.window?.setLayout(dip.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        alertDialog.setContentView(contentView)
        return alertDialog
    }

    fun showWithDescIOSDialog(
        context: Context,
        title: String = "",
        content: CharSequence,
        desc: CharSequence,
        confirm: String = "",
        cancel: String = "",
        cancelListener: DialogInterface.OnClickListener,
        sureListener: DialogInterface.OnClickListener
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        val contentView = LayoutInflater.from(context).inflate(R.layout.alert_ios_dialog, null)
        val tv_cancel = contentView.findViewById<TextView>(R.id.tv_cancel)
        val tv_confirm = contentView.findViewById<TextView>(R.id.tv_confirm)
        val tv_content = contentView.findViewById<TextView>(R.id.tv_content)
        val tv_desc = contentView.findViewById<TextView>(R.id.tv_desc)
        val tv_title = contentView.findViewById<TextView>(R.id.tv_title)
        if (confirm.isNotEmpty()) tv_confirm.text = confirm
        if (title.isNotEmpty()) tv_title.text = title
        if (cancel.isNotEmpty()) tv_cancel.text = cancel
        tv_content.text = content
        // Only this method makes the description view visible; showIOSDialog leaves it as the
        // layout sets it.
        tv_desc.visibility = View.VISIBLE
        tv_desc.text = desc
        tv_confirm.setOnClickListener {
            sureListener.onClick(alertDialog, R.id.tv_confirm)
        }
        tv_cancel.setOnClickListener {
            cancelListener.onClick(alertDialog, R.id.tv_cancel)
        }
        if (alertDialog.window != null)
            alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.show()
        val dip = dip2px(290f)
        alertDialog.window?.setLayout(dip.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        alertDialog.setContentView(contentView)
        return alertDialog
    }

    fun showInputDialog(
        context: Context, confirm: String? = null, cancel: String? = null,
        cancelListener: android.content.DialogInterface.OnClickListener? = null,
        sureListener: OnClickListener
    ) {
        // Shows immediately and discards the sheet, so callers needing a reference use
        // createInputDialog instead.
        createInputDialog(context, confirm, cancel, cancelListener, sureListener).show()
    }

    /**
     * Builds the sheet of showInputDialog without showing it (KeyMapDailog hosts it).
     */
    fun createInputDialog(
        context: Context, confirm: String? = null, cancel: String? = null,
        cancelListener: android.content.DialogInterface.OnClickListener? = null,
        sureListener: OnClickListener
    ): BottomSheetDialog {
        // The inputDialog style themes the bottom sheet; the content view is attached before
        // returning.
        val bottomDialog = BottomSheetDialog(context, R.style.inputDialog)
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_input, null)
        val et_content = contentView.findViewById<EditText>(R.id.et_content)
        val tv_num = contentView.findViewById<TextView>(R.id.tv_num)
        val tv_cancel = contentView.findViewById<TextView>(R.id.tv_cancel)
        val tv_confirm = contentView.findViewById<TextView>(R.id.tv_confirm)
        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // left empty.
        et_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Updates the counter after each edit, e.g. typing "hello" shows 5/200; a null
            // Editable shows 0/200.
            override fun afterTextChanged(s: Editable?) {
                if (s == null) tv_num.text = "0/" + 200
                else tv_num.text = "${s.length}/" + 200
            }

        })

        // Null keeps the layout's labels, whereas an empty string would replace them with blank
        // text.
        if (confirm != null) tv_confirm.text = confirm
        if (cancel != null) tv_cancel.text = cancel
        tv_confirm.setOnClickListener {
            // Trimming means input of only spaces becomes empty, so the tap is ignored and the
            // sheet stays open.
            val content = et_content.text.toString().trim()
            if (content.isNullOrEmpty()) return@setOnClickListener
            // The sheet is not dismissed here; sureListener gets it and must close it itself.
            sureListener.onClickMessage(bottomDialog, content)
        }
        tv_cancel.setOnClickListener {
            // The cancel view's own id is passed as the which argument.
            cancelListener?.onClick(bottomDialog, it.id)
            // With a listener, closing is left to it; without one, cancel just dismisses the
            // sheet.
            if (cancelListener == null) bottomDialog.dismiss()
        }
        bottomDialog.setContentView(contentView)
        return bottomDialog
    }
}
