/*
 * Routes DataRequests to producers kept by the request's hash key, creating a producer from a
 * name-to-class table when none is held or when the request is a renewal. Producers run their
 * tasks on a fixed pool of five threads. After each submit a delayed message on a background
 * HandlerThread drops the producer once the request's keep time has passed.
 */
package com.fenlezo.android.framework.data;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.fenlezo.android.framework.util.LogUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataService {

    private static final Map<String, Class> producerTypeMap = new HashMap<String, Class>();

    public static void initProducerTypeMap() {

    }

    public DataService() {
        threadPool = Executors.newFixedThreadPool(5);

        // The table is static, so every DataService instance writes the same four entries again.
        producerTypeMap.put(HttpGetProducer.producerName, HttpGetProducer.class);
        producerTypeMap.put("location", LocationProducer.class);
        producerTypeMap.put("location.address", AddressProducer.class);
        producerTypeMap.put("service", ServiceDataProducer.class);

        // Its looper handles only the delayed producer removals.
        HandlerThread ht = new HandlerThread("__timer__");
        ht.start();
        tHandler = new Handler(ht.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case DELAY_REMOVE_PRODUCER: {
                    // Each submit schedules its own removal and none are cancelled, so the
                    // earliest one wins: submits at 0 ms and 100000 ms with 180000 ms each drop
                    // the producer at 180000 ms.
                    String key = msg.obj.toString();
                    IProducer producer = producerMap.get(key);
                    if (null != producer) {
                        producerMap.remove(key);
                    }
                }
                    break;
                }

            }
        };
    }

    private ExecutorService threadPool;

    private Handler tHandler;

    private final static int DELAY_REMOVE_PRODUCER = 1;

    /**
     * Synchronized because it is read and written both from submitting threads and from the timer
     * thread.
     */
    private final Map<String, IProducer> producerMap = Collections.synchronizedMap(new HashMap<String, IProducer>());

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * Only HttpGetProducer tasks can be cancelled; cancel(true) interrupts a running fetch.
     * Returns false when no producer is held or it is another type.
     */
    public boolean cancelHttpGetTask(DataRequest request) {
        IProducer producer = producerMap.get(request.getHashKey());
        if (producer == null)
            return false;
        if (producer instanceof HttpGetProducer)
            return producer.mTask.cancel(true);
        return false;
    }

    /**
     * The name ServiceManager.getHttpDataService() callers use.
     */
    public boolean cancelGetTask(DataRequest request) {
        return cancelHttpGetTask(request);
    }

    @SuppressWarnings("unchecked")
    public void submit(DataRequest request) {
        String producerHashKey = request.getHashKey();
        IProducer<?> producer = producerMap.get(producerHashKey);
        // Reusing the producer means a task that is already done hands back its old result.
        if (null != producer && !request.isRenew()) {
            producer.submitRequest(request);
        } else {
            Class<IProducer> clz = (Class<IProducer>) producerTypeMap.get(request.getProducerName());
            if (null == clz) {
                // Thrown before anything is stored or scheduled.
                throw new IllegalArgumentException("No such producer: " + request.getProducerName());
            }
            try {
                // Needs a public no-argument constructor; on failure the error is logged, the
                // request is dropped, and a removal is still scheduled.
                producer = clz.newInstance();
                producerMap.put(producerHashKey, producer);
                producer.submitRequest(request);
            } catch (InstantiationException e) {
                LogUtil.e(e);
            } catch (IllegalAccessException e) {
                LogUtil.e(e);
            }
        }

        // Remove the producer in a while.
        Message msg = new Message();
        msg.what = DELAY_REMOVE_PRODUCER;
        msg.obj = producerHashKey;
        tHandler.sendMessageDelayed(msg, request.getKeepInMemoryTime());
    }

}
