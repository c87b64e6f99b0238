/*
 * Renders a list of Category rows for a navigation-style filter, reusing row views and
 * highlighting the row whose category id equals index. The caller sets index, and can set a
 * highlight color with setBackgroundColor and an id-to-drawable map with setCategoryPicMap, before
 * the list draws. getView then picks one of two styles depending on whether a color was set. A
 * right-arrow tag appears only on categories that hasChildren finds children for in CategoryTable.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Category;
import com.fenlezo.android.tuan800.tables.CategoryTable;

import java.util.List;
import java.util.Map;

public class NearbyDealFilterAdapter extends ArrayListAdapter<Category> {
    /**
     * Id of the highlighted category; it is -1 until setIndex is called, so no row matches unless
     * a category id is -1.
     */
    private int                       index         = -1;
    /**
     * Holds a resolved color value, not a resource id; 0 selects the text-color style in getView.
     */
    private int                       resId         = 0;
    private Map<String, Integer>      mPicMap;

    class ViewHolder {
        TextView itemName;
        ImageView navTag;
    }

    public NearbyDealFilterAdapter(Context context) {
        super(context);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setCategoryPicMap(Map<String, Integer> map) {
        mPicMap = map;
    }

    public void setBackgroundColor(int res) {
        // Resolves the resource to a color int at once, so a color whose value is 0 leaves the
        // adapter in the text-color style.
        this.resId = mContext.getResources().getColor(res);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();

            convertView = mInflater.inflate(R.layout.list_item_navigation_list_view, null);
            vh.itemName = (TextView) convertView.findViewById(R.id.tv_item_name);
            vh.navTag = (ImageView) convertView.findViewById(R.id.img_nav_tag);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Category item = mList.get(position);
        vh.itemName.setText(item.name);
        // Background style: each bind resets the arrow image, the background and the left icon, so
        // a recycled view never keeps another row's highlight.
        if (resId != 0) {
            if (index == item.getId()) {
                vh.navTag.setImageResource(R.drawable.app_arrow_right_sel);
                vh.itemName.setBackgroundColor(resId);

            } else {
                vh.navTag.setImageResource(R.drawable.app_arrow_right_nor);
               
                vh.itemName.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            }
            // Reads mPicMap, so setCategoryPicMap must be called before rows are drawn in this
            // style.
            setCategoryPic(vh.itemName, item.getId());
        } else {
            if (index == item.getId()) {
                vh.itemName.setTextColor(mContext.getResources().getColor(R.color.title_bg));
            } else {
                vh.itemName.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
            }
        }
        if (!hasChildren(item)) {
            vh.navTag.setVisibility(View.GONE);
        } else {
            vh.navTag.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private void setCategoryPic(TextView textView, int id) {
        // Keys are the id as a decimal string, so id 5 is looked up as "5".
        if (mPicMap.containsKey(id + "")) {
            textView.setCompoundDrawablesWithIntrinsicBounds(mPicMap.get(id + ""), 0, 0, 0);
            textView.setCompoundDrawablePadding(30);
        } else {
            // Clears any icon left on a recycled view by an earlier row.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public boolean hasChildren(Category item) {
        boolean flag = false;
        // Id 22 is reported as having no children without querying CategoryTable.
        if (item.getId() != 22) {
            List<Category> childCatList = CategoryTable.getInstance().getCategoryByParentId(
                    item.getId());
            if (childCatList != null && childCatList.size() > 0) {
                flag = true;
            }
        }
        return flag;

    }
}
