/*
 * Lets the user pick a map point for a spot and hands the result back to the calling screen.
 * onCreate reads the spot, city and two mode flags from the intent extras, then takes a start
 * point from the spot's stored coordinates or from a geocode lookup of the city name. It draws a
 * single pin there and animates the camera to it. Taps, the refresh button and the locate bar each
 * move the pin. Saving reverse-geocodes the current mLatitude and mLongitude in a background task,
 * writes them into the spot and finishes with RESULT_OK.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.android.framework.location.MGeocoder;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.base.LoadingDialog;
import com.fenlezo.android.tuan800.beans.City;
import com.fenlezo.android.tuan800.beans.Spot;
import com.fenlezo.android.tuan800.listener.OnLocatedListener;
import com.fenlezo.android.tuan800.tables.SpotTable;
import com.fenlezo.android.tuan800.task.LocatedTask;
import com.fenlezo.android.tuan800.ui.extendsview.CustomDialog;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotSettingMapActivity extends BaseContainerActivity implements
		View.OnClickListener, AMap.OnMapClickListener, AMap.OnCameraChangeListener {
	private AMap mAmap;

	private EditText mEdit;// 标题栏
	/**
	 * Start point in degrees, kept when neither the spot nor the city supplies one; every pin move
	 * overwrites both fields, and saving reads them.
	 */
	private double mLatitude = 39.9758892;
	private double mLongitude = 116.3792606;

	private MarkerOptions mMarkerOptions;
	private Marker mMarker;

	private Drawable bubble;
	private Button mSaveSpotBtn;

	private RelativeLayout mMapTitle;
	private Location mLocation;
	private RelativeLayout mLocateBar;
	private Button mLocateBtn;
	private EditText mLocateText;
	private City mCity;
    /**
     * Spot from the caller; saving fills it in and returns it, and its name refills the title box.
     */
    private  Spot spot = null;
    /**
     * When set, a name is not required, the name bar stays hidden, and the spot is returned
     * without a table update.
     */
    private boolean mIsPunctuation = false;
	/**
	 * When set, map taps do not move the pin.
	 */
	private boolean mIsShopAddress = false;
	private ImageView mRefreshBtn;
	private ImageView mZoomInBtn;
	private ImageView mZoomOutBtn;
	private RelativeLayout mCoverLayout;
	
	private final Object lock=new Object();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: setPoint needs spot and mCity from the intent, and init draws the pin
		// at whatever coordinates setPoint has left.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_mapview_spot);
		getDataFromIntent();
		setPoint();
		init();
		setListeners();
	}

	private void getDataFromIntent() {
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				spot = bundle.getParcelable("SPOT_KEY");
				mCity=(City)bundle.getSerializable("city");
				mIsPunctuation = bundle.getBoolean("punctuation");
				mIsShopAddress = bundle.getBoolean("shop_add");
			}
		}
	}

	/**
	 * 加载设置地址的图钉
	 */
	private void init() {
		// Later methods reach the map only through mAmap, so they depend on this lookup of the
		// layout's map fragment.
		mAmap=((SupportMapFragment)getSupportFragmentManager()
				.findFragmentById(R.id.frag_set_spot_map)).getMap();
		mEdit = (EditText) findViewById(R.id.spot_input);// 标题栏
		mMapTitle = (RelativeLayout) findViewById(R.id.map_top_bar);

		bubble = getResources().getDrawable(R.drawable.app_tip_normal);// 气泡

		mSaveSpotBtn = (Button) findViewById(R.id.btn_save_spot);// 保存地址按钮
		mCoverLayout =(RelativeLayout)findViewById(R.id.rlayout_locate_cover);
		mLocateBar =(RelativeLayout) findViewById(R.id.rlayout_map_locate_bar);
		mLocateBtn =(Button)findViewById(R.id.btn_locate);
		mLocateText =(EditText)findViewById(R.id.et_locate_input);
		mRefreshBtn =(ImageView)findViewById(R.id.img_set_spot_refresh);
		mZoomInBtn=(ImageView)findViewById(R.id.img_zoom_in);
		mZoomOutBtn=(ImageView)findViewById(R.id.img_zoom_out);
		
		UiSettings uiSettings=mAmap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setZoomGesturesEnabled(true);
		uiSettings.setCompassEnabled(true);
		uiSettings.setLogoPosition(1);
		
		// Draws the pin and centres the camera on the point chosen by setPoint, or on the default
		// coordinates.
		addMarker(mLatitude, mLongitude);
		toMarker(mLatitude, mLongitude);
	}

	private void addMarker(double lat,double lng){
		LatLng latLng=new LatLng(lat, lng);
		// Clearing first keeps at most one marker on the map, and the new Marker replaces mMarker.
		mAmap.clear();
		mMarkerOptions=new MarkerOptions().position(latLng)
				.title("点击屏幕可移动大头针标记\t")
				.snippet("")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.app_pin_green))
				.draggable(true);
		mMarker=mAmap.addMarker(mMarkerOptions);
	}
	
	
	/**
	 * 设置大头针定位
	 * 
	 * @param lat
	 * @param lng
	 */
	private void toMarker(double lat,double lng) {
		// 将地图设到大头针的经纬度位置
		LatLng latLng=new LatLng(lat, lng);
		// Fixed zoom 13 with no rotation or tilt, so each jump to the pin resets whatever zoom the
		// user had set.
		CameraPosition myAdd = new CameraPosition.Builder().target(latLng).zoom(13).bearing(0).tilt(0).build();
		CameraUpdate cameraUpdate=CameraUpdateFactory.newCameraPosition(myAdd);
		toMapValue(cameraUpdate);
	}

	private void toMapValue(CameraUpdate cameraUpdate){
		// Every camera move in this class goes through here as a one-second animation with no
		// completion callback.
		mAmap.animateCamera(cameraUpdate,1000,null);
	}
	/**
	 * 设置标题栏输入框的输入个数
	 */
	private void setListeners() {
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = mEdit.getText().toString();
				// Text over 10 characters is cut back to its first 10; typing an 11th character
				// leaves the first 10. Clearing and then appending leaves the cursor at the end,
				// and the nested call sees only 10 characters, so it stops there.
				if (str.length() > 10) {
					CommonUtils.showToastMessage(SpotSettingMapActivity.this,
							"最多只能输入10个字");
					String text = mEdit.getText().toString();
					mEdit.setText("");
					mEdit.append(text.substring(0, 10));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mCoverLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int locateBarHeight =mLocateBar.getHeight();
				// Any touch whose raw Y differs from the bar's height closes the bar; returning
				// true consumes the touch, so the map under the cover does not get it.
				if(event.getRawY()<locateBarHeight||event.getRawY()>locateBarHeight){
					setLocateVisible(false);
				}
				return true;
				
			}
		});
		mSaveSpotBtn.setOnClickListener(this);
		mLocateBtn.setOnClickListener(this);
		mAmap.setOnMapClickListener(this);
		mAmap.setOnCameraChangeListener(this);
		mRefreshBtn.setOnClickListener(this);
		mZoomInBtn.setOnClickListener(this);
		mZoomOutBtn.setOnClickListener(this);
	}

	/**
	 * Slides the locate bar in or out and shows or hides the cover with it; closing also hides the
	 * soft keyboard opened from the locate input.
	 */
	private void setLocateVisible(boolean flag) {
		Animation animation;
		if (flag) {
			animation = AnimationUtils.loadAnimation(this,
					R.anim.slide_from_top);
			mCoverLayout.setVisibility(View.VISIBLE);
		}else{
			animation = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_top);
			mCoverLayout.setVisibility(View.GONE);
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mLocateText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Clearing first stops a slide still running, so the new one starts from its own
		// beginning.
		mLocateBar.clearAnimation();
		mLocateBar.startAnimation(animation);
	}
	
	/**城市中心定位**/
	private void setPoint() {
		// 有坐标按坐标来设地址
		if (spot != null && spot.latitude != 0) {
			// Stored coordinates are integer millionths of a degree, e.g. 39975889 / 1e6 =
			// 39.975889. A zero latitude counts as no stored point and falls through to the city
			// lookup.
			mLatitude = spot.latitude / 1e6;
			mLongitude = spot.longitude / 1e6;
		}else if(mCity!=null){
			String cityName=mCity.name;
			setCityCenter(cityName);
		}
	}
	/**
	 * 根据城市定位城市中心
	 * @param cityName
	 */
	private void setCityCenter(final String cityName){
		// A spinner covers the screen while the lookup runs; every response that reaches the
		// callback dismisses it.
		final ProgressDialog mDialog=new ProgressDialog(this);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setMessage(getString(R.string.app_map_load_tip));
		mDialog.show();
		// The name is URI-encoded, so spaces and non-ASCII names survive in the query string.
		final String path="http://maps.google.com/maps/api/geocode/json?address="+Uri.encode(cityName)+"&sensor=true";
		ServiceManager.getNetworkService().get(path, new NetworkService.ICallback() {
			
			@Override
			public void onResponse(int status, String result) {
				// Only an HTTP 200 with a body is parsed. The first result's geometry location
				// then replaces the coordinates, and the pin is redrawn and centred. A non-OK
				// status changes nothing, and a parse failure is only logged.
				if(status==200&&result!=null){
					try {
						JSONObject _obj = new JSONObject(result); 
						if (_obj.getString("status").equalsIgnoreCase("OK")) { 
						JSONObject geometry=_obj.getJSONArray("results").getJSONObject(0).
								getJSONObject("geometry").getJSONObject("location");
						Double _lat=geometry.getDouble("lat");
						Double _lng=geometry.getDouble("lng");
						mLatitude=_lat;
						mLongitude=_lng;
						addMarker(mLatitude, mLongitude);
						toMarker(mLatitude, mLongitude);
						}
					} catch (JSONException e) {
						LogUtil.i("json parser failed"); 
					}
				}else {
					// Any other status shows the network-error toast.
					CommonUtils.showToastMessage(SpotSettingMapActivity.this, getString(R.string.app_net_error));
				}
				mDialog.dismiss();
			}
		}, new Object[0]);
	}

	@Override
	public void onBackPressed() {
		// Zero is View.VISIBLE. Back first closes the locate cover. Otherwise it returns to the
		// caller.
		if(mCoverLayout.getVisibility()==0){
			setLocateVisible(false);
		}else{
		super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save_spot:
			addSpot();
			break;
		case R.id.img_set_spot_refresh:
			// Uses the location cached on the application when there is one. Otherwise it starts a
			// locating task, and its listener moves the pin once a fix arrives.
			if(TuanGouApplication.mLocation==null){
				LocatedTask.locating(new LocationListener());
			}else{
			setMarker(TuanGouApplication.mLocation);
			}
			break;
		case R.id.img_zoom_in:
			zoomIn();
			break;
		case R.id.img_zoom_out:
			zoomOut();
			break;
		case R.id.btn_locate:
			locateByAddress();
			break;
		}
	}

	private void zoomIn() {
		toMapValue(CameraUpdateFactory.zoomIn());
	}
	private void zoomOut() {
		toMapValue(CameraUpdateFactory.zoomOut());
	}
	
	private void locateByAddress() {
		// Blank input only shows a prompt. Otherwise the bar closes, and the text goes through the
		// same geocode lookup as a city name, so the pin jumps to the first match.
		if(StringUtil.isEmpty(mLocateText.getText().toString())){
			CommonUtils.showToastMessage(this, "请输入要定位的地址");
		}else{
			setLocateVisible(false);
			setCityCenter(mLocateText.getText().toString());
		}
	}

	private void addSpot() {
		final CustomDialog.Builder mDialog = new CustomDialog.Builder(this);
		final String s = mEdit.getText().toString();// 将输入信息转成字符串
		/* 如果输入框的size为0 */
		if (!(s.length() != 0) && !mIsPunctuation) {
			// An empty name blocks saving, except in punctuation mode, where no name is used.
			mDialog.setMessage(getString(R.string.app_address_null_tips))
					.setPositiveButton(R.string.app_dlg_positive,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			/* 如果输入框有数据 */
		} else {
			// The Location only carries the pin's coordinates into the reverse-geocode task; the
			// provider string is just a label.
			Location location=new Location("gsm");
			location.setLatitude(mLatitude);
			location.setLongitude(mLongitude);

			new MyTask(this).execute(location);
		}
	}

	/**
	 * Reverse-geocodes the chosen point off the main thread, then returns the filled spot to the
	 * caller. The two string resources are the loading and failure messages given to
	 * LoadingDialog.
	 */
	private class MyTask extends LoadingDialog<Location, MAddress> {

		public MyTask(Context context) {
			super(context, R.string.app_get_address, R.string.app_get_address_fail);
		}

		@Override
		public MAddress doInBackground(Location... params) {
			return MGeocoder.createInstance(mContext).geocodeSyn(params[0]);
		}

		@Override
		public void doStuffWithResult(MAddress result) {
			final Intent intent = new Intent();
			final Bundle bundle = new Bundle();
			// Degrees go back to integer millionths by truncation, e.g. 39.9758892 * 1e6 =
			// 39975889.2, stored as 39975889.
			spot.latitude = (int) (mLatitude * 1e6);
			spot.longitude = (int) (mLongitude * 1e6);
			spot.address = result.formattedAddress;
			// Only named spots are renamed and written to SpotTable; in punctuation mode the spot
			// goes back with its old name.
			if (!mIsPunctuation) {
				spot.spotName = mEdit.getText().toString();
				updateDateBase(spot);
			}
			bundle.putParcelable("SET_SPOT_OK_KEY", spot);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void setMarker(Location location){
		// Updates the saved coordinates along with the pin, so a later save uses the located
		// point.
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		addMarker(location.getLatitude(),location.getLongitude());
		toMarker(location.getLatitude(),location.getLongitude());
	}
	
	@Override
	public void onMapClick(LatLng latLng) {
		// A tap moves the pin without moving the camera, then shows the name bar.
		if (!mIsShopAddress) {
			mLatitude = latLng.latitude;
			mLongitude = latLng.longitude;
			addMarker(mLatitude, mLongitude);
			setTitleVisible(true);
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Any camera movement, including the animations started in this class, hides the name bar.
		setTitleVisible(false);
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		setTitleVisible(false);
	}

	private void updateDateBase(Spot spot) {
		SpotTable.getInstance().update(spot);
	}

	private void setTitleVisible(boolean flag) {
		// In punctuation mode the name bar is never changed. Showing it resets the box to the
		// spot's name, or to empty with no spot, which discards any unsaved typing.
		if (!mIsPunctuation) {
			if (flag) {
				mEdit.setText(spot != null ? spot.spotName : "");
				mMapTitle.setVisibility(View.VISIBLE);
			} else {
				mMapTitle.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Receives LocatedTask's result and keeps the fix, so that onGeocoded can pass it on together
	 * with the address.
	 */
	private class LocationListener extends OnLocatedListener {
		private Location location;
		@Override
		protected void onLocated(Location location) {
			this.location=location;
			// A null fix only shows a failure toast and leaves the pin where it was.
			if(location==null){
				CommonUtils.showToastMessage(SpotSettingMapActivity.this, "定位失败");
			}else{
			setMarker(location);
			}
		}

		@Override
		protected void onGeocoded(MAddress address) {
			TuanGouApplication.clearLocatedTimer(location,address);
		}
	}
}
