package com.fenlezo.android.framework.data;

/**
 * Receives the result of a DataRequest, on the request's handler thread. Producers here yield the
 * response text, so T is String (a raw IConsumer takes onDataResponse(String) as well).
 */
public interface IConsumer<T extends String> {

    void onDataResponse(T data);

    void onDataError(String message, Throwable throwable);
}
