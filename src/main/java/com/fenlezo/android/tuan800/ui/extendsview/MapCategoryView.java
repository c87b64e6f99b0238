/*
 * A two-pane category picker. The left list holds top-level categories from CategoryTable plus two
 * synthetic entries, id 1000 for hot and id -1 for all, and the right list shows the children of
 * the left selection. Selection is tracked twice: mTempTagId/mTempSubTagId follow what the user is
 * browsing, while mTagId/mSubTagId hold the committed choice. callCategoryBack copies the browsing
 * pair into the committed pair and then fires LoadCategory. Hot sub-categories come from a network
 * request whose JSON is cached in preferences for the day. setLoadCategory must be called before a
 * choice is committed, since callCategoryBack calls the listener without a null check.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.Category;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.tables.CategoryTable;
import com.fenlezo.android.tuan800.ui.adapters.CategoryLeftListAdapter;
import com.fenlezo.android.tuan800.ui.adapters.CategoryRightListAdapter;
import com.fenlezo.android.tuan800.utils.DateUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapCategoryView extends LinearLayout{
	private ListView mSubLv;  
	private CategoryLeftListAdapter mLeftAdapter;
	private CategoryRightListAdapter mRightAdapter;
	private ArrayList<Category> mParentCategoryList;
	private ListView mChildLv;
	/**
	 * Hot sub-categories parsed from the network or from cached JSON. This is null until first
	 * loaded, and it is also handed to the left adapter in refreshCategoryCount.
	 */
	private ArrayList<Category> mHotSubList;
	/**
	 * Width forced on every measure pass; it is fixed once in init from the screen width.
	 */
	private int mWidth;
	private Context mContext;
	private LoadCategory mLoadCategory;
	private Activity mActivity;
	/**
	 * Committed selection, reported through LoadCategory. It starts on the hot entry (1000) with
	 * sub id 0.
	 */
	private int mTagId=1000;
	private int mSubTagId=0;
	/**
	 * Browsing selection, changed by taps and copied into the committed pair only when a choice is
	 * finished in callCategoryBack.
	 */
	private int mTempTagId=1000;
	private int mTempSubTagId=0;
	public MapCategoryView(Context context,AttributeSet attr) {
		super(context,attr);
		mContext = context;
		init();
	}

	public MapCategoryView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * Inflates the layout into this view and wires both adapters. The icon maps are given to the
	 * left adapter before it is set on its list. setCategoryValue then builds the left list and
	 * selects the default hot entry.
	 */
	public void init() {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.include_sliding_category, this);
		mSubLv = (ListView) view.findViewById(R.id.lv_sub_list_view);
		mChildLv = (ListView) view.findViewById(R.id.lv_child_list_view);
		mLeftAdapter = new CategoryLeftListAdapter(mContext);
		mRightAdapter = new CategoryRightListAdapter(mContext);
		mLeftAdapter.setCategoryPicMap(getCategoryNorPicMap(),getCategorySelPicMap());

		mSubLv.setAdapter(mLeftAdapter);
		mChildLv.setAdapter(mRightAdapter);
		mWidth = getViewWidth();
		setCategoryValue();
		setListener();
	}

	private int getViewWidth() {
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		// Integer math gives six sevenths of the screen width, e.g. 1080 px gives 6480 / 7 = 925.
		return screenWidth * 6 / 7;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Keeps the height measured by the parent class but replaces the width with mWidth,
		// whatever width spec the parent passed.
		setMeasuredDimension(mWidth, getMeasuredHeight());
	}

	private void setListener() {
		mSubLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Tapping a left item only changes the browsing pair. The sub id resets to 0,
					// so no child is highlighted in the new right list.
					Category cat = mLeftAdapter.getList().get(position);
					mTempTagId = cat.getId();
					mTempSubTagId = 0;
					/**
					 * 设置选中的TAG
					 * */
					mLeftAdapter.setIndex(mTempTagId);
					mLeftAdapter.notifyDataSetChanged();
					// A parent without children is chosen at once with sub id -1, so
					// callCategoryBack reports the parent itself. The hot entry is left out
					// because its right list is filled by setHotSubList.
					if (!mLeftAdapter.hasChildren(cat)) {
						mTempSubTagId = -1;
						if(mTempTagId!=1000){
							callCategoryBack();}
					}
					// The right list is refreshed in every case, including right after a childless
					// parent is committed.
					updateCatRightAdapter(mTempTagId, mTempSubTagId);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		});

		// Picking a right item commits the browsing pair, with that item's id as the sub id; the
		// header entry gives -1.
		mRightAdapter.setOnItemSelect(new CategoryRightListAdapter.OnItemSelectListener() {
			@Override
			public void onItemSelect(int position) {
				try {
					Category cat = mRightAdapter.getList().get(
							position);
					if (cat != null) {
						mTempSubTagId = cat.getId();
						mRightAdapter.setIndex(mTempSubTagId);
						mRightAdapter.notifyDataSetChanged();
						callCategoryBack();

					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		});
	}

	private void setCategoryValue() {
		try {
			// The left list is built only once, and later calls only reapply the selection. Both
			// synthetic entries are inserted at index 0 in turn, so hot ends up first and all
			// second.
			if (mParentCategoryList == null || mParentCategoryList.size() == 0) {
				mParentCategoryList = (ArrayList<Category>) CategoryTable
							.getInstance().getCategoryByParentId(0);
				mParentCategoryList.add(0, getDefaultCategory("全部", -1));
				mParentCategoryList.add(0, getDefaultCategory("热门", 1000));
				mLeftAdapter.setList(mParentCategoryList);
			}
			mTempTagId = mTagId;
			mTempSubTagId= mSubTagId;
			mLeftAdapter.setIndex(mTagId);
			mLeftAdapter.notifyDataSetChanged();
			updateCatRightAdapter(mTagId, mSubTagId);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	
	/**
	 * Sets the selection from outside and reports title and bar icon to setTag rather than
	 * LoadCategory. The icon is looked up after setCategoryId, so for tagId 0 it is keyed by
	 * subTagId. If the id has no bar icon, unboxing the missing map value throws; the exception is
	 * logged and setTag is skipped.
	 */
	public void setCategory(int tagId, int subTagId, SetTag setTag) {
		LogUtil.d("----------tagId----"+tagId+"-------subTagId-----" + subTagId);
		String title = "";
		try {
			if (tagId == -1) {
				title = "全部";
			}else{
				title = CategoryTable.getInstance().getCategoryById(subTagId)
						.getName();
			}
			setCategoryId(tagId, subTagId);
			setTag.setTag(title,getBarCategoryPicMap().get(mTagId+""));
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	
	/**
	 * Pushes per-category counts to both adapters. The left adapter also receives the current hot
	 * list, which may still be null if no hot data has loaded.
	 */
	public void refreshCategoryCount(Map map) {
		mRightAdapter.setCategoryNum(map);
		mRightAdapter.notifyDataSetChanged();
		mLeftAdapter.setCategoryNum(map);
		mLeftAdapter.setHotCategoryList(mHotSubList);
		mLeftAdapter.notifyDataSetChanged();
	}

	
	/**
	 * A tagId of 0 means subTagId is itself a parent id: (0, 5) selects parent 5 with no child,
	 * while (3, 5) selects child 5 under parent 3. Both pairs are set so the browsing and
	 * committed state agree before the lists refresh.
	 */
	public  void  setCategoryId(int tagId,int subTagId){
		if(tagId==0){
			mTempTagId=subTagId;
			mTempSubTagId = 0;
			mTagId=subTagId;
			mSubTagId=0;
		}else{
			mTempTagId=tagId;
			mTempSubTagId = subTagId;
			mTagId=tagId;
			mSubTagId=subTagId;
		}
		setCategoryValue();
	}
	
	/**
	 * Removes in place every category whose id is 4 or 46. It removes through the iterator, which
	 * avoids a ConcurrentModificationException during the loop.
	 */
	private void modifyCates(ArrayList<Category> mCategories) {
		Iterator<Category> cats = mCategories.iterator();
		while (cats.hasNext()) {
			Category category = cats.next();
			if (category.getId() == 4 || category.getId() == 46) {
				cats.remove();
			}
		}

	}

	/**
	 * For the hot entry, setHotSubList fills the right list, possibly later from the network.
	 * Otherwise the list holds the children of tagId from CategoryTable, none for tagId 4, under a
	 * synthetic header with id -1. The header is titled 全部分类 for the all entry, or 全部 plus the
	 * parent's name.
	 */
	private void updateCatRightAdapter(final int tagId, int subTagId) {
		ArrayList<Category> categories = new ArrayList<Category>();
		CategoryTable ct = CategoryTable.getInstance();
		if (tagId == 1000) {
			setHotSubList(subTagId);
		} else {
			if (tagId == 4) {
			} else if (ct.getCategoryByParentId(tagId) != null) {
				// When getCategoryByParentId returns null, the list stays empty and only the
				// header is shown.
				categories = (ArrayList<Category>) ct
						.getCategoryByParentId(tagId);
			}
			Category category = getDefaultCategory(
					tagId == -1 ? "全部分类" : "全部" + ct.getCategoryById(tagId).getName(),
					-1);
			// The header's id -1 matches the sub id used when a parent is committed without a
			// child, so setIndex(-1) highlights it.
			categories.add(0, category);
			mRightAdapter.setList(categories);
			mRightAdapter.setIndex(subTagId);
			mRightAdapter.setParentId(tagId);
			mRightAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Commits the browsing pair and reports title, parent id, effective category id and bar icon.
	 * Under hot, the id is the hot sub id. Under a normal parent it is the child id, falling back
	 * to the parent id when the sub id is -1 or 0. Parent 5 with sub -1 reports 5 and the parent's
	 * name; with sub 8 it reports 8 and the child's name. For the all entry, the id becomes -1.
	 */
	private void callCategoryBack(){
		String title = "";
		mTagId=mTempTagId;
		mSubTagId=mTempSubTagId;
		int categoryId=0;
		if (mTagId== -1) {
			title="全部";
		}else if(mTagId==1000){
			categoryId=mSubTagId;
			title=getHotSubName(mSubTagId);
		}else{
			title=CategoryTable.getInstance().getCategoryById(mTagId).getName();
			if(mTempSubTagId!=-1){
				categoryId=mTempSubTagId;
				title=CategoryTable.getInstance().getCategoryById(mTempSubTagId).getName();
			}
		}
		if(categoryId==0){
			categoryId=mTagId;
		}
		mLoadCategory.loadCategory(title, mTagId,categoryId, getBarCategoryPicMap().get(mTagId+""));
	}
	
	/**
	 * Linear search of the hot list by id; it returns an empty string when no entry matches.
	 */
	private String getHotSubName(int subTagId){
		for(Category category:mHotSubList){
			if(category.getId()==subTagId){
				return category.getName();
			}
		}
		return "";
	}
	
	/**
	 * Builds a placeholder with only id and name set, used for the synthetic list entries.
	 */
	private Category getDefaultCategory(String categoryName, int id){
		Category cat=new Category();
		cat.setId(id);
		cat.setName(categoryName);
		return cat;
	}

	/**
	 * The cached hot list is used only when the stored day stamp equals today's. Otherwise, or
	 * when no cached JSON exists, it is fetched from the network. A list already in memory is
	 * reused without being parsed again.
	 */
	private void setHotSubList(int subTagId){
		if(!PreferencesUtils.getString("hot_category_day").equals(DateUtils.getYearConcatDay())){
			getHotSubListNet(subTagId);	
		}else{
			
			if(mHotSubList==null||mHotSubList.size()==0){
				String hotKeyAll=PreferencesUtils.getString("search_key");
				if(TextUtils.isEmpty(hotKeyAll)){
					getHotSubListNet(subTagId);	
					return;
				}
				mHotSubList=parseData(hotKeyAll);
			}
				
			mRightAdapter.setList(mHotSubList);
			mRightAdapter.setParentId(1000);
			mRightAdapter.setIndex(subTagId);
			mRightAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Asynchronous fetch. On HTTP 200 with a body, the JSON and today's stamp are stored so later
	 * calls that day skip the network. On failure, JSON stored on an earlier day is used if
	 * present; if none exists, nothing is shown.
	 */
	private void getHotSubListNet(final int subTagId){
		ServiceManager.getNetworkService().get(NetworkConfig.getNetConfig().GET_HOT_CATEGORY, new NetworkService.ICallback() {
			@Override
			public void onResponse(int statusCode, String jsonData) {
				if(statusCode == 200 && !StringUtils.isEmpty(jsonData)){
					PreferencesUtils.putString("search_key", jsonData);  
					PreferencesUtils.putString("hot_category_day", DateUtils.getYearConcatDay());
					mHotSubList=parseData(jsonData);
					refreshHotRightList(subTagId);
				}else{
					String hotKeyAll=PreferencesUtils.getString("search_key");
					if(!TextUtils.isEmpty(hotKeyAll)){
						mHotSubList=parseData(hotKeyAll);
						refreshHotRightList(subTagId);
					}	
				}
			}
		});
	}
	
	private void refreshHotRightList(int subTagId){
		// The reply is async, so the right list is replaced only while hot is still the parent
		// being browsed.
		if(mTempTagId==1000){
			mRightAdapter.setList(mHotSubList);
			mRightAdapter.setIndex(subTagId);
			mRightAdapter.setParentId(mTempTagId);
			mRightAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Maps category_id, name and parent_id of each item in "objects" onto a Category; optInt and
	 * optString give 0 or "" for missing fields. On a parse error the items read so far are
	 * returned, so the result is never null but may be empty.
	 */
	private ArrayList<Category> parseData(String data){
		 ArrayList<Category> hotRightList=new ArrayList<Category>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray rmhotArray=jsonObject.getJSONArray("objects");
			int size=rmhotArray.length();
			
			for (int i = 0; i < size; i++) {
				Category category=new Category();
			    JSONObject obj =rmhotArray.getJSONObject(i);
			    category.setId(obj.optInt("category_id"));
			    category.setName(obj.optString("name"));
			    category.setParentId(obj.optInt("parent_id"));
			    hotRightList.add(category);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return hotRightList;
	}
	
	
	/**
	 * Bar icons keyed by parent id as a string, matching the lookups by mTagId+"". A new map is
	 * built on every call.
	 */
	private Map<String, Integer> getBarCategoryPicMap(){
		Map<String, Integer> mMap=new HashMap<String, Integer>();
		mMap.put("1000", R.drawable.ic_category_hot);
		mMap.put("-1", R.drawable.ic_category_all);
		mMap.put("1", R.drawable.ic_category_food);
		mMap.put("2", R.drawable.ic_category_life);
		mMap.put("3", R.drawable.ic_category_entertainment);
		mMap.put("4", R.drawable.ic_category_shopping);
		mMap.put("17", R.drawable.ic_category_cinema);
		mMap.put("26", R.drawable.ic_category_liren);
		mMap.put("46", R.drawable.ic_category_travel);
		mMap.put("47", R.drawable.ic_category_hotel);
		return mMap;
	}
	

	/**
	 * Unselected left-list icons, with the same keys as the bar map.
	 */
	private Map<String, Integer> getCategoryNorPicMap(){
		Map<String, Integer> mMap=new HashMap<String, Integer>();
		mMap.put("1000", R.drawable.ic_category_hot_nor);
		mMap.put("-1", R.drawable.ic_category_all_nor);
		mMap.put("1", R.drawable.ic_category_food_nor);
		mMap.put("2", R.drawable.ic_category_life_nor);
		mMap.put("3", R.drawable.ic_category_entertainment_nor);
		mMap.put("4", R.drawable.ic_category_shopping_nor);
		mMap.put("17", R.drawable.ic_category_cinema_nor);
		mMap.put("26", R.drawable.ic_category_liren_nor);
		mMap.put("46", R.drawable.ic_category_travel_nor);
		mMap.put("47", R.drawable.ic_category_hotel_nor);
		return mMap;
	}

	/**
	 * Selected-state left-list icons, with the same keys as the bar map.
	 */
	private Map<String, Integer> getCategorySelPicMap(){
		Map<String, Integer> mMap=new HashMap<String, Integer>();
		mMap.put("1000", R.drawable.ic_category_hot_sel);
		mMap.put("-1", R.drawable.ic_category_all_sel);
		mMap.put("1", R.drawable.ic_category_food_sel);
		mMap.put("2", R.drawable.ic_category_life_sel);
		mMap.put("3", R.drawable.ic_category_entertainment_sel);
		mMap.put("4", R.drawable.ic_category_shopping_sel);
		mMap.put("17", R.drawable.ic_category_cinema_sel);
		mMap.put("26", R.drawable.ic_category_liren_sel);
		mMap.put("46", R.drawable.ic_category_travel_sel);
		mMap.put("47", R.drawable.ic_category_hotel_sel);
		return mMap;
	}
	
	/**
	 * Receives the title and icon when the selection is set from code through setCategory.
	 */
	public interface SetTag {
		public void setTag(String value,int resId);
	}
	
	/**
	 * Receives the title, parent id, effective category id and icon whenever the user commits a
	 * choice.
	 */
	public interface LoadCategory {
		public void loadCategory(String value,int tagId,int subTagId,int resId);
	}

	public void setLoadCategory(LoadCategory mLoadCategory) {
		this.mLoadCategory = mLoadCategory;
	}
}
