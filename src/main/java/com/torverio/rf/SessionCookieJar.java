package com.torverio.rf;

import com.torverio.rcApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps cookies in memory only, so they are lost when the process ends. It holds one cookie per
 * name, whatever the domain or path. Its methods are synchronized, since OkHttp calls them from
 * several dispatcher threads at once.
 */
public class SessionCookieJar implements CookieJar {
    private List<Cookie> cookies = new ArrayList<>();
    private rcApplication state;
    private final String pref="CookieJar "; //Logging prefix

    public SessionCookieJar(rcApplication state) {
        this.state = state;
    }

    public synchronized void clearAll(){
        state.l(pref+" clearAll()");
        if (cookies!=null) cookies.clear();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie newCookie : cookies) {
            boolean replaced = false;
            for (int i = 0, size = this.cookies.size(); i < size; i++) {
                // Matching is by name only, so a same-named cookie from another domain or path
                // overwrites the stored one.
                if (this.cookies.get(i).name().equals(newCookie.name())) {
                    this.cookies.set(i, newCookie);
                    replaced = true;
                    break;
                }
            }
            if (!replaced) this.cookies.add(newCookie);

            // The CSRF cookie value is also handed to the application state. The name is matched
            // case-insensitively.
            if (newCookie.name().equalsIgnoreCase("csrftoken")) {
                state.setToken(newCookie.value());
            }
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        if (cookies!=null) {
            List<Cookie> matching = new ArrayList<>();
            for (Cookie cookie : cookies) {
                // Cookie.matches filters by domain, path and the https-only flag.
                if (cookie.matches(url)) matching.add(cookie);
            }
            return matching;
        } else state.l(pref+" is empty!");
        return Collections.emptyList();
    }
}
