// Stand-in for the unserved library PersistentCookieJar (com.franmontiel.persistentcookiejar): CookieCache, only what the app calls.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * Stand-in for the unserved library PersistentCookieJar: the in-memory cookie store; adding a
 * cookie replaces one with the same name, domain, path, secure and host-only flags.
 */
public interface CookieCache extends Iterable<Cookie> {

    void addAll(Collection<Cookie> cookies);
}
