/*
 * A builder that collects what a producer needs and passes itself to DataService on submit. The
 * producer name joined with the parameters' toString values forms the hash key under which
 * DataService shares one producer between equal requests. submit picks a callback handler when a
 * consumer is set; a request without a consumer counts as a preload and is kept longer. renew
 * sends a copy flagged so that a fresh producer is built.
 */
package com.fenlezo.android.framework.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;

/**
 * 
 * 提供数据请求接口
 * 
 * 使用了Builder模式。
 * 
 */
public class DataRequest {

    /**
     * 3 * 60 * 1000 = 180000 ms, the delay before DataService drops the producer.
     */
    public static final long DEFAULT_IN_MEMORY_TIME = 3 * 60 * 1000;// 3 minuts
    /**
     * 600000 ms, forced by submit on requests with no consumer.
     */
    public static final long PRE_LOAD_IN_MEMORY_TIME = 10 * 60 * 1000;// 10 min

    private String producerName;

    /** 传入参数，方便在produce方法中使用 */
    private Object[] params;

    private HttpRequester httpRequester;

    private Context context;

    /** 当数据生成后，由这个对象去消费数据。 */
    private IConsumer consumer;

    private ICachedDataConsumer cachedDataConsumer;

    private Handler handler;

    private ICacheDecision cacheDecision;
    /**
     * Set only by renew(); it makes DataService build a new producer instead of reusing the one
     * held under the same key.
     */
    private boolean renew;

    private long keepInMemoryTime = DEFAULT_IN_MEMORY_TIME;

    protected DataRequest(String producerName) {
        this.producerName = producerName;
    }

    public static DataRequest create(String producerName) {
        return new DataRequest(producerName);
    }

    /**
     * A request to the "http.get" producer.
     */
    public static DataRequest create() {
        return create(HttpGetProducer.producerName);
    }

    public String getProducerName() {
        return producerName;
    }

    public Object[] getParams() {
        return params;
    }

    public HttpRequester getRequester() {
        return httpRequester;
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    public IConsumer getConsumer() {
        return consumer;
    }

    public ICachedDataConsumer getCachedDataConsumer() {
        return cachedDataConsumer;
    }

    public Handler getHandler() {
        return handler;
    }

    public ICacheDecision getCacheDecision() {
        return cacheDecision;
    }

    /**
     * @return the keepInMemoryTime
     */
    public long getKeepInMemoryTime() {
        return keepInMemoryTime;
    }

    public boolean isRenew() {
        return this.renew;
    }

    /**
     * A handler the caller set is kept as is; one is chosen here only when a consumer is set.
     */
    public void submit() {
        // if the consumer is not null and the handler is null, set the handler
        // return to current thread
        if (null != consumer && null == handler) {
            // On the main thread the main looper is used; on any other thread that thread must
            // already run a Looper, or a RuntimeException is thrown.
            if (null != android.os.Looper.getMainLooper()
                    && Thread.currentThread().getId() == android.os.Looper.getMainLooper()
                            .getThread().getId()) {
                handler = new Handler(android.os.Looper.getMainLooper());
            } else {
                if (null == android.os.Looper.myLooper()) {
                    throw new RuntimeException(
                            "DataRequest need a handler thread, please start looper first.");
                }
                handler = new Handler(android.os.Looper.myLooper());
            }
        }
        // This overrides any keep time set earlier: setKeepInMemoryTime(5000) followed by submit
        // with no consumer gives 600000.
        if (null == consumer) {
            keepInMemoryTime = PRE_LOAD_IN_MEMORY_TIME;
        }
        ServiceManager.getDataService().submit(this);
    }

    /**
     * Older name of submit.
     */
    public void execute() {
        submit();
    }

    public DataRequest setParams(Object... params) {
        this.params = params;
        return this;
    }

    /**
     * Older name of setParams.
     */
    public DataRequest setArgs(Object... params) {
        return setParams(params);
    }

    public DataRequest setRequester(HttpRequester requester) {
        this.httpRequester = requester;
        return this;
    }

    public DataRequest setConsumer(IConsumer consumer) {
        this.consumer = consumer;
        return this;
    }

    public DataRequest setCachedDataConsumer(ICachedDataConsumer cachedDataConsumer) {
        this.cachedDataConsumer = cachedDataConsumer;
        return this;
    }

    /**
     * Older name of setCachedDataConsumer.
     */
    public DataRequest setDisConsumer(IDisConsumer disConsumer) {
        return setCachedDataConsumer(disConsumer);
    }

    public DataRequest setContext(Context context) {
        this.context = context;
        return this;
    }

    public DataRequest setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public DataRequest setCacheDecision(ICacheDecision cacheDecision) {
        // Passing null selects a NothingCache, which AbstractProducer treats as "always produce,
        // ignore cached values".
        if (null == cacheDecision) {
            this.cacheDecision = new NothingCache();
        } else {
            this.cacheDecision = cacheDecision;
        }
        return this;
    }

    public DataRequest setKeepInMemoryTime(long keepInMemoryTime) {
        this.keepInMemoryTime = keepInMemoryTime;
        return this;
    }

    /**
     * Older name of setKeepInMemoryTime: while the producer is kept, the same request gets its
     * result without a new fetch.
     */
    public DataRequest setCacheTime(long cacheTime) {
        return setKeepInMemoryTime(cacheTime);
    }

    /**
     * if the request need send again, call this method. Default, then
     * DataService will reuse the old producer. So if the input parameters has
     * changed, please call this.
     */
    public void renew() {
        // Copies consumer, params, handler, requester, cache decision and keep time; context and
        // the cached-data consumer are not carried over.
        DataRequest newReq = new DataRequest(producerName);
        newReq.consumer = consumer;
        newReq.params = params;
        newReq.handler = handler;
        newReq.httpRequester = httpRequester;
        newReq.cacheDecision = cacheDecision;
        newReq.renew = true;
        newReq.keepInMemoryTime = keepInMemoryTime;
        newReq.submit();
    }

    /**
     * Example: producer "http.get" with params {"a", 2} gives "http.get@a2"; with no params it
     * gives just "http.get". A null element makes toString throw NullPointerException.
     */
    public String getHashKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(producerName);
        if (null != params && params.length > 0) {
            sb.append('@');
            for (Object obj : params) {
                sb.append(obj.toString());
            }
        }
        return sb.toString();
    }

    /**
     * Stores nothing and returns null for every lookup; its key is a fixed marker.
     */
    class NothingCache implements ICacheDecision {

        @Override
        public String getHashKey() {
            return "__do_not_cache__";
        }

        @Override
        public void cache(String hashKey, Object data) {
        }

        @Override
        public Object getCached(String hashKey) {
            return null;
        }

        @Override
        public Object getCachedWithoutDecision(String hashKey) {
            return null;
        }

    }

}
