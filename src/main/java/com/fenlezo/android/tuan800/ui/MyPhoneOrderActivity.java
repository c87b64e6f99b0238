/*
 * Shows either a login form or the signed-in user's phone orders, depending on Session2.isLogin().
 * refreshLoginState switches between the two and runs on every resume, after a successful login
 * callback and after a login result from another screen. While logged in, it builds the orders URL
 * from the user's id and access token and has OrderPageLoader fetch page one. Each page arrives in
 * OrderPageCallback, which fills the adapter and sets the load-more footer. A footer click asks
 * the loader for the next page. Back, from the key or the title bar, goes through handleBack,
 * whose behaviour depends on the tab_tag extra.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.AdapterView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.tuan800.base.BaseActivity;
import com.fenlezo.android.tuan800.base.PageRequest;
import com.fenlezo.android.tuan800.beans.MyOrder;
import com.fenlezo.android.tuan800.parser.MyOrderParser;
import com.fenlezo.android.tuan800.util.AccountUtil;
import com.fenlezo.android.tuan800.ui.adapters.MyOrderAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.CommonProgressBar;
import com.fenlezo.android.tuan800.ui.extendsview.ListMoreView;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.util.List;

public class MyPhoneOrderActivity extends BaseActivity implements
		View.OnClickListener {
	private BaseCustomTitleView titleView;
	ScrollView loginView;
	private EditText userNameInput;
	private EditText passwordInput;
	private TextView loginButton;
	private LinearLayout historyLayout;

	RelativeLayout orderListLayout;// 订单List的布局
	CommonProgressBar progressBar;
	ListMoreView loadMoreView;
	ListView orderListView;
	MyOrderAdapter orderAdapter;
	/**
	 * Requests order pages and hands each result to loadCallback. Its URL is set again on every
	 * refresh while logged in.
	 */
	OrderPageLoader orderPager;
	// 分页加载逻辑
	OrderPageCallback loadCallback;
	// title 位于tab，标识
	private boolean fromTab = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_my_phone_order);
		initViews();
		bindListeners();
		// Must follow initViews, which sets fromTab. It also follows bindListeners, so the
		// OrderBackListener it sets is the last back listener applied.
		setupTitleBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so login state and the order list are refreshed each time the
		// screen returns.
		refreshLoginState();
	}

	private void initViews() {
		titleView = (BaseCustomTitleView) findViewById(R.id.v_phone_order_title);
		loginView = (ScrollView) findViewById(R.id.sv_user_login);
		userNameInput = (EditText) findViewById(R.id.et_user_name);
		passwordInput = (EditText) findViewById(R.id.et_user_password);
		loginButton = (TextView) findViewById(R.id.tv_login_in);
	
		historyLayout = (LinearLayout) findViewById(R.id.llayout_find_history_order);
		orderListLayout = (RelativeLayout) findViewById(R.id.rlayout_order_list);

		progressBar = (CommonProgressBar) findViewById(R.id.pro_my_order_progress);

		// 订单list.add foot.
		loadMoreView = new ListMoreView(this);
		orderListView = (ListView) findViewById(R.id.lv_my_order);
		// The footer is added before setAdapter, as older Android versions require.
		orderListView.addFooterView(loadMoreView);
		orderAdapter = new MyOrderAdapter(this);
		orderAdapter.setListView(orderListView);
		orderListView.setAdapter(orderAdapter);
		orderPager = new OrderPageLoader(this);
		loadCallback = new OrderPageCallback(this);
		// Wires page responses to OrderPageCallback before any load can start.
		orderPager.setCallback(loadCallback);

		//指定分页大小key
		orderPager.setPageSizeKey("pageSize");
		
		// A remembered user prefills the name and puts focus on the password field.
		if (Session2.getLoginUser() != null) {
			userNameInput.append(Session2.getLoginUser().getName());
			passwordInput.requestFocus();
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			// When started from a tab, the back arrow is hidden and back leaves through
			// backTips instead of finish.
			fromTab = intent.getBooleanExtra(
					"tab_tag",
					false);
		}
		
		
	}

	final void setupTitleBar() {
		// 从 tab 进入时标题居中，不显示返回
		titleView.setTitle("我的手机订单", fromTab);

		// The first navigation slot is restyled as the history-orders button. Its clicks reach
		// onClick through setNavigation1ClickListener in bindListeners.
		TextView orderTextView = titleView.getNavigation1Object();
		orderTextView
				.setBackgroundResource(R.drawable.app_register_btn);
		orderTextView.setText("历史订单");
		orderTextView.setTextSize(16);
		orderTextView.setTextColor(getResources().getColor(
				R.color.white));

		orderTextView.setPadding(5, 5, 5, 5);

		// Visibility is set at creation and updated again by refreshLoginState.
		titleView.getNavigation1Object().setVisibility(
				Session2.isLogin() ? View.VISIBLE : View.GONE);
		titleView.setActionUpListener(new OrderBackListener(this));
	}

	/** 统一处理返回键 */
	final void handleBack() {
		// Inside a tab the screen is not finished. backTips runs instead.
		if (fromTab) {
			backTips();
		} else {
			finish();
		}
	}

	private void bindListeners() {
		// This up listener only lasts until setupTitleBar replaces it with OrderBackListener.
		titleView.setActionUpListener(this);
		titleView.setNavigation1ClickListener(this);

		loginButton.setOnClickListener(this);
		// The history row and the title's history button both lead to openHistory.
		historyLayout.setOnClickListener(this);
		// list more
		this.loadMoreView.setOnClickListener(new LoadMoreClickListener(this));
		// list item点击查看详情
		orderListView.setOnItemClickListener(new OrderItemClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1001 with result 1 counts as a successful login.
		if (requestCode == 1001 && resultCode == 1) {
			// 如果登录成功，请求数据
			progressBar.setVisibility(View.VISIBLE);
			// 成功登录后,更新界面并加载订单
			refreshLoginState();
		}
	}

	/** 获取手机团购列表 */
	final void refreshLoginState() {
		// The login form and the order list are never visible together.
		loginView.setVisibility(Session2.isLogin() ? View.GONE : View.VISIBLE);
		// The order list appears only while logged in, so a logout between resumes brings the
		// login form back.
		orderListLayout.setVisibility(Session2.isLogin() ? View.VISIBLE : View.GONE);
		titleView.getNavigation1Object().setVisibility(
				Session2.isLogin() ? View.VISIBLE : View.GONE);

		// The keyboard is hidden when the list is shown and offered on the name field when the
		// form is shown.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// In the else branch, flag 1 is InputMethodManager.SHOW_IMPLICIT.
		if (Session2.isLogin()) {
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(progressBar.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// list view append footer
			refreshFooter();
			// 拉取网络订单
			orderPager.setUrl(buildOrderUrl());
			// load goes back to page one, so pages added with load-more are dropped and fetched
			// again on each resume.
			orderPager.load();
		} else {
			// 请求输入法
			imm.showSoftInput(userNameInput, 1);
		}
	}

	/**
	 * Called both on refresh and after every page response, so the footer always sits once at the
	 * end of the list.
	 */
	final void refreshFooter() {
		// Removing before adding keeps exactly one load-more footer, however often this runs.
		if (orderListView.getFooterViewsCount() >= 1) {
			orderListView.removeFooterView(loadMoreView);
		}
		orderListView.addFooterView(loadMoreView);
	}

	/**
	 * Besides the user's id and access token, the query carries the fixed values status=1 and
	 * client_sign=1.
	 */
	public String buildOrderUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append("https://m.api.groupbuy.example/orders/detail?")
				.append("status=1");
		builder.append("&client_sign=").append(1);
		// Call only while logged in, because getLoginUser() is dereferenced directly.
		builder.append("&userId=").append(Session2.getLoginUser().getId())
				.append("&access_token=").append(Session2.getLoginUser().getAccessToken());
		String url = builder.toString();
		//手机订单url构建 
		onOrderUrl(url);
		return url;
	}

	private void onOrderUrl(String url) {
	}

	@Override
	public void onClick(View view) {
		// Routes clicks from the title bar, the login button and the history row. The history row
		// and the navigation button share one action.
		switch (view.getId()) {
		case R.id.img_title_action_up:
			finish();
			break;
		case R.id.llayout_find_history_order:
			// 查询历史订单
			openHistory();
			break;
		case R.id.tv_login_in:
			login();
			break;
		case R.id.tv_title_navigation1:
			openHistory();
			break;

		default:
			break;
		}
	}

	// 登录
	private void login() {
		// 校验并登录
		AccountUtil.beforeLogin(this);
		// beforeLogin runs even when validation then rejects the input.
		String username = userNameInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		// Only input that passes validation opens the progress dialog and starts the login
		// request.
		if (validateLogin(username, password)) {
			// 登录
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.user_login_process));
			progressDialog.show();
			// The dialog is passed to LoginCallback so that every outcome can dismiss it.
			Session.doLogin("https://passport.groupbuy.example/m/sessions", username, password, "groupbuy.example",
					null, -1, null, new LoginCallback(this,
							progressDialog));

		}
	}

	// 打开历史订单查询
	private void openHistory() {
		Intent intent = new Intent(this, MyHistoryOrderActivity.class);
		startActivity(intent);
	}

	// 校验用户名和密码
	private boolean validateLogin(String username, String password) {
		// username,password非空及长度校验
		boolean success = false;
		// Every failing branch sets its own message, so this empty default is never shown. For
		// example, "ab" with any password stops at the username-length message.
		String message = "";
		// Checks run in order and only the first failure is shown. Trimmed names need at least 3
		// characters and passwords at least 6.
		if (username.length() == 0) {
			message = "请输入手机号或用户名";
		} else if (username.length() < 3) {
			message = "用户名至少为3个字!";
		} else if (password.length() == 0) {
			message = "请填写密码";
		} else if (password.length() < 6) {
			message = "密码至少为6个字符!";
		} else {
			success = true;
		}

		if (!success) {
			CommonUtils.showToastMessage(this, message);
		}
		return success;

	}

	/**
	 * The back key is consumed on key down, so tab and non-tab screens share the handleBack path.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back is consumed here; other keys reach default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			handleBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/** 点"加载更多"：取下一页订单 */
	static class LoadMoreClickListener implements View.OnClickListener {
		private final MyPhoneOrderActivity activity;

		LoadMoreClickListener(MyPhoneOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The footer shows its loading state until OrderPageCallback replaces it with the
			// result.
			activity.loadMoreView.setLoading();
			activity.orderPager.nextPage();
		}
	}

	/** 登录结果：关掉进度框，成功后刷新界面并拉取订单，失败时提示原因 */
	static class LoginCallback implements Session.ILoginCallback {
		/**
		 * Holds the activity and the dialog opened in login.
		 */
		private final MyPhoneOrderActivity activity;
		private final ProgressDialog dialog;

		LoginCallback(MyPhoneOrderActivity activity, ProgressDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onSuccess() {
			// Every outcome dismisses the dialog first. Only success refreshes the screen, which
			// hides the form and loads page one.
			dialog.dismiss();
			activity.refreshLoginState();
		}

		@Override
		public void onFail(String msg) {
			dialog.dismiss();
			CommonUtils.showToastMessage(activity, msg);
		}

		@Override
		public void connectTimeout() {
			dialog.dismiss();
			CommonUtils.showToastMessage(activity, activity.getString(R.string.app_net_timeout));
		}
	}

	/** 标题栏返回 */
	static class OrderBackListener implements View.OnClickListener {
		private final MyPhoneOrderActivity activity;

		OrderBackListener(MyPhoneOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.handleBack();
		}
	}

	/** 点订单：打开订单详情（底部"加载更多"不算） */
	static class OrderItemClickListener implements AdapterView.OnItemClickListener {
		private final MyPhoneOrderActivity activity;

		OrderItemClickListener(MyPhoneOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The load-more footer sits at a position equal to the adapter count. With 10 orders,
			// position 10 is the footer, and the check skips it.
			if (position < activity.orderAdapter.getCount()) {
				Intent intent = new Intent(activity, MyOrderDetailActivity.class);
				intent.putExtra("my_order", activity.orderAdapter.getList().get(position));
				activity.startActivity(intent);
			}
		}
	}

	/** 一页订单到达：填入列表，按是否最后一页设置底部 */
	static class OrderPageCallback implements PageRequest.IPageResponse<MyOrder> {
		private final MyPhoneOrderActivity activity;

		OrderPageCallback(MyPhoneOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onStartRequest(int page) {
			return true;
		}

		@Override
		public void onPageResponse(List<MyOrder> pageData, List<MyOrder> curPageData, int currentPage,
				boolean isLastPage) {
			activity.progressBar.setVisibility(View.GONE);
			// The adapter is given pageData, not curPageData, and the whole list is redrawn.
			activity.orderAdapter.setList(pageData);
			activity.orderAdapter.notifyDataSetChanged();
			activity.refreshFooter();
			// Emptiness is checked before the last-page flag, so an empty result shows "没有订单" even
			// when it is also the last page.
			if (pageData.isEmpty()) {
				activity.loadMoreView.setNoData("没有订单");
			} else if (isLastPage) {
				activity.loadMoreView.setLoadLastPage();
			} else {
				activity.loadMoreView.setLoadFinish();
			}
		}

		@Override
		public void onError(String errorMsg, Throwable throwable, int errorPage) {
			activity.progressBar.setVisibility(View.GONE);
			// On failure the list keeps its current rows and only the footer changes, to its
			// no-network state.
			activity.loadMoreView.setNoNet();
		}
	}

	/** 手机订单的分页加载：地址和每页条数的参数名由调用方给，应答由 MyOrderParser 解析 */
	static class OrderPageLoader extends PageRequest<MyOrder> {

		/**
		 * The activity argument is not stored. Configuration goes through the setters below.
		 */
		OrderPageLoader(MyPhoneOrderActivity activity) {
		}

		void setUrl(String url) {
			setBaseUrl(url);
		}

		void setPageSizeKey(String key) {
			setPageSizeAttr(key);
		}

		void setCallback(OrderPageCallback callback) {
			setPageResponseListener(callback);
		}

		/** 从第一页重新拉取 */
		void load() {
			// Resetting to page one before reload makes each load start over, whatever page was
			// reached before.
			setCurrentPage(1);
			reload();
		}

		@Override
		protected List<MyOrder> parseData(String data) {
			return MyOrderParser.parseMyOrder(data);
		}
	}
}
