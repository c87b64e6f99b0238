/*
 * Inflates the header layout into this LinearLayout and makes the header frame as tall as the
 * screen is wide. It loads a background image into the header by URL, but only while the network
 * is available.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.utils.ImageUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

public class ListHeaderView extends LinearLayout {
	private FrameLayout mFramelayoutHeader;
	private ImageView mImgListHeader;
	public ListHeaderView(Context context) {
		super(context);
		init();
	}

	public ListHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public void init(){
	    LayoutInflater inflater=LayoutInflater.from(getContext());
	    View view=inflater.inflate(R.layout.list_item_headerview, this);
	    mFramelayoutHeader=(FrameLayout) view.findViewById(R.id.flayout_hot_header);
	    // The cast requires the frame's layout params to be LinearLayout.LayoutParams; the height
	    // is set in pixels from the application's display metrics.
	    LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams)mFramelayoutHeader.getLayoutParams();
	    // 头部高度与屏幕宽度一致
	    int w=TuanGouApplication.mDisplayMetrics.widthPixels;
	    layoutParams.height=w;
	    mFramelayoutHeader.setLayoutParams(layoutParams);
	    mImgListHeader=(ImageView) findViewById(R.id.img_list_header);
	    
	}
	public void setLoadBackImage(String url){
		// Offline calls do nothing, leaving whatever image the view already shows.
		if (NetStatusUtils.isNetAvailable()) {
			ImageUtils.loadImage(url,mImgListHeader,null);
		}
		
	}
}
