// Stand-in for the unserved JPush SDK (cn.jpush.android.api.JPushInterface). init registers the device locally (a
// registration id kept in SharedPreferences); alias, tag and mobile-number operations are kept in SharedPreferences
// and answered with their result. The backend stand-in (setting youxuan.base_url) plays JPush's server: it holds the
// pushes for an alias until a device sets it or starts with it set, then hands them over (jpush/pull); each one reaches the receivers as
// its custom message, then its notification (same message id), shown with the NotificationManager; a tap on that
// sends it back to the receivers as opened. Every event goes to the app's manifest receivers for
// ACTION_RECEIVE_MESSAGE (found with PackageManager.queryBroadcastReceivers), on the main looper, through
// JPushMessageReceiver.onReceive; dispatchToReceivers lets a harness deliver pushed messages the same way.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import cn.jpush.android.service.JPushMessageReceiver;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Imitates JPushInterface without any JPush server: the registration id is made on the device, and
 * alias, tags and mobile number live only in SharedPreferences, whereas JPush binds them on its
 * servers. Results reach the app's JPushMessageReceiver subclasses by reflection on the main
 * looper, and pushes come from an HTTP pull to youxuan.base_url rather than from JPush's own
 * connection.
 */
public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    /** Error codes of tag/alias operations (0 = success). */
    public static final int ERROR_ALIAS_INVALID = 6003;
    public static final int ERROR_TAG_INVALID = 6005;

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_MOBILE = "mobile_number";

    private static volatile boolean debugMode;
    private static volatile Context initialisedFor;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    /**
     * Reports registration and connection at once, with no network handshake as JPush has; a
     * repeated call for the same application context does nothing.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        if (initialisedFor == app) return;
        initialisedFor = app;
        String id = getRegistrationID(context);
        log("init, registration id " + id);
        dispatchToReceivers(context, new Intent(ACTION_RECEIVE_MESSAGE)
                .putExtra(JPushMessageReceiver.EXTRA_EVENT, JPushMessageReceiver.EVENT_REGISTER)
                .putExtra(JPushMessageReceiver.EXTRA_VALUE, id));
        dispatchToReceivers(context, new Intent(ACTION_RECEIVE_MESSAGE)
                .putExtra(JPushMessageReceiver.EXTRA_EVENT, JPushMessageReceiver.EVENT_CONNECTED)
                .putExtra(JPushMessageReceiver.EXTRA_VALUE, true));
        String alias = prefs(context).getString(KEY_ALIAS, null);
        if (alias != null) pullPushes(app, alias);
    }

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            // A random UUID without dashes, cut from 32 hex characters to 19; JPush gets this id
            // from its server instead.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        return id;
    }

    /**
     * Checks and stores the alias on the device only, rejecting null, blank or over-40-character
     * aliases with 6003; nothing is bound on a JPush server as the real call does.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        JPushMessage result = result(sequence);
        if (alias == null || alias.trim().isEmpty() || alias.length() > 40) {
            result.setErrorCode(ERROR_ALIAS_INVALID);
        } else {
            prefs(context).edit().putString(KEY_ALIAS, alias).apply();
            result.setAlias(alias);
            pullPushes(context.getApplicationContext(), alias);
        }
        dispatch(context, JPushMessageReceiver.EVENT_ALIAS, result);
    }

    private static void pullPushes(final Context app, String alias) {
        String url = System.getProperty("youxuan.base_url", "http://127.0.0.1:8080/") + "jpush/pull";
        new OkHttpClient().newCall(new Request.Builder().url(url).post(new FormBody.Builder().add("alias", alias).build())
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log("no pushes: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final JSONArray pushes = new JSONObject(response.body().string()).getJSONArray("data");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < pushes.length(); i++) push(app, pushes.optJSONObject(i));
                        }
                    });
                } catch (JSONException e) {
                    log("no pushes: " + e);
                }
            }
        });
    }

    private static void push(Context app, JSONObject p) {
        CustomMessage m = new CustomMessage();
        m.messageId = p.optString("msgId");
        m.message = p.optString("alert");
        m.extra = p.optString("extras");
        dispatch(app, JPushMessageReceiver.EVENT_MESSAGE, m);
        NotificationMessage n = new NotificationMessage();
        n.msgId = m.messageId;
        n.notificationId = m.messageId.hashCode();
        n.notificationTitle = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
        n.notificationContent = m.message;
        n.notificationExtras = m.extra;
        Intent opened = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_EVENT, JPushMessageReceiver.EVENT_NOTIFICATION_OPENED)
                .putExtra(JPushMessageReceiver.EXTRA_MESSAGE, n);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(TAG, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(n.notificationId, new Notification.Builder(app, TAG).setSmallIcon(app.getApplicationInfo().icon)
                .setContentTitle(n.notificationTitle).setContentText(n.notificationContent).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(app, n.notificationId, opened, PendingIntent.FLAG_IMMUTABLE))
                .build());
        dispatch(app, JPushMessageReceiver.EVENT_NOTIFICATION_ARRIVED, n);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(KEY_ALIAS).apply();
        dispatch(context, JPushMessageReceiver.EVENT_ALIAS, result(sequence));
    }

    public static void getAlias(Context context, int sequence) {
        JPushMessage result = result(sequence);
        result.setAlias(prefs(context).getString(KEY_ALIAS, null));
        dispatch(context, JPushMessageReceiver.EVENT_ALIAS, result);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        updateTags(context, sequence, tags, true, true);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        updateTags(context, sequence, tags, true, false);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        updateTags(context, sequence, tags, false, false);
    }

    public static void cleanTags(Context context, int sequence) {
        updateTags(context, sequence, new HashSet<String>(), true, true);
    }

    public static void getAllTags(Context context, int sequence) {
        JPushMessage result = result(sequence);
        result.setTags(storedTags(context));
        dispatch(context, JPushMessageReceiver.EVENT_TAG, result);
    }

    public static void checkTagBindState(Context context, int sequence, String tag) {
        JPushMessage result = result(sequence);
        result.setTagCheckOperator(true);
        result.setCheckTag(tag);
        result.setTagCheckStateResult(tag != null && storedTags(context).contains(tag));
        dispatch(context, JPushMessageReceiver.EVENT_CHECK_TAG, result);
    }

    /**
     * Stores any value, null included, locally and always reports success, where JPush sends the
     * number to its server.
     */
    public static void setMobileNumber(Context context, int sequence, String mobileNumber) {
        JPushMessage result = result(sequence);
        prefs(context).edit().putString(KEY_MOBILE, mobileNumber).apply();
        result.setMobileNumber(mobileNumber);
        dispatch(context, JPushMessageReceiver.EVENT_MOBILE_NUMBER, result);
    }

    /**
     * Tags are checked and kept only locally; one null, blank or over-40-character tag fails the
     * whole call with 6005 and leaves stored tags unchanged, and no JPush server is contacted.
     */
    private static synchronized void updateTags(Context context, int sequence, Set<String> tags, boolean add,
                                                boolean replace) {
        JPushMessage result = result(sequence);
        Set<String> given = tags == null ? new HashSet<String>() : tags;
        for (String t : given) {
            if (t == null || t.trim().isEmpty() || t.length() > 40) {
                result.setErrorCode(ERROR_TAG_INVALID);
                dispatch(context, JPushMessageReceiver.EVENT_TAG, result);
                return;
            }
        }
        Set<String> stored = replace ? new HashSet<String>() : storedTags(context);
        if (add) stored.addAll(given);
        else stored.removeAll(given);
        prefs(context).edit().putStringSet(KEY_TAGS, stored).apply();
        result.setTags(new HashSet<>(stored));
        dispatch(context, JPushMessageReceiver.EVENT_TAG, result);
    }

    private static Set<String> storedTags(Context context) {
        return new HashSet<>(prefs(context).getStringSet(KEY_TAGS, new HashSet<String>()));
    }

    private static JPushMessage result(int sequence) {
        JPushMessage m = new JPushMessage();
        m.setSequence(sequence);
        return m;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String msg) {
        if (debugMode) Log.d(TAG, msg);
    }

    private static void dispatch(Context context, String event, Serializable message) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.putExtra(JPushMessageReceiver.EXTRA_EVENT, event);
        if (message != null) intent.putExtra(JPushMessageReceiver.EXTRA_MESSAGE, message);
        log(event + " " + message);
        dispatchToReceivers(context, intent);
    }

    /**
     * Delivers intent (action ACTION_RECEIVE_MESSAGE, extras as read by JPushMessageReceiver.onReceive) to a new
     * instance of each receiver the app's manifest declares for that action, on the main looper.
     */
    public static void dispatchToReceivers(Context context, final Intent intent) {
        final Context app = context.getApplicationContext();
        Intent query = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName());
        final List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(query, 0);
        if (receivers.isEmpty()) log("no receiver declared for " + ACTION_RECEIVE_MESSAGE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ResolveInfo info : receivers) {
                    try {
                        Object r = Class.forName(info.activityInfo.name, true, app.getClassLoader())
                                .getDeclaredConstructor().newInstance();
                        if (r instanceof JPushMessageReceiver) ((BroadcastReceiver) r).onReceive(app, intent);
                    } catch (ReflectiveOperationException e) {
                        Log.e(TAG, "cannot create receiver " + info.activityInfo.name, e);
                    }
                }
            }
        });
    }
}
