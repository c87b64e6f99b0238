/*
 * Holds the area and sort drop-downs that DealFilterBarView shows below its buttons. Opening the
 * area panel starts LoadTask, which parses the city's areas in the background the first time,
 * caches them in mAreaMap and fills the two-column list. Opening the sort panel rebuilds the sort
 * list. A left-column click changes only the pending area. A right-column click commits the
 * pending ids and reports them through FilterValueOnClickListener, and a sort click reports its
 * key and label the same way, so the listener must be set first.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.Area;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.AreasParser;
import com.fenlezo.android.tuan800.ui.adapters.AreaListLeftAdapter;
import com.fenlezo.android.tuan800.ui.adapters.AreaListRightAdapter;
import com.fenlezo.android.tuan800.ui.adapters.SortWayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 顶部分类、区域及排序标题的底部内容部分
 **/
public class DealFilterContentView extends RelativeLayout {
    // 区域及排序的视图
    private NavigationAreaListView mAreaView;
    private ListView mSortView;
    private AreaListRightAdapter mAreaRightAdapter;
    private AreaListLeftAdapter mAreaLeftAdapter;
    private SortWayAdapter mSortAdapter;
    /**
     * Sort keys, index-aligned with the labels in mSortTagList. generateSorts rebuilds both, so
     * one row index picks a label and its key.
     */
    private List<String> mCatSortList;
    private ArrayList<String> mSortTagList;
    //全部城市的地区列表
    private Map<Integer, ArrayList<Area>> mAreaMap;
    public final static int SHOP_FILTER_TYPE = 0;
    public final static int DEAL_FILTER_TYPE = 1;
    public final static int SEARCH_FILTER_TYPE = 2;
    public final static int NEAR_FILTER_TYPE = 3;
    /**
     * Committed area and sub-area ids, with temp copies that left-column clicks edit until a
     * right-column click commits them. -1 stands for the whole city and -1000 for the distance
     * case set by setDefaultArea.
     */
    private int mAreaId = -1;
    private int mSubAreaId = 0;
    private int mTempAreaId = -1;
    private int mTempSubAreaId = 0;
    /**
     * Holds DealFilterBarView's type codes, which the bar assigns. The initial SHOP_FILTER_TYPE is
     * 0, the same value as the bar's ALL_CATEGORY_TYPE.
     */
    public int mAreaType = SHOP_FILTER_TYPE;
    /**
     * Row index of the selected sort; the same option sits one row lower when 离我最近 is in the list.
     */
    private int mTempSortId = 0;
    private boolean isSiteArea; //是否为分店区域
    private boolean isShowNearestSort; //是否显示离我最近
    private boolean isShowNearestDistance = true;//默认显示2km
    private FilterValueOnClickListener listener;

    public DealFilterContentView(Context context) {
        super(context);
        init();
    }

    public DealFilterContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.include_deal_filter_content, this);
        mAreaView = (NavigationAreaListView) mView.findViewById(R.id.v_all_area);
        mSortView = (ListView) mView.findViewById(R.id.lv_all_sort);
        mAreaMap = new HashMap<Integer, ArrayList<Area>>();
        //排序
        mCatSortList = new ArrayList<String>();
        mSortTagList = new ArrayList<String>();

        setAreaAdapter();
        setSortAdapter();
    }

    private NavigationAreaListView getAreaView() {
        return mAreaView;
    }

    private ListView getSortView() {
        return mSortView;
    }

    public int getAreaViewHeight() {
        return mAreaView.getHeight();
    }

    public int getSortViewHeight() {
        return mSortView.getHeight();
    }

    public void setAreaId(int id, int subId) {
        // Sets both the pending and the committed ids, so the next opening of the area panel
        // highlights these ids.
        mTempAreaId = id;
        mTempSubAreaId = subId;
        mAreaId = mTempAreaId;
        mSubAreaId = mTempSubAreaId;

    }

    public void setTempSort(String name, int id) {

        // Only the index is kept; name is not used.
        mTempSortId = id;
    }

    public void setAreaViewVisibility(int visibility) {
        // The content view and the area list share one visibility. Each opening starts a new
        // LoadTask, which parses only for an uncached city but refills the columns every time.
        setVisibility(visibility);
        mAreaView.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            new LoadTask().execute();
        }
    }

    public void setSortViewVisibility(int visibility) {
        mSortView.setVisibility(visibility);
        setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // The list is rebuilt on each opening, so changes to isShowNearestSort apply the next
            // time it shows.
            updateSortValue();
        }
    }

    public void updateSortIdByArea(int tempAreaId) {
        // Keeps the selection on the same option when 离我最近 (row 1) appears or disappears. With it,
        // 销量最高 is row 2 and becomes 1 when tempAreaId is not -1. Without it, 销量最高 is row 1 and
        // becomes 2 when tempAreaId is -1. Row 0 never shifts.
        if (mSortTagList.contains("离我最近")) {
            if (mTempSortId>1&&tempAreaId != -1) {
                mTempSortId--;
            }
        }
        if (!mSortTagList.contains("离我最近") && mTempSortId > 0) {
            if (tempAreaId == -1) {
                mTempSortId++;
            }
        }
    }

    public void updateSortId() {
        // Example: without 离我最近, row 1 (销量最高) becomes 2; row 0 stays.
        if (!mSortTagList.contains("离我最近")&& mTempSortId > 0) {
            mTempSortId++;
        }
    }


    private void updateSortValue() {
        // generateSorts returns mSortTagList itself; the adapter gets that list and the saved
        // index.
        mSortAdapter.setList(generateSorts());
        mSortAdapter.setSelectedId(mTempSortId);
        mSortAdapter.notifyDataSetChanged();
    }

    //设置区域适配器
    public void setAreaAdapter() {
        mAreaLeftAdapter = new AreaListLeftAdapter(getContext());
        mAreaRightAdapter = new AreaListRightAdapter(getContext());
        mAreaView.setAdapters(mAreaLeftAdapter, mAreaRightAdapter);
        setAreaListener();
    }

    public void setDefaultArea(int type) {
        mAreaType = type;
        if (type == DealFilterBarView.NEAR_CATEGORY_TYPE) {
            // Distance case: area id -1000 with sub id 2. Every other type becomes the whole city
            // (-1, -1).
            setAreaId(-1000, 2);
        } else {
            setAreaId(-1, -1);
        }

    }

    private void setAreaListener() {
        mAreaView.setLeftListItemOnClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    Area mArea = mAreaLeftAdapter.getList().get(i);
                    // A left click only updates the pending area; nothing is reported until a
                    // right-column item is picked. Any failure, such as a stale index, is logged
                    // and the click is ignored.
                    mTempAreaId = mArea.getId();

                    mAreaLeftAdapter.setSelectArea(mArea.getId());
                    mAreaLeftAdapter.notifyDataSetChanged();
                    //区域更换，右侧默认全城
                    mTempSubAreaId = 0;
                    updateAreaRightAdapter(mArea, mTempSubAreaId);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });
        mAreaRightAdapter.setOnItemSelect(new AreaListRightAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int i) {
                try {
                    Area mArea = mAreaRightAdapter.getList().get(i);
                    if (mArea != null) {
                        // The right column commits and reports: callAreaBack copies the pending
                        // ids into the committed ones.
                        mTempSubAreaId = mArea.getId();
                        mAreaRightAdapter.setSelectArea(mTempSubAreaId);
                        mAreaRightAdapter.notifyDataSetChanged();
                        callAreaBack(mArea.getName());
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }

            }
        });
    }


    private void callAreaBack(String areaName) {
        // Example: pending area 12 with sub-area 34 named "X" reports (34, "X"). Pending area -1
        // reports (-1, "全" plus the city name) whatever was clicked. With sub id -1, the left
        // area's own id and name are reported if the cached list holds it.
        mAreaId = mTempAreaId;
        mSubAreaId = mTempSubAreaId;
        //默认城市
        int areaId = -1;
        String name = "全" + Settings.getCityName();
        if (mTempAreaId != -1) {
            Area mLeftArea=getAreaById(mAreaMap.get(Settings.getCityId()), mTempAreaId);
            if (mLeftArea != null) {
                name = mLeftArea.getName();
                areaId = mLeftArea.getId();
            }
            if(mTempSubAreaId!=-1){
                areaId=mTempSubAreaId;
                name=areaName;
            }
        }
        listener.onAreaSelectedListener(areaId, name);
    }

    private void setAreaView() {
        ArrayList<Area> mAreaList = mAreaMap.get(Settings.getCityId());
        // Stops early until LoadTask has cached the current city, leaving both columns as they
        // were.
        if (mAreaList == null) {
            return;
        }
        mAreaLeftAdapter.setSelectArea(mAreaId);
        mAreaLeftAdapter.setList(mAreaList);
        mAreaLeftAdapter.notifyDataSetChanged();
        Area mArea = null;
        // The right column defaults to the first entry in distance mode or when isSiteArea is set,
        // otherwise the second, so the list needs at least two entries here. A committed area id
        // replaces that default; if the id is missing, the right column keeps its old contents.
        if (mAreaType == DealFilterBarView.NEAR_CATEGORY_TYPE||isSiteArea) {
            mArea = mAreaList.get(0);
        } else {
            mArea = mAreaList.get(1);
        }
        if (mAreaId != -1) {
            mArea = getAreaById(mAreaList, mAreaId);
        }
        updateAreaRightAdapter(mArea, mSubAreaId);
    }

    private Area getAreaById(ArrayList<Area> mList, int id) {
        Area mArea = null;
        // Linear search that returns the first entry with the id, or null when none matches.
        for (Area area : mList) {
            if (area.getId() == id) {
                mArea = area;
                break;
            }
        }
        return mArea;
    }

    private void updateAreaRightAdapter(Area area, int selectId) {
        ArrayList<Area> mSubList;
        // Does nothing when the area or its sub-list is null, leaving the right column as it was.
        if (area != null) {
            mSubList = (ArrayList<Area>) area.getSubArea();
            if (mSubList != null) {
                mAreaRightAdapter.setSelectArea(selectId);
                mAreaRightAdapter.setList(mSubList);
                mAreaRightAdapter.notifyDataSetChanged();
            }
        }

    }


    //设置经典排序适配器
    public void setSortAdapter() {
        mSortAdapter = new SortWayAdapter(getContext());
        mSortView.setAdapter(mSortAdapter);
        setSortListener();
    }

    private void setSortListener() {
        mSortAdapter.setOnSortItemSelect(new SortWayAdapter.OnSortItemSelectListener() {
            @Override
            public void onItemSelect(int i) {
                try {
                    // One row index serves both lists: with 离我最近 shown, row 1 reports key
                    // "distance"; without it, row 1 reports "salesVolume". Errors are logged and
                    // the click is dropped.
                    mTempSortId = i;
                    mSortAdapter.setSelectedId(mTempSortId);
                    listener.onSortWaySelectedListener(mCatSortList.get(i), mSortAdapter.getList().get(i));
                } catch (Exception e) {
                    LogUtil.e(e);
                }

            }
        });
    }

    public void setSiteType(boolean isSiteCategory) {
        this.isSiteArea = isSiteCategory;
    }

    public void setNearestForSorts(boolean flag) {
        isShowNearestSort = flag;
    }

    public void setNearestForDistance(boolean flag) {
        isShowNearestDistance = flag;
    }

    public ArrayList<String> generateSorts() {
        // Both lists are cleared and refilled in the same order, with keys "", "distance" (only
        // when isShowNearestSort), "salesVolume", "price", "priced" matching the five or four
        // labels by index.
        mSortTagList.clear();
        mCatSortList.clear();
        //默认排序
        mSortTagList.add("默认排序");
        mCatSortList.add("");
        //离我最近
        if (isShowNearestSort) {
            mSortTagList.add("离我最近");
            mCatSortList.add("distance");
        }
        //由销量高到低
        mSortTagList.add("销量最高");
        //由价格从低到高
        mSortTagList.add("价格最低");
        //由价格从高到低
        mSortTagList.add("价格最高");

        mCatSortList.add("salesVolume");
        mCatSortList.add("price");
        mCatSortList.add("priced");
        return mSortTagList;
    }


    public void setFilterOnSelectedListener(FilterValueOnClickListener lis) {
        this.listener = lis;
    }

    public interface FilterValueOnClickListener {
        public void onAreaSelectedListener(int areaId, String areaName);

        public void onSortWaySelectedListener(String sortWayId, String sortWayName);

    }

    private final class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Only the first load of a city parses; later openings reuse the cached list even if
            // isShowNearestDistance has changed since.
            if (mAreaMap.get(Settings.getCityId()) == null) {
                ArrayList<Area> mList = (ArrayList<Area>) AreasParser.parserArea(Settings.getCityId());
                // With the nearest distance hidden, the first parsed entry is dropped before
                // caching, which changes the entries setAreaView picks by index.
                if (!isShowNearestDistance) {
                    mList.remove(0);
                }
                mAreaMap.put(Settings.getCityId(), mList);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after loading and fills the area columns from the cache.
            setAreaView();
        }
    }
}
