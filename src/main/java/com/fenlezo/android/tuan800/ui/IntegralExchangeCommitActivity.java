/*
 * Lets a logged-in user confirm a points exchange for one item passed in through the intent, by
 * choosing a quantity and giving a delivery address or a phone number. onCreate reads the item,
 * binds the views and listeners, and shows the item. Unless IntegralOperate reports the balance as
 * already updated, it also refreshes the user's point balance cached in Settings.userIntegral.
 * Type 1 items need an address, either fetched through a sign-in request followed by an address
 * request or chosen in ReceiveAddressActivity; other types need an 11-character phone. The
 * exchange button checks these and the balance, then posts the order in a background task and, on
 * success, deducts the points locally and opens the success screen.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.BaseUser;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.base.LoadingDialog;
import com.fenlezo.android.tuan800.beans.IntegralExchange;
import com.fenlezo.android.tuan800.beans.ReceiveAddressInfo;
import com.fenlezo.android.tuan800.beans.ReturnToInfo;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.ui.extendsview.BaseBottomView;
import com.fenlezo.android.tuan800.ui.model.IntegralOperate;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.HttpRequestUtils;
import com.fenlezo.android.tuan800.utils.ImageUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralExchangeCommitActivity extends BaseContainerActivity
	implements View.OnClickListener{

	private final int EXCHANGE_OK = 1;

	private BaseBottomView mBottomView;
	private RelativeLayout mAddressLayout,mSetAddressLayout,mBindPhoneLayout;

	private TextView mBuyCount,mIntegralScore,mBindPhone,mIncreaseBtn,mDecreaseBtn
			,mModifyAddressTv;

	/**
	 * Item being exchanged, read from the "integral" extra before any other setup step; its point
	 * cost, type and maximum count drive pricing, button states and validation.
	 */
	private IntegralExchange mIntegral;
	/**
	 * Delivery address for type 1 items, set from the server response or from
	 * ReceiveAddressActivity's result; checkUserInfo requires it non-null with status 1 before an
	 * exchange.
	 */
	private ReceiveAddressInfo mAddressInfo;

	/**
	 * Starts this screen with the item as the serializable "integral" extra that getDataFromIntent
	 * reads back.
	 */
	public static void invoke(Context activity,IntegralExchange ie){
		Intent intent = new Intent(activity,IntegralExchangeCommitActivity.class);
		intent.putExtra("integral",ie);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.layer_integral_exchange);
		// The item must be read before setValue, which dereferences it, and views must be bound
		// before setListener attaches listeners to them.
		getDataFromIntent();
		initView();
		setListener();
		setValue();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The phone number is re-read from the session each time the screen comes to the
		// foreground, not only on creation.
		setUserPhoneNum();
	}

	private void getDataFromIntent(){
		Intent intent = getIntent();
		if(intent != null){
			mIntegral = (IntegralExchange)intent.getSerializableExtra("integral");
		}
	}

	private void initView(){
		mBuyCount = (TextView)findViewById(R.id.et_buy_num);
		mBindPhone = (TextView)findViewById(R.id.tv_bind_phone);
		mIncreaseBtn = (TextView)findViewById(R.id.tv_increase);
		mDecreaseBtn = (TextView)findViewById(R.id.tv_decrease);
		mModifyAddressTv = (TextView)findViewById(R.id.tv_modify_btn);
		mIntegralScore = (TextView)findViewById(R.id.tv_integral_score);
		mBottomView = (BaseBottomView)findViewById(R.id.v_bottom_view);
		mBindPhoneLayout = (RelativeLayout)findViewById(R.id.rlayout_bind_phone);
		mSetAddressLayout = (RelativeLayout)findViewById(R.id.rlayout_address_setting);
		mAddressLayout = (RelativeLayout)findViewById(R.id.ray_address_info);

		mBottomView.getRightBtn().setText("立即兑换");
		mBottomView.getRightBtn().setVisibility(View.VISIBLE);
		mBottomView.getLeftView().setVisibility(View.VISIBLE);

		mBottomView.setSimpleLayoutVisible(View.VISIBLE);
		// The layout is shared with IntegralExchangeActivity: its title bar, total, phone field and
		// exchange button are not used here, so they are not shown.
		for (int id : new int[] { R.id.v_integral_exchange_title, R.id.llayout_total_integral, R.id.rlayout_phone_num,
				R.id.tv_exchange_btn }) {
			findViewById(id).setVisibility(View.GONE);
		}
	}

	private void setListener(){
		mIncreaseBtn.setOnClickListener(this);
		mDecreaseBtn.setOnClickListener(this);
		mModifyAddressTv.setOnClickListener(this);
		mBindPhoneLayout.setOnClickListener(this);
		mSetAddressLayout.setOnClickListener(this);
		// The bottom right button has its own listener instead of going through the onClick
		// switch, so it always triggers exchange.
		mBottomView.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exchange();
			}
		});
	}

	private void setValue(){
		updateValue();
		updateBtnStatus();
		// The balance is fetched only when IntegralOperate's isUpdateIntegral flag is false; the
		// address is requested only for type 1 items, which need delivery.
		if(!IntegralOperate.getInstance().isUpdateIntegral){
			new UpdateUserIntegralTask(this).execute();
		}
		if(mIntegral != null && mIntegral.getType() == 1){
			getAddress();
		}
	}

	private void updateValue(){
		ImageUtils.loadImage(mIntegral.getListBigImg(),(ImageView)findViewById(R.id.v_integral_pic)
			,R.drawable.app_deal_img_default);
		((TextView)findViewById(R.id.tv_describe)).setText(mIntegral.getDescription());
		// Quantity starts at 1, so the cost shown first is one unit's point cost.
		mBuyCount.setText("1");
		updateIntegralCount(mIntegral.getPointCount());
		mIntegralScore.setText("" + mIntegral.getPointCount());
	}

	private void setUserPhoneNum(){
		BaseUser user = Session2.getLoginUser();
		if(user != null){
			mBindPhone.setText(user.getPhoneNumber());
		}
	}

	private void updateBtnStatus(){
		// At quantity 1 decrease is always disabled, and increase is disabled too when the item
		// allows at most one.
		if(mIntegral.getMaxExchangeCount() == 1){
			setIncreaseClickable(false);
		}
		setDecreaseClickable(false);
	}

	private void setIncreaseClickable(boolean flag){
		mIncreaseBtn.setEnabled(flag);
	}

	private void setDecreaseClickable(boolean flag){
		mDecreaseBtn.setEnabled(flag);
	}

	/**
	 * Getting the address takes two requests: a POST to the passport login URL carrying the
	 * address URL as return_to plus the stored cookie for the site's domain, whose JSON reply
	 * gives a return_to URL, then a GET of that URL. The same requester, set to save headers, is
	 * passed to both.
	 */
	private void getAddress(){
		final HttpRequester requester = new HttpRequester();
		HashMap<String,Object> params = new HashMap<String,Object>(1);
		params.put("return_to", NetworkConfig.getNetConfig().RECEIVE_ADDRESS_INFO);
		requester.setParams(params);
		requester.setCookie(CookieTable.getInstance().getCookieByDomain("fenlezo.com"));
		requester.setSaveHeaders(true);
		ServiceManager.getNetworkService().post(NetworkConfig.getNetConfig().PASSPORT_WEB_LOGIN, new NetworkService.ICallback() {
			@Override
			public void onResponse(int status, String result) {
				LogUtil.d(result);
				ReturnToInfo returnToInfo = null;
				try{
					returnToInfo = new ReturnToInfo(result);
				}catch (JSONException e){
					LogUtil.e(e);
				}

				if(returnToInfo != null){
					getAddressWithReturnUrl(returnToInfo.return_to,requester);
				}else{
					CommonUtils.showToastMessage(IntegralExchangeCommitActivity.this,"\"获取地址失败，请重试\"");
					// Without an address a type 1 item cannot be exchanged, so the screen closes.
					finish();
				}
			}
		},requester);
	}

	private void getAddressWithReturnUrl(String ssoAddress,HttpRequester httpRequester){
		HttpRequestUtils.get(ssoAddress,new NetworkService.ICallback(){

			@Override
			public void onResponse(int status, String result) {
				// Only a 200 status with a non-empty body is parsed; anything else closes the
				// screen like a failed first step.
				if(status == 200 && !TextUtils.isEmpty(result)){
					setAddressResult(result);
				}else{
					CommonUtils.showToastMessage(IntegralExchangeCommitActivity.this,"\"获取地址失败，请重试\"");
					finish();
				}
			}
		},httpRequester);
	}

	private void setAddressResult(String result){
		mAddressInfo = new ReceiveAddressInfo(result);
		// Status 1 means an address exists and is shown; any other status hides it and shows the
		// layout that leads to address setting.
		if(mAddressInfo.status == 1){
			setAddress();
		}else{
			mAddressLayout.setVisibility(View.GONE);
			mSetAddressLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setAddress(){
		if(mAddressInfo != null){
			mAddressLayout.setVisibility(View.VISIBLE);
			mSetAddressLayout.setVisibility(View.GONE);
			((TextView)findViewById(R.id.tv_consigneen_name)).setText("收货人:" + mAddressInfo.consignee_name);
			((TextView)findViewById(R.id.tv_phone)).setText(mAddressInfo.phone_number);
			((TextView)findViewById(R.id.tv_address)).setText("收货地址:" + mAddressInfo.address_info);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_decrease:
				updateBuyCount(false);
				break;
			case R.id.tv_increase:
				updateBuyCount(true);
				break;
			case R.id.tv_modify_btn:
			case R.id.rlayout_address_setting:
				goAddressSetting();
				break;
			case R.id.rlayout_bind_phone:
				BindPhoneActivity.invoke(this,mBindPhone.getText().toString(),AppConfig.INTEGRAL_TO_BIND);
				break;
		}
	}

	private void goAddressSetting(){
		Intent intent = new Intent(this,ReceiveAddressActivity.class);
		intent.putExtra("exchange",true);
		// Request code 100 is matched in onActivityResult to take the chosen address.
		startActivityForResult(intent,100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && requestCode == 100){
			// The returned address is shown whatever its status; checkUserInfo still requires
			// status 1 when exchanging.
			mAddressInfo = (ReceiveAddressInfo)data.getSerializableExtra("address");
			setAddress();
		}
	}

	private void updateBuyCount(boolean addCount){
		int count = getBuyCount();
		if(addCount){
			// A maximum of 0 or less means no upper limit, so increase stays enabled; otherwise it
			// is disabled once the count reaches the maximum, e.g. maximum 3 and count 2 becomes 3
			// and disables it.
			if(mIntegral.getMaxExchangeCount() <= 0){
				count += 1;
				setIncreaseClickable(true);
			}else{
				count += 1;
				setIncreaseClickable((count >= mIntegral.getMaxExchangeCount()) ? false : true);
			}
			// After an increase the count is at least 2, so decrease is enabled.
			setDecreaseClickable(addCount);
		}else{
			// After a decrease, increase is always re-enabled and decrease stays enabled only
			// while the count is above 1, e.g. 2 becomes 1 and disables it.
			count -= 1;
			setDecreaseClickable(count > 1);
			setIncreaseClickable(addCount ? false : true);
		}
		mBuyCount.setText("" + count);
		// The cost uses the count read back from the view after setText, e.g. 200 points times 3
		// gives 600.
		updateIntegralCount(mIntegral.getPointCount() * getBuyCount());
	}

	private void updateIntegralCount(int count){

		String orderNo = "消耗积分：" + count + "积分";
		SpannableStringBuilder ssb = new SpannableStringBuilder(orderNo);
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#E51638"));
		// The label before the number is five characters long, so the span from index 5 colours
		// the number and its unit; with 600 the text is 消耗积分：600积分 and only 600积分 takes colour
		// #E51638.
		ssb.setSpan(fcs, 5, orderNo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mBottomView.getLeftView().setText(ssb);
	}

	private int getBuyCount(){
		// Parses the quantity view's text; text that is not an integer throws
		// NumberFormatException.
		return Integer.valueOf(mBuyCount.getText().toString());
	}

	/**
	 * Checks run in order: address or phone, then network, then balance; e.g. cost 150 at quantity
	 * 2 is 300, refused when Settings.userIntegral is 250.
	 */
	private void exchange(){
		if(checkUserInfo()){
			if(!NetStatusUtils.isNetAvailable()){
				CommonUtils.showToastMessage(this,R.string.app_net_error_msg);
			}else{
				if(mIntegral.getPointCount() * getBuyCount() > Settings.userIntegral){
					CommonUtils.showToastMessage(this,getString(R.string.app_no_enough_integral));
				}else{
					new ExchangeAsyncTask(this).execute();
				}
			}
		}
	}

	private boolean checkUserInfo(){
		boolean flag = true;
		if(mIntegral.getType() == 1){
			flag = mAddressInfo != null && mAddressInfo.status == 1;
			if(!flag){
				CommonUtils.showToastMessage(this,"请设置您的收货地址！");
			}
		}else{ //直接充值，核对用户的手机号是否设置
			// The phone is accepted only when non-empty and exactly 11 characters long; its
			// characters are not checked further.
			flag = !(StringUtil.isEmpty(mBindPhone.getText().toString()) || mBindPhone.getText().toString().length() != 11);
			if(!flag){
				CommonUtils.showToastMessage(this, getString(R.string.app_input_correct_phone));
			}
		}
		return flag;
	}

	/**
	 * Builds the exchange POST request, with parameters taken from the current item, quantity and
	 * session.
	 */
	private HttpRequester getRequester(){
		HttpRequester requester = new HttpRequester();
		Map<String,Object> params = new HashMap<String,Object>();
		setParams(params);
		requester.setParams(params);
		return requester;
	}

	private void setParams(Map<String,Object> params){
		if(mIntegral != null){
			// user_id and mobile come from the session user, not from the phone text on screen, so
			// a logged-in user is needed here.
			params.put("user_id", Session2.getLoginUser().getId());
			params.put("product_id",""+mIntegral.getId());
			params.put("num",""+getBuyCount());
			params.put("mobile", Session2.getLoginUser().getPhoneNumber());
			// Receiver fields are sent only for type 1 items, whose address checkUserInfo has
			// already required.
			if(mIntegral.getType() == 1){
				params.put("receiver_name",mAddressInfo.consignee_name);
				params.put("receiver_address",mAddressInfo.address_info);
				params.put("receiver_postcode",mAddressInfo.zipcode);
			}
		}
	}

	private void updateUserIntegral(){
		int integral = getBuyCount() * mIntegral.getPointCount();
		// Deducts this order's cost from the cached balance without refetching, so later balance
		// checks in exchange use the reduced value.
		Settings.userIntegral -= integral;
	}

	/**
	 * Posts the exchange synchronously in doInBackground and handles the reply in
	 * doStuffWithResult; the loading and failure string resources go to LoadingDialog.
	 */
	class ExchangeAsyncTask extends LoadingDialog<Void,String>{
		public ExchangeAsyncTask(Context context) {
			super(context, R.string.app_vouchers_exchange_load, R.string.app_exchange_vouchers_fail);
		}

		@Override
		public String doInBackground(Void... params) {
			String s = null;
			try{
				// Any exception is logged and yields null, which doStuffWithResult reports as a
				// failed exchange.
				s = ServiceManager.getNetworkService().postSync(NetworkConfig.getNetConfig().INTEGRAL_EXCHANGE_URL, getRequester());
			}catch(Exception e){
				LogUtil.e(e);
			}
			return s;
		}

		public void doStuffWithResult(String json) {
			if(!StringUtil.isEmpty(json)){
				try {
					JSONObject obj = new JSONObject(json);
					// A reply without a status key leads to no action.
					if(obj.has("status")) {
						int status = obj.optInt("status");
						int recordId = obj.optInt("record_id");
						String msg = obj.optString("msg");
						// Status 1 means success: the balance is reduced and the success screen
						// gets the server's msg, record id and item; any other status shows the
						// server's msg.
						if(status == 1) {
							updateUserIntegral();
							IntegralExchangeSuccessActivity.invoke(IntegralExchangeCommitActivity.this,msg,recordId,mIntegral);
						}
						else{
							CommonUtils.showToastMessage(IntegralExchangeCommitActivity.this, msg);
						}
					}
				}catch (JSONException e) {
					CommonUtils.showToastMessage(IntegralExchangeCommitActivity.this,getString(R.string.app_exchange_vouchers_fail));
					LogUtil.e(e);
				}
			}else{
				CommonUtils.showToastMessage(IntegralExchangeCommitActivity.this,getString(R.string.app_exchange_vouchers_fail));
			}
		}
	}

	/**
	 * Refreshes the cached balance from the points endpoint for the logged-in user; with no login
	 * user no request is made.
	 */
	class UpdateUserIntegralTask extends LoadingDialog<Void, String>{

		public UpdateUserIntegralTask(Context context) {
			super(context, R.string.app_ie_update_integral,
					R.string.app_ie_update_integral_fail);
		}

		@Override
		public String doInBackground(Void... params) {
			String s = null;
			if(Session2.getLoginUser() != null){
				try{
					HashMap<String, String> urlParams = new HashMap<String, String>();
					urlParams.put("user_id", Session2.getLoginUser().getId());
					s = ServiceManager.getNetworkService().getSync(NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_INTEGRAL_POINT, urlParams));
				}catch(Exception e){
					LogUtil.e(e);
				}
			}
			return s;
		}

		@Override
		public void doStuffWithResult(String result) {
			try{
				JSONObject obj = new JSONObject(result);
				// Status true sets the balance to the reply's score; false or missing status
				// resets it to 0, while unparseable JSON is only logged and keeps the old value.
				if(obj != null && obj.optBoolean("status",false)){
					Settings.userIntegral = obj.optInt("score");
				}else{
					Settings.userIntegral = 0;
				}
			}catch(JSONException e){
				LogUtil.e(e);
			}
		}
	}
}
