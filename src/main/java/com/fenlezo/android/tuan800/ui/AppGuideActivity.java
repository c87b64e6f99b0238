/*
 * Shows six full-screen guide images in a ViewPager. Only the last image responds to touch.
 * Lifting a finger on it opens SelectCityActivity and closes the guide. Pages are added in order,
 * so a list index is also the page index.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.ui.adapters.CircleIndicatorPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class AppGuideActivity extends BaseContainerActivity implements View.OnTouchListener {

    private List<View> mListViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_app_guide);
        ViewPager viewPager = (ViewPager)findViewById(R.id.vp_guide_view_pager);
        loadImageView();
        viewPager.setAdapter(new CircleIndicatorPageAdapter(mListViews));
        viewPager.setCurrentItem(0);
    }

    /**
     * Each image is stretched with FIT_XY to fill the page whatever its aspect ratio, and the
     * order of the adds sets the page order.
     */
    private void loadImageView() {
        mListViews = new ArrayList<View>();
        ImageView v1 = new ImageView(this);
        v1.setImageResource(R.drawable.app_guide1);
        v1.setScaleType(ImageView.ScaleType.FIT_XY);
        mListViews.add(v1);
        ImageView v2 = new ImageView(this);
        v2.setImageResource(R.drawable.app_guide2);
        v2.setScaleType(ImageView.ScaleType.FIT_XY);
        mListViews.add(v2);
        ImageView v3 = new ImageView(this);
        v3.setImageResource(R.drawable.app_guide3);
        v3.setScaleType(ImageView.ScaleType.FIT_XY);
        mListViews.add(v3);
        ImageView v4 = new ImageView(this);
        v4.setImageResource(R.drawable.app_guide4);
        v4.setScaleType(ImageView.ScaleType.FIT_XY);
        mListViews.add(v4);
        ImageView v5 = new ImageView(this);
        v5.setImageResource(R.drawable.app_guide5);
        v5.setScaleType(ImageView.ScaleType.FIT_XY);
        mListViews.add(v5);
        ImageView v6 = new ImageView(this);
        v6.setImageResource(R.drawable.app_guide6);
        v6.setScaleType(ImageView.ScaleType.FIT_XY);
        // Only the final page gets the listener, so touches on earlier pages do nothing beyond
        // paging.
        v6.setOnTouchListener(this);
        mListViews.add(v6);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                Intent intent = new Intent(this, SelectCityActivity.class);
                // SelectCityActivity is started with guide2city set to true, and finish() keeps
                // the guide out of the back stack.
                intent.putExtra("guide2city", true);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
        return true;
    }

}
