/*
 * Shows the current address in one of two text views, along with either a "more" button or a
 * paging strip with previous and next arrows and a page number. setMapView chooses between the
 * more button and the paging strip, and setAddress(boolean) chooses which text view is shown.
 * setAddress(String) writes the text to both views, so switching between them never reveals old
 * text. One click listener is shared by the three buttons, so it has to tell them apart by the
 * clicked view.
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

public class NearbyAddressView extends RelativeLayout {
    private TextView mAddressView;
    
    private TextView mMapAddress;

    private ImageView mMoreView;
    
    private TextView mPageNumView;
    
    private ImageView mPreView;
    
    private ImageView mNextView;
    
    /**
     * Container of the paging strip with the arrows and page number, toggled as a whole by
     * setMapView.
     */
    private LinearLayout mMapLayout;

    public NearbyAddressView(Context context) {
        super(context);
        init();
    }

    public NearbyAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_nearby_address, this);
        mAddressView = (TextView) findViewById(R.id.tv_current_list_address);
        mMapAddress = (TextView) findViewById(R.id.tv_current_list_map_address);
        mMoreView = (ImageView) findViewById(R.id.img_more_view);
        mPageNumView = (TextView) findViewById(R.id.tv_page_num);
        mPreView = (ImageView) findViewById(R.id.img_pre_page);
        mNextView = (ImageView) findViewById(R.id.img_next_page);
        mMapLayout = (LinearLayout) findViewById(R.id.rlayout_next_page);
    }

    public void setMapView(boolean isMap){
        if(isMap){
            mMoreView.setVisibility(View.GONE);
            mMapLayout.setVisibility(View.VISIBLE);
        }else{
            mMoreView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the strip keeps its space and the surrounding layout
            // does not shift.
            mMapLayout.setVisibility(View.INVISIBLE);
        }
    }
    
    public void setMoreViewClickListener(View.OnClickListener listener) {
        mMoreView.setOnClickListener(listener);
        mPreView.setOnClickListener(listener);
        mNextView.setOnClickListener(listener);
    }

    public void setAddress(String address) {
        mAddressView.setText(address);
        mMapAddress.setText(address);
    }
    
    /**
     * Reads the list text view; after setAddress(String) both views hold the same text.
     */
    public String getAddress(){
        return mAddressView.getText().toString();
    }

    public void setPageNum(String pageNum){
        mPageNumView.setText(pageNum);
    }
    
    /**
     * Clickability and image change together: one drawable is used when enabled and another when
     * disabled.
     */
    public void setPreViewClickable(boolean clickable){
        mPreView.setClickable(clickable);
        if(clickable){
            mPreView.setImageResource(R.drawable.app_pre_page_u);
        }else{
            mPreView.setImageResource(R.drawable.app_pre_page_s);
        }
    }
    
    public void setNextViewClickable(boolean clickable){
        mNextView.setClickable(clickable);
        if(clickable){
            mNextView.setImageResource(R.drawable.app_next_page_u);
        }else{
            mNextView.setImageResource(R.drawable.app_next_page_s);
        }
    }

    /**
     * Overload on boolean: true shows the list address and false shows the map address, with the
     * other view set to GONE.
     */
    public void setAddress(boolean show) {
        if(show){
            mAddressView.setVisibility(VISIBLE);
            mMapAddress.setVisibility(GONE);
        }else{
            mAddressView.setVisibility(GONE);
            mMapAddress.setVisibility(VISIBLE);
        }
    }

}
