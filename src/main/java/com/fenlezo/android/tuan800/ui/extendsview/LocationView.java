/*
 * Shows the current address in a marquee text and drives location lookups. startLocation checks
 * the network, then hands an inner LocationListener to LocatedTask. A fix shows the map button,
 * stores the fix in TuanGouApplication.mLocation and reports the coordinates. A geocode result
 * then shows the address, reports it, and passes both fix and address to
 * TuanGouApplication.clearLocatedTimer. Tapping the address text starts a new attempt. The
 * OnLocationListener must be registered before startLocation, since the no-network, fix, failure
 * and address paths call it without a null check.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.listener.OnLocatedListener;
import com.fenlezo.android.tuan800.task.LocatedTask;
import com.fenlezo.android.tuan800.ui.model.MarqueeText;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

/**  
  * <p>Description:地址组件容器 </p>  
 */

public class LocationView extends LinearLayout {
	private Context mContext;
	private MarqueeText mAddressText;
	private TextView mMapBtn;
	private OnLocationListener mOnLocationListener;
	private MapOnclick mMapOnclick;

	public LocationView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public LocationView(Context context, AttributeSet atts) {
		super(context, atts);
		mContext = context;
		init();
	}

	private void init(){
		LayoutInflater mLayoutInflater=LayoutInflater.from(mContext);
		mLayoutInflater.inflate(R.layout.include_location_address, this);
		
		mAddressText=(MarqueeText)this.findViewById(R.id.tv_location_address);
		mMapBtn=(TextView)this.findViewById(R.id.tv_location_map);
		// The map button stays hidden until locatedSuccess reveals it; nothing in this class hides
		// it again.
		mMapBtn.setVisibility(View.GONE);
		mAddressText.setText("正在定位中...");
		mAddressText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAddressText.setText("正在定位中...");
				startLocation();				
			}
		});
		mMapBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mMapOnclick!=null){
					mMapOnclick.onClick(v);
					// The analytics event is logged only when a map click handler has been set.
					Analytics.onEvent(mContext,"nearbymap");
				}
				
			}
		});
		
	}
	
	/**
	 * 开始定位获取地址
	 */
	public void startLocation(){
		
		//如果没网络则显示定位错误
		if (!NetStatusUtils.checkNetStatus(mContext)) {
			// Without network the attempt ends here and no LocatedTask is started.
			mAddressText.setText("无网络，请检查网络设置");
			mAddressText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_location_error, 0, 0, 0);
			mOnLocationListener.locationError();
			return;
		}
		mAddressText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_location_session, 0, 0, 0);
		// Each call creates a new listener, so each attempt keeps its own fix.
		LocatedTask.locating(new LocationListener());
	}
	private class LocationListener extends OnLocatedListener{

		/**
		 * Keeps the fix from onLocated so onGeocoded can pass it to clearLocatedTimer together
		 * with the address; it is null if no fix was stored.
		 */
		private Location location;
		@Override
		protected void onLocated(Location location) {
			this.location = location;
			// A null fix is treated as a failure: it shows the retry text and notifies
			// locationError.
			if (location != null) {
				locatedSuccess(location);
			}else{
				locationError();
			}
		}

		@Override
		protected void onGeocoded(MAddress address) {
			// No address for the fix: the text offers a new attempt, and the list keeps the fix.
			if (address == null) {
				// Unlike locationError, this path changes only the text and icon and does not
				// notify mOnLocationListener.
				mAddressText.setText("网络不稳定，点我重试");
				mAddressText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_location_error, 0, 0, 0);
				return;
			}
			mAddressText.setText(address.formattedAddress);
			mOnLocationListener.getAddress(address);
			// This is reached only with a non-null address; the fix passed along is whatever
			// onLocated stored.
			TuanGouApplication.clearLocatedTimer(location, address);
		}
		
	}
	/**
	 * 定位失败
	 */
	private void locationError(){
		mAddressText.setText("网络不稳定，点我重试");
		mAddressText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_location_error, 0, 0, 0);
		mOnLocationListener.locationError();
	}
	/**
	 * 定位成功
	 */
	private void locatedSuccess(Location location){
		mMapBtn.setVisibility(View.VISIBLE);
		// The fix is stored globally before the listener is told, so getLocation can already read
		// TuanGouApplication.mLocation.
		TuanGouApplication.mLocation=location;
		mOnLocationListener.getLocation(location.getLatitude(), location.getLongitude());
	}
	/**
	 * 定位组件句柄
	 *
	 */
	public interface OnLocationListener{
		public void getAddress(MAddress address);
		public void getLocation(double latitude,double longitude);
		public void locationError();
	}
	/**
	 * 注册组件句柄
	 */
	public void setOnLocationListener(OnLocationListener listener){
		this.mOnLocationListener=listener;
		
	}
	/**
	 * 地图按钮的点击事件
	 */
	public void setMapOnclick(MapOnclick onclick){
		this.mMapOnclick=onclick;
		
	}
	public interface MapOnclick{
		public void onClick(View v);
	}
}
