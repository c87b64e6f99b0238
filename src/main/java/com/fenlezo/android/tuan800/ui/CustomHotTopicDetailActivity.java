/*
 * Shows up to three topic items from a HotTopic passed in the launching Intent, each as a title, a
 * text and a ViewFlipper that alternates two deal images; tapping a flipper opens
 * DealDetailActivity for the deal whose image is showing. onCreate runs a fixed sequence: bind
 * views, size the rows, attach click listeners, read the extras, set the title, fill the rows,
 * start flipping. getFromValue must come before setTitle and loadData, because both read mTopic,
 * which only getFromValue sets. The hardware back key and the title's up action both go through
 * back(), which stops the flippers and, when the screen was opened with push_flag, first brings
 * HomeActivity forward.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.HotTopic;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.utils.ImageUtils;

/**
 * <p/>
 * ClassName: CustomHotTopicDetailActivity
 * <p/>
 * Function: 自定义热门专题细节
 * <p/>
 */
@Deprecated
public class CustomHotTopicDetailActivity extends BaseContainerActivity
        implements View.OnClickListener {
    /** 默认动画时间 */
    private static final int DEFAULT_TIME = 3 * 1000;
    /** 标题 */
    private BaseCustomTitleView mTitle;
    /** 专题 */
    private HotTopic mTopic;
    /**
     * True when the Intent carried push_flag; back() then starts HomeActivity with
     * FLAG_ACTIVITY_CLEAR_TOP before finishing.
     */
    private boolean mPushFlag = false;
    /**
     * Read from the deal_src extra, with AppConfig.DealSrc.SRC_DEFAULT as the default, and passed
     * on unchanged to DealDetailActivity on each click.
     */
    private int dealSrc;

    // 🚩View
    private TextView mFirstTitle, mSecondTitle, mThirdTitle;
    private TextView mFirstContent, mSecondContent, mThirdContent;
    private LinearLayout mFirstLayout, mSecondLayout, mThirdLayout;
    private ImageView mFirstDealPic1, mFirstDealPic2;
    private ImageView mSecondDealPic1, mSecondDealPic2;
    private ImageView mThirdDealPic1, mThirdDealPic2;
    /**
     * Each flipper holds the two images of its row; onClick compares the flipper's current view
     * with the row's first image to choose dealId1 or dealId2.
     */
    private ViewFlipper mFirstFlipper, mSecondFlipper, mThirdFlipper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_custom_topic_detail);

        // init has to run first because every later step uses the view fields it assigns.
        init();
        setLayoutHeight();
        setListeners();
        getFromValue();
        setTitle();
        loadData();
        startAnimation();
    }

    private void debug(String msg) {
        LogUtil.d("{six topic}----> " + msg);
    }

    /**
     * <p/>
     * Title: init
     * </p>
     * <p/>
     * Description: 初始化
     * </p>
     */
    private void init() {
        mTitle = (BaseCustomTitleView) findViewById(R.id.bctv_topic_detail_title);
        mFirstTitle = (TextView) findViewById(R.id.tv_first_title);
        mFirstContent = (TextView) findViewById(R.id.tv_first_content);
        mSecondTitle = (TextView) findViewById(R.id.tv_second_title);
        mSecondContent = (TextView) findViewById(R.id.tv_second_content);
        mThirdTitle = (TextView) findViewById(R.id.tv_third_title);
        mThirdContent = (TextView) findViewById(R.id.tv_third_content);

        mFirstDealPic1 = (ImageView) findViewById(R.id.rimg_first_deal_pic1);
        mFirstDealPic2 = (ImageView) findViewById(R.id.rimg_first_deal_pic2);
        mSecondDealPic1 = (ImageView) findViewById(R.id.rimg_second_deal_pic1);
        mSecondDealPic2 = (ImageView) findViewById(R.id.rimg_second_deal_pic2);
        mThirdDealPic1 = (ImageView) findViewById(R.id.rimg_third_deal_pic1);
        mThirdDealPic2 = (ImageView) findViewById(R.id.rimg_third_deal_pic2);

        mFirstFlipper = (ViewFlipper) findViewById(R.id.vf_first_deal);
        mSecondFlipper = (ViewFlipper) findViewById(R.id.vf_second_deal);
        mThirdFlipper = (ViewFlipper) findViewById(R.id.vf_third_deal);

        // All three flippers use the same animations: the next image slides in from the bottom and
        // the current one slides out at the top.
        mFirstFlipper.setInAnimation(this, R.anim.slide_from_bottom);
        mFirstFlipper.setOutAnimation(this, R.anim.slide_out_top);

        mSecondFlipper.setInAnimation(this, R.anim.slide_from_bottom);
        mSecondFlipper.setOutAnimation(this, R.anim.slide_out_top);

        mThirdFlipper.setInAnimation(this, R.anim.slide_from_bottom);
        mThirdFlipper.setOutAnimation(this, R.anim.slide_out_top);

        mFirstLayout = (LinearLayout) findViewById(R.id.llayout_1);
        mSecondLayout = (LinearLayout) findViewById(R.id.llayout_2);
        mThirdLayout = (LinearLayout) findViewById(R.id.llayout_3);
    }

    /**
     * <p/>
     * Title: setLayoutHeight
     * </p>
     * <p/>
     * Description: 设置布局高度
     * </p>
     */
    private void setLayoutHeight() {
        setViewHeight(mFirstLayout);
        setViewHeight(mSecondLayout);
        setViewHeight(mThirdLayout);
    }

    /** 高度取屏幕宽度减去间距后的一半 */
    private void setViewHeight(View layout) {
        // The cast works only while each row's parent in the layout is a LinearLayout; any other
        // parent type would throw ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layout.getLayoutParams();
        // Integer division truncates; for example, a width of 1080 px gives (1080 - 15) / 2 = 532
        // px.
        params.height = (TuanGouApplication.mDisplayMetrics.widthPixels - 15)/2;
        layout.setLayoutParams(params);
    }

    /**
     * <p/>
     * Title: setListeners
     * </p>
     * <p/>
     * Description: 设置监听
     * </p>
     */
    private void setListeners() {
        mFirstFlipper.setOnClickListener(this);
        mSecondFlipper.setOnClickListener(this);
        mThirdFlipper.setOnClickListener(this);
    }

    /**
     * If there is no Intent, the fields keep their defaults: false, null and 0.
     */
    private void getFromValue() {
        Intent intent = getIntent();
        if (intent != null) {
            mPushFlag = intent.getBooleanExtra("push_flag", false);
            mTopic = (HotTopic) intent.getSerializableExtra("topic");
            dealSrc = intent.getIntExtra("deal_src",AppConfig.DealSrc.SRC_DEFAULT);
        }
    }

    /**
     * <p/>
     * Title: setTitle
     * </p>
     * <p/>
     * Description: 设置标题
     * </p>
     */
    private void setTitle() {
        // The up action is routed to back(), so it behaves exactly like the hardware back key.
        mTitle.setTitle(mTopic.getTitle(), false);

        mTitle.setActionUpListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void loadData() {
        // One row is filled per item, up to three; with two items only the first and second rows
        // are set, and any items after the third are ignored.
        if (mTopic != null && mTopic.getItems() != null && mTopic.getItems().size() > 0) {
            setFirstView();
            if (mTopic.getItems().size() > 1) {
                setSecondView();
            }
            if (mTopic.getItems().size() > 2) {
                setThirdView();
            }
        }
    }

    private void setFirstView() {
        HotTopic.HotTopicItem item = mTopic.getItems().get(0);
        mFirstTitle.setText(item.title);
        mFirstContent.setText(item.content);
        // Each image is loaded from the item's pic URL, with app_deal_img_default passed as the
        // default image resource.
        ImageUtils.loadImage(item.pic1, mFirstDealPic1,R.drawable.app_deal_img_default);
        ImageUtils.loadImage(item.pic2, mFirstDealPic2,R.drawable.app_deal_img_default);
    }

    private void setSecondView() {
        HotTopic.HotTopicItem item = mTopic.getItems().get(1);
        mSecondTitle.setText(item.title);
        mSecondContent.setText(item.content);
        ImageUtils.loadImage(item.pic1, mSecondDealPic1, R.drawable.app_deal_img_default);
        ImageUtils.loadImage(item.pic2, mSecondDealPic2, R.drawable.app_deal_img_default);
    }

    private void setThirdView() {
        HotTopic.HotTopicItem item = mTopic.getItems().get(2);
        mThirdTitle.setText(item.title);
        mThirdContent.setText(item.content);
        ImageUtils.loadImage(item.pic1, mThirdDealPic1,R.drawable.app_deal_img_default);
        ImageUtils.loadImage(item.pic2, mThirdDealPic2,R.drawable.app_deal_img_default);
    }

    @Override
    public void onClick(View v) {
        // The row is chosen by which flipper was tapped, and the deal by which image that flipper
        // is showing. Only the three flippers get this listener (setListeners), so one case always
        // matches.
        Intent intent = new Intent(this, DealDetailActivity.class);
        String dealId = "";
        switch (v.getId()) {
            case R.id.vf_first_deal: {
                // This is a reference comparison: if the displayed child is the first image, the
                // first deal id is used; otherwise the second is used.
                if (mFirstDealPic1 == mFirstFlipper.getCurrentView()) {
                    dealId = mTopic.getItems().get(0).dealId1;
                } else {
                    dealId = mTopic.getItems().get(0).dealId2;
                }
            }
                break;
            case R.id.vf_second_deal: {
                // This returns when the topic has no second item, so a tap on an unfilled row
                // starts nothing.
                if (mTopic.getItems().size() <= 1) {
                    return;
                }
                if (mSecondDealPic1 == mSecondFlipper.getCurrentView()) {
                    dealId = mTopic.getItems().get(1).dealId1;
                } else {
                    dealId = mTopic.getItems().get(1).dealId2;
                }
            }
                break;
            case R.id.vf_third_deal: {
                // Same guard for the third row: index 2 is read only when at least three items
                // exist.
                if (mTopic.getItems().size() <= 2) {
                    return;
                }
                if (mThirdDealPic1 == mThirdFlipper.getCurrentView()) {
                    dealId = mTopic.getItems().get(2).dealId1;
                } else {
                    dealId = mTopic.getItems().get(2).dealId2;
                }
            }
                break;
        }
        // These two extras are what DealDetailActivity receives.
        intent.putExtra("dealId", dealId);
        intent.putExtra("deal_src", dealSrc);
        startActivity(intent);
    }

    private void startAnimation() {
        // The intervals are 3000, 4000 and 5000 ms, so the rows do not flip in step; the three
        // intervals next meet at their least common multiple, 60000 ms.
        mFirstFlipper.setFlipInterval(DEFAULT_TIME);
        mSecondFlipper.setFlipInterval(DEFAULT_TIME + 1000);
        mThirdFlipper.setFlipInterval(DEFAULT_TIME + 2000);

        mFirstFlipper.startFlipping();
        mSecondFlipper.startFlipping();
        mThirdFlipper.startFlipping();
    }

    /**
     * Called only from back(), just before finish().
     */
    private void stopAnimation() {
        mFirstFlipper.stopFlipping();
        mSecondFlipper.stopFlipping();
        mThirdFlipper.stopFlipping();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the default finish from skipping back(); all other keys go
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        if (mPushFlag) {
            // CLEAR_TOP finishes any activities above an existing HomeActivity in the task and
            // brings it forward, so leaving a screen opened with push_flag lands on the home
            // screen.
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        stopAnimation();
        finish();

    }

}
