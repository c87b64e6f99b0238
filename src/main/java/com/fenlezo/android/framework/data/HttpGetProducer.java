/*
 * Fetches a URL's body as a string with a conditional GET. produce takes the URL from the first
 * parameter and sends an If-Modified-Since header built from the Last-Modified value the
 * HttpExpiresCache holds for that URL. A gzip body is unzipped; a 304 answer falls back to the
 * value cached under this producer's key.
 */
package com.fenlezo.android.framework.data;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.util.StringUtil;

import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpGetProducer extends AbstractProducer<String> {

    /**
     * The name DataService maps to this class and DataRequest.create() targets.
     */
    public static final String producerName = "http.get";

    public HttpGetProducer() {
        // The expire is 60 * 60 * 1000 = 3600000 ms, one hour.
        cache = new HttpExpiresCache();
        ((KeyValueCache) cache).setExpire(60 * 60 * 1000);
    }

    @Override
    protected String produce(Object... params) throws Exception {
        // The first parameter must be a String, or the task fails with this exception and the
        // consumer gets onDataError.
        if (null == params || params.length == 0 || !(params[0] instanceof String)) {
            throw new IllegalArgumentException("HttpGet need a string param as url.");
        }
        String url = params[0].toString();
        String lm = null;
        if (cache instanceof HttpExpiresCache) {
            lm = ((HttpExpiresCache) cache).getLastModified(url);
        }
        // Without a requester a new one is made carrying only this header; otherwise the header is
        // put into the requester's existing header map.
        if (null == requester) {
            requester = new HttpRequester();
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("If-Modified-Since", lm);
            requester.setRequestHeaders(headers);
        } else {
            requester.getRequestHeaders().put("If-Modified-Since", lm);
        }

        DefaultHttpClient httpClient = ServiceManager.getNetworkService().getHttpClient();
        HttpResponse response = ServiceManager.getNetworkService().getResponse(httpClient, url,
                requester);
        try {
            // 200 returns the body. 304 returns the body cached for this request, which is stored
            // again with a new time. Any other status throws and ends in onDataError.
            int i = response.getStatusLine().getStatusCode();
            if (200 == i) {
                HttpEntity entity = response.getEntity();
                Header head = response.getFirstHeader("Content-Encoding");
                String ret = null;
                // Compared without case, so "GZIP" also selects the unzip path.
                if (null != head && "gzip".equalsIgnoreCase(head.getValue())) {
                    GZIPInputStream inputStream = new GZIPInputStream(entity.getContent());
                    ret = StringUtil.getFromStream(inputStream);
                } else {
                    ret = EntityUtils.toString(entity);
                }
                if (cache instanceof HttpExpiresCache) {
                    Header modifiedHead = response.getFirstHeader("Last-Modified");
                    lm = null;
                    // Last-Modified is stored only when the response carries it.
                    if (null != modifiedHead) {
                        lm = modifiedHead.getValue();
                        ((HttpExpiresCache) cache).setLastModified(lm);
                    }
                }
                return ret;
            } else if (304 == i) {
                // using cache
                return (String) cache.getCachedWithoutDecision(getHashKey());
            } else {
                throw new Exception("Network exception.");
            }
        } finally {
            // The client's connection manager is shut down after every call, whether it succeeded
            // or threw.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

}
