package com.fenlezo.android.framework.data;

/**
 * The older name of a cached-data consumer of response text (DataRequest.setDisConsumer).
 */
public interface IDisConsumer extends ICachedDataConsumer<String> {
}
