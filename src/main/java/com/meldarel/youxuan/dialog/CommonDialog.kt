/*
 * Texts are kept in fields until the views exist. onCreate inflates the layout and wires the two
 * buttons, and onStart sizes the window and copies the fields into the views. Each setter stores
 * its value and copies it again only while the dialog is showing.
 */
package com.meldarel.youxuan.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.ViewGroup
import android.widget.TextView

import com.meldarel.youxuan.R
import com.meldarel.youxuan.utils.dip2px

/**
 * Title, message and two buttons (the alert_ios_dialog layout). The texts may be set before or
 * after show(); the buttons only call the OnClickBottomListener, which decides on dismissing.
 * With setMessageLinkMovement(true) the spans in the message (e.g. URLSpans) take taps.
 */
class CommonDialog(context: Context) : Dialog(context) {

    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var positive: String? = null
    private var negtive: String? = null
    private var messageLinkMovement = false
    private var onClickBottomListener: OnClickBottomListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_ios_dialog)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The buttons never dismiss on their own; with no listener set, a tap does nothing.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener { onClickBottomListener?.onPositiveClick() }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { onClickBottomListener?.onNegtiveClick() }
    }

    override fun onStart() {
        super.onStart()
        // The window has a fixed width of 290dp converted to pixels, and its height follows the
        // content.
        window?.setLayout(dip2px(290f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        refreshView()
    }

    private fun refreshView() {
        // If tv_title cannot be found, nothing is refreshed; the fields keep their values for a
        // later onStart.
        val tvTitle = findViewById<TextView>(R.id.tv_title) ?: return
        // A null title, confirm text or cancel text keeps the layout's default. The message is
        // always written, so a null message clears it.
        title?.let { tvTitle.text = it }
        val tvContent = findViewById<TextView>(R.id.tv_content)
        tvContent.text = message
        // Both branches set the method, so turning link movement off also removes an earlier
        // LinkMovementMethod.
        tvContent.movementMethod = if (messageLinkMovement) LinkMovementMethod.getInstance() else null
        positive?.let { findViewById<TextView>(R.id.tv_confirm).text = it }
        negtive?.let { findViewById<TextView>(R.id.tv_cancel).text = it }
    }

    /**
     * This overrides Dialog.setTitle, so it returns nothing and cannot be chained like the setters
     * below.
     */
    override fun setTitle(title: CharSequence?) {
        this.title = title
        if (isShowing) refreshView()
    }

    fun setMessage(message: CharSequence?): CommonDialog {
        this.message = message
        if (isShowing) refreshView()
        return this
    }

    fun setMessageLinkMovement(linkMovement: Boolean): CommonDialog {
        messageLinkMovement = linkMovement
        if (isShowing) refreshView()
        return this
    }

    fun setPositive(positive: String): CommonDialog {
        this.positive = positive
        if (isShowing) refreshView()
        return this
    }

    fun setNegtive(negtive: String): CommonDialog {
        this.negtive = negtive
        if (isShowing) refreshView()
        return this
    }

    fun setOnClickBottomListener(onClickBottomListener: OnClickBottomListener?): CommonDialog {
        // The listener is not pushed to the views: the button handlers read this field at tap
        // time, so it can change while the dialog is showing.
        this.onClickBottomListener = onClickBottomListener
        return this
    }

    interface OnClickBottomListener {
        fun onPositiveClick()
        fun onNegtiveClick()
    }
}
