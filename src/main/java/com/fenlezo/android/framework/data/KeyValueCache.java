package com.fenlezo.android.framework.data;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory key/value cache. A value counts as valid for getCached until the expiry (ms) has passed
 * since it was stored; getCachedWithoutDecision answers it at any age.
 */
public class KeyValueCache implements ICacheDecision {

    private final Map<String, Object> values = new HashMap<String, Object>();
    private final Map<String, Long> storedAt = new HashMap<String, Long>();
    private long expire;

    public void setExpire(long expire) {
        this.expire = expire;
    }

    @Override
    public String getHashKey() {
        return getClass().getName();
    }

    @Override
    public synchronized void cache(String hashKey, Object data) {
        values.put(hashKey, data);
        storedAt.put(hashKey, System.currentTimeMillis());
    }

    @Override
    public synchronized Object getCached(String hashKey) {
        Long time = storedAt.get(hashKey);
        if (time == null || System.currentTimeMillis() - time >= expire) {
            return null;
        }
        return values.get(hashKey);
    }

    @Override
    public synchronized Object getCachedWithoutDecision(String hashKey) {
        return values.get(hashKey);
    }
}
