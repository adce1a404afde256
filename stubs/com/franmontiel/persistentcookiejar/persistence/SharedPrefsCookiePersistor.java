package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Stand-in for the PersistentCookieJar library's SharedPreferences store. Each cookie is kept under
 * its domain, path and name as "url|Set-Cookie header", and read back with Cookie.parse.
 */
public class SharedPrefsCookiePersistor {
	private final SharedPreferences prefs;

	public SharedPrefsCookiePersistor(Context context) {
		prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
	}

	public List<Cookie> loadAll() {
		List<Cookie> cookies = new ArrayList<>();
		for (Object value : prefs.getAll().values()) {
			String stored = (String) value;
			int split = stored.indexOf('|');
			Cookie cookie = Cookie.parse(HttpUrl.parse(stored.substring(0, split)), stored.substring(split + 1));
			if (cookie != null) {
				cookies.add(cookie);
			}
		}
		return cookies;
	}

	public void saveAll(Collection<Cookie> cookies) {
		SharedPreferences.Editor editor = prefs.edit();
		for (Cookie cookie : cookies) {
			String url = (cookie.secure() ? "https://" : "http://") + cookie.domain() + cookie.path();
			editor.putString(key(cookie), url + "|" + cookie);
		}
		editor.apply();
	}

	public void removeAll(Collection<Cookie> cookies) {
		SharedPreferences.Editor editor = prefs.edit();
		for (Cookie cookie : cookies) {
			editor.remove(key(cookie));
		}
		editor.apply();
	}

	private static String key(Cookie cookie) {
		// Unlike the library's key, this one leaves out the scheme, so a secure and a plain cookie
		// with the same name, domain and path share one entry.
		return cookie.domain() + cookie.path() + "|" + cookie.name();
	}
}
