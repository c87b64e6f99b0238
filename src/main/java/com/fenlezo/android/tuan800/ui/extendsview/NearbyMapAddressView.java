/*
 * A compound view for the nearby map header that inflates a layout with the current address, a
 * page-number label, and previous and next arrow images. Both constructors run init so that the
 * child views are found whichever way the view is created. Callers drive it: they set the text,
 * attach one click listener to both arrows, and toggle whether each arrow is clickable.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;

public class NearbyMapAddressView extends RelativeLayout{
    
    private TextView mAddressView;
    private TextView mPageNumView;
    
    private ImageView mPreView;
    private ImageView mNextView;

    public NearbyMapAddressView(Context context) {
        super(context);
        init();
    }
    public NearbyMapAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.include_nearby_map_address, this);
        
        mAddressView = (TextView) findViewById(R.id.tv_current_address);
        mPageNumView = (TextView)findViewById(R.id.tv_page_num);
        mPreView = (ImageView)findViewById(R.id.img_pre_page);
        mNextView = (ImageView)findViewById(R.id.img_next_page);  
    }
    
    /**
     * One listener serves both arrows, so the handler must tell them apart by the view it is
     * passed.
     */
    public void setListeners(View.OnClickListener listener){
        mPreView.setOnClickListener(listener);
        mNextView.setOnClickListener(listener);
    }
    
    public void setAddress(String address){
        mAddressView.setText(address);
    }
    
    /**
     * Returns whatever address text is currently displayed, including text set by setAddress.
     */
    public String getAddress(){
        return mAddressView.getText().toString();
    }
    
    public void setPageNum(String pageNum){
        mPageNumView.setText(pageNum);
    }
    
    /**
     * The image tracks the state: clickable shows the _u drawable and disabled shows the _s
     * drawable.
     */
    public void setPreViewClickable(boolean clickable){
        mPreView.setClickable(clickable);
        if(clickable){
            mPreView.setImageResource(R.drawable.app_pre_page_u);
        }else{
            mPreView.setImageResource(R.drawable.app_pre_page_s);
        }
    }
    
    /**
     * Same rule as the previous arrow, using the next-page drawables.
     */
    public void setNextViewClickable(boolean clickable){
        mNextView.setClickable(clickable);
        if(clickable){
            mNextView.setImageResource(R.drawable.app_next_page_u);
        }else{
            mNextView.setImageResource(R.drawable.app_next_page_s);
        }
    }
}
