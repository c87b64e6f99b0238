package com.fenlezo.android.framework.data;

import java.util.HashMap;
import java.util.Map;

/**
 * KeyValueCache that also keeps each URL's Last-Modified answer, for If-Modified-Since.
 * setLastModified stores under the URL this thread last asked getLastModified for.
 */
public class HttpExpiresCache extends KeyValueCache {

    private final Map<String, String> lastModified = new HashMap<String, String>();
    private final ThreadLocal<String> currentUrl = new ThreadLocal<String>();

    public void setExpiresMillis(int expire) {
        setExpire(expire);
    }

    public synchronized String getLastModified(String url) {
        currentUrl.set(url);
        return lastModified.get(url);
    }

    public synchronized void setLastModified(String lm) {
        lastModified.put(currentUrl.get(), lm);
    }
}
