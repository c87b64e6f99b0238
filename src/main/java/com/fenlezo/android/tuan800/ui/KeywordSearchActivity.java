/*
 * Search screen with a text box, a search button and a panel of hot keywords fetched for the
 * current city. Typed text sent with the button or Enter opens the result screen with that
 * keyword; tapping a keyword chip does the same and logs an analytics event. HotKeywordsTask
 * downloads a JSON array of keywords off the UI thread, picks up to fifteen distinct ones at
 * random and shows them. Shaking the phone plays a sound and, one second later, fetches a new
 * random batch; the started flag ignores further shakes until then. The shake detector runs from
 * onResume to onStop.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseActivity;
import com.fenlezo.android.tuan800.media.SoundPlayer;
import com.fenlezo.android.tuan800.sensor.ShakeDetector;
import com.fenlezo.android.tuan800.sensor.ShakeListener;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.KeywordSearchView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class KeywordSearchActivity extends BaseActivity implements
		View.OnClickListener,ShakeListener {
	private Handler handler;
	/**
	 * Set by onShake and cleared by ShakeDelayedTask, so shakes during the one-second delay are
	 * ignored.
	 */
	boolean started = false;//标记是否已响应摇一摇
	boolean visible = false;//标记界面是否在栈顶
	private BaseCustomTitleView titleView;

	/**搜索框相关**/
	private EditText searchInput;
	private Button searchButton;
	LinearLayout keywordContainer;
	KeywordSearchView keywordView;
	private SoundPlayer soundPlayer;
	private ShakeDetector tracker;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layer_search);
		soundPlayer = new SoundPlayer();
		soundPlayer.init(this);
		// The id 100 given here is the same one onShake passes to play.
		soundPlayer.load(this, R.raw.shake_sound_male , 100);
		
		//handler,用于延迟执行
		handler = new Handler();
		
		//摇一摇监听实例
		tracker = new ShakeDetector(this);
		tracker.setListener(this);
		//initial views
		keywordContainer = (LinearLayout)findViewById(R.id.llayout_search_keywords);
		
		searchInput = (EditText) findViewById(R.id.edit_search_keyword);
		searchButton = (Button) findViewById(R.id.btn_search);

		titleView = (BaseCustomTitleView) findViewById(R.id.v_search_title);
		
		keywordView = new KeywordSearchView(this);
		// Chips reuse onClick, so any clicked view whose id is not the search button is treated as
		// a chip.
		keywordView.setOnChipClickListener(this);
		
		searchButton.setOnClickListener(this);
		
		searchInput.setOnKeyListener(new SearchKeyListener(this));
		
		setupTitle();
		
		keywordContainer.addView(keywordView);
		
		//获取热门搜索词
		new HotKeywordsTask(this).execute();
	}
	
	/**搜索按钮或热搜词被点击
	 */
	@Override
	public void onClick(View v) {
		//若点击热搜词,要统计
		switch(v.getId()){
			case R.id.btn_search:
				//搜索按钮被点击
				search();
				break;
			default: 
				//热搜词被点击
				Analytics.onEvent(this, "srh", new String[0]);
				// The cast relies on every non-button view sent here being a TextView, as the
				// chips from keywordView are.
				TextView key = (TextView) v;
				if(!StringUtil.isEmpty(key.getText().toString().trim())){
					//热搜词不为空
					Intent intent = new Intent(this, KeywordSearchResultActivity.class);
					intent.putExtra("keyword", key.getText().toString());
					startActivity(intent);
				}
				break;
		}
	}
	
	
	/**搜索词网络请求,获取所有的热搜词
	 * @return the hot keywords
	 */
	final String fetchHotKeywords(){
		String result=null;
		try {
			// Any exception, network or otherwise, is printed and leaves the result null, which
			// the task treats as no keywords.
			result = ServiceManager.getInstance().httpGet(
					new StringBuilder()
					.append("http://m.api.groupbuy.example/mobile_api/")
					.append("android/v2/hot_keywords?")
					.append("city_id=")
					.append(Settings.getCityId())
							.toString(
									));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**直接搜索
	 * 关键字是否为空校验 ,关键字有效则跳转到搜索结果页
	 */
	final void search(){
		String keyword = searchInput.getText().toString();
		//如果关键字为空,则提示
		if(StringUtil.isEmpty(keyword.trim())){
			Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
		}else{
			//关键字不为空,进入结果页
			Intent intent = new Intent(this, KeywordSearchResultActivity.class);
			intent.putExtra("keyword", keyword);
			
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before leaving so it does not stay open over the result
			// screen.
			imm.hideSoftInputFromWindow(
					searchInput.getWindowToken(),
					0);
			
			startActivity(intent);
		}
	}

	/**设置界面头部，取消搜索,（点击）
	 */
	private void setupTitle(){
		titleView.setTitle("搜索", false);
		titleView.setActionUpListener(new SearchBackListener(this));
	}
	
	private String pickRandomKeyword(String[] keywords){
		String rtn = "";
		if(keywords!=null && keywords.length>0 ){
			// Maps a random number in [0,1) to an index from 1 to length. For example, with 3
			// keywords and 0.3, 0.3*2+1=1.6 rounds to 2, giving keywords[1]. Rounding gives the
			// first and last entries half the chance of the others.
			int index = (int)Math.round(Math.random()*(keywords.length-1)+1);  
			rtn = keywords[index-1];
		}
		return rtn;
	}

	final int RETURN_WORDS = 15;
	/**
	 * Wants min(distinct count, 15) distinct keywords, and 0 for a null array.
	 */
	final String[] pickRandomKeywords(String[] keywords) {
		int size = RETURN_WORDS;
		if(keywords!=null){
			// Duplicates in the input count once, so the loop below only aims for as many picks as
			// can actually be distinct.
			int distinct = new HashSet<String>(Arrays.asList(keywords)).size();
			size = distinct<RETURN_WORDS?distinct:size;
		}else{
			// With a null array the do-while still runs once and adds the empty string that
			// pickRandomKeyword returns.
			size=0;
		}
		Set<String> uniqueKeywords = new HashSet<String>();
		// Draws with replacement until enough distinct words are collected, so the number of draws
		// is random and has no fixed bound. For example, 20 distinct words give a target of 15,
		// and 4 distinct words give a target of 4.
		do{
			String singleKeyword = pickRandomKeyword(keywords);
			uniqueKeywords.add(singleKeyword);
		}while (uniqueKeywords.size()<size);
		// HashSet order is unspecified, so the returned array is not in draw order.
		return uniqueKeywords.toArray(new String[uniqueKeywords.size()]);
	}

	@Override
	public void onShake() {
		if(!started){
			started = true;
			soundPlayer.play(100, 0);
			// The fetch waits one second so the sound can play before the panel changes.
			handler.postDelayed(new ShakeDelayedTask(this), 1000);
			Analytics.onEvent(this,"srs", new String[0]);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		tracker.start();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		visible = false;
		tracker.stop();
	}
	

	/** 后台取热搜词（JSON 字符串数组），取到后随机挑选显示 */
	static class HotKeywordsTask extends AsyncTask<Void, Void, String[]> {
		private final KeywordSearchActivity activity;

		HotKeywordsTask(KeywordSearchActivity activity) {
			this.activity = activity;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			String result = activity.fetchHotKeywords();
			if (StringUtil.isEmpty(result)) {
				return null;
			}
			try {
				JSONArray array = new JSONArray(result);
				String[] keywords = new String[array.length()];
				for (int i = 0; i < keywords.length; i++) {
					keywords[i] = array.getString(i);
				}
				// An empty array yields null, so pickRandomKeywords is never called here with zero
				// entries.
				return keywords.length == 0 ? null : activity.pickRandomKeywords(keywords);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String[] keywords) {
			// Null means the fetch or parse failed or the list was empty; the panel then keeps its
			// previous keywords.
			if (keywords != null) {
				activity.keywordView.setKeywords(keywords);
				// 新的热搜词点击后进结果页
				activity.keywordView.setOnChipClickListener(activity);
			}
		}
	}

	/** 标题栏返回 */
	static class SearchBackListener implements View.OnClickListener {
		private final KeywordSearchActivity activity;

		SearchBackListener(KeywordSearchActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 输入框里按回车：搜索 */
	static class SearchKeyListener implements View.OnKeyListener {
		private final KeywordSearchActivity activity;

		SearchKeyListener(KeywordSearchActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Keys other than Enter return false, so the EditText still handles normal typing.
			if (keyCode != KeyEvent.KEYCODE_ENTER) {
				return false;
			}
			// Both the down and up events of Enter are consumed, but only the up event searches,
			// so one press searches once.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				activity.search();
			}
			return true;
		}
	}

	/** 摇一摇的音效之后：换一批热搜词，再响应下一次摇动 */
	static class ShakeDelayedTask implements Runnable {
		private final KeywordSearchActivity activity;

		ShakeDelayedTask(KeywordSearchActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			new HotKeywordsTask(activity).execute();
			// The flag is cleared only after the new fetch has started, which lets the next shake
			// be handled.
			activity.started = false;
		}
	}
}
