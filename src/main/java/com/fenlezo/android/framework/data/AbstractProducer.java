/*
 * Runs a producer's work once as a shared future task and hands the result to every request that
 * reaches it. submitRequest copies the request's parameters, requester, key, keep time, context
 * and cache decision into fields. It then starts the task on the data service pool unless the task
 * is done, gives any cached value to the cached-data consumer at once, and queues a wait on the
 * task for the normal consumer. ProduceCallable reads the cache first and calls produce only on a
 * miss or when a no-cache decision was given. Callbacks run on the request's Handler when one is
 * set.
 */
package com.fenlezo.android.framework.data;

import android.content.Context;
import android.os.Handler;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Abstract impl.
 * 
 */
public abstract class AbstractProducer<Result> extends IProducer<Result> {

    /**
     * Each submitRequest overwrites these fields, so the task uses whatever values were last set
     * when call() reads them.
     */
    private Object[] params;
    private String hashKey;
    private long keepInMemoryTime;
    
    protected HttpRequester requester;
    protected Context mContext;

    /**
     * A single thread runs the consumer waits one after another, in submit order. The blocking
     * get() on the request's task happens here, not on the caller's thread.
     */
    private final ExecutorService callConsumerExecutor = Executors.newSingleThreadExecutor();

    protected ICacheDecision cache;
    
    private ICacheDecision nothingCache;
    
    public void setCacheDecision(ICacheDecision cache) {
        this.cache = cache;
    }

    @Override
    public long getKeepInMemoryTime() {
        return keepInMemoryTime;
    }

    public AbstractProducer() {
        // One task per producer, shared by all requests with the same hash key until it fails and
        // is replaced.
        mTask = new PTask(new ProduceCallable());
    }

    @Override
    public String getHashKey() {
        return hashKey;
    }

    /**
     * @return the mContext
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * @param context
     *            the mContext to set
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public final void submitRequest(final DataRequest request) {
        this.params = request.getParams();
        this.requester = request.getRequester();
        this.hashKey = request.getHashKey();
        this.keepInMemoryTime = request.getKeepInMemoryTime();
        this.mContext = request.getContext();
        // A NothingCache is kept apart from cache, so the producer's own cache stays in place for
        // storing while ProduceCallable ignores any cached value and always calls produce.
        if (request.getCacheDecision() instanceof DataRequest.NothingCache) {
            this.nothingCache = request.getCacheDecision();
        } else if (request.getCacheDecision() != null) {
            this.cache = request.getCacheDecision();
        }

        DataService ds = ServiceManager.getDataService();
        // A finished task is not run again, so later requests get its stored result at once.
        // Submitting a task that is already running does nothing more, because FutureTask.run
        // returns when the task has started.
        if (!mTask.isDone()) {
            ds.getThreadPool().submit(mTask);
        }

        if (null != request.getCachedDataConsumer() && null != cache) {
            // Read without the cache's decision rules, so a stale entry can still be shown; on a
            // miss null is passed to the consumer as is.
            Result ret = (Result) cache.getCachedWithoutDecision(hashKey);
            callCachedDataConsumer(request.getCachedDataConsumer(), ret, request.getHandler());
        }

        if (null != request.getConsumer()) {
            // Captured in a local so the wait uses the task that was current at submit time even
            // if mTask is replaced later.
            final Future<Result> task = mTask;
            this.callConsumerExecutor.submit(new Runnable() {
                public void run() {
                    final IConsumer consumer = request.getConsumer();
                    final Handler handler = request.getHandler();
                    try {
                        Result ret = task.get();
                        callConsumer(consumer, ret, handler);
                    } catch (InterruptedException e) {
                        // The consumer thread was interrupted while waiting; the message goes to
                        // onDataError.
                        callConsumerError(consumer, e.getMessage(), e, handler);
                    } catch (ExecutionException e) {
                        /*
                         * If an ExecutionException is thrown, we need to
                         * recreate the Task to recall it. Otherwise it will
                         * throw the ExecutionException everytime we try to get
                         * the result.
                         */
                        if (mTask == task) {
                            // Replaced only while mTask is still the task that failed, so a task
                            // already made by an earlier failed wait is kept.
                            mTask = new PTask(new ProduceCallable());
                        }
                        // The cause is passed on, so the consumer sees the exception thrown by
                        // produce rather than the wrapper.
                        callConsumerError(consumer, e.getMessage(), e.getCause(), handler);
                    }
                }
            });
        }
    }

    /**
     * Calculate.
     */
    protected abstract Result produce(Object... params) throws Exception;

    /**
     * With no handler the consumer runs on the single consumer thread; otherwise it is posted to
     * the handler's looper. The result is cast to String before it is delivered.
     */
    private void callConsumer(final IConsumer consumer, final Result ret, final Handler handler) {
        if (null == handler) {
            consumer.onDataResponse((String) ret);
        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    consumer.onDataResponse((String) ret);
                }

            });
        }
    }

    private void callCachedDataConsumer(final ICachedDataConsumer consumer, final Result ret,
            final Handler handler) {
        if (null == handler) {
            consumer.onCachedDataLoaded(ret);
        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    consumer.onCachedDataLoaded(ret);
                }

            });
        }
    }

    /**
     * Follows the same threading rule as callConsumer.
     */
    private void callConsumerError(final IConsumer consumer, final String msg,
            final Throwable throwable, final Handler handler) {
        if (null == handler) {
            consumer.onDataError(msg, throwable);
        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    consumer.onDataError(msg, throwable);
                }

            });
        }
    }

    private class ProduceCallable implements Callable<Result> {

        @Override
        public Result call() throws Exception {
            // Runs on a data service pool thread.
            Result ret = (Result) cache.getCached(hashKey);
            if (ret == null || nothingCache != null) {
                ret = produce(params);
                // A null result is not stored, so the next run calls produce again.
                if (ret != null)
                    cache.cache(hashKey, ret);
            }
            return ret;
        }
    }

}
