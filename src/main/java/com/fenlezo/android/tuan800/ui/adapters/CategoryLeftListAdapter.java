/*
 * Fills a list of top-level categories, each row showing a name, an icon, a count and an arrow.
 * Callers supply the selected id, icon maps, per-category counts and the hot list. getView reads
 * all of these on every bind, and setCategoryNorPic looks the icon maps up directly, so they must
 * be set before the first row draws. Counts for the special ids -1 and 1000 are sums built from
 * the count map. Whether a row's arrow shows depends on CategoryTable holding children for that
 * row's id.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Category;
import com.fenlezo.android.tuan800.tables.CategoryTable;

import java.util.List;
import java.util.Map;

/**
 * Describe:二级列表左栏适配器：包含所有一级分类
 */
public class CategoryLeftListAdapter extends ArrayListAdapter<Category> {

    /**
     * Holds a category id that is compared with cat.getId(), not a list position; -1 by default.
     */
    private int index = -1;
    private Map<Integer, Integer> mCountMap;
    /**
     * Category ids whose counts are added together for the row with id -1.
     */
    private int[] ids = new int[]{1, 2, 3, 4, 17, 26, 46, 47};
    /**
     * Icon resource ids keyed by the category id written as a string, e.g. key "17" for id 17. A
     * selected row takes its icon from mSelPicMap and every other row from mNorPicMap.
     */
    private Map<String, Integer> mNorPicMap;
    private Map<String, Integer> mSelPicMap;
    private List<Category> mHotList;

    public CategoryLeftListAdapter(Context context) {
        super(context);
    }

    /**
     * 设置选中分类的ID
     *
     * @param i
     */
    public void setIndex(int i) {
        index = i;
    }

    /**
     * 获取INDEX
     *
     * @return
     */
    public int getIndex() {
        return index;
    }


    /**
     * 设置分类对应的图片数据
     *
     * @param norMap 正常情况的图片
     * @param selMap 选中情况的图片
     */
    public void setCategoryPicMap(Map<String, Integer> norMap, Map<String, Integer> selMap) {
        mNorPicMap = norMap;
        mSelPicMap = selMap;
    }

    /**
     * 设置每个分类单独的数量
     *
     * @param map
     */
    public void setCategoryNum(Map map) {
        mCountMap = map;
    }

    /**
     * 设置HOT分类的列表
     *
     * @param list
     */
    public void setHotCategoryList(List list) {
        mHotList = list;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_category_left, null);
            holder.rayItem = (RelativeLayout) view.findViewById(R.id.ray_item);
            holder.categoryName = (TextView) view.findViewById(R.id.tv_category_name);
            holder.imgCategory = (TextView) view.findViewById(R.id.img_category);
            holder.categoryNum = (TextView) view.findViewById(R.id.tv_category_num);
            holder.spaceTv = (TextView) view.findViewById(R.id.space_line_tv);
            holder.arrowRightImg = (ImageView) view.findViewById(R.id.img_right_arrow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Category cat = mList.get(i);
        holder.categoryName.setText(cat.name);

        //判断INDEX与ID
        if (index == cat.getId()) {
            holder.categoryName.setText(cat.getName());
            setCategoryNorPic(holder.imgCategory, cat.getId(), true);
            holder.categoryName.setTextColor(Color.parseColor("#FD6000"));
            holder.rayItem.setSelected(true);
            holder.arrowRightImg.setSelected(true);
        } else {
            holder.rayItem.setSelected(false);
            holder.arrowRightImg.setSelected(false);
            setCategoryNorPic(holder.imgCategory, cat.getId(), false);
            holder.categoryName.setTextColor(Color.parseColor("#4f4f4f"));
            holder.categoryName.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }

        //对于没有单独数量的分类 给0
        if (mCountMap != null && mCountMap.size() > 0) {
            String countStr = "";
            // Id -1 shows the sum over ids, id 1000 shows the sum over the hot list, and any other
            // id shows its own entry. A missing entry shows "0".
            if (cat.getId() == -1) {
                countStr += calAllCounts();
            } else if (cat.getId() == 1000) {
                countStr += calHotAllCounts() == 0 ? "0" : calHotAllCounts() + "";
            } else if (mCountMap.containsKey(cat.getId())) {
                countStr += mCountMap.get(cat.getId()) + "";
            }
            holder.categoryNum.setText(TextUtils.isEmpty(countStr) ? "0" : countStr);
        }

        // The arrow is visible for rows with children and for id 1000. INVISIBLE still takes up
        // layout space, so hidden arrows keep rows aligned.
        if (!hasChildren(cat)) {
            //没有子分类时只有ID为1000的分类显示箭头
            if (cat.getId() == 1000) {
                holder.arrowRightImg.setVisibility(View.VISIBLE);
            } else {
                holder.arrowRightImg.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.arrowRightImg.setVisibility(View.VISIBLE);
        }

        if (i == 0) {
            holder.spaceTv.setVisibility(View.VISIBLE);
        } else {
            holder.spaceTv.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Sums the counts of the fixed ids present in the map. For example, {1:5, 2:3, 99:7} gives 8,
     * because 99 is not in ids.
     */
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
     * Sums the map counts of every hot category. It returns 0 when no hot list is set or the list
     * is empty, and ids missing from the map add nothing.
     */
    private int calHotAllCounts() {
        int allCounts = 0;
        if (mHotList == null || mHotList.size() == 0) return allCounts;

        for (int i = 0, size = mHotList.size(); i < size; i++) {
            int id = mHotList.get(i).getId();
            if (mCountMap.containsKey(id)) {
                allCounts += mCountMap.get(id);
            }
        }

        return allCounts;
    }

    /**
     * 设置图片
     *
     * @param view
     * @param ID
     * @param isChecked
     */
    private void setCategoryNorPic(TextView view, int ID, boolean isChecked) {
        // Does nothing when the id has no key in the normal map, so a recycled view keeps whatever
        // icon it showed before.
        if (mNorPicMap.containsKey(ID + "")) {
            if (isChecked) {
                view.setBackgroundDrawable(mContext.getResources().getDrawable(mSelPicMap.get(ID + "")));
            } else {
                view.setBackgroundDrawable(mContext.getResources().getDrawable(mNorPicMap.get(ID + "")));
            }
        }
    }

    /**
     * 判断是否还有子分类
     *
     * @param category 某分类
     * @return
     */
    public boolean hasChildren(Category category) {
        //ID为22的分类不算有子分类
        if (category.getId() != 22) {
            // Calls CategoryTable.getCategoryByParentId for each row drawn. Id 22 is never looked
            // up and always reports no children.
            List<Category> mTempList = CategoryTable.getInstance().getCategoryByParentId(category.getId());
            return mTempList != null && mTempList.size() > 0;
        } else {
            return false;
        }
    }

    /**
     * ViewHolder
     */
    class ViewHolder {
        TextView categoryName, categoryNum, spaceTv;
        TextView imgCategory;
        RelativeLayout rayItem;
        ImageView arrowRightImg;
    }


}
