/*
 * Drives a two-level category drawer: the left list shows top-level categories from CategoryTable
 * plus a synthetic hot entry (1000) and all entry (-1), and the right list shows the children of
 * the highlighted entry. Browsing in the drawer changes only the tentative ids
 * mTempTagId/mTempSubTagId. callCategoryBack copies them into the confirmed mTagId/mSubTagId,
 * reports the choice to the activity's mCategoryFragment and toggles the drawer. The hot entry's
 * children come from a JSON list cached in preferences and refetched over the network when the
 * stored day differs from today.
 */
package com.fenlezo.android.tuan800.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.Category;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.tables.CategoryTable;
import com.fenlezo.android.tuan800.ui.CategorySlideDrawerActivity;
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

/**
 * 类的作用：分类筛选菜单的侧边栏
 */
public class CategoryMenuFragment extends Fragment {
	/**
	 * mSubLv holds the parent list bound to mLeftAdapter; mChildLv holds the child list bound to
	 * mRightAdapter.
	 */
	private ListView mSubLv;
	private ListView mChildLv;

	private CategoryLeftListAdapter mLeftAdapter;
	private CategoryRightListAdapter mRightAdapter;
	private CategorySlideDrawerActivity mActivity;

	/**
	 * Confirmed selection; 1000 means the hot entry and -1 the all entry, so the drawer opens on
	 * hot.
	 */
	private int mTagId = 1000;
	private int mSubTagId = 0;

	/**
	 * Tentative selection while browsing, copied to the confirmed pair only by callCategoryBack or
	 * setCategoryId.
	 */
	private int mTempTagId = 1000;
	private int mTempSubTagId = 0;
	/**
	 * Hot children parsed from JSON, reused until emptied or replaced by a fetch.
	 */
	private ArrayList<Category> mHotSubList;
	private ArrayList<Category> mParentCategoryList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a CategorySlideDrawerActivity, or this cast throws ClassCastException.
		mActivity = (CategorySlideDrawerActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.include_sliding_category, null);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the adapters from initView exist before lists are filled or
		// listeners attached.
		setCategoryValue();
		setListener();
	}

	private void initView(View rootView) {
		mSubLv = (ListView) rootView.findViewById(R.id.lv_sub_list_view);
		mChildLv = (ListView) rootView.findViewById(R.id.lv_child_list_view);

		mLeftAdapter = new CategoryLeftListAdapter(getActivity());
		mRightAdapter = new CategoryRightListAdapter(getActivity());
		// Both icon maps are keyed by the category id as a string, such as "17".
		mLeftAdapter.setCategoryPicMap(getCategoryNorPicMap(), getCategorySelPicMap());
		mSubLv.setAdapter(mLeftAdapter);
		mChildLv.setAdapter(mRightAdapter);
	}

	private void setListener() {
		mSubLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Category category = mLeftAdapter.getList().get(position);
					mTempTagId = category.getId();
					// A new parent starts with no child chosen; 0 keeps the right list without a
					// highlighted child.
					mTempSubTagId = 0;
					mLeftAdapter.setIndex(mTempTagId);
					mLeftAdapter.notifyDataSetChanged();
					if (!mLeftAdapter.hasChildren(category)) {
						// A parent without children is committed at once with sub id -1, except
						// hot, which waits for a pick in the right list.
						mTempSubTagId = -1;
						if (mTempTagId != 1000)
							callCategoryBack();
					}
					updateCatRightAdapter(mTempTagId, mTempSubTagId);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		});

		mRightAdapter.setOnItemSelect(new CategoryRightListAdapter.OnItemSelectListener() {
			@Override
			public void onItemSelect(int position) {
				try {
					Category category = mRightAdapter.getList().get(position);
					if (category != null) {
						mTempSubTagId = category.getId();
						mRightAdapter.setIndex(mTempSubTagId);
						mRightAdapter.notifyDataSetChanged();
						// Picking any child, including the synthetic -1 entry, commits and closes
						// the drawer.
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
			// The left list is built only once; later calls just re-highlight and rebuild the
			// right list.
			if (mParentCategoryList == null || mParentCategoryList.size() == 0) {
				mParentCategoryList = (ArrayList<Category>) CategoryTable.getInstance().getCategoryByParentId(0);
				// Both inserts go to index 0, so the final order is hot, all, then the table's
				// top-level categories.
				mParentCategoryList.add(0, getDefaultCategory("全部", -1));
				mParentCategoryList.add(0, getDefaultCategory("热门", 1000));
				mLeftAdapter.setList(mParentCategoryList);
			}
			// Discards unconfirmed browsing by resetting the tentative pair to the confirmed one.
			mTempTagId = mTagId;
			mTempSubTagId = mSubTagId;
			mLeftAdapter.setIndex(mTagId);
			mLeftAdapter.notifyDataSetChanged();
			updateCatRightAdapter(mTagId, mSubTagId);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public void setCategory(int tagId, int subTagId) {
		LogUtil.d("----------tagId----" + tagId + "-------subTagId-----" + subTagId);
		try {
			String name = "";
			if (tagId == -1) {
				name = "全部";
			} else {
				// A tagId of 0 means subTagId is the top-level id, so its name is looked up
				// instead.
				name = CategoryTable.getInstance().getCategoryById(tagId == 0 ? subTagId : tagId).getName();
			}
			setCategoryId(tagId, subTagId);
			// The icon is looked up after setCategoryId has remapped mTagId; ids outside the icon
			// map give null.
			mActivity.mCategoryFragment.setFilterBarCategoryStatus(name, getBarCategoryPicMap().get(mTagId + ""));
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 未确认的选择与上次确认的不同时，恢复上次确认的分类
	 */
	public void remeberLast() {
		if (mTagId != mTempTagId || mSubTagId != mTempSubTagId)
			setCategoryId(mTagId, mSubTagId);
	}

	/**
	 * 刷新ui的数量
	 */
	public void refreshCategoryCount(Map rightHash) {
		// The same count map feeds both adapters, and the left adapter also gets the current hot
		// list.
		mRightAdapter.setCategoryNum(rightHash);
		mRightAdapter.notifyDataSetChanged();
		mLeftAdapter.setCategoryNum(rightHash);
		mLeftAdapter.setHotCategoryList(mHotSubList);
		mLeftAdapter.notifyDataSetChanged();
	}

	/**
	 * tagId 为 0 时，subTagId 作为一级分类使用
	 */
	public void setCategoryId(int tagId, int subTagId) {
		if (tagId == 0) {
			mTempTagId = subTagId;
			mTempSubTagId = 0;

			// Example: (0, 17) stores tag 17 with sub 0, the same as choosing category 17 with no
			// child.
			mTagId = subTagId;
			mSubTagId = 0;
		} else {
			mTempTagId = tagId;
			mTempSubTagId = subTagId;

			mTagId = tagId;
			mSubTagId = subTagId;
		}
		setCategoryValue();
	}

	/**
	 * 移除 id 为 4 和 46 的分类
	 */
	private void modifyCates(ArrayList<Category> cats) {
		for (Iterator<Category> it = cats.iterator(); it.hasNext();) {
			Category cat = it.next();
			if (cat.getId() == 4 || cat.getId() == 46) {
				it.remove();
			}
		}
	}

	private void updateCatRightAdapter(int tagId, int subTagId) {

		ArrayList<Category> childList = new ArrayList<Category>();

		CategoryTable table = CategoryTable.getInstance();
		if (tagId == 1000) {
			setHotSubList(subTagId);
		} else {
			// Category 4 never shows its children; only the synthetic entry is listed for it.
			if (tagId != 4 && table.getCategoryByParentId(tagId) != null)
				childList = (ArrayList<Category>) table.getCategoryByParentId(tagId);

			// The synthetic first child has id -1; for the all entry it is labelled "全部分类" and no
			// table lookup happens.
			Category child = getDefaultCategory(tagId == -1 ? "全部分类" : "全部"
					+ table.getCategoryById(tagId).getName(), -1);
			childList.add(0, child);
			mRightAdapter.setList(childList);
			// subTagId 0 matches no child, so nothing is highlighted until a child is chosen.
			mRightAdapter.setIndex(subTagId);
			mRightAdapter.setParentId(tagId);
			mRightAdapter.notifyDataSetChanged();
		}
	}

	private void callCategoryBack() {

		mTagId = mTempTagId;
		mSubTagId = mTempSubTagId;

		String name = "";
		int id = 0;

		if (mTagId == -1) {
			name = "全部";
		} else if (mTagId == 1000) {
			// For hot, the reported id is the chosen hot child and its name comes from
			// mHotSubList.
			id = mSubTagId;
			name = getHotSubName(mSubTagId);
		} else {
			name = CategoryTable.getInstance().getCategoryById(mTagId).getName();
			// A sub id of -1 means the parent itself was chosen, so the parent's name and id
			// stand.
			if (mTempSubTagId != -1) {
				id = mTempSubTagId;
				name = CategoryTable.getInstance().getCategoryById(mTempSubTagId).getName();
			}
		}
		// An unset id falls back to the parent: tag 5 with sub -1 reports id 5; all reports -1.
		id = (id == 0 ? mTagId : id);
		mActivity.mCategoryFragment.loadCategory(name, mTagId, id, getBarCategoryPicMap().get(mTagId + ""));
		// Closes the drawer after the choice is passed on.
		mActivity.toggle();
	}

	private String getHotSubName(int subTagId) {
		for (Category category : mHotSubList) {
			if (category.getId() == subTagId)
				return category.getName();
		}
		// An id not in the hot list yields an empty name.
		return "";
	}

	private Category getDefaultCategory(String name, int id) {
		Category category = new Category();
		category.setId(id);
		category.setName(name);
		return category;
	}

	private void setHotSubList(int subTagId) {
		String lastHotDate = PreferencesUtils.getString("hot_category_day");
		String currentHotDate = DateUtils.getYearConcatDay();
		// The hot list is refetched at most once per day, keyed by the stored day string.
		if (!lastHotDate.equals(currentHotDate)) {
			getHotSubListNet(subTagId);
		} else {
			// Same day: reuse the in-memory list, else parse the cached JSON, else fetch.
			if (mHotSubList == null || mHotSubList.size() == 0) {
				String result = PreferencesUtils.getString("search_key");
				if (TextUtils.isEmpty(result) ) {
					getHotSubListNet(subTagId);
					// Returns without touching the adapter; the network callback fills the right
					// list later.
					return;
				}else{
					mHotSubList = parseData(result);
				}
			}
			mRightAdapter.setList(mHotSubList);
			mRightAdapter.setParentId(1000);
			mRightAdapter.setIndex(subTagId);
			mRightAdapter.notifyDataSetChanged();
		}
	}

	private void getHotSubListNet(final int subTagId) {
		ServiceManager.getNetworkService().get(NetworkConfig.getNetConfig().GET_HOT_CATEGORY, new NetworkService.ICallback() {
			@Override
			public void onResponse(int status, String result) {
				// A good reply replaces the cached JSON and stamps today so later calls skip the
				// fetch.
				if (status == 200 && !StringUtils.isEmpty(result)) {
					PreferencesUtils.putString("search_key", result);
					PreferencesUtils.putString("hot_category_day", DateUtils.getYearConcatDay());
					mHotSubList = parseData(result);
					refreshHotRightList(subTagId);
				} else {
					// On failure the cached JSON is used if present; otherwise the right list is
					// left unchanged.
					String json = PreferencesUtils.getString("search_key");
					if (!TextUtils.isEmpty(json)) {
						mHotSubList = parseData(json);
						refreshHotRightList(subTagId);
					}
				}
			}
		}, new Object[0]);
	}

	private void refreshHotRightList(int subTagId) {
		// The response arrives later, so the right list is replaced only if the hot entry is still
		// selected.
		if (mTempTagId == 1000) {
			mRightAdapter.setList(mHotSubList);
			mRightAdapter.setIndex(subTagId);
			mRightAdapter.setParentId(mTempTagId);
			mRightAdapter.notifyDataSetChanged();
		}
	}

	private ArrayList<Category> parseData(String result) {
		ArrayList<Category> list = new ArrayList<>();
		try {
			JSONObject obj = new JSONObject(result);
			JSONArray array = obj.getJSONArray("objects");
			int len = array.length();
			for (int i = 0; i < len; i++) {
				Category category = new Category();
				JSONObject categoryObj = array.getJSONObject(i);
				// optInt and optString give 0 and "" for missing fields instead of throwing.
				category.setId(categoryObj.optInt("category_id"));
				category.setName(categoryObj.optString("name"));
				category.setParentId(categoryObj.optInt("parent_id"));
				list.add(category);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		// On a parse error the entries read so far are returned, so bad JSON can yield an empty
		// list.
		return list;
	}

	/**
	 * FilterBar上面的分类图标
	 */
	private Map<String, Integer> getBarCategoryPicMap() {
		// A new map is built on each call; keys match the ids used by mTagId, including 1000 and
		// -1.
		Map<String, Integer> mMap = new HashMap<String, Integer>();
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
	 * 正常每个分类选项的图标
	 */
	private Map<String, Integer> getCategoryNorPicMap() {
		Map<String, Integer> mMap = new HashMap<String, Integer>();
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
	 * 选中每个分类选项的图标
	 */
	private Map<String, Integer> getCategorySelPicMap() {
		Map<String, Integer> mMap = new HashMap<String, Integer>();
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
}
