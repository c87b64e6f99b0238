/*
 * Looks up historical orders by phone number and SMS verification code, using two panes that slide
 * between each other: a code-entry form and an order list. The phone field, once validated, posts
 * a request for an SMS code and toasts the server's answer. The code field or confirm button then
 * calls loadData, which puts the phone and code into the list URL and reloads the shared
 * OrderPageRequest. Its parseData goes through parserData, which on a successful answer slides to
 * the order pane, and OrderPageResponse fills the adapter and the list's header and footer state.
 * mVisible records which pane is showing; back navigation and error toasts both depend on it.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.MyOrder;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.MyOrderParser;
import com.fenlezo.android.tuan800.ui.adapters.OrderAdapter;
import com.fenlezo.android.tuan800.ui.animation.AnimationUtils;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.ListMoreView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过手机号和短信验证码查询历史订单
 */
@Deprecated
public class MyHistoryOrderActivity extends BaseContainerActivity implements
		View.OnClickListener, ScrollOverListView.OnPullDownListener,
		AdapterView.OnItemClickListener {
	private BaseCustomTitleView mTitleView;
	private ScrollView mGetVerifyCodeView;
	private EditText mPhoneNum, mVerifyCode;
	private TextView mGetVerifyCodeBtn, mSureBtn;
	private ScrollOverListView mListView;
	private OrderAdapter mAdapter;
	private RelativeLayout mOrdersLayout;

	private ProgressDialog mDialog;
	/**
	 * True while the code-entry pane is showing. startAnimation flips it, back() reads it, and
	 * parserData and onError toast only while it is true.
	 */
	private boolean mVisible = true;

	/**
	 * One request object is kept for the activity's life; loadData sets its base URL again before
	 * each reload, so a changed phone or code takes effect.
	 */
	private OrderPageRequest mPageRequest;

	private InputMethodManager manager;

	/**
	 * initView must run before setListeners, because the listeners attach to views that initView
	 * looks up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_my_history_order);
		initView();
		setListeners();
	}

	private void initView() {
		mTitleView = (BaseCustomTitleView) findViewById(R.id.v_history_order_title);
		mGetVerifyCodeView = (ScrollView) findViewById(R.id.sv_get_verify_code);
		mGetVerifyCodeBtn = (TextView) findViewById(R.id.tv_get_verify_code);
		mPhoneNum = (EditText) findViewById(R.id.et_phone);
		mVerifyCode = (EditText) findViewById(R.id.et_verify_code);
		mSureBtn = (TextView) findViewById(R.id.tv_sure);

		mOrdersLayout = (RelativeLayout) findViewById(R.id.rlayout_history_order);
		mListView = (ScrollOverListView) findViewById(R.id.lv_my_order);
		mRefreshDataView = (RefreshDataView) findViewById(R.id.v_refresh_data);

		mAdapter = new OrderAdapter(this);
		ListMoreView listMoreView = new ListMoreView(this);
		// This header takes list position 0, so onItemClick subtracts the header count to get the
		// adapter index.
		mListView.addHeaderView(listMoreView);
		mListView.setAdapter(mAdapter);

		mPageRequest = new OrderPageRequest();
		// Names of the query parameters that carry the page number and page size for paged loads.
		mPageRequest.setPageAttr("page_no");
		mPageRequest.setPageSizeAttr("page_size");
		mPageRequest.setPageResponseListener(new OrderPageResponse());
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在验证...");
		mTitleView.setTitle("历史订单", false);
		listMoreView.setNoData("如果订单显示不全，可能是您给其它手机号买了团购噢，使用对方手机号查询即可");
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	private void setListeners() {
		mTitleView.setActionUpListener(this);
		mGetVerifyCodeBtn.setOnClickListener(this);
		mSureBtn.setOnClickListener(this);
		mListView.setOnPullDownListener(this);
		mListView.setOnItemClickListener(this);

		// 手机号为11位时才可获取验证码
		mPhoneNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enabled only at exactly 11 characters: 10 or 12 characters both disable the
				// button.
				mGetVerifyCodeBtn.setEnabled(s.length() == 11);
			}
		});

		mPhoneNum.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts on key release only. An invalid number consumes the event after the
				// validator's toast; otherwise the code request starts and the event still
				// propagates.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					if (isPhoneNumIllegal()) {
						return true;
					}
					getVerifyCode();
				}
				return false;
			}
		});

		mVerifyCode.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					if (!isVerifyCodeLegal()) {
						return true;
					}
					// The keyboard path passes reNew true, which turns on immediate load; the
					// confirm button passes false.
					loadData(true);
				}
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the detail screen reports a changed order status, the list reloads with the same
		// URL and settings as the last load.
		if (requestCode == AppConfig.ORDER_INTENT_RE)
			if (resultCode == AppConfig.ORDER_STATUS_ALTER) {
				mRefreshDataView
						.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
				mPageRequest.reload();
			}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			loadData(false);
			break;
		case R.id.tv_title_back:
			back();
			break;
		case R.id.tv_get_verify_code:
			getVerifyCode();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		// mVisible false means the order pane is showing, so any in-flight page load is cancelled
		// and the form slides back; otherwise the activity closes.
		if (!mVisible) {
			mPageRequest.cancelRequest();
			startAnimation();
		} else {
			finish();
		}
	}

	private void showLoading() {
		// The blocking dialog appears only when there are no rows yet; with rows present, the list
		// shows its own pull-refresh indicator.
		if (mAdapter.getCount() == 0) {
			mDialog.show();
		} else {
			mListView.update2RefreshStatus();
		}
	}

	private void finishLoading() {
		// Both the load-more and refresh indicators are reset whichever one started the load. The
		// dialog is dismissed only if it is showing and the activity is not finishing.
		mListView.loadMoreComplete();
		mListView.refreshComplete();
		if (mDialog != null && !isFinishing() && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private void loadData(boolean reNew) {
		// Both validators show their own toasts, so a failed check returns here without loading
		// anything.
		if (isPhoneNumIllegal() || !isVerifyCodeLegal()) {
			return;
		}

		showLoading();
		// The window token of the refresh view is used to hide the soft keyboard before loading
		// starts.
		manager.hideSoftInputFromWindow(mRefreshDataView.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		mPageRequest.setBaseUrl(getUrl());
		// 7L makes the product long: 7*24*60*60*1000 = 604,800,000 ms.
		mPageRequest.setCacheTime(7L * 24 * 60 * 60 * 1000);// 设置缓存7天
		// With reNew false the immediate-load flag keeps whatever value it already had, because
		// nothing here sets it back to false.
		if (reNew) {
			mPageRequest.setImmediateLoad(true);
		}
		mPageRequest.reload();
	}

	private void startAnimation() {
		// The direction comes from the form's real visibility, not the stored flag, which is then
		// overwritten to match the new state.
		mVisible = (mGetVerifyCodeView.getVisibility() == View.VISIBLE);
		Animation codeViewAnimation;
		Animation orderViewAnimation;
		if (mVisible) {
			mVisible = false;
			mGetVerifyCodeView.setVisibility(View.GONE);
			mOrdersLayout.setVisibility(View.VISIBLE);
			codeViewAnimation = AnimationUtils.createCurrent2LeftAnimation();
			orderViewAnimation = AnimationUtils.createFromRightAnimation();
		} else {
			mVisible = true;
			mGetVerifyCodeView.setVisibility(View.VISIBLE);
			mOrdersLayout.setVisibility(View.GONE);
			codeViewAnimation = AnimationUtils.createFromLeftAnimation();
			orderViewAnimation = AnimationUtils.createCurrent2RightAnimation();
			// Returning to the form asks for the keyboard on the phone field.
			manager.showSoftInput(mPhoneNum,
					InputMethodManager.SHOW_IMPLICIT);
		}
		// Both panes animate together for 500 ms: forward moves the form out to the left as the
		// orders come in from the right, and back reverses this.
		codeViewAnimation.setDuration(500);
		orderViewAnimation.setDuration(500);
		mGetVerifyCodeView.startAnimation(codeViewAnimation);
		mOrdersLayout.startAnimation(orderViewAnimation);
	}

	private String getUrl() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Phone and code are trimmed to match what the validators checked; client_sign is always
		// "1".
		params.put("phone_number", mPhoneNum.getText().toString().trim());
		params.put("code", mVerifyCode.getText().toString().trim());
		params.put("client_sign", "1");
		return NetworkConfig.getUrl(
				NetworkConfig.getNetConfig().ORDER_LIST_URL, params);
	}

	private void getVerifyCode() {
		// The number is read before validation, and isPhoneNumIllegal reads the field again on its
		// own.
		final String phoneNum = mPhoneNum.getText().toString().trim();
		if (isPhoneNumIllegal()) {
			return;
		}

		if (!NetStatusUtils.checkNetStatus(this)) {
			CommonUtils.showToastMessage(this,
					getString(R.string.app_net_error_msg));
			return;
		}

		// A dialog local to this request, separate from mDialog, so the list-loading dialog is not
		// affected.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在获取验证码...");
		pd.show();

		HttpRequester httpRequester = new HttpRequester();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone_number", phoneNum);
		httpRequester.setParams(params);
		ServiceManager.getNetworkService().post(
				NetworkConfig.getNetConfig().ORDER_PHONE_VERIFY_CODE,
				new NetworkService.ICallback() {

					@Override
					public void onResponse(int status, String result) {
						debug("url = "
								+ NetworkConfig.getNetConfig().ORDER_PHONE_VERIFY_CODE);
						debug("status = " + status + ",result = " + result);

						String tip = "获取短信验证码失败,请稍后再试";
						// Status 200 parses the body, 600 or 601 asks the user to check the
						// network, and 602 reports a timeout. Any other status keeps the generic
						// failure text.
						if (status == 200) {
							tip = parserResult(result);
						} else if (status == 600 || status == 601) {
							tip = "请检查您的网络设置";
						} else if (status == 602) {
							tip = "连接超时,请稍后再试";
						}

						// The toast is shown even when the activity is finishing; only the dismiss
						// is skipped.
						if (!isFinishing()) {
							pd.dismiss();
						}
						CommonUtils.showToastMessage(
								MyHistoryOrderActivity.this, tip);
					}
				}, new Object[] { httpRequester });
	}

	private String parserResult(String result) {
		String tip;
		try {
			JSONObject obj = new JSONObject(result);
			// The code counts as sent only if "status" is present and equals 0; any other value
			// shows the server's error_message.
			if (obj.has("status") && obj.optInt("status") == 0) {
				tip = "短信验证码已发送到您的手机，请注意查收";
			} else {
				tip = obj.optString("error_message");
			}
		} catch (JSONException e) {
			tip = "获取短信验证码失败,请稍后再试";
			LogUtil.e(e);
		}
		return tip;
	}

	/**
	 * Returns true when the number is unusable and toasts the reason: an empty field or fewer than
	 * 11 characters. A 12-character number passes here, though the text watcher disables the
	 * button for it.
	 */
	private boolean isPhoneNumIllegal() {
		boolean isIllegal = true;
		String phoneNum = mPhoneNum.getText().toString().trim();
		if (!StringUtil.isEmpty(phoneNum)) {
			if (phoneNum.trim().length() < 11) {
				CommonUtils.showToastMessage(this,
						getString(R.string.app_user_illegal_phone));
			} else {
				isIllegal = false;
			}
		} else {
			CommonUtils.showToastMessage(this,
					getString(R.string.app_user_phone_null));
		}
		return isIllegal;
	}

	private boolean isVerifyCodeLegal() {
		boolean isLegal = true;
		String verifyCode = mVerifyCode.getText().toString().trim();
		if (!StringUtil.isEmpty(verifyCode)) {
			// Anything under 6 characters fails, e.g. "12345"; an empty field shows the same
			// toast.
			if (verifyCode.length() < 6) {
				isLegal = false;
			}
		} else {
			isLegal = false;
		}
		if (!isLegal) {
			CommonUtils.showToastMessage(this, "验证码为空或长度小于6");
		}
		return isLegal;
	}

	@Override
	public void onRefresh() {
		// A pull-down while a load is still running is ignored.
		if (!mPageRequest.isLoading()) {
			loadData(true);
		}
	}

	@Override
	public void onMore() {
		// OrderPageResponse.onStartRequest can refuse this page once the last page has been
		// reached.
		mPageRequest.nextPage();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Intent intent = new Intent(this, MyOrderDetailActivity.class);
			// With one header, tapping position 1 opens list index 0. Tapping the header gives
			// index -1, which throws; the exception is caught and logged.
			intent.putExtra("my_order", (Serializable) mAdapter.getList().get(
					position - mListView.getHeaderViewsCount()));
			intent.putExtra("login_flag", false);
			startActivityForResult(intent, AppConfig.ORDER_INTENT_RE);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Runs on each page response. ret 0 slides to the order pane if the form is still showing,
	 * then parses the orders. Any other ret toasts the server's msg, and an empty or malformed
	 * body toasts a generic failure. Every failure path returns null, and toasts appear only while
	 * the form is showing.
	 */
	private BeanWraper<MyOrder> parserData(String data) {
		BeanWraper<MyOrder> beanWraper = null;
		if (!StringUtil.isEmpty(data)) {
			try {
				JSONObject obj = new JSONObject(data);
				if (obj.optInt("ret") == 0) {
					if (mVisible) {
						startAnimation();
					}
					beanWraper = MyOrderParser.getMyOrdersWraper(data);
				} else {
					if (mVisible) {
						CommonUtils.showToastMessage(this,
								obj.optString("msg"));
					}
				}
			} catch (JSONException e) {
				if (mVisible) {
					CommonUtils.showToastMessage(this, "验证失败,请重试");
				}
				LogUtil.e(e);
			}
		} else {
			if (mVisible) {
				CommonUtils.showToastMessage(this, "验证失败,请重试");
			}
		}
		return beanWraper;
	}

	// ---------------------- inner class begin -----------------------------

	private class OrderPageRequest extends PageListRequest<MyOrder> {
		@Override
		protected BeanWraper<MyOrder> parseData(String data) {
			return parserData(data);
		}
	}

	private class OrderPageResponse extends PageListResponse<MyOrder> {
		/**
		 * Carried over from the previous response, so onStartRequest can refuse further pages.
		 */
		private boolean isLastPage;

		@Override
		public boolean onStartRequest(int pageNumber) {
			// Page 1 is always allowed, so a refresh still works after the last page.
			if (pageNumber > 1 && isLastPage) {
				mListView.loadDataFinish(getString(R.string.pull_data_finish));
				return false;
			}
			return true;
		}

		@Override
		public void onPageResponse(BeanWraper<MyOrder> beanWraper,
				int pageNumber) {
			// With page size 20, a page of 20 rows with 40 in total is not the last page. A page
			// of 7 rows, or a null current page, marks it as last.
			isLastPage = (beanWraper.allBeans.size() < mPageRequest
					.getPageSize())
					|| (beanWraper.currentBeans == null || beanWraper.currentBeans
							.size() < mPageRequest.getPageSize());

			finishLoading();
			mRefreshDataView
					.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
			// No orders at all: header and footer are hidden and the empty-data tip is shown
			// instead of the list.
			if (CommonUtils.isEmpty(beanWraper.allBeans)) {
				mListView.setHideHeader();
				mListView.setHideFooter();
				mRefreshDataView
						.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
				mRefreshDataView
						.setTipContent(getString(R.string.history_order_data_null_big));
			} else {
				mListView.setShowHeader();
				if (isLastPage) {
					mListView.loadDataFinish(getString(R.string.pull_data_finish));
				} else {
					mListView.setShowFooter();
				}
			}
			mAdapter.setList(beanWraper.allBeans);
			// On page 1 the list scrolls back to the top; later pages notify the adapter instead.
			if (mPageRequest.getCurrentPage() == 1) {
				mListView.setSelection(0);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onError(String responseString, Throwable error, int pageNumber) {
			finishLoading();
			// With no rows, the no-network status replaces the list. With rows present, the footer
			// offers a retry and the header reports "刷新失败".
			if (mAdapter.getCount() == 0) {
				mRefreshDataView
						.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
				mListView.setHideFooter();
			} else {
				mListView
						.loadCompleteMsg(getString(R.string.pull_click_again_label));
				mListView.onRefreshMsg("刷新失败");
			}
			if (mVisible) {
				CommonUtils.showToastMessage(MyHistoryOrderActivity.this,
						R.string.app_net_error_msg);
			}
		}
	}

	// ----------------------- inner class end ------------------------------

	private void debug(String msg){
		// Prefixes every log line with a fixed tag so this screen's network traces can be grouped.
		LogUtil.d("{Phone Order}---> " + msg);
	}
}
