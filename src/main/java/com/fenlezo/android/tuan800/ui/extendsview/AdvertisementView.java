/*
 * Shows a banner of ad pages that turns itself every few seconds and passes a tap on the banner to
 * the page being shown. A single-thread scheduled executor runs CircleTask, which moves the shared
 * atomic page index forward and posts a message to a Handler; the Handler moves the ViewPager to
 * that index on the thread that built the view. Page-change listeners write the index back
 * whenever a page is selected, so the timer and the user's swipes share one counter.
 * setPageAdapter must come before startCircleView, since each tick reads the adapter's count.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.ui.adapters.CircleIndicatorPageAdapter;
import com.fenlezo.android.tuan800.widget.pageindicator.CirclePageIndicator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Owns the timer through mScheduleService; startCircleView and stopCircleView start and end the
 * rotation.
 */
public class AdvertisementView extends LinearLayout implements CustomViewPager.OnSingleTouchListener {

    private final static int DEFAULT_SWITCH_INTERVAL = 5000;
    private int mSwitchInterval = 0;
    private PagerAdapter mPageAdapter;
    /**
     * Written by the timer thread and by page selection on the Handler's thread, so it is atomic.
     */
    private AtomicInteger mCurrentIndex = new AtomicInteger(0);
    private ScheduledExecutorService mScheduleService;
    private Handler mScheduleHandler;
    private CirclePageIndicator mPageIndicator;
    private CustomViewPager mViewPager;

    private final class CircleTask implements Runnable {

        @Override
        public void run() {
            // With 3 pages and index 2, the increment gives 3, the index is set to 0, and the
            // banner wraps to the first page.
            int nextIndex = mCurrentIndex.incrementAndGet();
            // The reset fires when the value after the increment reaches the adapter count.
            if (nextIndex >= mPageAdapter.getCount()) {
                mCurrentIndex.set(0);
            }
            // The timer thread cannot touch views, so it only signals; the Handler reads the index
            // when it handles the message.
            mScheduleHandler.sendEmptyMessage(0);
        }
    }

    public AdvertisementView(Context context) {
        super(context);
        init();
    }

    public AdvertisementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_advertisement, this);
        mViewPager = (CustomViewPager) findViewById(R.id.vp_ad_view_pager);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.idc_ad_indicator);
        // A Handler made with no Looper argument binds to the Looper of the thread running the
        // constructor.
        mScheduleHandler = new ScheduleHandler();
        mSwitchInterval = DEFAULT_SWITCH_INTERVAL;
    }

    public void setPageAdapter(PagerAdapter adapter) {
        mPageAdapter = adapter;
        mViewPager.setAdapter(mPageAdapter);
        // Restores the last page index when the adapter is set or replaced.
        mViewPager.setCurrentItem(mCurrentIndex.get(), true);
        // Listeners on both the pager and the indicator keep mCurrentIndex equal to the selected
        // page, so the next tick moves on from the page the user left.
        mViewPager.setOnPageChangeListener(new AdPagerChangeListener());
        mViewPager.setOnSingleTouchListener(this);
        mPageIndicator.setViewPager(mViewPager);
        mPageIndicator.setOnPageChangeListener(new AdPagerChangeListener());
    }

    public void startCircleView() {
        // Shutting down the old executor first leaves only one timer running after repeated calls.
        stopCircleView();
        mScheduleService = Executors.newSingleThreadScheduledExecutor();
        // The first switch comes one full interval after the start, and then one comes every
        // interval. A period of zero or less makes scheduleAtFixedRate throw
        // IllegalArgumentException.
        mScheduleService.scheduleAtFixedRate(new CircleTask(), mSwitchInterval, mSwitchInterval, TimeUnit.MILLISECONDS);
    }

    public void stopCircleView() {
        if (mScheduleService != null && !mScheduleService.isShutdown()) {
            // By default shutdown cancels periodic tasks, so no more ticks fire. A later start
            // builds a new executor.
            mScheduleService.shutdown();
        }
    }

    /**
     * Applying a new interval restarts the timer, so this also starts the rotation if it was not
     * running.
     */
    public void setSwitchInterval(int interval) {
        this.mSwitchInterval = interval;
        startCircleView();
    }

    private final class ScheduleHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message carries no data; what=0 is not checked, and the page is taken from
            // mCurrentIndex.
            if (mViewPager != null) {
                mViewPager.setCurrentItem(mCurrentIndex.get(), true);
            }
        }
    }

    private final class AdPagerChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int index) {
            mCurrentIndex.set(index);
        }

        public void onPageScrollStateChanged(int arg0) {
            
        }
    }

    @Override
    public void onSingleTouch() {
        try {
            // callOnClick exists only from API 15 on, so older devices use performClick. A
            // non-CircleIndicatorPageAdapter adapter throws ClassCastException, which is logged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                ((CircleIndicatorPageAdapter)mPageAdapter).getItem(mViewPager.getCurrentItem()).performClick();
            } else {
                ((CircleIndicatorPageAdapter)mPageAdapter).getItem(mViewPager.getCurrentItem()).callOnClick();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

}
