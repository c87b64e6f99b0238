/*
 * Fills a list with the subcategories of the parent set by setParentId, showing each name and
 * count and reporting taps by position to the OnItemSelectListener. Callers set the parent id, the
 * selected category id and the count map, then refresh. Each getView reads these values to decide
 * the highlighting and which count to show.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Category;

import java.util.Map;

/**
 * Describe:二级类表右边栏：所有子类
 */
public class CategoryRightListAdapter extends ArrayListAdapter<Category> {

    /**
     * mSelected holds a category id (-1 means none); parentId is 0 until setParentId is called.
     */
    private int mSelected = -1, parentId;
    private Map<Integer, Integer> mCountMap;
    /**
     * Ids summed when the parent is -1. This set is separate from the left adapter's, which has 26
     * and 46 but not 22.
     */
    private int[] ids = new int[]{1, 2, 3, 4, 17, 22, 47};
    private OnItemSelectListener listener;

    public CategoryRightListAdapter(Context context) {
        super(context);
    }

    /**
     * 设置选中分类的ID
     *
     * @param id
     */
    public void setIndex(int id) {
        mSelected = id;
    }

    /**
     * 设置父ID
     *
     * @param id
     */
    public void setParentId(int id) {
        parentId = id;
    }

    /**
     * 设置每个分类单独的数量
     *
     * @param map
     */
    public void setCategoryNum(Map map) {
        mCountMap = map;
    }


    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_category_right, null);
            holder.rayItem = (RelativeLayout) view.findViewById(R.id.ray_item);
            holder.itemName = (TextView) view.findViewById(R.id.tv_item_name);
            holder.categoryNum = (TextView) view.findViewById(R.id.tv_category_num);
            holder.spaceTv = (TextView) view.findViewById(R.id.space_line_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Category cat = mList.get(i);
        holder.itemName.setText(cat.name);
        // The listener is rebound on each bind, so a recycled row reports its current position.
        // The listener must be set before the first tap.
        holder.rayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemSelect(i);

            }
        });


        if (mSelected == cat.getId()) {
            holder.rayItem.setSelected(true);
            holder.itemName.setSelected(true);
            holder.categoryNum.setSelected(true);
        } else {
            holder.rayItem.setSelected(false);
            holder.itemName.setSelected(false);
            holder.categoryNum.setSelected(false);
        }


        //对于没有单独数量的分类 给0
        if (mCountMap != null && mCountMap.size() > 0) {
            String countStr = "";
            // Under parent -1, every row shows the same summed total. Otherwise an item with id -1
            // or 0 shows its parent's count (e.g. parentId 3 with {3:12} shows 12), and other
            // items show their own count or "0".
            if (parentId == -1) {
                countStr += calAllCounts();
            } else {
                int mapKey = -1;//取id，还是parentId
                if (cat.getId() == -1 || cat.getId() == 0) {
                    mapKey = parentId;
                } else {
                    mapKey = cat.getId();
                }

                if (mCountMap.containsKey(mapKey)) {
                    countStr += mCountMap.get(mapKey) + "";
                }
            }
            holder.categoryNum.setText(TextUtils.isEmpty(countStr) ? "0" : countStr);
        }

        if (i == 0) {
            holder.spaceTv.setVisibility(View.VISIBLE);
        } else {
            holder.spaceTv.setVisibility(View.GONE);
        }
        return view;
    }

    private int calAllCounts() {
        int allCounts = 0;
        for (int i = 0, size = ids.length; i < size; i++) {
            if (mCountMap.containsKey(ids[i])) {
                allCounts += mCountMap.get(ids[i]);
            }
        }
        return allCounts;
    }

    /**
     * Adds the map counts of every item in the current list, skipping ids that are not in the map.
     */
    private int calHotAllCounts() {
        int allCounts = 0;
        for (int i = 0, size = mList.size(); i < size; i++) {
            int id = mList.get(i).getId();
            if (mCountMap.containsKey(id)) {
                allCounts += mCountMap.get(id);
            }
        }

        return allCounts;
    }


    class ViewHolder {
        TextView itemName, categoryNum, spaceTv;
        RelativeLayout rayItem;
    }

    public void setOnItemSelect(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        public void onItemSelect(int i);
    }

}
