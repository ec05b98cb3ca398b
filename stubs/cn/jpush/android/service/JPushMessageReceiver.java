// Stand-in for the unserved JPush SDK (cn.jpush.android.service.JPushMessageReceiver): the receiver the app
// subclasses and declares with action cn.jpush.android.intent.RECEIVE_MESSAGE. onReceive dispatches the event
// named by the extra EXTRA_EVENT (EVENT_* below) with the message bean in EXTRA_MESSAGE to the callbacks, which
// do nothing unless overridden. JPushInterface delivers its events this way.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_EVENT = "cn.jpush.android.EVENT";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_VALUE = "cn.jpush.android.VALUE";

    public static final String EVENT_MESSAGE = "message";
    public static final String EVENT_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String EVENT_NOTIFICATION_OPENED = "notification_opened";
    public static final String EVENT_NOTIFICATION_DISMISS = "notification_dismiss";
    public static final String EVENT_MULTI_ACTION = "multi_action";
    public static final String EVENT_REGISTER = "register";
    public static final String EVENT_CONNECTED = "connected";
    public static final String EVENT_COMMAND = "command";
    public static final String EVENT_TAG = "tag";
    public static final String EVENT_CHECK_TAG = "check_tag";
    public static final String EVENT_ALIAS = "alias";
    public static final String EVENT_MOBILE_NUMBER = "mobile_number";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(EXTRA_EVENT);
        if (event == null) return;
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        switch (event) {
            case EVENT_MESSAGE: onMessage(context, (CustomMessage) message); break;
            case EVENT_NOTIFICATION_ARRIVED: onNotifyMessageArrived(context, (NotificationMessage) message); break;
            case EVENT_NOTIFICATION_OPENED: onNotifyMessageOpened(context, (NotificationMessage) message); break;
            case EVENT_NOTIFICATION_DISMISS: onNotifyMessageDismiss(context, (NotificationMessage) message); break;
            case EVENT_MULTI_ACTION: onMultiActionClicked(context, intent); break;
            case EVENT_REGISTER: onRegister(context, intent.getStringExtra(EXTRA_VALUE)); break;
            case EVENT_CONNECTED: onConnected(context, intent.getBooleanExtra(EXTRA_VALUE, false)); break;
            case EVENT_COMMAND: onCommandResult(context, (CmdMessage) message); break;
            case EVENT_TAG: onTagOperatorResult(context, (JPushMessage) message); break;
            case EVENT_CHECK_TAG: onCheckTagOperatorResult(context, (JPushMessage) message); break;
            case EVENT_ALIAS: onAliasOperatorResult(context, (JPushMessage) message); break;
            case EVENT_MOBILE_NUMBER: onMobileNumberOperatorResult(context, (JPushMessage) message); break;
            default: break;
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
