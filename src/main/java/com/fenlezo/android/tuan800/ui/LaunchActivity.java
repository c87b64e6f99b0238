/*
 * Splash screen that initialises settings and, after 1500 ms or on the first touch, opens the
 * guide on a first launch or the home screen otherwise, then finishes itself.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

/**
 * 启动闪屏页
 */
public class LaunchActivity extends BaseContainerActivity {
    /**
     * 闪屏的时间, 单位毫秒
     */
    private static final int SPLASH_TIME = 1500;
    /**
     * Message id that both the delayed timer and a touch post to launchHandler to end the splash.
     */
    private static final int SPLASH_STOP_MSG_ID = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setEnableAutoAnalysis(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_launch);
        Settings.systemInit();
        // Schedules the automatic exit; a touch can send the same message earlier.
        launchHandler.sendEmptyMessageDelayed(SPLASH_STOP_MSG_ID, SPLASH_TIME);
    }

    /**
     * Left empty so Back cannot leave the splash before it routes onward.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.flush();
    }

    private Handler launchHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SPLASH_STOP_MSG_ID) {
                goStartActivity();
                // After a touch ends the splash, drops the still-pending delayed message so the
                // timer does not start navigation a second time.
                removeMessages(SPLASH_STOP_MSG_ID);
            }
        }
    };

    private void goStartActivity() {
        // A stored value of -1 marks a first launch, and writing 100 sends later launches straight
        // to HomeActivity; first_in records which path was taken.
        if(PreferencesUtils.getInt("app_guide")==-1){
            PreferencesUtils.putInt("app_guide",100);
            PreferencesUtils.putBoolean("first_in",true);
            Intent intent=new Intent(this,AppGuideActivity.class);
            intent.putExtra("guide2city",true);
            startActivity(intent);
            finish();
        }else {
            startActivity(new Intent(this, HomeActivity.class));
            PreferencesUtils.putBoolean("first_in",false);
            overridePendingTransition(R.anim.splash_alpha, 0);
            finish();
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN ends the splash early and consumes the event; other actions get the
        // default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            launchHandler.sendEmptyMessage(SPLASH_STOP_MSG_ID);
            return true;
        } else
            return super.onTouchEvent(event);
    }
}
