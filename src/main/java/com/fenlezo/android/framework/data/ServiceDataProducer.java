package com.fenlezo.android.framework.data;

import com.fenlezo.android.framework.ServiceManager;

import java.io.IOException;

/**
 * Producer "service": posts to the service URL in params[0] with the request's HttpRequester and
 * yields the answer's body. A failed call ends in onDataError.
 */
public class ServiceDataProducer extends AbstractProducer<String> {

    public ServiceDataProducer() {
        // Expiry 0: every run calls the service; the last answer stays for cached-data consumers.
        cache = new KeyValueCache();
    }

    @Override
    protected String produce(Object... params) throws Exception {
        String url = params[0].toString();
        String ret = ServiceManager.getNetworkService().postSync(url, requester);
        if (null == ret) {
            throw new IOException("Service call failed: " + url);
        }
        return ret;
    }
}
