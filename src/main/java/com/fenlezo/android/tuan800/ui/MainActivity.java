/*
 * Hosts four tab activities in a TabHost and switches them from a RadioGroup, whose checked button
 * sets both the shown tab and the nav icons. onNewIntent maps a "tab" extra to the same tab and
 * button pair. A sliding panel shows a banner that was cached earlier: its JSON is read from
 * preferences and shown only while the current time lies between its effective and expiration
 * times, and a two-second timer then closes it through a main-thread Handler. A one-shot timer
 * fetches a fresh banner one minute after creation and stores its JSON and image for later reads
 * by setBigBannerStatus or showOrHideBigBanner. onCreate also starts an update check whose
 * negative choice finishes every stacked activity.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseTabActivity;
import com.fenlezo.android.tuan800.beans.HotAction;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.HotActionParser;
import com.fenlezo.android.tuan800.tables.ImageTable;
import com.fenlezo.android.tuan800.ui.extendsview.SlidingPanel;
import com.fenlezo.android.tuan800.ui.model.NewDealNotice;
import com.fenlezo.android.tuan800.ui.model.UpdateOperate;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主Activity<br/>
 * 主要完成将App核心功能（首页、分类、订单、更多）嵌入到本Activity中，是App的主框架 <br/>
 * 该Activity还负责激活统计、首页大图展示及自动更新检查 <br/>
 */
public class MainActivity extends BaseTabActivity implements RadioGroup.OnCheckedChangeListener,View.OnTouchListener{
	
    // 在同一程序中需要唯一
	public final static String TAB_HOME = "tab_home";// 首页Tab页面id
	public final static String TAB_DEAL = "tab_all_city_deal";// 特卖Tab页面id
	public final static String TAB_ORDER = "tab_order";// 订单Tab页面id
	public final static String TAB_MORE = "tab_more";// 更多Tab页面id
	/**
	 * Preferences key under which BigBannerTask writes the raw banner JSON and getStoreHotAction
	 * reads it back, so both sides must keep using this same key.
	 */
	private static final String BIG_BANNER_DATA_KEY = "big_banner_data_key" ; 
	
	private Activity mContext;

	private TabHost mHost;// 模拟Group（NewCategory、Order、More）对象
	private RadioGroup mTabGroup;
	
	private Intent mHomeIntent;// 首页意图
	private Intent mCategoryIntent;// 分类意图
	private Intent mOrderIntent;// 订单意图
	private Intent mMoreIntent;// 更多意图
	
	private View mExpandHandle;
	private ImageView mAdvertisementImage ; 
	private SlidingPanel mSlidingPanel ; 
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layer_main);
		mContext = this;
		Settings.addActivityToStack(this);
		// 初始化UI
		mHost =getTabHost();
		mSlidingPanel = (SlidingPanel)findViewById(R.id.v_sliding_panel) ;
		mAdvertisementImage = (ImageView)findViewById(R.id.img_big_advertisement) ;
		
        mExpandHandle = findViewById(R.id.v_expand_handle);
        // Touches on this handle are forwarded to the sliding panel's own touch listener, so
        // dragging the handle drives the panel.
        mExpandHandle.setOnTouchListener(mSlidingPanel.getTouchListener());
        
		mTabGroup = (RadioGroup) findViewById(R.id.rg_tab_group);
		mTabGroup.setOnCheckedChangeListener(this);
		
		// 首页
		mHomeIntent = new Intent(this, HomeActivity.class);
		mHost.addTab(mHost.newTabSpec(TAB_HOME).setIndicator(getString(R.string.app_tab_home)).setContent(mHomeIntent));
		// 分类
		mCategoryIntent = new Intent(this, AllCityDealActivity.class);
		mHost.addTab(mHost.newTabSpec(TAB_DEAL).setIndicator(getString(R.string.app_tab_category)).setContent(mCategoryIntent));
		// 订单
		mOrderIntent = new Intent(this, MyActivity.class);
		// Only the order and more tabs get the "tab_tag" extra set to true; the home and category
		// intents carry no extras.
		mOrderIntent.putExtra("tab_tag", true);
		mHost.addTab(mHost.newTabSpec(TAB_ORDER).setIndicator(getString(R.string.app_tab_order)).setContent(mOrderIntent));
		// 更多
		mMoreIntent = new Intent(this, MoreActivity.class);
		mMoreIntent.putExtra("tab_tag", true);
		mHost.addTab(mHost.newTabSpec(TAB_MORE).setIndicator(getString(R.string.app_tab_more)).setContent(mMoreIntent));
		
		// The order matters: the fetch is only scheduled here, setBigBannerStatus shows whatever
		// banner is already stored, and autoClosePanel then closes a panel that setBigBannerStatus
		// may have just opened.
		loadBigBannerDelay();
		setBigBannerStatus() ; 
		autoClosePanel() ; 
		
		checkUpdate();// 检查更新
		// The notice reads the composite data that CompositeTask stored.
		new NewDealNotice(this).showTitleNew(Preferences.getInstance().get("composite_tag"));
	}

	@Override
	public void onResume() {
		super.onResume();
		discoverIsActive();// 统计有效激活
		// mMustClose is set when the banner is clicked, so returning from the banner target closes
		// the panel without animation. Nothing shown resets it to false, so each later resume
		// closes the panel too.
		if(mMustClose)
		{
			mSlidingPanel.close(false) ; 
		}
	}
	
	@Override
	public void onDestroy() {
		// Cancels the one-minute fetch if it has not run yet. Only that timer is held in a field.
		if (mFetchBigBannerTimer != null) {
			mFetchBigBannerTimer.cancel();
		}
		super.onDestroy();
	}
	
	/**
     * 根据传入的tab切换到对应页面
     */
    @Override
   	protected void onNewIntent(Intent intent) {
   		super.onNewIntent(intent);
   		if(intent!=null)
   		{
   			// A null or empty extra leaves the current tab unchanged, and an unknown value falls
   			// back to home. Calling check on the group fires onCheckedChanged, which sets the tab
   			// again and updates the icons and the banner panel.
   			String tab = intent.getStringExtra("tab");
   			if(!StringUtil.isEmpty(tab))
   			{
   				if(tab.equals(TAB_DEAL))
   				{
   					mHost.setCurrentTabByTag(tab);
   					mTabGroup.check(R.id.btn_tab_category) ; 
   				}else if(tab.equals(TAB_ORDER))
   				{
   					mHost.setCurrentTabByTag(tab);
   					mTabGroup.check(R.id.btn_tag_order);
   				}else if(tab.equals(TAB_MORE))
   				{
   					mHost.setCurrentTabByTag(tab);
   					mTabGroup.check(R.id.btn_tab_more);
   				}else
   				{
   					mHost.setCurrentTabByTag(TAB_HOME);
   					mTabGroup.check(R.id.btn_Tab_home);
   				}
   			}
   		}
   	}
    
	/**
	 * description: 查询表明返回真正意义激活，默认激活不作为统计 
	 */
	private void discoverIsActive()
	{
		//栈顶为本Activity时统计返回事件
		ActivityManager  mActivityManager = (ActivityManager) this.getSystemService( ACTIVITY_SERVICE ); 
		// Only the first entry is examined, so the "back" event is logged when the top activity of
		// that task is this class, as on a return to it.
		List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(10) ; 
		String className = getClass().getName() ; 
		if( list.size() > 0 )
		{
			ActivityManager.RunningTaskInfo mRunningTask = list.get( 0 ); 	
			if( mRunningTask.topActivity.getClassName().equals(className))
			{
				Analytics.onEvent(mContext, "back");
			}
		}
	}
	
	// Tab页面切换事件监听
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
		// Icons are updated before the tab switch. Selecting category or order also logs an
		// analytics event inside changeNavIcon. The banner panel is hidden on every tab but home,
		// where it reappears only if the stored banner is still valid.
		changeNavIcon(radioGroup) ;
        switch (checkId) {
            case R.id.btn_Tab_home:
                mHost.setCurrentTabByTag(TAB_HOME);
                showOrHideBigBanner() ; 
                break;
            case R.id.btn_tab_category:
            	mHost.setCurrentTabByTag(TAB_DEAL);
            	mSlidingPanel.setVisibility(View.GONE) ; 
                break;
            case R.id.btn_tag_order:
            	mHost.setCurrentTabByTag(TAB_ORDER);
            	mSlidingPanel.setVisibility(View.GONE) ; 
                break;
            case R.id.btn_tab_more:
            	mHost.setCurrentTabByTag(TAB_MORE);
            	mSlidingPanel.setVisibility(View.GONE) ; 
                break;
        }
    }
	
	/**
	 * 进入该页面
	 * @param context
	 * @param tab 本地已经注册的Tab页面id
	 */
	public static void invoke(Context context , String tab)
	{
		// Only onNewIntent reads this "tab" extra. onCreate ignores it, so a newly created
		// instance starts on home, the first tab added.
		Intent intent = new Intent(context,MainActivity.class) ;
		intent.putExtra("tab", tab)  ; 
		context.startActivity(intent);
	}

	    
	/**
	 * description: 改变选中项icon及其颜色
	 */
	private void changeNavIcon(RadioGroup rg) {
		// Every child of the group is cast to RadioButton, so the group must hold nothing else.
		// Each button gets its selected (_s) or default (_d) drawable on top.
		int count = rg.getChildCount();
		
		for (int i = 0; i < count; i++) {
			
		    RadioButton btn = (RadioButton) rg.getChildAt(i);
			
		    if (btn.isChecked()) {
				// 选中状态图片
				if (btn.getId() == R.id.btn_Tab_home) {
					btn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.app_nav_home_s, 0, 0);
				} else if (btn.getId() == R.id.btn_tab_category) {
					btn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.app_nav_category_s,	0, 0);
					Analytics.onEvent(this, "bc");
				} else if (btn.getId() == R.id.btn_tag_order) {
					btn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.app_nav_order_s, 0, 0);
					Analytics.onEvent(this, "bmy");
				} else if (btn.getId() == R.id.btn_tab_more) {
					btn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.app_nav_more_s, 0, 0);
				}
			} else {
				// 没有选中状态图片
				if (btn.getId() == R.id.btn_Tab_home) {
					btn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.app_nav_home_d, 0, 0);
				} else if (btn.getId() == R.id.btn_tab_category) {
					btn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.app_nav_category_d, 0, 0);
				} else if (btn.getId() == R.id.btn_tag_order) {
					btn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.app_nav_order_d, 0, 0);
				} else if (btn.getId() == R.id.btn_tab_more) {
					btn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.app_nav_more_d, 0, 0);
				}
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Hides the touched view and returns true, so the event is consumed and goes no further.
		view.setVisibility(View.GONE);
		
		return true;
	}
	
	private void checkUpdate(){
		// The negative-button callback finishes this activity and then every activity registered
		// through Settings.addActivityToStack, ending the app.
		UpdateOperate updateOperate = new UpdateOperate(this,false);
		updateOperate.setGetNegative(new UpdateOperate.GetNegativeOnClick() {
			
			@Override
			public void onclick() {
				finish();
				Settings.destroyActivities() ; 
			}
		});
		updateOperate.checkUpdate();
	}
	
	private Timer mFetchBigBannerTimer;

	private void loadBigBannerDelay()
	{
		mFetchBigBannerTimer = new Timer() ; 
		// 1 * 60 * 1000 = 60000 ms, a single run one minute after onCreate, with no repeat.
		int delay = 1*60*1000 ; 
		mFetchBigBannerTimer.schedule(new BigBannerTask(), delay);
	}
	
	/**
	 * <p>Description: 异步获取大的Banner<p>
	 */
	private class BigBannerTask extends TimerTask
	{
		@Override
		public void run() {
			try {
				
				StringBuilder url = new StringBuilder() ; 
				// Parameters are appended starting with '&', so the configured base URL must
				// already contain a query part.
				url.append(NetworkConfig.getNetConfig().BIG_BANNER_URL) ; 
				url.append("&platform=android") ; 
				url.append("&cityid="+Settings.getCityId()) ; 
				url.append("&partner="+Config.PARTNER_ID) ; 
				String bigBannerData = ServiceManager.getNetworkService().getSync(url.toString()) ; 
				
				//save json
				PreferencesUtils.putString(BIG_BANNER_DATA_KEY, bigBannerData);
				HotAction action = HotActionParser.parserObject(bigBannerData) ; 
				if(action != null)
				{
					// Caches the image so that ImageTable.setImageView can display it on a later
					// banner check.
					ImageTable.getInstance().saveImage(action.getImageUrl()) ; 
				}
                
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	//点击大图后返回时强制关闭面板
	private boolean mMustClose = false ; 
	private class BigBannerClickListener implements View.OnClickListener
	{
		//当前要展示的Action 
		private HotAction mAction = null ; 
		
		public BigBannerClickListener(HotAction action) {
			mAction = action ; 
		}
		
		@Override
		public void onClick(View v) {
			//强制关闭
			mMustClose = true ; 
			// With no action the click opens sign-in. Otherwise the shot tag selects the target: 1
			// opens a web page with title and URL, 2 a deal detail with the tag value as dealId, 3
			// a topic, and 4 or any other value sign-in.
			if(mAction == null)
			{
				Intent intent = new Intent() ; 
				intent.setClass(mContext, SignActivity.class) ; 
				startActivity(intent);
			}else
			{
				Intent intent = new Intent() ; 
				switch (mAction.getShotTag()) {
					case 1:// 网页
						intent.setClass(mContext, AdvertisementWebViewActivity.class) ; 
						intent.putExtra("title", mAction.getTitle()) ; 
						intent.putExtra("url", mAction.getTagValue()) ; 
						startActivity(intent);
						break;
					case 2:// 团购详情
						intent.setClass(mContext, DealDetailActivity.class) ; 
						intent.putExtra("dealId",mAction.getTagValue()) ; 
						startActivity(intent);
						break;
					case 3:// 专题
						intent.setClass(mContext, TopicDetailActivity.class) ; 
						intent.putExtra("topic",mAction.getTopic()) ; 
						startActivity(intent);
						break ; 
					case 4:// 签到
						intent.setClass(mContext, SignActivity.class) ; 
						startActivity(intent);
						break ; 
					default:
						intent.setClass(mContext, SignActivity.class) ; 
						startActivity(intent);
						break;
				}
			}
		}
		
	}
	
	/**
	 * 判断启动\进入页时是有展示首页大图
	 */
	private void setBigBannerStatus()
	{
		//首次启动程序
		if(PreferencesUtils.getBoolean("first_in"))
		{
			 // On a first launch the panel is hidden and no panel listener is attached.
			 mSlidingPanel.setVisibility(View.GONE) ; 
		}else
		{
			HotAction action = getStoreHotAction() ; 
			
			if(isValidHotAction(action))
			{
				mSlidingPanel.setVisibility(View.VISIBLE) ; 
				mSlidingPanel.open(false); 
				//加载图片
				if(!ImageTable.getInstance().setImageView(mAdvertisementImage, action.getImageUrl()))
				{
					mAdvertisementImage.setImageResource(R.drawable.app_launch) ; 
				}
				mAdvertisementImage.setOnClickListener(new BigBannerClickListener(action));
			}else
			{
				mSlidingPanel.setVisibility(View.GONE) ; 
			}
			
			mSlidingPanel.setOnPanelListener(new SlidingPanel.OnPanelListener() {
				
				@Override
				public void onPanelOpened(SlidingPanel panel) {
					// Logs "lb" each time the panel opens, including opens by dragging the handle.
					Analytics.onEvent(mContext, "lb");
				}
				
				@Override
				public void onPanelClosed(SlidingPanel panel) {
				}
			});
			
		}
	}
	
	/**
	 * Created on the main thread at field initialisation, so handleMessage runs on the UI thread
	 * even though the message comes from a timer thread. It closes the panel with animation, and
	 * only if it is still open.
	 */
	private Handler closePanelHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mSlidingPanel.isOpen())
			{
				mSlidingPanel.close(true) ; 
			}
		}
	};
	
	
	/**
	 * description: 获取本地保存的大图banner
	 */
	private HotAction getStoreHotAction(){
		String jsonData = PreferencesUtils.getString(BIG_BANNER_DATA_KEY);
		HotAction action = HotActionParser.parserObject(jsonData);
		
		return action;
	}
	
	private boolean isValidHotAction(HotAction action){
		// Valid means parsed, non-null, and with the current time strictly inside the window that
		// compareTime checks.
		if (action != null && compareTime(action.getEffectiveTime(), action.getExpirationTime())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * description: 显示或隐藏图片
	 */
	private void showOrHideBigBanner(){
		HotAction action = getStoreHotAction();
		if (isValidHotAction(action)) {
			mSlidingPanel.setVisibility(View.VISIBLE);
		} else {
			mSlidingPanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 2秒后自动关闭
	 */
	private void autoClosePanel()
	{
		// This local variable shadows the field of the same name, so onDestroy cancels only the
		// fetch timer and not this 2000 ms one-shot.
		Timer mFetchBigBannerTimer = new Timer() ; 
		mFetchBigBannerTimer.schedule(new TimerTask()
		{
			@Override
			public void run() {
				closePanelHandler.sendEmptyMessage(0);
			}
		}, 2000);
	}
	
	/**
	 * description: 时间验证，当前时间在生效与失效时间之间返回true
	 */
	private boolean compareTime(String timeA,String timeB){
		
		Date dBly = null;
    	Date dAdy = null;
		Date currentTime = null;
		
		try {
			// A 'T' between date and time is replaced by a space before CommonUtils.formatDate
			// parses the string. For a banner effective at 10:00 and expiring at 12:00, a current
			// time of 11:00 gives true, while exactly 10:00 gives false because after() is strict.
			// A null time string throws a NullPointerException, which this method does not catch.
			dBly = CommonUtils.formatDate(timeA.replace("T", " "));
			dAdy = CommonUtils.formatDate(timeB.replace("T", " "));
			currentTime = new Date();
		
			if (currentTime.after(dBly) && currentTime.before(dAdy)){
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	
}
