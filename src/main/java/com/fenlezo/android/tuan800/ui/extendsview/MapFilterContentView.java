/*
 * Shows a list of six fixed distance choices, from 0.5 km to 10 km, and reports the one the user
 * picks. generateSorts rebuilds two parallel lists, the label strings shown by the adapter and the
 * matching numeric distances, so index i in one always pairs with index i in the other.
 * setTempSort chooses the starting index from a distance string, and setDistanceViewVisibility
 * pushes the labels and that index into the adapter each time the view is shown. A tap stores the
 * new index and passes both the number and its label to the registered listener.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.ui.adapters.SortWayAdapter;

import java.util.ArrayList;
import java.util.List;

public class MapFilterContentView extends RelativeLayout {

    private ListView mDistanceView;

    private SortWayAdapter mSortAdapter;

    private FilterValueOnClickListener listener;

    /**
     * Numeric distances in kilometres, index-aligned with mDistanceTagList and filled only by
     * generateSorts.
     */
    private List<Double> mCatDistanceList;

    private ArrayList<String> mDistanceTagList;

    /**
     * Index of the selected distance, shared by setTempSort, the tap handler and updateSortValue;
     * it starts at 0, the 0.5 km entry.
     */
    private int  mTempDistanceId = 0;

    public MapFilterContentView(Context context) {
        super(context);
        init();
    }

    public MapFilterContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout and returns this view, so findViewById
        // searches the newly inflated children.
        mDistanceView = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.include_map_filter_content, this).findViewById(R.id.lv_all_sort);

        mCatDistanceList = new ArrayList<Double>();
        mDistanceTagList = new ArrayList<String>();

        setSortAdapter();
    }

    private ListView getSortView() {
        return mDistanceView;
    }

    public void setDistanceViewVisibility(int visibility) {
        mDistanceView.setVisibility(visibility);
        setVisibility(visibility);
        // Only showing refreshes the list, so the adapter picks up any index set by setTempSort
        // since the last show.
        if (visibility == VISIBLE) {
            updateSortValue();
        }
    }

    public int getSortViewHeight() {
        return mDistanceView.getHeight();
    }

    /**
     * 设置排序暂时位置
     * 
     * @param defaultDistance
     */

    public void setTempSort(String defaultDistance) {
        // Throws NumberFormatException for a string that is not a plain number, such as "2km"; "2"
        // parses to 2.0.
        double distance = Double.valueOf(defaultDistance);
        // The lists are rebuilt first so the loop below has the six values to compare against.
        generateSorts();
        for (int i = 0; i < 6; i++) {
            // The Double is unboxed, so this is a numeric compare: "3" matches index 3. With no
            // match, the earlier index is kept.
            if (mCatDistanceList.get(i) == distance) {
                mTempDistanceId = i;
                break;
            }
        }
    }

    private void updateSortValue() {
        mSortAdapter.setList(generateSorts());
        mSortAdapter.setSelectedId(mTempDistanceId);
        mSortAdapter.notifyDataSetChanged();
    }

    public void setSortAdapter() {
        mSortAdapter = new SortWayAdapter(getContext());
        mDistanceView.setAdapter(mSortAdapter);
        setSortListener();
    }

    private void setSortListener() {
        mSortAdapter.setOnSortItemSelect(new SortWayAdapter.OnSortItemSelectListener() {

            public void onItemSelect(int position) {
                try {
                    mTempDistanceId = position;
                    mSortAdapter.setSelectedId(mTempDistanceId);
                    // Any exception here, including one from an unset listener, is logged and
                    // swallowed; the selected index has already been updated by then.
                    listener.onSortWaySelectedListener(mCatDistanceList.get(position), mSortAdapter.getList().get(position));
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });
    }

    /**
     * Clears both lists before refilling them, so repeated calls still leave exactly six entries
     * in each; the returned list is the field itself.
     */
    public ArrayList<String> generateSorts() {
        mDistanceTagList.clear();
        mCatDistanceList.clear();
        mDistanceTagList.add("0.5km");
        mDistanceTagList.add("1km");
        mDistanceTagList.add("2km");
        mDistanceTagList.add("3km");
        mDistanceTagList.add("5km");
        mDistanceTagList.add("10km");

        mCatDistanceList.add(0.5d);
        mCatDistanceList.add(1d);
        mCatDistanceList.add(2d);
        mCatDistanceList.add(3d);
        mCatDistanceList.add(5d);
        mCatDistanceList.add(10d);

        return mDistanceTagList;
    }

    public interface FilterValueOnClickListener {
        public void onSortWaySelectedListener(double distance, String distanceTagList);
    }

    public void setFilterOnSelectedListener(FilterValueOnClickListener listener) {
        this.listener = listener;
    }

}
