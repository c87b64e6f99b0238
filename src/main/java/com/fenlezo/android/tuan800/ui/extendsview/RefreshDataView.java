/*
 * Overlay that shows one of several placeholder states over a content area: a progress bar while
 * loading, or a picture, a message and an optional button when there is no network or no data.
 * setStatus hides every child first, shows the parts the chosen CurStatus needs and remembers that
 * status, so getCurrentStatus and the retry listener can act on it. Callers set the message text,
 * button text and listeners through the setters; setStatus only picks the picture for each state.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;

public class RefreshDataView extends RelativeLayout {

    private Context mContext;
    
    private CommonProgressBar mProBar;
    
    private TextView mTipBtn;
    
    private TextView mTipContent;
    
    private ImageView mTipPic;
    
    /**
     * Last status passed to setStatus; null until the first call.
     */
    private CurStatus mCurrentStatus;
    
    private LinearLayout mLayout;

    private TextView mSetNetBtn;

    public RefreshDataView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public RefreshDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_refresh_data_view, this);
        mTipPic = (ImageView) findViewById(R.id.img_tip_pic);
        mTipContent = (TextView) findViewById(R.id.tv_tip_content);
        mTipBtn = (TextView) findViewById(R.id.tv_tip_btn);
        mLayout = (LinearLayout) findViewById(R.id.llayout_net_error);
        // Looked up by the same id as mTipBtn, so both fields refer to one view.
        mSetNetBtn = (TextView) findViewById(R.id.tv_tip_btn);
        mProBar = (CommonProgressBar) findViewById(R.id.pro_my_order_progress);
    }

    public void setStatus(CurStatus curStatus) {
        // Starting from everything hidden means each case only lists what it shows, and no child
        // of the previous state stays visible.
        hideAllView();
        mCurrentStatus = curStatus;
        // The overlay is made visible before the switch; HIDE_ALL_STATUS sets it back to GONE.
        this.setVisibility(View.VISIBLE);
        switch (curStatus) {
        case LOAD_DATA_STATUS:
            mLayout.setVisibility(View.GONE);
            mProBar.setVisibility(View.VISIBLE);
            break;
        case NO_NET_STATUS:
            mLayout.setVisibility(View.VISIBLE);
            mTipPic.setVisibility(View.VISIBLE);
            mTipContent.setVisibility(View.VISIBLE);
            mTipBtn.setVisibility(View.GONE);
            mTipPic.setImageResource(R.drawable.app_net_error_icon);
            break;
        // These three states share the empty-data picture and hide the button.
        case LIST_DATA_NULL:
        case NO_DATA_STATUS:
        case ORDER_DATA_NULL:
            mLayout.setVisibility(View.VISIBLE);
            mTipPic.setVisibility(View.VISIBLE);
            mTipContent.setVisibility(View.VISIBLE);
            mTipBtn.setVisibility(View.GONE);
            mTipPic.setImageResource(R.drawable.app_data_null);
            break;
        // The only empty-data state that shows the button, so callers can give it text and a click
        // listener.
        case INTEGRAL_DATA_NULL:
            mLayout.setVisibility(View.VISIBLE);
            mTipContent.setVisibility(View.VISIBLE);
            mTipBtn.setVisibility(View.VISIBLE);
            mTipPic.setVisibility(View.VISIBLE);
            mTipPic.setImageResource(R.drawable.app_data_null);
            break;
        case APP_DOWNLOAD_NULL:
            mLayout.setVisibility(View.VISIBLE);
            mTipContent.setVisibility(View.VISIBLE);
            mTipBtn.setVisibility(View.GONE);
            mTipPic.setVisibility(View.VISIBLE);
            mTipPic.setImageResource(R.drawable.app_download_null);
            break;
        case HIDE_ALL_STATUS:
            setVisibility(View.GONE);
            break;
        }
    }
    
    /**
     * Also hides the overlay itself. Calling it directly blanks the view without changing
     * mCurrentStatus.
     */
    public void hideAllView(){
        setVisibility(View.GONE);
        mProBar.setVisibility(View.GONE);
        mTipContent.setVisibility(View.GONE);
        mTipBtn.setVisibility(View.GONE);
        mTipPic.setVisibility(View.GONE);
        mLayout.setVisibility(View.GONE);
    }
    
    /**
     * True only when the last status was NO_NET_STATUS; false for every other state and before any
     * setStatus call.
     */
    public boolean getCurrentStatus(){
        return mCurrentStatus==CurStatus.NO_NET_STATUS;
    }
    
    public void setTipPic(int resId){
        mTipPic.setImageResource(resId);
    }
    
    public void setTipContent(String msg){
        mTipContent.setText(msg);
    }
    
    public void setTipBtn(String btnString){
        this.mTipBtn.setText(btnString);
    }
    
    public TextView getTipBtn(){
        return mTipBtn;
    }
      
    public void setBtnClickListener(OnClickListener listener){
        mTipBtn.setOnClickListener(listener);
    }
    
    /**
     * The picture holds a single click listener, so this method and setRefreshDataListener replace
     * each other and the later call wins.
     */
    public void setPicClickListener(OnClickListener listener){
        mTipPic.setOnClickListener(listener);
    }

    /** A tap on the tip picture asks the listener to retry: after no network, or after no data. */
    public void setRefreshDataListener(final ViewOnClickListener listener) {
        mTipPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read at tap time, not when the listener is set; every state other
                // than NO_NET_STATUS, loading included, goes to noDataCallBack.
                if (mCurrentStatus == CurStatus.NO_NET_STATUS) {
                    listener.noNetCallBack(v);
                } else {
                    listener.noDataCallBack(v);
                }
            }
        });
    }

    public interface ViewOnClickListener {
        public void noNetCallBack(View view);

        public void noDataCallBack(View view);
    }

    public static enum CurStatus{LOAD_DATA_STATUS,NO_NET_STATUS,HIDE_ALL_STATUS,LIST_DATA_NULL,INTEGRAL_DATA_NULL,APP_DOWNLOAD_NULL,NO_DATA_STATUS,ORDER_DATA_NULL};

    
}
