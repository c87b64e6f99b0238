package com.fenlezo.android.framework.data;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.fenlezo.android.framework.location.MLocate;
import com.fenlezo.android.framework.location.MLocateFactory;
import com.fenlezo.android.framework.location.MLocationListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Produces the current fix as "latitude,longitude". Params are MLocateFactory.LocateType values:
 * each source is tried in that order, for up to TIMEOUT ms; the first fix is the result, null when
 * no source gave one.
 */
public class LocationProducer extends AbstractProducer<String> {

    public static final long TIMEOUT = 10 * 1000;

    public LocationProducer() {
        // Every request locates anew.
        cache = DataRequest.create("location").new NothingCache();
    }

    @Override
    protected String produce(Object... params) throws Exception {
        for (Object type : params) {
            final MLocate locate = MLocateFactory.create(mContext, (MLocateFactory.LocateType) type);
            if (locate == null) {
                continue;
            }
            final BlockingQueue<Location> fixes = new LinkedBlockingQueue<Location>();
            final MLocationListener listener = new MLocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        fixes.offer(location);
                    }
                }
            };
            // Sources are started and stopped on the main thread, which has a looper for their
            // handlers and keeps the stop after the start.
            Handler main = new Handler(Looper.getMainLooper());
            main.post(new Runnable() {
                @Override
                public void run() {
                    locate.startLocate(listener);
                }
            });
            Location fix = fixes.poll(TIMEOUT, TimeUnit.MILLISECONDS);
            main.post(new Runnable() {
                @Override
                public void run() {
                    locate.stopLocate();
                }
            });
            if (fix != null) {
                return fix.getLatitude() + "," + fix.getLongitude();
            }
        }
        return null;
    }
}
