package com.franmontiel.persistentcookiejar;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Stand-in for the PersistentCookieJar library's jar: an OkHttp cookie jar whose cookies are kept
 * in memory and in SharedPreferences, so a new jar (new client or process) starts with them.
 */
public class PersistentCookieJar implements CookieJar {
	private final SetCookieCache cache;
	private final SharedPrefsCookiePersistor persistor;

	public PersistentCookieJar(SetCookieCache cache, SharedPrefsCookiePersistor persistor) {
		this.cache = cache;
		this.persistor = persistor;
		cache.addAll(persistor.loadAll());
	}

	@Override
	public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
		cache.addAll(cookies);
		// This stub also stores session cookies, unlike the library, which persists only cookies
		// that have an expiry.
		persistor.saveAll(cookies);
	}

	/**
	 * Drops expired cookies (also from storage) and returns the others that match the url.
	 */
	@Override
	public synchronized List<Cookie> loadForRequest(HttpUrl url) {
		List<Cookie> expired = new ArrayList<>();
		List<Cookie> matching = new ArrayList<>();
		for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
			Cookie cookie = it.next();
			if (cookie.expiresAt() < System.currentTimeMillis()) {
				expired.add(cookie);
				it.remove();
			} else if (cookie.matches(url)) {
				matching.add(cookie);
			}
		}
		persistor.removeAll(expired);
		return matching;
	}
}
