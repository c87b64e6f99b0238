/*
 * Dialog shown on a network failure that offers three actions: open the network settings, retry,
 * or leave. A retry can also come from shaking the device: registerSensor subscribes to the
 * accelerometer, and onSensorChanged calls againCallBack when any axis exceeds 14 and at least
 * INTERVAL_TIME has passed since the last accepted shake. againCallBack unregisters the sensor
 * before calling the listener, so the host must call registerSensor again for shakes to work
 * afterwards. An AgainLoadListener must be set before either kind of retry.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

/**
 * 网络异常
 */
@Deprecated
public class NetErrorDialog extends Dialog implements View.OnClickListener, SensorEventListener {
    private Context mContext;
    private TextView mSetNetBtn;
    private TextView mBackBtn;
    private TextView mAgainBtn;
    private AgainLoadListener mListener;
    private SensorManager mSensorManager;
    /**
     * One second, in milliseconds, required between two accepted shakes.
     */
    private static final long INTERVAL_TIME = 1 * 1000; // 摇动事件触发间隔时间
    /**
     * Time of the last accepted shake; it starts at 0, so the first reading is never held back by
     * the interval.
     */
    private long mUpdateTime;

    public NetErrorDialog(Context context) {
        super(context, R.style.custom_dialog_style);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dlg_net_error);
        getWindow().setWindowAnimations(R.style.filter_dialog_animation);
        mSetNetBtn = (TextView) findViewById(R.id.btn_set_net);
        mAgainBtn = (TextView) findViewById(R.id.btn_again);
        mBackBtn = (TextView) findViewById(R.id.btn_back);
        
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        setListeners();
        // The back key and outside touches cannot close the dialog; setBackBtnVisible can change
        // this.
        setCancelable(false);
    }

    private void setListeners() {
        mSetNetBtn.setOnClickListener(this);
        mAgainBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
    }

    public void setAgainLoadListener(AgainLoadListener listener) {
        this.mListener = listener;
    }
    
    public void registerSensor() {
        // The manager is fetched here as well, because this can be called before onCreate has run.
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        }
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    public void unRegisterSensor() {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        }
        mSensorManager.unregisterListener(this);
    }

    public void setBackBtnVisible(int visible) {
        mBackBtn.setVisibility(visible);
        // The dialog is cancelable only while the back button is not visible, so the back key
        // becomes the way out when the button is hidden.
        setCancelable(visible ==View.VISIBLE?false:true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_set_net:
            NetStatusUtils.setNetWork(getContext());
            break;
        case R.id.btn_again:
            againCallBack();
            break;
        case R.id.btn_back:
            finish();
            break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - mUpdateTime;
        // Example: the last shake was at 10000 ms and the event arrives at 10600 ms, so the gap of
        // 600 is below 1000 and the event is ignored.
        if (timeInterval < INTERVAL_TIME) {
            return;
        }

        int sensorType = event.sensor.getType();
        float[] values = event.values;

        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // The threshold is in m/s² on any single axis, and gravity alone (about 9.8) on a
            // resting device stays below it.
            if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math.abs(values[2]) > 14)) {
                // The timestamp moves only on an accepted shake, so ordinary readings do not
                // restart the interval.
                mUpdateTime = currentUpdateTime;
                againCallBack();
            }
        }
    }

    private void againCallBack() {
        // Unregistered first, so further shakes during the reload cannot call loadData again.
        unRegisterSensor();
        if (mListener != null) {
            mListener.loadData();
        }else{
            // Reached from the retry button or from a shake whenever no listener was set.
            throw new NullPointerException("the listener is null,you must call setAgainLoadListener()");
        }
    }
    
    private void finish() {
        // Acts only when the context is an Activity: it dismisses the dialog, stops the sensor and
        // finishes the Activity; with any other context, the back button does nothing.
        if(mContext instanceof Activity) {
            dismiss();
            unRegisterSensor();
            ((Activity)mContext).finish();
        }
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface AgainLoadListener {
        void loadData();
    }
    
}
