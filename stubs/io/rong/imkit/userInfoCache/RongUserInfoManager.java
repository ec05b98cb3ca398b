// Stand-in for the unserved RongCloud IM SDK (io.rong.imkit.userInfoCache.RongUserInfoManager): user info cache
// filled by RongIM.refreshUserInfoCache and by the app's RongIM.UserInfoProvider.
package io.rong.imkit.userInfoCache;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {
    private static final RongUserInfoManager sInstance = new RongUserInfoManager();

    private final Map<String, UserInfo> cache = new HashMap<>();
    private RongIM.UserInfoProvider provider;
    private boolean cacheProvided;

    public static RongUserInfoManager getInstance() {
        return sInstance;
    }

    public synchronized void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean isCacheUserInfo) {
        this.provider = provider;
        this.cacheProvided = isCacheUserInfo;
    }

    /**
     * The cached info; on a miss the provider is asked, and its non-null answer is cached when caching was
     * requested. Null while the provider has no answer yet (it may call refreshUserInfoCache later).
     */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) return null;
        RongIM.UserInfoProvider p;
        synchronized (this) {
            UserInfo info = cache.get(userId);
            if (info != null) return info;
            p = provider;
        }
        if (p == null) return null;
        UserInfo info = p.getUserInfo(userId);
        if (info != null) {
            synchronized (this) {
                if (cacheProvided) cache.put(userId, info);
            }
        }
        return info;
    }

    /** Forgets the cache and the provider (RongIM.init of a new application). */
    public synchronized void clear() {
        cache.clear();
        provider = null;
        cacheProvided = false;
    }

    public synchronized void setUserInfo(UserInfo info) {
        if (info == null || info.getUserId() == null) return;
        cache.put(info.getUserId(), info);
    }
}
