/*
 * Shows a sectioned city picker: a located-city row, optional recently visited cities, popular
 * cities, then every city grouped by pinyin initial, plus a search mode that filters the full
 * list. onCreate builds the section lists and two index maps, then setCity either starts location
 * or reuses the cached address and rewrites the located-city slot. Picking a city saves it in
 * Settings, then returns to the home screen when opened from the guide, or sets a result and
 * finishes. Letter touches and header scrolling both show a letter overlay that a delayed runnable
 * hides after 1.5 seconds.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.City;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.listener.OnLocatedListener;
import com.fenlezo.android.tuan800.tables.CityTable;
import com.fenlezo.android.tuan800.task.LocatedTask;
import com.fenlezo.android.tuan800.ui.adapters.CityAdapter;
import com.fenlezo.android.tuan800.ui.adapters.CityListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.CityHeaderListView;
import com.fenlezo.android.tuan800.ui.extendsview.MyLetterListView;
import com.fenlezo.android.tuan800.ui.extendsview.SearchBoxView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @className SelectCityActivity.java
 * @description 选择城市
 */
public class SelectCityActivity extends BaseContainerActivity {
    // 定位
    private City mCity;
    private MyLetterListView mLetterListView;
    /**
     * Sections for the main list: each inner list starts with a header string followed by City
     * rows. Section 0 is the header plus the located-city placeholder at index 1, which the status
     * methods overwrite in place.
     */
    private List<List<Object>> mCityList;
    private CityListAdapter mCityAdapter;

    // 搜索
    private ListView mSearchList;
    private CityAdapter mSearchCityAdapter;
    /**
     * Current search matches shown in mSearchList; cleared and refilled on every text change.
     */
    private ArrayList<City> mSearchCityList;
    /**
     * Unfiltered copy of all cities that the search scans.
     */
    private ArrayList<City> mStoreList;
    private SearchBoxView mSearchEditView;
    private CityHeaderListView mCityListView;

    /**
     * Maps an index key ("*", "$", "#" or an uppercase pinyin initial) to the flat list position
     * of its header, where every header and every city counts as one row.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Reverse of alphaIndexer: flat position to key; only header positions have entries.
     */
    private HashMap<Integer, String> alphaString;
    private Handler handler;
    private OverlayThread overlayThread;

    private TextView mOverlay;
    private TextView mSearchText;
    private RelativeLayout mSelectLayout;
    private LinearLayout mSearchLayout;

    /** 注明该页面是否来自启动页 **/
    private boolean isFromGuide = false;

    /**
     * Name of the located city; getLastCity uses it to keep that city out of the recent section.
     */
    private String mLocationCity;

    /**
     * Placeholder names for the located-city slot; the list click handler ignores cities with any
     * of these names. LOCATION_ERROR and LOCATION_NET_ERROR hold the same text.
     */
    public static final String CITY_LOAD_FAILURE = "城市加载失败";
    public static final String LOCATION_ERROR = "定位失败";
    public static final String LOCATION_ING = "正在定位中...";
    public static final String LOCATION_NET_ERROR = "定位失败";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_select_city);
        isFromGuide = getIntent().getBooleanExtra("guide2city", false);
        mSearchEditView = (SearchBoxView) findViewById(R.id.edit_city_search);
        mCityListView = (CityHeaderListView) findViewById(R.id.v_city_list);
        mLetterListView = (MyLetterListView) findViewById(R.id.view_city_all_letter);
        mSearchLayout = (LinearLayout) findViewById(R.id.lin_select_search_city);
        mSelectLayout = (RelativeLayout) findViewById(R.id.rly_layer_select_city);
        mSearchText = (TextView) findViewById(R.id.tv_search_empty);
        mSearchList = (ListView) findViewById(R.id.lv_city_list);
        mOverlay = (TextView) findViewById(R.id.tv_city_all_overlay);
        // Must run before the adapter is bound and before setCity, because the status methods
        // write into mCityList.get(0).
        setCityList(); // 城市列表赋值
        mCityAdapter = new CityListAdapter(SelectCityActivity.this);
        mCityAdapter.setList(mCityList); // 城市数据适配
        mCityListView.setAdapter(mCityAdapter);

        // Created before setListener so the letter and header listeners can post the hide
        // runnable.
        handler = new Handler();
        overlayThread = new OverlayThread();

        mSearchCityAdapter = new CityAdapter(this);
        mSearchEditView.getSearchBtn().setText("取消");
        mSearchEditView.setEditHint("请输入城市关键字");
        // 刷新上次定位
        setCity();
        // Listeners go in last; mSearchCityList and mStoreList are already filled by setCityList.
        setListener();
    }

    /**
     * Without a cached address, locating starts only when the network is up; otherwise the slot
     * shows the network error. With a cached address, the slot is first set to failure and then
     * replaced by setCityMsg.
     */
    private void setCity() {
        if (TuanGouApplication.mMAddress == null) {
            if (NetStatusUtils.checkNetStatus(SelectCityActivity.this)) {
                LocatedTask.locating(new LocationListener());
            } else {
                noNetCityMsg();
            }
        } else {
            this.initCityMsg();
            setCityMsg(TuanGouApplication.mMAddress);
        }
    }

    private void setListener() {
        // 字母索引
        mLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

        // 刷新
        mCityAdapter.setRenovationOnclick(new CityListAdapter.RenovationOnclick() {

            @Override
            public void setOnclick() {
                // Shows the "locating" placeholder first; setCity then reuses a cached address
                // instead of locating again when one exists.
                loadCityMsg();
                setCity();
            }
        });

        // 搜索列表滚动
        mSearchList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动状态变化时隐藏软键盘
                CommonUtils.hideSoftInputMethod(SelectCityActivity.this, mSearchEditView.getSearchEdit());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });

        // 列表点击事件
        mCityAdapter.setCityOnclickListener(new CityListAdapter.GetCityOnclickListener() {

            @Override
            public void setOnclick(City city) {
                // Placeholder rows are not selectable.
                if (!city.getName().equals(LOCATION_NET_ERROR)
                        && !city.getName().equals(LOCATION_ERROR)
                        && !city.getName().equals(LOCATION_ING)
                        && !city.getName().equals(CITY_LOAD_FAILURE)) {
                    setSelectResult(city);
                    finish();
                }
            }
        });

        // 选择城市
        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Rows map by position into mSearchCityList; an exception from the lookup or
                    // from parsing the city id is printed and the selection is dropped.
                    City city = mSearchCityList.get(position);
                    setSelectResult(city);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 搜索事件
        mSearchEditView.setOnSearchListener(new SearchBoxView.OnSearchListener() {

            @Override
            public void onSearchBtnClick() {
                mSearchEditView.setSearchDate("");
            }

            @Override
            public boolean onEditorAction(TextView v, int actionId) {
                return false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing and rebinding first removes stale results before the new query is
                // applied.
                mSearchCityList.clear();
                setListAdapter();
                // Empty text brings back the sectioned list and hides search.
                if (s.length() <= 0) {
                    mSelectLayout.setVisibility(View.VISIBLE);
                    mSearchLayout.setVisibility(View.GONE);
                } else {
                    mSelectLayout.setVisibility(View.GONE);
                    mSearchLayout.setVisibility(View.VISIBLE);

                    // The query is lowercased; a city matches if its name contains the query or
                    // its pinyin starts with it, e.g. typing "Bei" checks for the pinyin prefix
                    // "bei".
                    String str = s.toString().toLowerCase();
                    for (City city : mStoreList) {
                        if (city.getName().contains(str) || city.getPinyin().startsWith(str)) {
                            mSearchCityList.add(city);
                        }
                    }
                    // The adapter is rebound only when there are matches; otherwise the
                    // empty-result text shows over the already cleared list.
                    if (mSearchCityList.size() > 0) {
                        mSearchText.setVisibility(View.GONE);
                        setListAdapter();
                    } else {
                        mSearchText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mCityListView.setOnScrollHeaderBar(new CityHeaderListView.OnScrollHeaderBar() {

            @Override
            public void setOnScrollHeader(int i) {
                CommonUtils.hideSoftInputMethod(SelectCityActivity.this,
                        mSearchEditView.getSearchEdit());
                // alphaString only has entries at header positions, so the overlay appears only
                // when a section header reaches the top.
                if (!StringUtil.isEmpty(alphaString.get(i))) {
                    mOverlay.setText(alphaString.get(i));
                    mOverlay.setVisibility(View.VISIBLE);
                    // Removing the pending runnable before reposting restarts the 1.5 second
                    // timer, so rapid changes keep the overlay visible.
                    handler.removeCallbacks(overlayThread);
                    handler.postDelayed(overlayThread, 1500);
                }
            }
        });
    }

    /**
     * Receives two callbacks: the raw fix, then the geocoded address.
     */
    class LocationListener extends OnLocatedListener {
        private Location location;

        @Override
        protected void onLocated(Location location) {
            // Kept so onGeocoded can pass the fix along with its address. A null fix counts as
            // failure. A null address is shown as failure too.
            this.location = location;
            if (location == null) {
                initCityMsg();
            }
        }

        @Override
        protected void onGeocoded(MAddress address) {
            if (address != null) {
                setCityMsg(address);
                // Passes the fix stored in onLocated together with its address.
                TuanGouApplication.clearLocatedTimer(location, address);
            } else {
                initCityMsg();
            }
        }
    }

    /** 设置城市列表信息 **/
    private void setCityList() {
        // Rebuilds every section and both index maps. The counter advances once per header and
        // once per city, so stored positions match setSelection. Example: "*" at 0, located city
        // at 1; with two recent cities "$" is 2 and they sit at 3 and 4; "#" is then 5 and popular
        // cities start at 6.
        mCityList = new ArrayList<List<Object>>();
        // 搜索
        List<City> list = CityTable.getInstance().getAllCities();
        mSearchCityList = new ArrayList<City>(list);
        mStoreList = new ArrayList<City>(list);
        // 列表
        List<City> popular = CityTable.getInstance().getPopularCity();

        alphaIndexer = new HashMap<String, Integer>();
        alphaString = new HashMap<Integer, String>();
        int index = 0;
        char z = ' ';
        List<Object> ll = new ArrayList<Object>();
        ll.add("定位城市");

        alphaIndexer.put("*", index);
        alphaString.put(index, "*");
        index++;

        // An existing mCity is kept, so a rebuild from setCityMsg carries the located city into
        // the new list.
        if (mCity == null) {
            mCity = new City();
            mCity.setName(LOCATION_ING);
        }
        ll.add(mCity);
        index++;
        mCityList.add(ll);

        // Recent cities get a section only if at least one remains after filtering.
        List<City> last = getLastCity();
        if (last.size() > 0) {
            ll = new ArrayList<Object>();
            ll.add("最近访问");
            alphaIndexer.put("$", index);
            alphaString.put(index, "$");
            index++;
            for (City city : last) {
                ll.add(city);
                index++;
            }
            mCityList.add(ll);
        }

        ll = new ArrayList<Object>();
        ll.add("热门城市");
        alphaIndexer.put("#", index);
        alphaString.put(index, "#");
        index++;
        for (City city : popular) {
            ll.add(city);
            index++;
        }
        mCityList.add(ll);

        ll = new ArrayList<Object>();
        // Consecutive cities with the same pinyin initial share a section. When the initial
        // changes, the section in progress is added and a new one starts with the uppercase letter
        // as its header. A letter that reappears later starts another section, and its index entry
        // then points there.
        for (City city : list) {
            char cityPinyinFirstLetter = city.getPinyin().charAt(0);
            if (cityPinyinFirstLetter != z) {
                alphaIndexer.put(String.valueOf(cityPinyinFirstLetter).toUpperCase(), index);
                alphaString.put(index, String.valueOf(cityPinyinFirstLetter).toUpperCase());
                mCityList.add(ll);
                ll = new ArrayList<Object>();
                ll.add(String.valueOf(cityPinyinFirstLetter).toUpperCase());
                z = cityPinyinFirstLetter;
                index++;
            }
            ll.add(city);
            index++;
        }
        // Adds the last section, which the loop never adds itself.
        mCityList.add(ll);
    }

    /** 前往主页面 **/
    private void goMainActivity() {
        Intent inter = new Intent(SelectCityActivity.this, HomeActivity.class);
        startActivity(inter);
        finish();
    }

    @Override
    public void onBackPressed() {
        // When opened from the guide, back opens the home screen instead of returning to the
        // previous screen.
        if (isFromGuide) {
            goMainActivity();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 设置选择城市后的处理事件
     * 
     * @param city
     */
    private void setSelectResult(City city) {
        // 重新刷新主页
        if (isFromGuide) {
            goMainActivity();
        } else {
            // 刷新列表
            if (Integer.parseInt(city.getId()) != Settings.getCityId()) {
                CommonUtils.sendBroadreceiver("action_change_city_load");
            }
            setResult(AppConfig.SELECT_CITY_RESULT, null);
            finish();
        }
        // Runs in both branches; the finish calls above do not stop this method.
        Settings.saveCity(Integer.parseInt(city.id), city.name);
    }

    /** 设置搜索列表适配器 **/
    private void setListAdapter() {
        // The list and adapter are rebound on each call.
        mSearchCityAdapter.setList(mSearchCityList);
        mSearchList.setAdapter(mSearchCityAdapter);
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters with no section in this list are ignored.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                mCityListView.setSelection(position);
                mOverlay.setText(s);
                mOverlay.setVisibility(View.VISIBLE);
                handler.removeCallbacks(overlayThread);
                // 延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }
    }

    private class OverlayThread implements Runnable {

        public void run() {
            mOverlay.setVisibility(View.GONE);
        }
    }

    /** 定位城市显示为定位失败 **/
    private void initCityMsg() {
        // A new City object replaces slot 1 of section 0 and the adapter is refreshed;
        // noNetCityMsg and loadCityMsg do the same with their own placeholder names.
        mCity = new City();
        mCity.setName(LOCATION_ERROR);
        mCityList.get(0).set(1, mCity);
        mCityAdapter.setList(mCityList);
        this.mCityAdapter.notifyDataSetChanged();
    }

    private void noNetCityMsg() {
        mCity = new City();
        mCity.setName(LOCATION_NET_ERROR);
        mCityList.get(0).set(1, mCity);
        mCityAdapter.setList(mCityList);
        this.mCityAdapter.notifyDataSetChanged();
    }

    private void loadCityMsg() {
        mCity = new City();
        mCity.setName(LOCATION_ING);
        mCityList.get(0).set(1, mCity);
        mCityAdapter.setList(mCityList);
        this.mCityAdapter.notifyDataSetChanged();
    }

    /**
     * An empty locality shows the location error; a locality not found in CityTable shows the load
     * failure.
     */
    private void setCityMsg(MAddress address) {
        if (!StringUtil.isEmpty(address.locality)) {
            mCity = CityTable.getInstance().getCityByName(address.locality);
        } else {
            mCity = new City();
            mCity.setName(LOCATION_ERROR);
        }
        if (mCity == null) {
            mCity = new City();
            mCity.setName(CITY_LOAD_FAILURE);
        }
        mCityList.get(0).set(1, mCity);
        // Recorded before the rebuild so getLastCity leaves the located city out of the recent
        // section.
        mLocationCity = mCity.getName();
        // The rebuild creates a new mCityList, so the set on the old list above is carried over
        // only through mCity.
        setCityList();
        mCityAdapter.setList(mCityList);
        this.mCityAdapter.notifyDataSetChanged();
    }

    /**
     * The preference holds comma-separated city names; names unknown to CityTable or equal to the
     * located city are skipped, and the stored order is kept.
     */
    private List<City> getLastCity() {
        List<City> res = new ArrayList<City>();
        String str = PreferencesUtils.getString("last_city_name");
        if (!StringUtil.isEmpty(str)) {
            String[] arrStr = str.split(",");
            for (String tempStr : arrStr) {
                City city = CityTable.getInstance().getCityByName(tempStr);
                if (city != null
                        && (StringUtil.isEmpty(mLocationCity) || !mLocationCity.equals(tempStr))) {
                    res.add(city);
                }
            }
        }
        return res;
    }
}
