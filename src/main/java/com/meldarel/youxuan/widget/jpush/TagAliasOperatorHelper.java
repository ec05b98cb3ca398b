/*
 * Singleton that sends alias and tag requests to JPush under a caller-chosen sequence. It keeps
 * each request in pending until JPush answers with that sequence. On an ERROR_TIMEOUT or
 * ERROR_SERVER_BUSY answer, it sends the same request again after RETRY_DELAY_MS. Results come in
 * through the on*Result methods, and a result can be matched only after handleAction has stored
 * its request. Retries run on the main thread through handler.
 */
package com.meldarel.youxuan.widget.jpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * Runs JPush alias and tag operations and takes their results, which MyReceiver passes on. An
 * operation that times out (6002, 6014) is sent again after a minute; the others are logged.
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "TagAliasOperatorHelper";

    /**
     * Values for TagAliasBean.action. Alias requests accept SET, DELETE and GET; tag requests
     * accept all six.
     */
    public static final int ACTION_ADD = 1;
    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_CLEAN = 4;
    public static final int ACTION_GET = 5;
    public static final int ACTION_CHECK = 6;

    private static final int ERROR_TIMEOUT = 6002;
    private static final int ERROR_SERVER_BUSY = 6014;
    /**
     * 60 × 1000 = 60,000 ms, one minute.
     */
    private static final long RETRY_DELAY_MS = 60 * 1000L;

    private static final TagAliasOperatorHelper INSTANCE = new TagAliasOperatorHelper();

    /**
     * Maps a sequence to its request, from handleAction until the result arrives. A sequence
     * reused before then replaces the earlier bean.
     */
    private final SparseArray<TagAliasBean> pending = new SparseArray<>();
    /**
     * Bound to the main looper, so delayed retries call handleAction on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TagAliasOperatorHelper() {
    }

    public static TagAliasOperatorHelper getInstance() {
        return INSTANCE;
    }

    /**
     * What to do: action (ACTION_*), on the alias when isAliasAction, else on tags.
     */
    public static class TagAliasBean {
        public int action;
        public Set<String> tags;
        public String alias;
        public boolean isAliasAction;

        @Override
        public String toString() {
            return "TagAliasBean{action=" + action + ", tags=" + tags + ", alias='" + alias + "', isAliasAction=" + isAliasAction + "}";
        }
    }

    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        if (context == null || bean == null) {
            Log.w(TAG, "handleAction: no context or action");
            return;
        }
        // JPush gets the application context when there is one, else context itself.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Stored before the call, so the result, which carries the same sequence, can find the
        // request even if it arrives quickly.
        pending.put(sequence, bean);
        // Each alias case returns, so the tag switch below runs only when isAliasAction is false.
        if (bean.isAliasAction) {
            switch (bean.action) {
                case ACTION_GET:
                    JPushInterface.getAlias(appContext, sequence);
                    return;
                case ACTION_DELETE:
                    JPushInterface.deleteAlias(appContext, sequence);
                    return;
                case ACTION_SET:
                    JPushInterface.setAlias(appContext, sequence, bean.alias);
                    return;
                default:
                    Log.w(TAG, "unsupported alias action " + bean.action);
                    // Removed again, since no result will come for a request that was never sent.
                    pending.remove(sequence);
                    return;
            }
        }
        switch (bean.action) {
            case ACTION_ADD:
                JPushInterface.addTags(appContext, sequence, bean.tags);
                break;
            case ACTION_SET:
                JPushInterface.setTags(appContext, sequence, bean.tags);
                break;
            case ACTION_DELETE:
                JPushInterface.deleteTags(appContext, sequence, bean.tags);
                break;
            case ACTION_CHECK:
                // Only one tag is checked: the first in the set's iteration order, or null when
                // the set is null or empty.
                String tag = bean.tags == null || bean.tags.isEmpty() ? null : bean.tags.iterator().next();
                JPushInterface.checkTagBindState(appContext, sequence, tag);
                break;
            case ACTION_GET:
                JPushInterface.getAllTags(appContext, sequence);
                break;
            case ACTION_CLEAN:
                JPushInterface.cleanTags(appContext, sequence);
                break;
            default:
                Log.w(TAG, "unsupported tag action " + bean.action);
                pending.remove(sequence);
        }
    }

    /**
     * Tag, alias and check-tag results differ only in the label that gets logged.
     */
    public void onTagOperatorResult(Context context, JPushMessage message) {
        onResult(context, message, "tags " + (message == null ? null : message.getTags()));
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        onResult(context, message, message == null ? "check tag"
                : "check tag " + message.getCheckTag() + " bound=" + message.getTagCheckStateResult());
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
        onResult(context, message, "alias " + (message == null ? null : message.getAlias()));
    }

    /**
     * Mobile number results are not in pending and are never retried, only logged.
     */
    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        if (message == null) return;
        Log.i(TAG, "mobile number " + message.getMobileNumber() + " sequence=" + message.getSequence()
                + " errorCode=" + message.getErrorCode());
    }

    private void onResult(final Context context, JPushMessage message, String what) {
        if (message == null) return;
        final int sequence = message.getSequence();
        // Looked up and removed together, so pending keeps no entry for a finished request; a
        // retry puts it back through handleAction.
        final TagAliasBean bean = pending.get(sequence);
        pending.remove(sequence);
        int errorCode = message.getErrorCode();
        if (errorCode == 0) {
            Log.i(TAG, what + " done, sequence=" + sequence);
            return;
        }
        Log.e(TAG, what + " failed, sequence=" + sequence + " errorCode=" + errorCode);
        // A retry needs the stored bean, so a sequence this helper did not send is only logged.
        // Example: setAlias with sequence 7, answered by 6002, is sent again as sequence 7 a
        // minute later. Each further 6002 or 6014 schedules another round.
        if ((errorCode == ERROR_TIMEOUT || errorCode == ERROR_SERVER_BUSY) && bean != null && context != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses the context of the result callback, not the one first given to
                    // handleAction.
                    handleAction(context, sequence, bean);
                }
            }, RETRY_DELAY_MS);
        }
    }
}
