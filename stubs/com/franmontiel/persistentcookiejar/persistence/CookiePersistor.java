// Stand-in for the unserved library PersistentCookieJar (com.franmontiel.persistentcookiejar): CookiePersistor, only what the app calls.
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * Stand-in for the unserved library PersistentCookieJar: durable storage of persistent cookies.
 */
public interface CookiePersistor {

    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);
}
