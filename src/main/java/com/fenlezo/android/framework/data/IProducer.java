/*
 * Base type that DataService stores and calls. mTask is exposed to the package so DataService can
 * cancel a running HTTP fetch through it.
 */
package com.fenlezo.android.framework.data;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public abstract class IProducer<Result> {

    protected PTask mTask;

    public abstract void submitRequest(DataRequest request);

    public abstract String getHashKey();
    
    public abstract long getKeepInMemoryTime();
    
    /**
     * The task that runs the producer's work.
     * 
     * @see FutureTask
     */
    protected class PTask extends FutureTask<Result> {
        public PTask(Callable callable) {
            super(callable);
        }

    }
}
