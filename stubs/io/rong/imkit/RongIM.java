// Stand-in for the unserved RongCloud IM SDK (io.rong.imkit.RongIM): kit entry point over the stand-in
// RongIMClient. Conversation screens are the app's activities: startConversation sends
// ACTION_VIEW rong://<package>/conversation/<type>?targetId=..&title=.. to the app's package (extras targetId,
// title, conversationType too); when no activity declares that filter, <package>.activity.ConversationActivity
// is started by class name. startConversationList likewise opens <package>.activity.ConversationListActivity.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public static final String EXTRA_TARGET_ID = "targetId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONVERSATION_TYPE = "conversationType";
    private static final String CONVERSATION_ACTIVITY = ".activity.ConversationActivity";
    private static final String CONVERSATION_LIST_ACTIVITY = ".activity.ConversationListActivity";

    private static final RongIM sInstance = new RongIM();
    private static Context sContext;

    private final Set<Conversation.ConversationType> readReceiptTypes =
            EnumSet.noneOf(Conversation.ConversationType.class);
    private final Map<Conversation.ConversationType, IContainerItemProvider.ConversationProvider> templates =
            new HashMap<>();

    public static void init(Context context, String appKey) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sContext != null && sContext != app) {
            synchronized (sInstance) {
                sInstance.readReceiptTypes.clear();
                sInstance.templates.clear();
            }
            RongUserInfoManager.getInstance().clear();
        }
        sContext = app;
        RongIMClient.init(context, appKey);
        // Only the private-chat row template is registered here, whereas the SDK's init also
        // registers row templates for its other conversation types; getConversationTemplate
        // therefore falls back to this one for every unregistered type.
        sInstance.registerConversationTemplate(new PrivateConversationProvider());
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    public synchronized void setReadReceiptConversationTypeList(Conversation.ConversationType... types) {
        readReceiptTypes.clear();
        if (types != null) {
            for (Conversation.ConversationType t : types) {
                if (t != null) readReceiptTypes.add(t);
            }
        }
    }

    public synchronized boolean isReadReceiptConversationType(Conversation.ConversationType type) {
        return type != null && readReceiptTypes.contains(type);
    }

    /** Registers a list row template for the type named by its @ConversationProviderTag (default "private"). */
    public synchronized void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        if (provider == null) return;
        ConversationProviderTag tag = provider.getClass().getAnnotation(ConversationProviderTag.class);
        Conversation.ConversationType type =
                Conversation.ConversationType.fromName(tag == null ? null : tag.conversationType());
        templates.put(type == null ? Conversation.ConversationType.PRIVATE : type, provider);
    }

    public synchronized IContainerItemProvider.ConversationProvider getConversationTemplate(
            Conversation.ConversationType type) {
        IContainerItemProvider.ConversationProvider p = templates.get(type);
        return p != null ? p : templates.get(Conversation.ConversationType.PRIVATE);
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public void startConversation(Context context, Conversation.ConversationType conversationType,
                                  String targetId, String title) {
        if (context == null || conversationType == null || targetId == null || targetId.isEmpty()) {
            throw new IllegalArgumentException("context, conversationType and targetId are required");
        }
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(conversationType.getName())
                .appendQueryParameter(EXTRA_TARGET_ID, targetId)
                .appendQueryParameter(EXTRA_TITLE, title == null ? "" : title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra(EXTRA_TARGET_ID, targetId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONVERSATION_TYPE, conversationType.getName());
        start(context, intent, CONVERSATION_ACTIVITY);
    }

    public void startConversationList(Context context) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversationlist").build();
        start(context, new Intent(Intent.ACTION_VIEW, uri), CONVERSATION_LIST_ACTIVITY);
    }

    private static void start(Context context, Intent intent, String fallbackActivity) {
        intent.setPackage(context.getPackageName());
        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            intent.setClassName(context, context.getPackageName() + fallbackActivity);
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
