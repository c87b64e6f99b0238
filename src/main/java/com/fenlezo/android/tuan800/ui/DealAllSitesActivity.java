/*
 * Lists all sites grouped by the first letter of their pinyin, with a side letter bar for jumping
 * and a search box. loadData shows the sites saved in SiteTable; when the table is empty, it runs
 * LoadDataTask to fetch, parse and save them before upDateUI. getSiteList turns a site list into
 * sections headed by an uppercase letter, records each header's flat position in mAlphaArray and
 * refreshes the letter bar. The bar's listener scrolls to that position and shows the letter in an
 * overlay for one second. Search text goes to SiteTable.queryByLike on every change and on Enter,
 * and tapping a site opens the category screen for it.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.tuan800.base.BaseActivity;
import com.fenlezo.android.tuan800.base.LoadingDialog;
import com.fenlezo.android.tuan800.beans.Site;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.SiteParser;
import com.fenlezo.android.tuan800.tables.SiteTable;
import com.fenlezo.android.tuan800.ui.adapters.DealAllSiteAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.CityHeaderListView;
import com.fenlezo.android.tuan800.ui.extendsview.MyLetterListView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class DealAllSitesActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Only gates the debug method's console output.
	 */
	private boolean DEBUG = false;

	private BaseCustomTitleView mTitleView;
	private EditText mSearchView;
	private RefreshDataView mRefreshView;
	private CityHeaderListView mListView;

	private Context mContext;
	private TextView mOverlay;
	private DisplayOverlayThread mOverlayThread;
	private MyLetterListView mLetterView;
	private Handler mHandler;
	private DealAllSiteAdapter mAdapter;
	/**
	 * Maps each uppercase section letter to the flat row position of its header; getSiteList
	 * overwrites entries per letter and does not clear old ones.
	 */
	private Map<String, Integer> mAlphaArray;

	public static void invoke(Activity from) {
		Intent intent = new Intent(from, DealAllSitesActivity.class);
		from.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_deal_site_da_quan);
		mContext = this;
		initComponent();
		setListener();
		loadData();
	}

	private void debug(String msg) {
		if (DEBUG)
			System.out.println("{DealSiteSearch}---> " + msg);
	}

	private void initComponent() {
		mTitleView = (BaseCustomTitleView) findViewById(R.id.v_deal_site_daquan_title_id);
		mSearchView = (EditText) findViewById(R.id.et_deal_site_search);
		mOverlay = (TextView) findViewById(R.id.tv_overlay);
		mLetterView = (MyLetterListView) findViewById(R.id.v_letter_view);
		mRefreshView = (RefreshDataView) findViewById(R.id.v_refresh_data);
		mListView = (CityHeaderListView) findViewById(R.id.v_list_view);
		mAdapter = new DealAllSiteAdapter(mContext);
		mAlphaArray = new HashMap<String, Integer>();
		mHandler = new Handler();
		mOverlayThread = new DisplayOverlayThread();
	}

	private void setListener() {
		mTitleView.setTitle("团购站", false);
		mTitleView.setActionUpListener(this);
		mSearchView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = true;
				// Searches only on Enter key-up, so one press runs one query; other keys return
				// false and reach the EditText normally.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					searchKeyWords();
				} else {
					result = false;
				}
				return result;
			}
		});
		mSearchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit runs the SiteTable query again, so typing filters the list as it goes.
				searchKeyWords();
			}
		});
		mRefreshView.setRefreshDataListener(new RefreshDataView.ViewOnClickListener() {

			@Override
			public void noNetCallBack(View v) {
				loadData();
			}

			@Override
			public void noDataCallBack(View v) {
				loadData();
			}
		});

		mAdapter.setOnItemClickListener(new DealAllSiteAdapter.OnItemClickListener() {
			@Override
			public void onItemClickListener(Site dealSite) {
				CategorySlideDrawerActivity.invoke(mContext, AppConfig.SITE_CATEGORY, dealSite, false, 0);
			}

		});
		mLetterView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Letters that have no section in the list are ignored.
				if (mAlphaArray.get(s) != null) {
					int position = mAlphaArray.get(s);
					mListView.setSelection(position);
					mOverlay.setText(s);
					mOverlay.setVisibility(View.VISIBLE);
					// Removing the pending hide before posting it again keeps the overlay visible
					// until one second after the last letter touched.
					mHandler.removeCallbacks(mOverlayThread);
					mHandler.postDelayed(mOverlayThread, 1000);
				}
			}
		});
	}

	private void loadData() {
		mRefreshView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
		// Sites come from SiteTable when it has rows; the network is used only when the table is
		// empty.
		if (SiteTable.getInstance().getCount() <= 0) {
			new LoadDataTask(mContext).execute();
		} else
			upDateUI();
	}

	private void searchKeyWords() {
		String keyWord = mSearchView.getText().toString();
		List<Site> list = SiteTable.getInstance().queryByLike(keyWord);
		// A query with no matches leaves the previous list on screen.
		if (list != null && list.size() > 0) {
			mAdapter.setList(getSiteList(list));
			mAdapter.notifyDataSetChanged();
		}
	}

	private void hideSoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		switch (i) {
		case R.id.tv_title_back:
			finish();
			break;

		default:
			break;
		}

	}

	private void upDateUI() {
		mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
		// Rebuilds the sections from every saved site and binds the adapter again; getSiteList
		// also refreshes the letter bar.
		List<List<Object>> list = getSiteList(SiteTable.getInstance().getAllSite());
		mAdapter.setList(list);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取字母list和列表内容list,修改列表内容header list 格式相应变化
	 */
	private List<List<Object>> getSiteList(List<Site> list) {
		List<List<Object>> detailList = new ArrayList<List<Object>>();
		List<Object> insterList = new ArrayList<Object>();
		char tempLetter = ' ';
		int section = 0;
		int position = 0;
		StringBuilder sbAlpha = new StringBuilder();

		for (Site site : list) {
			// Sites must be sorted by pinyin so each first letter forms one run, and pinyin must
			// be non-empty for charAt(0). Example: pinyins "aa", "ab", "ba" give sections [A, aa,
			// ab] and [B, ba], with A at 0 and B at 3, since headers count as rows.
			char pinyin = site.getPinyin().charAt(0);
			if (tempLetter != pinyin) {
				tempLetter = pinyin;
				// A finished section is pushed only once a new letter starts; the last one is
				// added after the loop.
				if (section != 0) {
					sbAlpha.append(",");
					detailList.add(insterList);
				}
				sbAlpha.append(tempLetter);

				insterList = new ArrayList<Object>();
				insterList.add(String.valueOf(tempLetter).toUpperCase());
				mAlphaArray.put(String.valueOf(tempLetter).toUpperCase(), position);
				position++;
				section++;
			}
			insterList.add(site);
			position++;
		}
		detailList.add(insterList);
		upDateLetterView(sbAlpha.toString());
		return detailList;
	}

	private void upDateLetterView(String alphaList) {
		// Comma-joined first letters, such as "a,b", become the bar labels A and B.
		mLetterView.setContent(alphaList.toString().toUpperCase().split(","));
		mLetterView.invalidate();
	}

	/**
	 * Fetches all sites under a loading dialog with its loading and failure strings.
	 */
	class LoadDataTask extends LoadingDialog<Void, String> {

		public LoadDataTask(Context context) {
			super(context, R.string.app_deal_sites_loading, R.string.app_deal_sites_load_fail);
		}

		@Override
		public String doInBackground(Void... arg0) {
			String jsonStr = null;
			try {
				jsonStr = ServiceManager.getNetworkService().getSync(
						NetworkConfig.getNetConfig().GET_ALL_SITES_URL);
			} catch (Exception e) {
				// Network exceptions are logged, and a null result is passed on.
				e.printStackTrace();
			}
			return jsonStr;
		}

		@Override
		public void doStuffWithResult(String result) {
			// A parse failure comes back as null and shows the no-data view, like an empty list;
			// only a non-empty list is saved to SiteTable.
			List<Site> siteList = null;
			try {
				siteList = SiteParser.parserAllSite(result);
			} catch (Exception e) {
				// A parser exception shows the no-network view and skips saving.
				mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
				return;
			}
			if (siteList == null || siteList.size() <= 0) {
				mRefreshView.setStatus(RefreshDataView.CurStatus.NO_DATA_STATUS);
			} else {
				SiteTable.getInstance().save(siteList);
				upDateUI();
			}
		}

		@Override
		protected void failMsg() {
			mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
		}
	}

	/**
	 * Posted through mHandler, which was created on the UI thread, so hiding the overlay runs
	 * there.
	 */
	class DisplayOverlayThread implements Runnable {
		@Override
		public void run() {
			mOverlay.setVisibility(View.GONE);
		}
	}

}
