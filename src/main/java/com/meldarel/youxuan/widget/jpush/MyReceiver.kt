/*
 * Handles JPush callbacks so that tapping a notification can route order reminders to
 * MainActivity. A custom message first saves its extra JSON with putSpValue, keyed by its message
 * id. When a notification is opened, its msgId is used to read that JSON back, and RemindShipping
 * or RemindDeliver operations are sent to MainActivity. Tag, alias and mobile number results are
 * passed to TagAliasOperatorHelper, and the remaining callbacks only log.
 */
package com.meldarel.youxuan.widget.jpush

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.meldarel.youxuan.BaseApp
import com.meldarel.youxuan.MainActivity
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.getSpValue
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.putSpValue

import org.json.JSONObject

class MyReceiver : JPushMessageReceiver() {
    val TAG = "MyReceiver"



    override fun onMessage(context: Context?, customMessage: CustomMessage) {

        logd(TAG, "[onMessage]")
        logd(TAG, "[onMessage]" + customMessage.toString())
        var messageId = customMessage.messageId
        // The extra is only saved here; processCustomMessage later reads it using the opened
        // notification's msgId, so routing works only if that id matches this messageId.
        putSpValue(key = messageId,value = customMessage.extra)
    }

    override fun onNotifyMessageOpened(context: Context, notificationMessage: NotificationMessage) {

        logd(TAG, "[onNotifyMessageOpened]")
        logd(TAG, "[onNotifyMessageOpened]" + notificationMessage.toString())
        processCustomMessage(context, notificationMessage)

    }

    private fun processCustomMessage(context: Context, notificationMessage: NotificationMessage) {
        // With the empty default, a msgId that has nothing saved ends the handler at the check
        // below.
        var value = getSpValue(key = notificationMessage.msgId, default = "")
        if (value.isNullOrEmpty()) {
            logd(TAG, "[operation==]null")
            return
        }
        try {
            // Malformed JSON, or a missing operation key, throws here; the catch below swallows it
            // and nothing is routed.
            var json = JSONObject(value)
            val operation = json.getString("operation")
            logd(TAG, "[operation==]" + operation)
            if (operation == "RemindShipping" || operation == "RemindDeliver") {
                // The result is not used, but the call throws when orderId is absent, so a
                // reminder without an order id is never routed.
                json.getString("orderId")
                // The same JSON string goes to MainActivity under MSG on both paths. For example,
                // {"operation":"RemindDeliver","orderId":"42"} is broadcast when the app is in the
                // foreground, and otherwise starts the activity.
                if (BaseApp.instance.isForeground) {
                    val intent = Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
                    intent.putExtra(MSG, value)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                } else {
                    val intent = Intent(context, MainActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString(MSG, value)
                    intent.putExtras(bundle)
                    // NEW_TASK is needed because the receiver's context is not an Activity;
                    // CLEAR_TOP reuses an existing MainActivity and removes anything stacked above
                    // it.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    context.startActivity(intent)
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * This callback and the four after it only log and take no other action.
     */
    override fun onMultiActionClicked(context: Context?, intent: Intent?) {
        logd(TAG, "[onMultiActionClicked]")
    }

    override fun onNotifyMessageArrived(context: Context?, notificationMessage: NotificationMessage?) {
        logd(TAG, "[onNotifyMessageArrived]")
    }

    override fun onNotifyMessageDismiss(context: Context?, notificationMessage: NotificationMessage?) {
        logd(TAG, "[onNotifyMessageDismiss]")
    }

    override fun onRegister(context: Context?, registrationid: String?) {
        logd(TAG, "[onRegister]")
    }

    override fun onConnected(context: Context?, isConnected: Boolean) {
        logd(TAG, "[onConnected]")
    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {
        logd(TAG, "[onCommandResult]")
    }

    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        // The helper is notified before the base receiver handles the same result; the three
        // overrides below follow the same order.
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage)
        super.onTagOperatorResult(context, jPushMessage)
    }

    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage)
        super.onCheckTagOperatorResult(context, jPushMessage)
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage)
        super.onAliasOperatorResult(context, jPushMessage)
    }

    override fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage)
        super.onMobileNumberOperatorResult(context, jPushMessage)
    }
}
