/*
 * A screen for exchanging the user's points for one item, which arrives in the launching Intent.
 * onCreate reads the item, binds views and routes every click to onClick, then fills the screen.
 * setValue may start a background refresh of the point balance in Settings.userIntegral. The
 * chosen quantity lives only as the text of mBuyCount, and getBuyCount parses it back. Exchanging
 * runs checkUserInfo, a network check and a balance check, then ExchangeAsyncTask posts the order;
 * on success the local balance is reduced and a dialog offers the order or sharing.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.BaseUser;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseActivity;
import com.fenlezo.android.tuan800.base.LoadingDialog;
import com.fenlezo.android.tuan800.beans.IntegralExchange;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.RemoteImageView;
import com.fenlezo.android.tuan800.ui.model.IntegralOperate;
import com.fenlezo.android.tuan800.ui.model.Share;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralExchangeActivity extends BaseActivity implements
		View.OnClickListener {
	private BaseCustomTitleView mTitle;
	/* 兑换数量 */
	private TextView mBuyCount;
	/* 价值积分总额 */
	private TextView mTotalValue;
	/* 增加数量 */
	private TextView mIncreaseBtn;
	/* 减少数量 */
	private TextView mDecreaseBtn;
	/* 用户姓名 */
	private EditText mUserName;
	/* 用户手机号码 */
	private EditText mPhoneNum;
	/* 用户联系地址 */
	private EditText mUserAddress;
	/* 邮政编码 */
	private EditText mUserPostal;
	/* 配送说明 */
	private EditText mUserInstruction;
	/* 绑定手机 */
	private RelativeLayout mBindPhoneLayout;
	/* 绑定的手机号码 */
	private TextView mBindPhone;
	/* 兑换按钮 */
	private TextView mExchangeBtn;

	/**
	 * Item being exchanged, read from the launching Intent; updateValue, updateBtnStatus and
	 * setAddressVisible dereference it, so it must be set before setValue runs.
	 */
	private IntegralExchange mIntegral;

	private final int EXCHANGE_OK = 1;

	/**
	 * Stores the item under the key "integral", the same key getDataFromIntent reads with
	 * getSerializableExtra.
	 */
	public static void invoke(Context activity, IntegralExchange ie) {
		Intent intent = new Intent(activity, IntegralExchangeActivity.class);
		intent.putExtra("integral", ie);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.layer_integral_exchange);
		getDataFromIntent();
		initView();
		setListener();
		setValue();
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			mIntegral = (IntegralExchange) intent.getSerializableExtra("integral");
		}
	}

	private void initView() {
		mTitle = (BaseCustomTitleView) findViewById(R.id.v_integral_exchange_title);
		mBuyCount = (TextView) findViewById(R.id.et_buy_num);
		mTotalValue = (TextView) findViewById(R.id.tv_total_integral_value);
		mIncreaseBtn = (TextView) findViewById(R.id.tv_increase);
		mDecreaseBtn = (TextView) findViewById(R.id.tv_decrease);
		mUserName = (EditText) findViewById(R.id.tv_user_name);
		mPhoneNum = (EditText) findViewById(R.id.tv_user_phone);
		mUserAddress = (EditText) findViewById(R.id.et_user_address);
		mUserPostal = (EditText) findViewById(R.id.tv_user_postal);
		mUserInstruction = (EditText) findViewById(R.id.et_picking_instruction);
		mBindPhoneLayout = (RelativeLayout) findViewById(R.id.rlayout_bind_phone);
		mBindPhone = (TextView) findViewById(R.id.tv_bind_phone);
		mExchangeBtn = (TextView) findViewById(R.id.tv_exchange_btn);

		mTitle.setTitle(getString(R.string.app_integral_change), false);
	}

	private void setListener() {
		mTitle.setActionUpListener(this);
		mIncreaseBtn.setOnClickListener(this);
		mDecreaseBtn.setOnClickListener(this);
		mExchangeBtn.setOnClickListener(this);
		mBindPhoneLayout.setOnClickListener(this);
	}

	/**
	 * Also called from onActivityResult, so each call resets the quantity to 1 and the button
	 * states, and may start another balance refresh.
	 */
	private void setValue() {
		updateValue();
		updateBtnStatus();
		setAddressVisible();

		// 更新用户的积分信息,如果已经更新过积分，无需再次更新
		if (!IntegralOperate.getInstance().isUpdateIntegral) {
			new UpdateUserIntegralTask(this).execute();
		}

	}

	private void updateValue() {
		((RemoteImageView) findViewById(R.id.v_integral_pic)).setLoadImageWidthConfig(true);
        ((RemoteImageView) findViewById(R.id.v_integral_pic)).setImageUrl(mIntegral.getDetailSmallImg());
		((TextView) findViewById(R.id.tv_describe))
				.setText(mIntegral.getDescription());
		// The starting quantity is 1, so the total equals one item's points and updateBtnStatus
		// disables the decrease button to match.
		mBuyCount.setText("1");
		((TextView) findViewById(R.id.tv_integral_value))
				.setText(mIntegral.getPointCount() + "积分");
		mTotalValue.setText(mIntegral.getPointCount() + "积分");

		// The bound phone row and the phone input are both prefilled from the logged-in user; with
		// no user they stay as laid out.
		BaseUser user = Session2.getLoginUser();
		if (user != null) {
			mBindPhone.setText(user.getPhoneNumber());
			mPhoneNum.setText(user.getPhoneNumber());
		}
	}

	private void updateBtnStatus() {
		// A maximum of exactly 1 disables increase from the start; a maximum of 0 or less is
		// treated as unlimited in updateBuyCount.
		setIncreaseClickable(mIntegral.getMaxExchangeCount() != 1);
		setDecreaseClickable(false);
	}

	private void setIncreaseClickable(boolean flag) {
		mIncreaseBtn.setEnabled(flag);
	}

	private void setDecreaseClickable(boolean flag) {
		mDecreaseBtn.setEnabled(flag);
	}

	private void setAddressVisible() {
		// Type 1 items show the address block and hide the phone row; every other type does the
		// reverse.
		boolean flag = (mIntegral.getType() == 1);
		findViewById(R.id.llayout_address).setVisibility(flag ? View.VISIBLE : View.GONE);
		findViewById(R.id.rlayout_phone_num).setVisibility(flag ? View.GONE : View.VISIBLE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back:
			finish();
			break;
		case R.id.tv_exchange_btn:
			exchange();
			break;
		case R.id.tv_increase:
            updateBuyCount(true);
            break;
		case R.id.tv_decrease:
            updateBuyCount(false);
            break;
		case R.id.rlayout_bind_phone:
			// Passes the currently bound phone; a successful result returns through
			// onActivityResult.
			BindPhoneActivity.invoke(this, mBindPhone.getText().toString(), AppConfig.INTEGRAL_TO_BIND);
			break;
		default:
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; reloading the values shows the newly bound phone.
		if(resultCode == -1) {
			setValue();
		} 
	}
	
	/**
	 * 更新兑换数量和价值总积分数
	 */
	private void updateBuyCount(boolean addCount){
		// With a maximum of 3 and a count of 2, increase gives 3, disables increase (3 >= 3) and
		// enables decrease. Decrease from 2 gives 1, disables decrease (1 > 1 is false) and
		// re-enables increase.
		int count = getBuyCount();
		if(addCount){
    		if(mIntegral.getMaxExchangeCount() <=0){
    			count ++;
    			setIncreaseClickable(true);
    		}else{
    			count++;
    	    	setIncreaseClickable(count >= mIntegral.getMaxExchangeCount()?false:true);
    		}
    		setDecreaseClickable(addCount);
    	}else{
    		count--;
    		setDecreaseClickable(count > 1);
    		// addCount is always false in this branch, so increase is always re-enabled after a
    		// decrease.
    		setIncreaseClickable(addCount?false:true);
    	}
    	mBuyCount.setText(count+"");
    	// getBuyCount runs after the setText above, so it reads the new count: 150 points times 3
    	// gives "450积分".
    	mTotalValue.setText((mIntegral.getPointCount()*getBuyCount())+"积分");
	}
	
	private int getBuyCount() {
		// Parses the quantity back from the view text, which only this class writes, always as a
		// whole number.
		return Integer.valueOf(mBuyCount.getText().toString());
	}
	
	private void exchange() {
		// checkUserInfo returns true when something is invalid and has already shown its toast, so
		// the exchange proceeds only on false.
		if(!checkUserInfo()) {
			if(!NetStatusUtils.isNetAvailable()) {
				CommonUtils.showToastMessage(IntegralExchangeActivity.this, R.string.app_net_error_msg);
			} else if(mIntegral.getPointCount() * getBuyCount() > Settings.userIntegral) {
				showToast(getString(R.string.app_no_enough_integral));
			} else {
				(new ExchangeAsyncTask(IntegralExchangeActivity.this)).execute();
			}
		}
	}

	/**
	 * Posts the exchange request behind a loading dialog; doInBackground returns null when the
	 * request throws, and doStuffWithResult treats null or empty as a failure.
	 */
	class ExchangeAsyncTask extends LoadingDialog<Void, String> {

		public ExchangeAsyncTask(Context context) {
			super(context, R.string.app_vouchers_exchange_load, R.string.app_exchange_vouchers_fail);
		}

		@Override
		public String doInBackground(Void... params) {
			String json = null;
			try {
				json = ServiceManager.getNetworkService().postSync(
						NetworkConfig.getNetConfig().INTEGRAL_EXCHANGE_URL, getRequester());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public void doStuffWithResult(String json) {
			if(StringUtil.isEmpty(json)) {
				showToast(getString(R.string.app_exchange_vouchers_fail));
				return ;
			}
			
			try {
				JSONObject obj = new JSONObject(json);
				// A response without a "status" key shows nothing.
				if(obj != null && obj.has("status")) {
					int status = obj.optInt("status");
					int recordId = obj.optInt("record_id");
					String msg = obj.optString("msg");
					// Status 1 means success: the local balance is reduced before the dialog
					// shows, and record_id defaults to 0 when absent.
					if(status == 1) {
						// 更新用户账号的积分
						updateUserIntegral();
						alertDialog(msg, recordId);
					} else {
						showToast(msg);
					}
				}
			} catch (JSONException e) {
				showToast(getString(R.string.app_exchange_vouchers_fail));
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * 检验用户信息完整性
	 */
	private boolean checkUserInfo() {
		if(mIntegral.getType() == 1) {
			// The || short-circuits, so checks run in this order and the first failing one shows
			// its toast and focuses its field; later checks are skipped.
			return checkUserName() || checkPhone() || checkAddress() || checkPostal() || checkPick();
		} else {
			// Other types need only the bound phone text to be exactly 11 characters; the editable
			// phone field is not checked.
			if (!StringUtil.isEmpty(mBindPhone.getText().toString())
					&& mBindPhone.getText().toString().length() == 11) {
				return false;
			}
			showToast(getString(R.string.app_input_correct_phone));
			return true;
		}
	}

	/**
	 * 检查用户姓名
	 */
	private boolean checkUserName() {
		boolean isEmpty = true;
		// The trimmed name must have 1 to 20 characters.
		if (StringUtil.isEmpty(mUserName.getText().toString().trim())) {
			showToast(getString(R.string.app_ie_user_name));
		} else if (mUserName.getText().toString().trim().length() > 20) {
			showToast("亲,您的名字长度超过20个字了!");
		} else {
			isEmpty = false;
		}
		if (isEmpty)
			mUserName.requestFocus();
		return isEmpty;
	}

	/**
	 * 检查用户手机号码
	 */
	private boolean checkPhone() {
		boolean isEmpty = true;
		// The phone must only be non-empty; it is not trimmed or length-checked.
		if (StringUtil.isEmpty(mPhoneNum.getText().toString())) {
			showToast(getString(R.string.app_ie_user_phone));
		} else {
			isEmpty = false;
		}
		if (isEmpty)
			mPhoneNum.requestFocus();
		return isEmpty;
	}

	/**
	 * 检查用户收货地址
	 */
	private boolean checkAddress() {
		boolean isEmpty = true;
		if (StringUtil.isEmpty(mUserAddress.getText().toString().trim())) {
			showToast(getString(R.string.app_ie_user_address));
		}else if(mUserAddress.getText().toString().trim().length()>50){
			showToast("亲,您的收货地址长度超过50个字了!");
		} else {
			isEmpty = false;
		}
		if (isEmpty)
			mUserAddress.requestFocus();
		return isEmpty;
	}

	/**
	 * 检查邮政编码长度
	 */
	private boolean checkPostal() {
		boolean isLengthInVaild = true;
		int length = mUserPostal.getText().toString().trim().length();
		// The postcode is optional: empty passes, 1 to 5 characters fail, and 6 or more pass
		// because no upper limit is checked.
		if (length > 0 && length < 6) {
			showToast("亲,您的邮编长度不够6位");
		} else {
			isLengthInVaild = false;
		}
		if (isLengthInVaild)
			mUserPostal.requestFocus();
		return isLengthInVaild;
	}

	/**
	 * 检查配送说明长度
	 */
	private boolean checkPick() {
		boolean isLengthInVaild = true;
		// The delivery notes are optional; only a trimmed length over 200 fails.
		if(!StringUtil.isEmpty(mUserInstruction.getText().toString().trim())&&mUserInstruction.getText().toString().trim().length()>200){
			showToast("亲,您的配送说明长度超过200个字了!");
		}else{
			isLengthInVaild = false;
		}
		if(isLengthInVaild)
			mUserInstruction.requestFocus();
		return isLengthInVaild;
	}

	private HttpRequester getRequester() {
		// Builds a fresh parameter map for each request from the current field values.
		HttpRequester requester = new HttpRequester();
		Map<String, Object> params = new HashMap<String, Object>();
		setParams(params);
		requester.setParams(params);
		return requester;
	}

	private void setParams(Map<String, Object> params) {
		// Expects a logged-in user. The mobile sent below is the phone field that checkUserInfo
		// checks for type 1 items, else the bound phone of the session.
		if (mIntegral != null) {
			// Expects a logged-in user. The mobile sent below is the phone field that
			// checkUserInfo checks for type 1 items, else the bound phone of the session.
			params.put("user_id", Session2.getLoginUser().getId());
			params.put("product_id", "" + mIntegral.getId());
			params.put("num", "" + getBuyCount());
			params.put("mobile", mIntegral.getType() == 1 ? mPhoneNum.getText().toString() : Session2.getLoginUser().getPhoneNumber());
			if(mIntegral.getType() == 1) {
				params.put("receiver_name", mUserName.getText().toString());
				params.put("receiver_address", mUserAddress.getText().toString());
				params.put("receiver_postcode", mUserPostal.getText().toString());
				params.put("delivery_notes",
						((EditText) findViewById(R.id.et_picking_instruction)).getText().toString());
			}
		}
	}

	/**
	 * 兑换成功后需要更新账号名下的积分
	 */
	private void updateUserIntegral() {
		// Reads the quantity as it is when the result arrives; for example 2 times 150 subtracts
		// 300 from the cached balance.
		int integral = getBuyCount() * mIntegral.getPointCount();
		Settings.userIntegral -= integral;
	}

	/**
	 * 更新用户的积分,用于在兑换界面刷新显示的积分
	 */
	class UpdateUserIntegralTask extends LoadingDialog<Void, String> {

		public UpdateUserIntegralTask(Context context) {
			super(context, R.string.app_ie_update_integral,
					R.string.app_ie_update_integral_fail);
		}

		@Override
		public String doInBackground(Void... params) {
			String result = null;
			if (Session2.getLoginUser() != null) {
				try {
					result = ServiceManager
							.getNetworkService()
							.getSync(
									NetworkConfig.getNetConfig().GET_INTEGRAL_POINT
											+ "user_id="
											+ Session2.getLoginUser().getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		public void doStuffWithResult(String result) {
			try {
				JSONObject obj = new JSONObject(result);
				// A false or missing status sets the balance to 0, so the check in exchange then
				// rejects any item costing more than 0; a JSON parse error leaves the balance
				// unchanged.
				if (obj != null && obj.optBoolean("status", false)) {
					Settings.userIntegral = obj.optInt("score");
				} else {
					Settings.userIntegral = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void alertDialog(String msg, final int recordId) {
		// A dialog cannot be shown on a finishing activity, so the success message falls back to a
		// toast.
		if (this.isFinishing()) {
			showToast("恭喜!" + mIntegral.getName() + msg);
			return;
		}

		AlertDialog.Builder builder = null;
		builder = new AlertDialog.Builder(this);
		builder.setMessage("恭喜!" + mIntegral.getName() + msg);
		builder.setPositiveButton("查看订单", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// A positive record id opens that order's detail; otherwise the user's
						// points screen opens instead.
						if (recordId > 0) {
							intent.setClass(IntegralExchangeActivity.this, IntegralOrderDetailActivity.class);
							intent.putExtra("integral_order_id", recordId);
							intent.putExtra("integral_order_lottery", false);
						} else {
							intent.setClass(IntegralExchangeActivity.this, MyIntegralActivity.class);
						}
						startActivity(intent);
					}
				});
		builder.setNegativeButton("炫耀一下", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Sharing dismisses the dialog and finishes this screen, while viewing the
						// order leaves it open.
						Intent intent = new Intent(IntegralExchangeActivity.this, ShareBuyActivity.class);
						intent.putExtra("integral", mIntegral);
						intent.putExtra("share_type", Share.SHARE_TYPE_INTEGRAL_EXCHANGE);
						startActivity(intent);
						dialog.dismiss();
						finish();
					}
				});
		builder.show();
	}
	
	/**
	 * Shows msg as a toast through CommonUtils, with this activity as the context.
	 */
	private void showToast(String msg) {
		CommonUtils.showToastMessage(IntegralExchangeActivity.this, msg);
	}
}
