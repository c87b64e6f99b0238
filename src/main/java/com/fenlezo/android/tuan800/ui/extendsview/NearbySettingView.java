/*
 * Panel of three setting buttons that share one click listener, shown and hidden with a rotation.
 * Both animations turn the panel about the centre of its parent over 500 ms: show rotates from -90
 * to 0 degrees, and hide rotates from 0 to 120 degrees.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenlezo.android.R;

public class NearbySettingView extends LinearLayout {
    private Button mLocationBtn;

    private Button mOverlayBtn;

    private Button mAddressBtn;

    private RotateAnimation mVisibleAnimation;

    private RotateAnimation mHideAnimation;

    /**
     * Only the constructor that takes attributes exists, so the view is meant to come from a
     * layout file.
     */
    public NearbySettingView(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_nearby_setting_viwe, this);
        mLocationBtn = (Button) findViewById(R.id.btn_setting_location);
        mOverlayBtn = (Button) findViewById(R.id.btn_setting_overlay);
        mAddressBtn = (Button) findViewById(R.id.btn_setting_address);

        // A pivot of 0.5 on each axis, relative to the parent, places the rotation centre at the
        // parent's middle.
        mVisibleAnimation = new RotateAnimation(-90, 0, RotateAnimation.RELATIVE_TO_PARENT, 0.5f, RotateAnimation.RELATIVE_TO_PARENT, 0.5f);
        mVisibleAnimation.setDuration(500);

        mHideAnimation = new RotateAnimation(0, 120, RotateAnimation.RELATIVE_TO_PARENT, 0.5f, RotateAnimation.RELATIVE_TO_PARENT, 0.5f);
        mHideAnimation.setDuration(500);
    }

    public void setBtnOnClickListener(OnClickListener ls) {
        mLocationBtn.setOnClickListener(ls);
        mOverlayBtn.setOnClickListener(ls);
        mAddressBtn.setOnClickListener(ls);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // startNow sets the start time to the current moment, so the rotation begins at once.
        startAnimation(mVisibleAnimation);
        mVisibleAnimation.startNow();
    }

    public void hide() {
        setVisibility(View.GONE);
        startAnimation(mHideAnimation);
        mHideAnimation.startNow();
    }

    /**
     * Enables or disables all three buttons together.
     */
    public void setBtnOnClickable(boolean clickable) {
        mLocationBtn.setClickable(clickable);
        mOverlayBtn.setClickable(clickable);
        mAddressBtn.setClickable(clickable);
    }
}
