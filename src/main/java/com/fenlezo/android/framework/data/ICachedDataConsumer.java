package com.fenlezo.android.framework.data;

/**
 * Receives the cached value at once, before the fresh result reaches the IConsumer.
 */
public interface ICachedDataConsumer<T> {

    void onCachedDataLoaded(T data);
}
