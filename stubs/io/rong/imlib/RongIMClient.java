// Stand-in for the unserved RongCloud IM SDK (io.rong.imlib.RongIMClient): connection state and an in-memory,
// per-user message store. The backend stand-in (setting youxuan.base_url) plays RongCloud's server: connect() has it
// check the token and hand over the messages held for the user (im/pull); private text messages sent go to it
// (im/send) for their recipient. The user id is the token's text before its first '@' (e.g. "42@x" connects "42").
// Callbacks are delivered on the main looper, as the real SDK does.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RongIMClient {

    public interface ConnectionStatusListener {
        /**
         * Only a few connection statuses are defined in this stub, while the real SDK's enum has
         * more, such as a wrong token, a blocked user or a sign-out.
         */
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1, "Network is unavailable."),
            CONNECTED(0, "Connect Success."),
            CONNECTING(1, "Connecting"),
            UNCONNECTED(2, "Disconnected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "Login on the other device, and be kicked offline."),
            SUSPEND(13, "Connection suspended");

            private final int code;
            private final String msg;

            ConnectionStatus(int code, String msg) {
                this.code = code;
                this.msg = msg;
            }

            public int getValue() { return code; }
            public String getMessage() { return msg; }
        }

        void onChanged(ConnectionStatus status);
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT(31004),
        RC_CONN_TOKEN_EXPIRE(31020),
        RC_CONNECTION_EXIST(34001),
        UNKNOWN(-1);

        private final int code;

        ConnectionErrorCode(int code) { this.code = code; }

        public int getValue() { return code; }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS(0),
        DATABASE_OPEN_ERROR(33002);

        private final int code;

        DatabaseOpenStatus(int code) { this.code = code; }

        public int getValue() { return code; }
    }

    /**
     * Only four error codes are defined in this stub, while the real SDK's ErrorCode lists many
     * more.
     */
    public enum ErrorCode {
        UNKNOWN(-1, "unknown"),
        IPC_DISCONNECT(-2, "IPC is not connected"),
        CLIENT_NOT_INIT(33001, "client is not connected"),
        PARAMETER_ERROR(33003, "parameter error");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() { return code; }
        public String getMessage() { return msg; }
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus code);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** One user's messages and conversations (the real SDK keeps a database per user). */
    private static class UserStore {
        final Map<String, Conversation> conversations = new LinkedHashMap<>();
        final List<Message> messages = new ArrayList<>();
    }

    private static final RongIMClient sInstance = new RongIMClient();
    private static Context sContext;
    private static String sAppKey;

    private final Map<String, UserStore> stores = new HashMap<>();
    private final List<Runnable> storeObservers = new CopyOnWriteArrayList<>();
    private volatile ConnectionStatusListener.ConnectionStatus status =
            ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    private volatile ConnectionStatusListener statusListener;
    private volatile String currentUserId;
    private volatile String token;
    private final OkHttpClient http = new OkHttpClient();
    private int nextMessageId = 1;

    /** A new application (a new process, or a new test) starts with no connection and empty stores. */
    public static void init(Context context, String appKey) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sContext != null && sContext != app) {
            synchronized (sInstance.stores) {
                sInstance.stores.clear();
                sInstance.currentUserId = null;
            }
            sInstance.storeObservers.clear();
            sInstance.statusListener = null;
            sInstance.status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
        }
        sContext = app;
        sAppKey = appKey;
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sInstance.statusListener = listener;
    }

    public static void connect(final String token, final ConnectCallback callback) {
        sInstance.doConnect(token, callback);
    }

    private void doConnect(final String token, final ConnectCallback callback) {
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        server("pull", new FormBody.Builder().add("token", token == null ? "" : token), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                connected(token, null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject reply = null;
                try {
                    reply = new JSONObject(response.body().string());
                } catch (JSONException ignored) {
                }
                connected(token, reply, callback);
            }
        });
    }

    private void server(String path, FormBody.Builder form, Callback callback) {
        String url = System.getProperty("youxuan.base_url", "http://127.0.0.1:8080/") + "im/" + path;
        http.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(callback);
    }

    private void connected(final String token, final JSONObject reply, final ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONArray held = reply == null || reply.optInt("statusCode") != 1 ? null : reply.optJSONArray("data");
                if (held == null) {
                    setStatus(ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
                    if (callback != null) callback.onError(reply == null ? ConnectionErrorCode.UNKNOWN
                            : ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
                    return;
                }
                int at = token.indexOf('@');
                String userId = at > 0 ? token.substring(0, at) : token;
                synchronized (stores) {
                    currentUserId = userId;
                    RongIMClient.this.token = token;
                    if (!stores.containsKey(userId)) stores.put(userId, new UserStore());
                }
                for (int i = 0; i < held.length(); i++) {
                    JSONObject m = held.optJSONObject(i);
                    insertIncomingMessage(Conversation.ConversationType.PRIVATE, m.optString("senderUserId"),
                            m.optString("senderUserId"), TextMessage.obtain(m.optString("content")),
                            m.optLong("sentTime"), null);
                }
                if (callback != null) callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                if (callback != null) callback.onSuccess(userId);
                notifyStoreObservers();
            }
        });
    }

    /** Disconnects; the user's store is kept for the next connect of the same user. */
    public void disconnect() {
        currentUserId = null;
        setStatus(ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
        notifyStoreObservers();
    }

    public void logout() {
        // In this stub, logout does exactly what disconnect does; in the real SDK, logout also
        // stops push notifications for the user, while disconnect keeps them coming.
        disconnect();
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        if (status == newStatus) return;
        status = newStatus;
        ConnectionStatusListener l = statusListener;
        if (l != null) l.onChanged(newStatus);
    }

    /** The current user's store, or null when nobody is connected. Call with stores locked. */
    private UserStore currentStore() {
        String uid = currentUserId;
        return uid == null ? null : stores.get(uid);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getValue() + "|" + targetId;
    }

    /**
     * Conversations of the given types, newest first. timeStamp 0 starts at the newest; otherwise only
     * conversations whose last message was sent before timeStamp are returned. At most count rows.
     */
    public void getConversationListByPage(final ResultCallback<List<Conversation>> callback, long timeStamp,
                                          int count, Conversation.ConversationType... types) {
        final List<Conversation> page = new ArrayList<>();
        ErrorCode error = null;
        synchronized (stores) {
            UserStore store = currentStore();
            if (store == null) {
                error = ErrorCode.CLIENT_NOT_INIT;
            } else if (count <= 0) {
                error = ErrorCode.PARAMETER_ERROR;
            } else {
                List<Conversation.ConversationType> wanted =
                        types == null || types.length == 0 ? null : Arrays.asList(types);
                for (Conversation c : store.conversations.values()) {
                    if (wanted != null && !wanted.contains(c.getConversationType())) continue;
                    if (timeStamp > 0 && c.getSentTime() >= timeStamp) continue;
                    page.add(c.copy());
                }
                Collections.sort(page, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
                while (page.size() > count) page.remove(page.size() - 1);
            }
        }
        deliver(callback, page, error);
    }

    public void getConversation(Conversation.ConversationType type, String targetId,
                                ResultCallback<Conversation> callback) {
        Conversation result = null;
        ErrorCode error = null;
        synchronized (stores) {
            UserStore store = currentStore();
            if (store == null) {
                error = ErrorCode.CLIENT_NOT_INIT;
            } else {
                Conversation c = store.conversations.get(key(type, targetId));
                result = c == null ? null : c.copy();
            }
        }
        deliver(callback, result, error);
    }

    /**
     * Messages of one conversation, oldest first: the count messages before oldestMessageId
     * (-1 = the latest ones).
     */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        ErrorCode error = null;
        synchronized (stores) {
            UserStore store = currentStore();
            if (store == null) {
                error = ErrorCode.CLIENT_NOT_INIT;
            } else {
                for (Message m : store.messages) {
                    if (m.getConversationType() != type || !m.getTargetId().equals(targetId)) continue;
                    if (oldestMessageId > 0 && m.getMessageId() >= oldestMessageId) continue;
                    result.add(m);
                }
                while (count > 0 && result.size() > count) result.remove(0);
            }
        }
        deliver(callback, result, error);
    }

    /** Sends an outgoing message (kept here, and a private text one by the server for its peer): SENT while connected, FAILED otherwise. */
    public void sendMessage(Message message, String pushContent, String pushData,
                            ResultCallback<Message> callback) {
        // pushContent and pushData are ignored in this stub; in the real SDK they set the text and
        // extra data of the remote push notification that an offline recipient gets.
        ErrorCode error = null;
        synchronized (stores) {
            UserStore store = currentStore();
            if (store == null || message == null || message.getTargetId() == null
                    || message.getConversationType() == null) {
                error = store == null ? ErrorCode.CLIENT_NOT_INIT : ErrorCode.PARAMETER_ERROR;
            } else {
                message.setMessageDirection(Message.MessageDirection.SEND);
                message.setSenderUserId(currentUserId);
                message.setSentStatus(status == ConnectionStatusListener.ConnectionStatus.CONNECTED
                        ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
                long now = System.currentTimeMillis();
                message.setSentTime(now);
                message.setReceivedTime(now);
                addToStore(store, message, false);
            }
        }
        if (error == null && message.getConversationType() == Conversation.ConversationType.PRIVATE
                && message.getContent() instanceof TextMessage && message.getSentStatus() == Message.SentStatus.SENT) {
            server("send", new FormBody.Builder().add("token", token).add("targetId", message.getTargetId())
                    .add("content", ((TextMessage) message.getContent()).getContent()), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }
        deliver(callback, message, error);
        if (error == null) notifyStoreObservers();
    }

    /** Stores a message as received from senderUserId; it counts as unread in its conversation. */
    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      MessageContent content, long sentTime, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        ErrorCode error = null;
        synchronized (stores) {
            UserStore store = currentStore();
            if (store == null || targetId == null || type == null) {
                error = store == null ? ErrorCode.CLIENT_NOT_INIT : ErrorCode.PARAMETER_ERROR;
            } else {
                message.setMessageDirection(Message.MessageDirection.RECEIVE);
                message.setSenderUserId(senderUserId);
                message.setSentStatus(Message.SentStatus.RECEIVED);
                message.setSentTime(sentTime);
                message.setReceivedTime(System.currentTimeMillis());
                addToStore(store, message, true);
            }
        }
        deliver(callback, message, error);
        if (error == null) notifyStoreObservers();
    }

    private void addToStore(UserStore store, Message message, boolean unread) {
        message.setMessageId(nextMessageId++);
        store.messages.add(message);
        String k = key(message.getConversationType(), message.getTargetId());
        Conversation c = store.conversations.get(k);
        if (c == null) {
            c = Conversation.obtain(message.getConversationType(), message.getTargetId(), null);
            store.conversations.put(k, c);
        }
        if (message.getSentTime() >= c.getSentTime()) {
            c.setSentTime(message.getSentTime());
            c.setReceivedTime(message.getReceivedTime());
            c.setSenderUserId(message.getSenderUserId());
            c.setLatestMessageId(message.getMessageId());
            c.setLatestMessage(message.getContent());
            c.setSentStatus(message.getSentStatus());
        }
        if (unread) c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        boolean changed = false;
        ErrorCode error = null;
        synchronized (stores) {
            UserStore store = currentStore();
            if (store == null) {
                error = ErrorCode.CLIENT_NOT_INIT;
            } else {
                Conversation c = store.conversations.get(key(type, targetId));
                if (c != null && c.getUnreadMessageCount() != 0) {
                    c.setUnreadMessageCount(0);
                    changed = true;
                }
            }
        }
        deliver(callback, error == null, error);
        if (changed) notifyStoreObservers();
    }

    /** Changes a stored message's sent status (e.g. to READ when the peer's read receipt arrives). */
    public void setMessageSentStatus(Message message, ResultCallback<Boolean> callback) {
        boolean found = false;
        synchronized (stores) {
            UserStore store = currentStore();
            if (store != null && message != null) {
                for (Message m : store.messages) {
                    if (m.getMessageId() == message.getMessageId()) {
                        m.setSentStatus(message.getSentStatus());
                        Conversation c = store.conversations.get(key(m.getConversationType(), m.getTargetId()));
                        if (c != null && c.getLatestMessageId() == m.getMessageId()) c.setSentStatus(m.getSentStatus());
                        found = true;
                    }
                }
            }
        }
        deliver(callback, found, found ? null : ErrorCode.PARAMETER_ERROR);
        if (found) notifyStoreObservers();
    }

    /** Stand-in helper for the kit's screens: run observer on the main looper after each store change. */
    public void addStoreObserver(Runnable observer) {
        storeObservers.add(observer);
    }

    public void removeStoreObserver(Runnable observer) {
        storeObservers.remove(observer);
    }

    private void notifyStoreObservers() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Runnable r : storeObservers) r.run();
            }
        });
    }

    private <T> void deliver(final ResultCallback<T> callback, final T value, final ErrorCode error) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) callback.onError(error);
                else callback.onSuccess(value);
            }
        });
    }
}
