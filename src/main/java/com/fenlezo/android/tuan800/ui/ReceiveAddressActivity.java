/*
 * Loads the signed-in user's shipping address into four editable fields plus an area line, lets
 * the user edit it, and saves it back. Loading takes two requests: a POST to the passport login
 * endpoint names the address URL as its return target, and the redirect URL it returns is then
 * fetched with the same requester, whose saved response headers supply cookies. On save, the form
 * is read into a fresh ReceiveAddressInfo and compared with the loaded snapshot. An unchanged
 * address finishes without a request. Otherwise the form is validated and posted, either as an
 * integral-order receiver (when an order id was passed) or to the add or update address endpoint.
 * The area is chosen in AddressEditActivity and comes back through onActivityResult.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.ReceiveAddressInfo;
import com.fenlezo.android.tuan800.beans.ReturnToInfo;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.ui.extendsview.AddressEditText;
import com.fenlezo.android.tuan800.ui.extendsview.BaseBottomView;
import com.fenlezo.android.tuan800.ui.extendsview.OrderLoadingDialog;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.HttpRequestUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  收货地址页面
 * */
public class ReceiveAddressActivity extends BaseContainerActivity implements View.OnClickListener {
    /**
     * Each AddressEditText switches between a read-only text display and an edit box;
     * getVisibleText reads whichever is currently showing.
     */
    private AddressEditText mAddressAet;
    private AddressEditText mNameAet;
    private AddressEditText mPhoneNumAet;
    private AddressEditText mPostCodeAet;
    private TextView mAreaTv;
    /**
     * Filled either from the loaded address in initView or from the area picker result, and null
     * until one of them runs; all three are concatenated for display and for the order payload.
     */
    private String  mProvinceString;
    private String  mCityString;
    private String  mAreaString;
    /**
     * Passed as _style to postAddressData; onClick passes the literals 0 and 1, which match these
     * values.
     */
    private final int  STYLE_NEW = 0;    //新增地址
    private final int  STYLE_UPDATE = 1; //更新地址
    private RefreshDataView mRefreshDataView;
    private BaseBottomView mBottomView;
    /**
     * Parsed address response; mBeforModifyInfo points to the same object and serves as the
     * snapshot that onClick checks for status and isModified compares against.
     */
    private ReceiveAddressInfo mReceiveAddressInfo;
    private ReceiveAddressInfo mBeforModifyInfo;
    /**
     * Read from the "integral_order_id" extra, where 0 means absent; a nonzero id sends the save
     * to postAddressWireless and becomes part of its URL.
     */
    private int mIntegralId;
    /**
     * Read from the "exchange" extra; when true, a successful save hands the address back to the
     * caller with RESULT_OK.
     */
    private Boolean mFromExchange = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_receive_address);
        mAddressAet = (AddressEditText) findViewById(R.id.aet_address);
        mNameAet = (AddressEditText) findViewById(R.id.aet_name);
        mPhoneNumAet = (AddressEditText) findViewById(R.id.aet_phone_num);
        mPostCodeAet = (AddressEditText) findViewById(R.id.aet_post_code);
        mAddressAet.initActivity(this);
        mNameAet.initActivity(this);
        mPhoneNumAet.initActivity(this);
        mPostCodeAet.initActivity(this);
        mAreaTv = (TextView) findViewById(R.id.tv_area);
        mRefreshDataView = (RefreshDataView) findViewById(R.id.v_loading_pro);
        mBottomView = (BaseBottomView) findViewById(R.id.v_my_setting);
        // The right bottom button is the save action, labelled "保存" by default and "确定" when
        // opened for an exchange or an order.
        mBottomView.getRightBtn().setVisibility(View.VISIBLE);
        mBottomView.getRightBtn().setText("保存");
        mIntegralId = getIntent().getIntExtra("integral_order_id", 0);
        mFromExchange = getIntent().getBooleanExtra("exchange", false);
         if( mFromExchange || mIntegralId != 0){
			mBottomView.getRightBtn().setText("确定");
		}
        setOnClickListener();
        initAddressEditText();
        // Loading starts only after listeners and field labels are in place, so the response
        // callbacks can fill ready views.
        getReturnToUrl();
       
    }
    
    @Override
    protected void onResume() {
        super.onResume();
       
    }
    /**
     * Sets label, hint and error text for each field; the phone and postcode fields accept digits
     * only, capped at 11 and 6 characters.
     */
    private void initAddressEditText() {
        mAddressAet.setTextBottom("街道地址");
        mAddressAet.setHint("请输入收货人的街道地址");
        mAddressAet.setNoticeTv("收货地址不能为空");

        mNameAet.setTextBottom("收货人");
        mNameAet.setHint("请输入收货人的姓名");
        mNameAet.setNoticeTv("收件人名字不能为空");

        mPhoneNumAet.setTextBottom("手机号");
        mPhoneNumAet.setHint("请输入收货人的联系电话");
        mPhoneNumAet.setNoticeTv("手机号码格式不正确");
        mPhoneNumAet.setNumberEdit();
        mPhoneNumAet.setEditMaxLength(11);

        mPostCodeAet.setTextBottom("邮编");
        mPostCodeAet.setHint("请输入邮政编码");
        mPostCodeAet.setNoticeTv("邮编格式不正确");
        mPostCodeAet.setEditMaxLength(6);
        mPostCodeAet.setNumberEdit();
    }
    
    /**
     * Also called from the retry tap on the loading view. Without a network it shows the no-net
     * state and sends no request.
     */
    private void getReturnToUrl(){
    	mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);	
        if (!NetStatusUtils.checkNetStatus(this)) {
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
        }else {
			// The requester is final so the same instance, with the headers saved because of
			// setSaveHeaders(true), reaches getAddress and then saveCookie.
			final HttpRequester requester = new HttpRequester();
			HashMap<String, Object>  params =  new HashMap<String, Object>(1);
			params.put("return_to", NetworkConfig.getNetConfig().RECEIVE_ADDRESS_INFO);
			requester.setParams(params);
			requester.setCookie(CookieTable.getInstance().getCookieByDomain("fenlezo.com"));
			requester.setSaveHeaders(true);
			// The JSON response is parsed into ReturnToInfo, and its return_to URL is followed
			// next.
			ServiceManager.getNetworkService().post(NetworkConfig.getNetConfig().PASSPORT_WEB_LOGIN, new NetworkService.ICallback() {
				@Override
				public void onResponse(int status, String result) {
					if( status == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(result)){
						ReturnToInfo returnToInfo = null;
						try {
							 returnToInfo =  new ReturnToInfo(result);
						} catch (JSONException e) {
							LogUtil.e(e);
							// The page cannot work without a loaded address, so parse failure, a
							// non-200 status or an empty body each show a toast and close the
							// activity.
							mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
							CommonUtils.showToastMessage(ReceiveAddressActivity.this, "\"获取地址失败，请重试\"");
							finish();
							return;
						}
						getAddress(returnToInfo.return_to,requester);
					}else {
						mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);	
						CommonUtils.showToastMessage(ReceiveAddressActivity.this, "\"获取地址失败，请重试\"");
						finish();
					}
				}

			}, new Object[] { requester });
		}
    }
    
    /**
     * Fetches the address from the redirect URL. Cookies are saved before the body is parsed.
     * Status 1 means an address exists and fills the fields; any other status opens every edit box
     * for a first entry.
     */
    private void getAddress(String ssoAddress,final HttpRequester httpRequester){
   	   HttpRequestUtils.get(ssoAddress, new NetworkService.ICallback() {
			@Override
			public void onResponse(int status, String result) {
				if( status == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(result)){
					saveCookie(httpRequester);
					mReceiveAddressInfo = new ReceiveAddressInfo(result);
					// Snapshot for the save check; getReceiveAddressInfo always builds a new
					// object, so edits never change this one.
					mBeforModifyInfo = mReceiveAddressInfo;
					if(mReceiveAddressInfo.status == 1) {
						findViewById(R.id.llayout_address).setVisibility(View.VISIBLE);
						mBottomView.setVisibility(View.VISIBLE);
						mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
						initView(mReceiveAddressInfo);
					} else {
						findViewById(R.id.llayout_address).setVisibility(View.VISIBLE);
						mBottomView.setVisibility(View.VISIBLE);
						mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
						setAllEditTextVisible();
					}
				}else {
					mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);	
					CommonUtils.showToastMessage(ReceiveAddressActivity.this, "\"获取地址失败，请重试\"");
					finish();
				}
			}
		}, httpRequester);
    }
    
    /**
     * Scans the headers kept on the login requester and stores each Set-Cookie value (name matched
     * ignoring case) through Session2.
     */
    private void saveCookie(HttpRequester requester) {
		Header [] headers = requester.getResponseHeaders();
		for (Header header : headers) {
			if("set-cookie".equalsIgnoreCase(header.getName())){
				Session2.saveCookie(header.getValue());
			}
		}
	}
    private void setOnClickListener() {
        findViewById(R.id.llayout_area).setOnClickListener(this);
        mAddressAet.setOnClickListener(this);
        mNameAet.setOnClickListener(this);
        mPhoneNumAet.setOnClickListener(this);
        mPostCodeAet.setOnClickListener(this);
        mBottomView.setRightBtnClickListener(this);
        mRefreshDataView.setPicClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry only when the loading view reports a status that allows it.
				if(mRefreshDataView.getCurrentStatus()){
					getReturnToUrl();
				}
			}
		});
    }
    
    /**
     * Any non-null result is taken as an area pick, whatever the request or result code. For
     * example, "A", "B", "C" are stored separately and shown as "ABC".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            findViewById(R.id.llayout_address).setVisibility(View.VISIBLE);
            mBottomView.setVisibility(View.VISIBLE);
            mProvinceString = data.getStringExtra("province");
            mCityString =  data.getStringExtra("city");
            mAreaString = data.getStringExtra("area");
            mAreaTv.setText(mProvinceString+mCityString+mAreaString);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onClick(View v) {
        // Fetched for every click but used only by the save branch, to hide the keyboard before
        // validation.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        switch (v.getId()) {
            case R.id.aet_address://地址框
                changeVisibility(R.id.aet_address);
                break;
            case R.id.aet_name://收货人框
                changeVisibility(R.id.aet_name);
                break;
            case R.id.aet_phone_num://电话号码框
                changeVisibility(R.id.aet_phone_num);
                break;
            case R.id.aet_post_code://邮编框
                changeVisibility(R.id.aet_post_code);
                break;
            case R.id.llayout_area://地区选择框
                // Opening the picker clears the area error; postAddressData shows it again if the
                // area is still incomplete.
                findViewById(R.id.tv_notice).setVisibility(View.GONE);
                startActivityForResult(new Intent(this, AddressEditActivity.class),110);
                break;
            case R.id.tv_bottom_right_btn://保存btn
                if (imm.isActive()){
                    imm.hideSoftInputFromWindow(v.getWindowToken() , 0); 
                } 
                // Built from whatever each field currently shows, edit box or text.
                ReceiveAddressInfo receiveAddressInfo =  getReceiveAddressInfo();
                // Status 1 means an address was loaded, so a change is sent as an update (style 1)
                // and no change sends nothing. Without a loaded address the form is always posted
                // as new (style 0).
                if(mBeforModifyInfo.status == 1){
                	Boolean modify = isModified(receiveAddressInfo);
                	if(modify){
                		postAddressData(receiveAddressInfo,1);
                	}else {
                		Intent address = new Intent();
                		// The unchanged address is marked as existing before it is returned to an
                		// exchange caller.
                		receiveAddressInfo.status = 1;
                		address.putExtra("address", receiveAddressInfo);
                		if(mFromExchange){
                			setResult(Activity.RESULT_OK,address);
                			finish();
                		}else {
                			setAllTextViewVisible();
                			CommonUtils.showToastMessage(ReceiveAddressActivity.this, "保存地址成功");
                			 finish();
						}
                    }
                }else {
                	postAddressData(receiveAddressInfo,0);
                }   
                break;
            default :
                break;
        }
    }

    /**
     * Puts every field in read-only display mode.
     */
    private void setAllTextViewVisible() {
        mAddressAet.setTextViewVisible();
        mNameAet.setTextViewVisible();
        mPhoneNumAet.setTextViewVisible();
        mPostCodeAet.setTextViewVisible();
    }
    /**
     * Used when there is no saved address: shows the area placeholder and opens every field for
     * typing.
     */
    private void setAllEditTextVisible() {
    	 mAreaTv.setText("请选择您的地区");
		 mAddressAet.setEditVisible(true);
	     mNameAet.setEditVisible(true);
	     mPhoneNumAet.setEditVisible(true);
	     mPostCodeAet.setEditVisible(true);
	}
    
    /**
     * Keeps one field editable at a time: the tapped field opens its edit box and the other three
     * go back to text.
     */
    private void changeVisibility(int id) {
        switch (id) {
            case R.id.aet_address:
                mAddressAet.setEditVisible();
                mNameAet.setTextViewVisible();
                mPhoneNumAet.setTextViewVisible();
                mPostCodeAet.setTextViewVisible();
                break;
            case R.id.aet_name:
                mAddressAet.setTextViewVisible();
                mNameAet.setEditVisible();
                mPhoneNumAet.setTextViewVisible();
                mPostCodeAet.setTextViewVisible();
                break;
            case R.id.aet_phone_num:
                mAddressAet.setTextViewVisible();
                mNameAet.setTextViewVisible();
                mPhoneNumAet.setEditVisible();
                mPostCodeAet.setTextViewVisible();
                break;
            case R.id.aet_post_code:
                mAddressAet.setTextViewVisible();
                mNameAet.setTextViewVisible();
                mPhoneNumAet.setTextViewVisible();
                mPostCodeAet.setEditVisible();
                break;   
            default :
                break;
        }
    }
    
    /**
     * Expects province, city and area to be non-null, because toString is called on each. The
     * copies make an untouched area compare equal in isModified.
     */
    private void initView(ReceiveAddressInfo info){
    	mAreaTv.setText(info.province+info.city+info.area);
    	mAddressAet.setTextTop(info.address_info);
    	mNameAet.setTextTop(info.consignee_name);
    	mPhoneNumAet.setTextTop(info.phone_number);
    	mPostCodeAet.setTextTop(info.zipcode);
    	mProvinceString = info.province.toString();
    	mCityString = info.city.toString();
    	mAreaString = info.area.toString();
    }
    
    /**
     * Returns true when any of the seven compared fields differs, false when all match, and false
     * when nothing was loaded. For example, changing only the zipcode gives true, which leads to
     * an update POST. equals is called on the snapshot's fields, so those must be non-null.
     */
    private Boolean isModified(ReceiveAddressInfo  _info){
    	if(mBeforModifyInfo != null){
    		Boolean equals_province = mBeforModifyInfo.province.equals(_info.province);
        	Boolean equals_city =  mBeforModifyInfo.city.equals(_info.city);
        	Boolean equals_area = mBeforModifyInfo.area.equals(_info.area);
        	Boolean equals_add = mBeforModifyInfo.address_info.equals(_info.address_info);
        	Boolean equals_consignee = mBeforModifyInfo.consignee_name.equals(_info.consignee_name);
        	Boolean equals_phone = mBeforModifyInfo.phone_number.equals(_info.phone_number);
        	Boolean equals_zipCode = mBeforModifyInfo.zipcode.equals(_info.zipcode);
        	
        	if(equals_province && equals_city && equals_area && equals_add && equals_phone && equals_zipCode && equals_consignee ){
        		return false;
        	}else {
        		return true;
			}
    	}else {
			return false;
		}
    }
    
    private void postAddressData(final ReceiveAddressInfo mReceiveAddressInfo,final int _style) {
        // Each failed check turns on that field's error notice. Nothing here turns notices off, so
        // the submit check below passes only when no notice is visible.
        if (StringUtils.isEmpty(mReceiveAddressInfo.province) || StringUtils.isEmpty(mReceiveAddressInfo.city) || StringUtils.isEmpty(mReceiveAddressInfo.area)) {
            findViewById(R.id.tv_notice).setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(mReceiveAddressInfo.consignee_name)) {
            mNameAet.setNoticeVisible(View.VISIBLE);
        }

        if (TextUtils.isEmpty(mReceiveAddressInfo.address_info)) {
            mAddressAet.setNoticeVisible(View.VISIBLE);
        }

        if (TextUtils.isEmpty(mReceiveAddressInfo.phone_number)) {
            mPhoneNumAet.setNoticeVisible(View.VISIBLE);
        }

        // An empty phone number is flagged twice, once by the empty check and once by the format
        // check; the result is the same notice.
        if (!CommonUtils.isMobilePhone(mReceiveAddressInfo.phone_number)) {
            mPhoneNumAet.setNoticeVisible(View.VISIBLE);
        }

        if (!CommonUtils.isPostCode(mReceiveAddressInfo.zipcode)) {
            mPostCodeAet.setNoticeVisible(View.VISIBLE);
        } 
        if ( findViewById(R.id.tv_notice).getVisibility() != View.VISIBLE && mAddressAet.getNoticeVisible() != View.VISIBLE
                && mNameAet.getNoticeVisible() != View.VISIBLE && mPhoneNumAet.getNoticeVisible() != View.VISIBLE
                && mPostCodeAet.getNoticeVisible() != View.VISIBLE) {
            // With an order id, the address is sent as the order's receiver instead of to the
            // address endpoints.
            if(mIntegralId != 0){
            	postAddressWireless();
            }else {
            	final OrderLoadingDialog pd = new OrderLoadingDialog(this);
                pd.setMessage(_style == STYLE_NEW ? "正在新增地址..." :"正在修改地址...");
                pd.show();
                // Stays empty only for a style other than 0 or 1, which onClick never passes.
                String baseUrl = "";
                switch (_style) {
                    case STYLE_NEW://新增地址
                        baseUrl = NetworkConfig.getNetConfig().RECEIVE_ADDRESS_INFO;
                        break;
                    case STYLE_UPDATE://修改地址
                        baseUrl = NetworkConfig.getNetConfig().RECEIVE_ADDRESS_UPDATE;
                        break;
                }
               HttpRequester requester = new HttpRequester();
                Map<String, Object> params = getParams(mReceiveAddressInfo);
                requester.setParams(params);
                requester.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));
                ServiceManager.getNetworkService().post(baseUrl, new NetworkService.ICallback() {
                    @Override
                    public void onResponse(int status, String result) {
                        // The dialog is dismissed on every response, before the status is checked;
                        // a non-200 status or empty body only dismisses it.
                        pd.dismiss();
                        if (status == HttpURLConnection.HTTP_OK && !StringUtils.isEmpty(result)) {
                            ReceiveAddressInfo receiveAddressInfo = new ReceiveAddressInfo(result);
                            // Status 0 shows the server's message and keeps the page open for
                            // correction.
                            if (receiveAddressInfo.status == 0) {//提交失败
                                LogUtil.d(receiveAddressInfo.msg);
                                CommonUtils.showToastMessage(ReceiveAddressActivity.this, _style == STYLE_NEW ? receiveAddressInfo.msg : receiveAddressInfo.msg);
                            } else if (receiveAddressInfo.status == 1) {//提交成功
                                setAllTextViewVisible();
                                CommonUtils.showToastMessage(ReceiveAddressActivity.this, _style == STYLE_NEW ? "新增地址成功" : "修改地址成功");
                                if(mFromExchange){
                                	Intent address = new Intent();
                                	mReceiveAddressInfo.status =  receiveAddressInfo.status;
                            		address.putExtra("address", mReceiveAddressInfo);
                            		setResult(Activity.RESULT_OK,address);
                                }
                                finish();
                            }
                        }
                    }
                },new Object[] { requester });
            }
        }
    }
    
    /**
     * Maps the address into POST form fields. area_code is always "" from getReceiveAddressInfo,
     * while phone and ext are whatever a new ReceiveAddressInfo holds, since nothing here sets
     * them.
     */
    private Map<String, Object> getParams(ReceiveAddressInfo mReceiveAddressInfo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("consignee_name", mReceiveAddressInfo.consignee_name);
        params.put("province", mReceiveAddressInfo.province);
        params.put("city", mReceiveAddressInfo.city);
        params.put("area", mReceiveAddressInfo.area);
        params.put("address_info", mReceiveAddressInfo.address_info);
        params.put("phone_number", mReceiveAddressInfo.phone_number);
        params.put("area_code", mReceiveAddressInfo.area_code);
        params.put("phone", mReceiveAddressInfo.phone);
        params.put("ext", mReceiveAddressInfo.ext);
        params.put("zipcode", mReceiveAddressInfo.zipcode);
        return params;
    }
    
    /**
     * Reads the edited form; the area parts come from the fields, not the views, so they reflect
     * the last picker result or loaded address.
     */
    private ReceiveAddressInfo getReceiveAddressInfo() {
        ReceiveAddressInfo receiveAddressInfo = new ReceiveAddressInfo();
        receiveAddressInfo.consignee_name = mNameAet.getVisibleText();
        receiveAddressInfo.province = mProvinceString;
        receiveAddressInfo.city = mCityString;
        receiveAddressInfo.area = mAreaString;
        receiveAddressInfo.address_info = mAddressAet.getVisibleText();
        receiveAddressInfo.phone_number = mPhoneNumAet.getVisibleText();
        receiveAddressInfo.zipcode = mPostCodeAet.getVisibleText();
        receiveAddressInfo.area_code = "";
        return receiveAddressInfo;
    }
    
    /**
     * Sends {"receiver_info":{receiver_name, receiver_address, mobile, receiver_postcode}}. The
     * address joins area and street, so "A", "B", "C" and street "D 5" become "ABCD 5". A JSON
     * error is logged and nothing is sent.
     */
    private void postAddressWireless(){
    	// 用JSONObject拼装，保证用户输入被正确转义
    	final String json;
    	try {
    		JSONObject value = new JSONObject();
    		value.put("receiver_name", mNameAet.getVisibleText());
    		value.put("receiver_address", mProvinceString+mCityString+mAreaString+mAddressAet.getVisibleText());
    		value.put("mobile", mPhoneNumAet.getVisibleText());
    		value.put("receiver_postcode", mPostCodeAet.getVisibleText());
    		json = new JSONObject().put("receiver_info", value).toString();
    	} catch (JSONException e) {
    		LogUtil.e(e);
    		return;
    	}
    	// postSummit returns a status code, which implies a blocking call, so it runs off the main
    	// thread.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				int code =   HttpRequestUtils.postSummit(getUrl(),json);
				// Only 2xx counts as success: 204 sets INTEGRAL_ADD_SUMMIT and finishes, while 302
				// or 500 shows a toast and keeps the page open.
				if(code < 200 ||  code >= 300 ){
					CommonUtils.showToastMessage(ReceiveAddressActivity.this, "网络连接失败，请稍后再试");
				}else {
					setResult(AppConfig.INTEGRAL_ADD_SUMMIT);
					finish();
				}
			}
		}).start();
    }
    /**
     * Needs a logged-in user, since the user id is read from Session2. The order id is added to
     * the detail path before "/?", for example id 42 gives ".../42/?", and NetworkConfig.getUrl
     * then adds format=json and user_id.
     */
    private String getUrl (){
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("format", "json");
		params.put("user_id", Session2.getLoginUser().getId() );
		return NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_INTEGRAL_LOTTERY_DETAIL+mIntegralId+"/?",params);
	}
}
