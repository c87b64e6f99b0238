package com.fenlezo.android.framework.data;

/**
 * Cache policy of a producer: getCached answers only while the stored value is still valid,
 * getCachedWithoutDecision answers whatever is stored.
 */
public interface ICacheDecision {

    String getHashKey();

    void cache(String hashKey, Object data);

    Object getCached(String hashKey);

    Object getCachedWithoutDecision(String hashKey);
}
